/*
 * Builds the KPI snapshot for the HTTP gateway module on each refresh call. It turns cumulative
 * counters from dataGather into per-second rates by diffing them against the values kept from the
 * previous call, and copies other counters and the module's id and status into kpiMap. It then
 * runs saveClear, which clears the daily totals when the date changes and persists them every
 * saveIntervalSeconds. module, dataGather and cacheQueue must all be set before the first refresh.
 */
package com.altaza.gateway.http.module;

import com.altaza.base.IKPI;
import com.altaza.base.command.CommandView;
import com.altaza.gateway.http.service.GatewayDataGather;
import com.altaza.queuekc.CacheQueue;
import com.techcenter.util.JsonUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpSmsGatewayModuleKPI implements IKPI {
	private static final Logger logger = LoggerFactory.getLogger(HttpSmsGatewayModuleKPI.class);
	private static final DateFormat df = new SimpleDateFormat("yyyyMMdd");

	private HttpSmsGatewayModule module;
	private GatewayDataGather dataGather;
	CacheQueue cacheQueue;

	
	/**
	 * Insertion-ordered and reused across calls, so the JSON keys keep a fixed order and each
	 * refresh overwrites the previous values in place.
	 */
	private Map<String, Object> kpiMap = new LinkedHashMap<String, Object>();

	/**
	 * Counter values from the previous refresh, used as the baseline for the next rate.
	 */
	private long gateWayCountLast = 0l;
	private long gateWayRespCountLast = 0l;

	private long lastSaveTime = System.currentTimeMillis();
	private String dateSaveStr = df.format(new Date());
	private int saveIntervalSeconds = 30;

	@Override
	public int getId() {
		return 5;
	}

	private void saveClear() {
		String todayStr = df.format(new Date());
		// The delay is reset to -1 after refresh has already copied it into kpiMap, so a later
		// refresh reports -1 unless dataGather records a new value in between.
		dataGather.setSmsDelay(-1L);
		if (!todayStr.equals(dateSaveStr)) {
			if (logger.isDebugEnabled()) logger.debug("网关日统计数据清理, moduleID={}", module.getId());
			dataGather.clear();
			dateSaveStr = todayStr;
		}
		long current = System.currentTimeMillis();
		// With the default of 30, this saves once at least 30000 ms have passed since the last
		// save.
		if (current - lastSaveTime >= saveIntervalSeconds * 1000) {
			if (logger.isDebugEnabled()) logger.debug("网关统计数据保存到属性文件, moduleID={}", module.getId());
			dataGather.save();
			lastSaveTime = current;
		}
	}

	/**
	 * 刷新并缓存KPI统计信息
	 */
	@Override
	public void refresh(int seconds) {
		
		long gatewayCount = dataGather.getSubmitCount();
		// This is integer division over the interval, so seconds must be non-zero; for example,
		// 1000 then 1299 submits over 30 seconds gives 299 / 30 = 9.
		long mtCountSpeed = (gatewayCount - gateWayCountLast) / seconds;
		gateWayCountLast = gatewayCount;
		
		long gateWayRespCount = dataGather.getRespCount();
		long gateWayRespSpeed = (gateWayRespCount - gateWayRespCountLast) / seconds;
		gateWayRespCountLast = gateWayRespCount;
		
		kpiMap.put(CommandView.MODULE_ID.getKey(), module.getId());
		kpiMap.put(CommandView.MODULE_STATUS.getKey(), module.getStatus());
		kpiMap.put(CommandView.SUBMIT_SPEED.getKey(), mtCountSpeed);
		kpiMap.put(CommandView.RESPONSE_OUTOFTIME_COUNT.getKey(), dataGather.getRespOutTime());
		kpiMap.put(CommandView.RESPONSE_SPEED.getKey(), gateWayRespSpeed);
		kpiMap.put(CommandView.RESPONSE_ERROR.getKey(), dataGather.getRespError());
		kpiMap.put(CommandView.RESPONSE_COUNT.getKey(), dataGather.getRespCount());
		kpiMap.put(CommandView.QUEUE_COUNT.getKey(), cacheQueue.getQueueCount());
		kpiMap.put(CommandView.RPT_COUNT.getKey(), dataGather.getReportCount());
		kpiMap.put(CommandView.RPT_FAIL_COUNT.getKey(), dataGather.getReportFailCount());
		
		kpiMap.put(CommandView.CONNECTION_STATUS.getKey(), true);
		kpiMap.put(CommandView.SMS_DELAY.getKey(), dataGather.getSmsDelay());
		
		
		saveClear();
	}

	@Override
	public Map<String, Object> getKpiMap() {
		return kpiMap;
	}

	@Override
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

}
