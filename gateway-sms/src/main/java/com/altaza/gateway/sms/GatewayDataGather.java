/*
 * Counts gateway traffic in atomic counters (submitted messages, responses, failed and timed-out
 * responses, reports and failed reports) alongside a connection flag, a processing state and an
 * SMS delay value. The counters survive restarts through a property file whose keys are a field
 * name followed by the current yyyyMMdd day, so each day resumes from whatever was stored under
 * that day's keys. setPath must come before init, which opens the file and loads the day's values.
 * save and destroy write the values back and need init to have opened the file. clear resets the
 * values in memory only.
 */
package com.altaza.gateway.sms;

import com.techcenter.util.PropertyFileReader;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网关数据数据采集类该类将收集网关的各项数据。并提供与其它日常数据汇总的接口。
 * 网关的各项数据包括：网关发送总量，发送错误，超时等数据，网关收发线程的处理状态统计（工作状态统计，发送状态统计等）
 */
public class GatewayDataGather implements IDataGather {

	/**
	 * Produces the eight-digit day suffix appended to every property key, so each calendar day
	 * gets its own set of keys.
	 */
	private static final DateFormat df = new SimpleDateFormat("yyyyMMdd");

	private static final Logger logger = LoggerFactory
			.getLogger(GatewayDataGather.class);
	/**
	 * 提交数
	 */
	private AtomicLong submitCount = new AtomicLong();
	/**
	 * 结果数
	 */
	private AtomicLong respCount = new AtomicLong();
	/**
	 * 错误数
	 */
	private AtomicLong respError = new AtomicLong();
	/**
	 * 超时数
	 */
	private AtomicLong respOutTime = new AtomicLong();
	/**
	 * 处理状态
	 */
	private int dealTime = 0;
	/**
	 * 属性文件路径
	 */
	private String path = "";

	/**
	 * 属性文件读取器
	 */
	private PropertyFileReader pfr;

	/**
	 * 结果
	 */
	private static final String RESPCOUNT = "respCount";

	/**
	 * 提交
	 */
	private static final String SUBMITCOUNT = "submitCount";

	/**
	 * 错误的结果
	 */
	private static final String RESPERROR = "respError";

	/**
	 * 超时的结果
	 */
	private static final String RESPOUTTIME = "respOutTime";

	/**
	 * 转报失败的数，表示SGIP的REPORT发送失败的message
	 */
	private AtomicLong reportFailCount = new AtomicLong();

	/**
	 * 回执数
	 */
	private AtomicLong reportCount = new AtomicLong();

	/**
	 * 网关状态（true:正常，false:异常）
	 */
	private boolean connectionStatus = false;
	
	/**
	 * SMS delay value; -1 is held until it is set or loaded, and clear puts it back to -1.
	 */
	private long smsDelay = -1;

	/**
	 * Key prefixes for the report counters, connection flag and delay; like the four above, each
	 * gets the day suffix appended before use.
	 */
	private static final String REPORT_FAIL_COUNT = "reportFailCount";
	private static final String REPORT_COUNT = "reportCount";
	private static final String CONNECTION_STATUS = "connectionStatus";
	private static final String SMS_DELAY = "sms_delay";
	/**
	 * Adds a whole batch at once, so a call with size 5 raises the submit count by 5.
	 */
	public void addSubmit(int size) {
		submitCount.addAndGet(size);
	}

	/**
	 * Every response increments respCount, and any non-zero status also counts as an error. A
	 * status of -7 further counts as a timeout, so timeouts are always a subset of errors. Status
	 * 0 touches only respCount.
	 */
	public void addResp(byte status) {
		respCount.incrementAndGet();
		if (status != 0) {
			respError.incrementAndGet();
			// -7 表示超时
			if (status == -7) {
				respOutTime.incrementAndGet();
			}
		}
	}

	public long incrementAndGetReportFailCount() {
		return this.reportFailCount.incrementAndGet();
	}

	public long incrementAndGetReportCount() {
		return this.reportCount.incrementAndGet();
	}

	/**
	 * Same pattern for reports: each call counts one report, and a non-zero status also counts one
	 * failure.
	 */
	public void incrementReportCount(byte status) {
		this.reportCount.incrementAndGet();
		if (status != 0) {
			reportFailCount.incrementAndGet();
		}
	}

