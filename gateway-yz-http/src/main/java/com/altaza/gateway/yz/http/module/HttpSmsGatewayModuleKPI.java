/*
 * Collects gateway indicators into an insertion-ordered map for monitoring, exposed as-is or as
 * JSON. Each refresh(seconds) call reads cumulative counters from the data gatherer, turns submit
 * and response counts into per-second rates using the previous call's totals, copies module, queue
 * and report figures into the map, then runs saveClear. The rate bases and save timestamps carry
 * state between calls, so refresh is meant to be called repeatedly at the given interval.
 */
package com.altaza.gateway.yz.http.module;

import com.altaza.base.IKPI;
import com.altaza.base.command.CommandView;
import com.altaza.gateway.yz.http.service.GatewayDataGather;
import com.altaza.queuekc.CacheQueue;
import com.techcenter.util.JsonUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * HttpSmsGatewayModuleKPI 类描述：http短信网关数据采集
 * 
 * 
 */
public class HttpSmsGatewayModuleKPI implements IKPI {
	
	private Logger logger = LoggerFactory.getLogger(HttpSmsGatewayModuleKPI.class);
	/**
	 * Formats the day only, so a different string means the calendar day has changed since the
	 * last check.
	 */
	private static final DateFormat df = new SimpleDateFormat("yyyyMMdd");
	
	private HttpSmsGatewayModule module;
	private Integer gatewayId;
	
	private GatewayDataGather dataGather;
	
	/**
	 * 缓存队列数
	 */
	CacheQueue cacheQueue;
	
	/**
	 * 用于保存指标内容的Map对象，即KPI监听项目 Key=KPI名称 Value=KPI数值
	 */
	private Map<String, Object> kpiMap = new LinkedHashMap<String, Object>();
	
	/**
	 * Totals seen at the previous refresh, used as the base for the next rate.
	 */
	private long gateWayCountLast = 0;
	private long gateWayRespCountLast = 0;
	
	/** 统计数据每saveIntervalSeconds秒保存一次，跨天时清理 **/
	private long lastSaveTime = System.currentTimeMillis();
	private String dateSaveStr = df.format(new Date());
	private int saveIntervalSeconds = 30;
	
	public int getId() {
		return 5;
	}
	
	private void saveClear() {
		String todayStr = df.format(new Date());
		
		// Reset after refresh has already put the current delay value into the map.
		dataGather.setSmsDelay(-1);
		
		if(!todayStr.equals(dateSaveStr)) {
			if(logger.isDebugEnabled()) {
				logger.debug("网关日统计数据清理, moduleID={}", module.getId());
			}
			// On a day change the gatherer is cleared before the save check below, so a save in
			// the same call writes the cleared figures.
			dataGather.clear();

			dateSaveStr = todayStr;
		}
		
		long current = System.currentTimeMillis();
		// Saves at most once per interval: with 30 seconds, a call 29 s after the last save skips,
		// one at 30 s saves and moves lastSaveTime forward.
		if(current - lastSaveTime >= saveIntervalSeconds * 1000) {
			if(logger.isDebugEnabled()) {
				logger.debug("网关统计数据保存到属性文件, moduleID={}", module.getId());
			}
			dataGather.save();

			lastSaveTime = current;
		}
	}

	/**
	 * 此方法描述的是：把所有的KPI指标刷新到MAP对象中
	 */
	public void refresh(int seconds) {

		long gatewayCount = this.dataGather.getSubmitCount();
		// Integer division of the change since the last call: 1000 now and 700 before over 10
		// seconds gives 30 per second; seconds of 0 throws ArithmeticException.
		long mtCountSpeed = (gatewayCount - gateWayCountLast) / seconds;
		gateWayCountLast = gatewayCount;
		
		long gateWayRespCount = this.dataGather.getRespCount();
		long gateWayRespSpeed = (gateWayRespCount - gateWayRespCountLast) / seconds;
		gateWayRespCountLast = gateWayRespCount;
		
		this.kpiMap.put(CommandView.MODULE_ID.getKey(), this.module.getId());
		this.kpiMap.put(CommandView.MODULE_STATUS.getKey(), this.module.getStatus());
		
		this.kpiMap.put(CommandView.SUBMIT_SPEED.getKey(), mtCountSpeed);
		
		this.kpiMap.put(CommandView.RESPONSE_OUTOFTIME_COUNT.getKey(), dataGather.getRespOutTime());
		this.kpiMap.put(CommandView.RESPONSE_SPEED.getKey(), gateWayRespSpeed);
		
		this.kpiMap.put(CommandView.RESPONSE_ERROR.getKey(), dataGather.getRespError());
		
		this.kpiMap.put(CommandView.RESPONSE_COUNT.getKey(), dataGather.getRespCount());
		
		this.kpiMap.put(CommandView.QUEUE_COUNT.getKey(), cacheQueue.getQueueCount());
		this.kpiMap.put(CommandView.RPT_COUNT.getKey(), dataGather.getReportCount());
		this.kpiMap.put(CommandView.RPT_FAIL_COUNT.getKey(), dataGather.getReportFailCount());
		this.kpiMap.put(CommandView.CONNECTION_STATUS.getKey(), true);
		this.kpiMap.put(CommandView.SMS_DELAY.getKey(), dataGather.getSmsDelay());
		
		// Runs after the map is filled so the published delay is the value before its reset to -1.
		saveClear();
	}

	/**
	 * 此方法描述的是：得到所有KPI内容
	 */
	public Map<String, Object> getKpiMap() {
		return kpiMap;
	}

	public String getJsonResult() {
		return JsonUtil.convert2Json(getKpiMap());
	}
	
	public void setModule(HttpSmsGatewayModule module) {
		this.module = module;
	}

	public void setDataGather(GatewayDataGather dataGather) {
		this.dataGather = dataGather;
	}

	public void setCacheQueue(CacheQueue cacheQueue) {
		this.cacheQueue = cacheQueue;
	}

	public Integer getGatewayId() {
		return gatewayId;
	}

	public void setGatewayId(Integer gatewayId) {
		this.gatewayId = gatewayId;
		logger = LoggerFactory.getLogger("gw" + gatewayId);
	}
}
