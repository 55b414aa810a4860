/*
 * Builds the KPI snapshot for the SMS gateway module. Each refresh turns the data gatherer's
 * running counts into per-second rates by diffing against the counts kept from the previous call.
 * It copies gauges from the gatherer, module and cache queue into an insertion-ordered map. It
 * then runs housekeeping: the SMS delay is reset, the gatherer is cleared when the day changes,
 * and it is saved at most every 30 seconds.
 */
package com.altaza.gateway.sms.module;

import com.altaza.base.IKPI;
import com.altaza.base.command.CommandView;
import com.altaza.gateway.sms.GatewayDataGather;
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
 * 短信网关模块的KPI读取. {@link SmsGatewayModule}
 *
 */
public class SmsGatewayModuleKPI implements IKPI {

	private static final Logger logger = LoggerFactory.getLogger(SmsGatewayModuleKPI.class);
	/**
	 * Shared yyyyMMdd formatter used to detect a change of day.
	 */
	private static final DateFormat df = new SimpleDateFormat("yyyyMMdd");  
	
	/**
	 * 短信网关模块
	 */
	private SmsGatewayModule module;
	
	/**
	 * 网关数据采集器
	 */
	private GatewayDataGather dataGather;
	
	/**
	 * cacheQueue 是缓存队列
	 */
	CacheQueue cacheQueue;
	
	/**
	 * KPI Map
	 */
	private Map<String, Object> kpiMap = new LinkedHashMap<String, Object>();
	  
	/**
	 * 上次发送数量
	 */
	private long gateWayCountLast = 0;
	
	/**
	 * 上次回执数量
	 */
	private long gateWayRespCountLast = 0;
	
	/**
	 * 上次保存时间
	 */
	private long lastSaveTime = System.currentTimeMillis();
	
	/**
	 * 日期
	 */
	private String dateSaveStr = df.format(new Date());
	
	/**
	 * 保存间隔时间秒
	 */
	private int saveIntervalSeconds = 30;

	@Override
	public int getId() {
		return 5; 
	}

	/**
	 * Runs at the end of refresh, after the map has read the current delay. Each snapshot
	 * therefore reports the delay gathered since the previous refresh, and the gatherer then
	 * starts again from -1.
	 */
	private void saveClear() {
		
		String todayStr = df.format(new Date());
		//重置未回复的短信延迟时间
		dataGather.setSmsDelay(-1L);
		// The stored date is compared as text; the first refresh on a new day clears the gatherer
		// and records the new date.
		if(!todayStr.equals(dateSaveStr)){
			if (logger.isDebugEnabled()) {
				logger.debug("网关日统计数据清理, moduleID={}", module.getId());
			}
			dataGather.clear();
			dateSaveStr = todayStr;
		}
		
		long current = System.currentTimeMillis();
		// 30 s × 1000 = 30000 ms. lastSaveTime moves only when a save happens, so saves run at
		// most once per interval and never more often than refresh is called.
		if(current - lastSaveTime >= saveIntervalSeconds * 1000){
			if (logger.isDebugEnabled()) {
				logger.debug("网关统计数据保存到属性文件, moduleID={}", module.getId());
			}
			dataGather.save();
			lastSaveTime = current;
		}
		
	}
	
	@Override
	public void refresh(int seconds) {
		
		long gatewayCount = dataGather.getSubmitCount();		
		// Integer division over the refresh period: counts of 1500 then 1800 with seconds = 10
		// give 30 per second. A seconds value of 0 throws ArithmeticException.
		long mtCountSpeed = (gatewayCount - gateWayCountLast) / seconds;
		// Stored so the next call measures only its own interval.
		gateWayCountLast = gatewayCount;
		
		long gateWayRespCount = dataGather.getRespCount();
		long gateWayRespSpeed = (gateWayRespCount - gateWayRespCountLast) / seconds;
		gateWayRespCountLast = gateWayRespCount;

		kpiMap.put(CommandView.MODULE_ID.getKey(), module.getId());
		kpiMap.put(CommandView.MODULE_STATUS.getKey(), module.getStatus());
		
		kpiMap.put(CommandView.SUBMIT_SPEED.getKey(), mtCountSpeed); //短信发送速度
		kpiMap.put(CommandView.RESPONSE_OUTOFTIME_COUNT.getKey(), dataGather.getRespOutTime()); //未回复短信数量
		kpiMap.put(CommandView.RESPONSE_SPEED.getKey(), gateWayRespSpeed); //短信回复速度
		kpiMap.put(CommandView.RESPONSE_ERROR.getKey(), dataGather.getRespError());  //短信返回错误数量
		kpiMap.put(CommandView.RESPONSE_COUNT.getKey(), dataGather.getRespCount()); //短信回复数量
		kpiMap.put(CommandView.QUEUE_COUNT.getKey(), cacheQueue.getQueueCount());	//缓存队列数量
		kpiMap.put(CommandView.RPT_COUNT.getKey(), dataGather.getReportCount());  //回执成功数量
		kpiMap.put(CommandView.RPT_FAIL_COUNT.getKey(), dataGather.getReportFailCount());//回执失败数量
		kpiMap.put(CommandView.CONNECTION_STATUS.getKey(), dataGather.getConnectionStatus(module.getGateway())); //网关连接状态
		kpiMap.put(CommandView.SMS_DELAY.getKey(), dataGather.getSmsDelay());   //短信延迟时间
		
		saveClear();
	}

	@Override
	public Map<String, Object> getKpiMap() {
		// Returns the live map rather than a copy, so later refreshes change what the caller
		// holds.
		return kpiMap;
	}
	
	@Override
	public String getJsonResult() {		
		return JsonUtil.convert2Json(getKpiMap());
	}
	
	public void setModule(SmsGatewayModule module) {
		this.module = module;
	}

	public void setDataGather(GatewayDataGather dataGather) {
		this.dataGather = dataGather;
	}

	public void setCacheQueue(CacheQueue cacheQueue) {
		this.cacheQueue = cacheQueue;
	}

	

}