	public void init() {
		try {
			// Opens the file at the path given by setPath. An IOException is only logged, so if
			// the file was never opened, pfr stays null and a later save throws.
			pfr = PropertyFileReader.getInstance(path);
			Date now = new Date();
			String dateStr = df.format(now);
			String respcount = RESPCOUNT + dateStr;
			String resperror = RESPERROR + dateStr;
			String respouttime = RESPOUTTIME + dateStr;
			String submitcount = SUBMITCOUNT + dateStr;
			String reportFailCount = REPORT_FAIL_COUNT + dateStr;
			String reportCount = REPORT_COUNT + dateStr;
			String connectionStatus = CONNECTION_STATUS + dateStr;
			String smsDelay = SMS_DELAY + dateStr;
			Properties properties = pfr.getProperties();
			// Each value is loaded only if the day's key exists; a missing key, as on the first
			// run of a day, leaves the in-memory value unchanged.
			if (properties.containsKey(respcount))
				respCount.set(pfr.getPropertyLongValues(respcount));
			if (properties.containsKey(resperror))
				respError.set(pfr.getPropertyLongValues(resperror));
			if (properties.containsKey(respouttime))
				respOutTime.set(pfr.getPropertyLongValues(respouttime));
			if (properties.containsKey(submitcount))
				submitCount.set(pfr.getPropertyLongValues(submitcount));
			if (properties.containsKey(reportFailCount))
				this.reportFailCount.set(pfr
						.getPropertyLongValues(reportFailCount));
			if (properties.containsKey(reportCount))
				this.reportCount.set(pfr.getPropertyLongValues(reportCount));
			if (properties.containsKey(connectionStatus))
				this.connectionStatus = pfr
						.getPropertyBooleanValues(connectionStatus);
			if (properties.containsKey(smsDelay))
				this.smsDelay = pfr.getPropertyLongValues(smsDelay);
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	public void save() {
		Date now = new Date();
		String dateStr = df.format(now);
		String respcount = RESPCOUNT + dateStr;
		String resperror = RESPERROR + dateStr;
		String respouttime = RESPOUTTIME + dateStr;
		String submitcount = SUBMITCOUNT + dateStr;
		String reportFailCount = REPORT_FAIL_COUNT + dateStr;
		String reportCount = REPORT_COUNT + dateStr;
		String connectionStatus = CONNECTION_STATUS + dateStr;
		String smsDelay = SMS_DELAY + dateStr;
		// Requires init to have opened the file; otherwise a RuntimeException naming the path is
		// thrown.
		if (this.pfr != null) {
			// Clearing first drops keys from earlier days from the property set, so only the
			// current day's keys are written. If the day changed since init, the running totals
			// land under the new day's keys.
			this.pfr.getProperties().clear();
			this.pfr.setPropertyValues(respcount,
					String.valueOf(respCount.longValue()));
			this.pfr.setPropertyValues(submitcount,
					String.valueOf(submitCount.longValue()));
			this.pfr.setPropertyValues(resperror,
					String.valueOf(respError.longValue()));
			this.pfr.setPropertyValues(respouttime,
					String.valueOf(respOutTime.longValue()));
			this.pfr.setPropertyValues(reportFailCount,
					String.valueOf(this.reportFailCount.longValue()));
			this.pfr.setPropertyValues(reportCount,
					String.valueOf(this.reportCount.longValue()));
			this.pfr.setPropertyValues(connectionStatus,
					String.valueOf(this.connectionStatus));
			this.pfr.setPropertyValues(smsDelay,
					String.valueOf(this.smsDelay));
			this.pfr.saveProperty();
		} else {
			throw new RuntimeException("属性文件：" + path + "没打开");
		}
	}

	/**
	 * 关闭方法
	 */
	public void destroy() {
		// Shutdown persists the counters by delegating to save, so it throws too when init never
		// opened the file.
		save();
	}

	/**
	 * Resets memory only; the file keeps its values until the next save overwrites them. dealTime,
	 * which is never persisted, is reset here as well.
	 */
	public void clear() {
		respCount.set(0);
		submitCount.set(0);
		respError.set(0);
		respOutTime.set(0);
		dealTime = 0;
		reportFailCount.set(0);
		reportCount.set(0);
		connectionStatus = false;
		smsDelay = -1;
	}

	/**
	 * Asks the gateway for its connected/total string and parses it through setConnectionStatus,
	 * so the returned flag can be the previous one when the string settles nothing.
	 */
	public boolean getConnectionStatus(Gateway gw) {
		String connectionStatus = gw.getConnectionStatus();
		this.setConnectionStatus(connectionStatus);
		return this.connectionStatus;
	}

	public long getSubmitCount() {
		return submitCount.longValue();
	}

	public void setSubmitCount(long submitCount) {
		this.submitCount.set(submitCount);
	}

	public long getRespCount() {
		return respCount.longValue();
	}

	public long getReportFailCount() {
		return reportFailCount.longValue();
	}

	public long getReportCount() {
		return reportCount.longValue();
	}

	public void setRespCount(long respCount) {
		this.respCount.set(respCount);
	}

	public long getRespError() {
		return respError.longValue();
	}

	public void setRespError(long respError) {
		this.respError.set(respError);
	}

	public long getRespOutTime() {
		return respOutTime.longValue();
	}

	public void setRespOutTime(long respOutTime) {
		this.respOutTime.set(respOutTime);
	}

	public void setReportFailCount(long reportFailCount) {
		this.reportFailCount.set(reportFailCount);
	}

	public void setReportCount(long reportCount) {
		this.reportCount.set(reportCount);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDealTime(int dealTime) {
		this.dealTime = dealTime;
	}

	public int getDealTime() {
		return dealTime;
	}

	/**
	 * 根据"已连接数/总数"更新连接状态
	 */
	public boolean setConnectionStatus(String connectionStatus) {
		// Only strings containing a slash are parsed; the slash becomes an underscore and the
		// split yields the connected part first and the total part second.
		if (connectionStatus != null && connectionStatus != ""
				&& connectionStatus.contains("/")) {
			connectionStatus = connectionStatus.replace("/", "_");
			String[] connection = connectionStatus.split("_");
			String connectionSize = connection[0];
			String totalSize = connection[1];
			// A non-zero total with zero connected, as in 0/3, marks the gateway down; connected
			// equal to total, as in 3/3, marks it up. Partial counts like 1/3, a zero total like
			// 0/0, or no slash at all leave the flag as it was.
			if (!totalSize.trim().equals("0") && connectionSize.trim().equals("0")) {
				this.connectionStatus = false;
			} else if (!totalSize.trim().equals("0")
					&& totalSize.equals(connectionSize)) {
				this.connectionStatus = true;
			}
		}
		return this.connectionStatus;
	}

	public long getSmsDelay() {
		return smsDelay;
	}

	public void setSmsDelay(long smsDelay) {
		this.smsDelay = smsDelay;
	}

}
