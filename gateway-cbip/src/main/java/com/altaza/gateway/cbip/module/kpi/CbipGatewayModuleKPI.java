/*
 * Builds a per-module KPI snapshot for the CBIP gateway from the counters in
 * CbipGatewayDataGather, the module itself and the cache queue. Each refresh turns counter growth
 * since the previous refresh into per-second rates, fills kpiMap in a fixed order, and then runs
 * saveClear, which resets the daily counters when the date changes and persists them at most once
 * per save interval. module, dataGather and cacheQueue must be set before refresh, and dataGather
 * must already be initialised for its save to succeed.
 */
package com.altaza.gateway.cbip.module.kpi;

import com.altaza.base.IKPI;
import com.altaza.base.command.CommandView;
import com.altaza.gateway.cbip.module.CbipGatewayModule;
import com.altaza.gateway.sms.module.SmsGatewayModuleKPI;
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
 * 网关模块统计数据
 */
public class CbipGatewayModuleKPI implements IKPI {

    private static final Logger logger = LoggerFactory.getLogger(SmsGatewayModuleKPI.class);
    private CbipGatewayModule module;
    private CbipGatewayDataGather dataGather;
    /**
     * Reused across refreshes; each refresh overwrites the same keys, and LinkedHashMap keeps
     * their insertion order for the JSON output.
     */
    private Map<String, Object> kpiMap = new LinkedHashMap<String, Object>();
    private CacheQueue cacheQueue;
    private static final DateFormat df = new SimpleDateFormat("yyyyMMdd");
    /**
     * Starts as the construction day, so the first reset happens at the first change of day that
     * saveClear sees.
     */
    private String dateSaveStr = df.format(new Date());//记录上一次清理数据的日期，跨天就表示要清理数据
    private int saveIntervalSeconds = 30;

    public int getSaveIntervalSeconds() {
        return saveIntervalSeconds;
    }

    public void setSaveIntervalSeconds(int saveIntervalSeconds) {
        this.saveIntervalSeconds = saveIntervalSeconds;
    }

    /**
     * Starts at construction, so the first save happens one full interval after the object is
     * created.
     */
    private long lastSaveTime = System.currentTimeMillis();

    public void setCacheQueue(CacheQueue cacheQueue) {
        this.cacheQueue = cacheQueue;
    }

    private void saveClear() {
        //当天的日期
        String todayStr = df.format(new Date());

        // Runs after refresh has already put the delay into kpiMap, so each delay value is
        // reported once and then reset to -1.
        dataGather.setSmsDelay(-1);

        // Clearing comes before the save check, so a save right after a day change writes the
        // reset values under the new day's keys.
        if (!todayStr.equals(dateSaveStr)) {//表示跨天，清除数据
            if (logger.isDebugEnabled()) {
                logger.debug("网关日统计数据清理, moduleID={}", module.getId());
            }
            dataGather.clear();
            dateSaveStr = todayStr;
        }

        //距上一次保存的间隔达到保存间隔秒数时，保存到属性文件，并更新上一次保存时间
        long current = System.currentTimeMillis();
        // With the default of 30 seconds, a refresh 29999 ms after the last save skips saving and
        // one 30000 ms after it saves.
        if (current - lastSaveTime >= saveIntervalSeconds * 1000) {
            if (logger.isDebugEnabled()) {
                logger.debug("网关统计数据保存到属性文件, moduleID={}", module.getId());
            }
            dataGather.save();
            lastSaveTime = current;
        }
    }

    /**
     * Counter values from the previous refresh, the base for the next rate.
     */
    private long gateWayCountLast = 0;
    private long gateWayRespCountLast = 0;

    public void setModule(CbipGatewayModule module) {
        this.module = module;
    }

    public void setDataGather(CbipGatewayDataGather dataGather) {
        this.dataGather = dataGather;
    }

    public int getId() {
        return 11;
    }

    public void refresh(int seconds) {


        //提交短信的计算
        long gatewayCount = dataGather.getSubmitCount();
        // seconds must be non-zero or the division throws ArithmeticException; integer division
        // truncates, so growth from 1000 to 1460 over 30 seconds gives 460 / 30 = 15 per second.
        long mtCountSpeed = (gatewayCount - gateWayCountLast) / seconds;
        //最后一次提交短信数据更新
        gateWayCountLast = gatewayCount;

        //产生回执数的计算
        long gateWayRespCount = dataGather.getRespCount();
        long gateWayRespSpeed = (gateWayRespCount - gateWayRespCountLast) / seconds;
        //最后一次回执数更新
        gateWayRespCountLast = gateWayRespCount;

        kpiMap.put(CommandView.MODULE_ID.getKey(), module.getId());
        kpiMap.put(CommandView.MODULE_STATUS.getKey(), module.getStatus());

        //提交短信平均速度
        kpiMap.put(CommandView.SUBMIT_SPEED.getKey(), mtCountSpeed);
        //超时回复
        kpiMap.put(CommandView.RESPONSE_OUTOFTIME_COUNT.getKey(), dataGather.getRespOutTime());
        //回复产生平均速度
        kpiMap.put(CommandView.RESPONSE_SPEED.getKey(), gateWayRespSpeed);
        //错误的回复消息
        kpiMap.put(CommandView.RESPONSE_ERROR.getKey(), dataGather.getRespError());
        //回复消息总数
        kpiMap.put(CommandView.RESPONSE_COUNT.getKey(), dataGather.getRespCount());

        kpiMap.put(CommandView.QUEUE_COUNT.getKey(), cacheQueue.getQueueCount());

        kpiMap.put(CommandView.RPT_COUNT.getKey(), dataGather.getReportCount());

        kpiMap.put(CommandView.RPT_FAIL_COUNT.getKey(), dataGather.getReportFailCount());

        // Also updates the gather's stored connection flag from the client engine's status text as
        // a side effect.
        kpiMap.put(CommandView.CONNECTION_STATUS.getKey(), dataGather.getConnectionStatus(module.getClientEngine()));

        kpiMap.put(CommandView.SMS_DELAY.getKey(), dataGather.getSmsDelay());
        saveClear();
    }

    public Map<String, Object> getKpiMap() {
        return kpiMap;
    }

    public String getJsonResult() {
        // Serialises the map as the last refresh left it; nothing is recomputed here.
        return JsonUtil.convert2Json(getKpiMap());
    }
}
