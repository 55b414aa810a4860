/*
 * Keeps running SMS gateway counters for submits, responses, response errors and timeouts, and
 * status reports, plus a connection flag and a delay value, which the gateway updates through the
 * add, increment and set methods. init opens a property file at path and restores today's values
 * from keys made of a fixed name plus a yyyyMMdd day stamp, so counts carry over a restart on the
 * same day. save writes the current values back under today's keys and needs init to have opened
 * the reader first. clear puts everything back to its starting values, and CbipGatewayModuleKPI
 * drives clear and save from its refresh cycle.
 */
package com.altaza.gateway.cbip.module.kpi;

import com.altaza.gateway.sms.IDataGather;
import com.techcenter.client.engine.ClientEngine;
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
 * 短信网关性能数据采集
 */
public class CbipGatewayDataGather implements IDataGather {
    
    /**
     * Shared by init and save to build the day suffix that ends every property key.
     */
    private static final DateFormat df = new SimpleDateFormat("yyyyMMdd");
    private static final Logger logger = LoggerFactory.getLogger(CbipGatewayDataGather.class);
    //提交短信条数
    private AtomicLong submitCount = new AtomicLong();
    //短信回执条数
    private AtomicLong respCount = new AtomicLong();
    //回执错误条数
    private AtomicLong respError = new AtomicLong();
    //回执超时条数
    private AtomicLong respOutTime = new AtomicLong();
    /**
     * Only stored and returned through setDealTime and getDealTime; init and save neither load nor
     * write it, so it starts at zero after a restart.
     */
    private int dealTime = 0;
    //数据文件路径
    private String path = "";
    //属性文件读写器
    private PropertyFileReader pfr;

    /**
     * Key prefixes; the full property key appends the yyyyMMdd day, so each day's values sit under
     * their own keys.
     */
    private static final String RESPCOUNT = "respCount";
    private static final String SUBMITCOUNT = "submitCount";
    private static final String RESPERROR = "respError";
    private static final String RESPOUTTIME = "respOutTime";
    //通道状态报告失败数
    private AtomicLong reportFailCount = new AtomicLong();
    //通道状态报告接收到的数
    private AtomicLong reportCount = new AtomicLong();
    //连接状态
    private boolean connectionStatus = false;

    /**
     * -1 is the starting value and the value clear restores, so a save writes -1 when no delay was
     * set since the last reset.
     */
    private long smsDelay=-1;



    private static final String REPORT_FAIL_COUNT = "reportFailCount";
    private static final String REPORT_COUNT = "reportCount";
    private static final String CONNECTION_STATUS = "connectionStatus";
    private static final String SMS_DELAY="sms_delay";

    @Override
    public void addSubmit(int size) {
        // size is added as given, so one call can record a whole batch of messages.
        submitCount.addAndGet(size);
    }

    @Override
    public void addResp(byte status) {
        respCount.incrementAndGet();
        // Any non-zero status counts as an error, and status -7 also increments respOutTime, so
        // each response this method counts as a timeout is counted in respError as well.
        if (status != 0) {
            //返回错误就把错误数加1
            respError.incrementAndGet();
            if (status == -7) {
                //返回超时就把超时数加1
                respOutTime.incrementAndGet();
            }
        }
    }

    /**
     * 增加回执失败的计数器
     */
    public long incrementAndGetReportFailCount() {
        return reportFailCount.incrementAndGet();
    }

    /**
     * 增加回执的计数器
     */
    public long incrementAndGetReportCount() {
        return reportCount.incrementAndGet();
    }

    @Override
    public void incrementReportCount(byte status) {
        // Every report raises reportCount; only a non-zero status also raises reportFailCount, so
        // a status of 0 is the one success case.
        reportCount.incrementAndGet();
        if (status != 0) {
            //返回错误就把错误数加1
            reportFailCount.incrementAndGet();
        }
    }

    /**
     *
     *  初始化数据采集器
     */
    public void init() {
        // An IOException is only logged, so a failed load leaves the counters at their current
        // values, and if no reader was obtained pfr stays null and a later save throws.
        try {
            //初始化文件读取器
            pfr = PropertyFileReader.getInstance(path);
            //获取今天的日期，作为属性文件属性名的后缀，这样就可以分开保存不同天的采集数据
            Date now = new Date();
            // The day is taken when init runs, so only values stored under today's keys are
            // restored and those of earlier days in the file are ignored.
            String dateStr = df.format(now);
            String respcount = RESPCOUNT + dateStr;

            String resperror = RESPERROR + dateStr;
            String respouttime = RESPOUTTIME + dateStr;
            String submitcount = SUBMITCOUNT + dateStr;
            String reportFailCount = REPORT_FAIL_COUNT + dateStr;
            String reportCount = REPORT_COUNT + dateStr;
            String connectionStatus = CONNECTION_STATUS + dateStr;
            String smsDelay =SMS_DELAY+dateStr;

            //检查属性文件中是否存在相应的属性，如果存在则将数值读出出来赋值
            Properties properties = pfr.getProperties();
            // Each value is restored only when its key exists; a missing key keeps the field's
            // current value, so for example smsDelay stays -1.
            if (properties.containsKey(respcount)) {
                respCount.set(pfr.getPropertyLongValues(respcount));
            }

            if (properties.containsKey(resperror)) {
                respError.set(pfr.getPropertyLongValues(resperror));
            }

            if (properties.containsKey(respouttime)) {
                respOutTime.set(pfr.getPropertyLongValues(respouttime));
            }

            if (properties.containsKey(submitcount)) {
                submitCount.set(pfr.getPropertyLongValues(submitcount));
            }

            if (properties.containsKey(reportFailCount)) {
                this.reportFailCount.set(pfr.getPropertyLongValues(reportFailCount));
            }

            if (properties.containsKey(reportCount)) {
                this.reportCount.set(pfr.getPropertyLongValues(reportCount));
            }

            if (properties.containsKey(connectionStatus)) {
                this.connectionStatus = pfr.getPropertyBooleanValues(connectionStatus);
            }
            if (properties.containsKey(smsDelay)) {
                this.smsDelay = pfr.getPropertyLongValues(smsDelay);
            }
        } catch (IOException ex) {
            if (logger.isErrorEnabled()) {
                logger.error(ex.getMessage(), ex);
            }
        }
    }

    /**
     * 保存数据
     */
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
        String smsDelay =SMS_DELAY+dateStr;
        // Without a reader from init, save fails with a RuntimeException naming the path instead
        // of writing anything.
        if (pfr != null) {
            // Clearing first drops every key, including those of earlier days, so the properties
            // object holds only today's eight keys when saveProperty is called.
            pfr.getProperties().clear();
            //将各个采集项的数据写入属性对象内存

            pfr.setPropertyValues(respcount, String.valueOf(respCount.longValue()));
            pfr.setPropertyValues(submitcount, String.valueOf(submitCount.longValue()));

            pfr.setPropertyValues(resperror, String.valueOf(respError.longValue()));
            pfr.setPropertyValues(respouttime, String.valueOf(respOutTime.longValue()));
            pfr.setPropertyValues(reportFailCount, String.valueOf(this.reportFailCount.longValue()));
            pfr.setPropertyValues(reportCount, String.valueOf(this.reportCount.longValue()));

            pfr.setPropertyValues(connectionStatus, String.valueOf(this.connectionStatus));
            pfr.setPropertyValues(smsDelay, String.valueOf(this.smsDelay));
            //将属性对应内存保存到文件中
            pfr.saveProperty();

        } else {
            throw new RuntimeException("属性文件：" + path + "没打开");
        }
    }

    public void destroy() {
        // Saves the current values one last time; like save, it throws if init never opened the
        // reader.
        save();
    }


    public void clear() {
        // Resets every field, including dealTime, connectionStatus to false and smsDelay to -1;
        // the property file keeps its old values until the next save.
        respCount.set(0);
        submitCount.set(0);
        respError.set(0);
        respOutTime.set(0);
        dealTime = 0;
        reportFailCount.set(0);
        reportCount.set(0);
        this.connectionStatus = false;
        this.smsDelay=-1;
    }




    public boolean getConnectionStatus(ClientEngine ce) {
        // The engine's status text is parsed by setConnectionStatus; when the text carries no
        // usable counts, the previous flag is returned unchanged.
        String connectionStatus = ce.getConnectionStatus();
        setConnectionStatus(connectionStatus);
        //返回连接状态False说明无法连接，True说明正常状态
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

    @Override
    public void setDealTime(int dealTime) {
        this.dealTime = dealTime;
    }

    public int getDealTime() {
        return dealTime;
    }


    public boolean setConnectionStatus(String connectionStatus) {

        // Expects text like connected/total: "1/2" gives true and "0/2" gives false, while "0/0",
        // null, empty text or text without a slash leave the flag as it was.
        if (connectionStatus != null && connectionStatus != "" && connectionStatus.contains("/")) {
            // The slash becomes an underscore before splitting on underscores, so an underscore
            // already in the text also acts as a separator.
            connectionStatus = connectionStatus.replace("/", "_");
            String[] connection = connectionStatus.split("_");
            String connectionSize = connection[0];
            String totalSize = connection[1];
            // Parts are compared as text after trimming, so " 0" counts as zero but "00" does not.
            if (!totalSize.trim().equals("0") && connectionSize.trim().equals("0")) {
                this.connectionStatus = false;
            } else if (!totalSize.trim().equals("0") && !connectionSize.trim().equals("0")) {
                this.connectionStatus = true;
            }
        }
        return this.connectionStatus;
    }

    public long getSmsDelay(){
        return smsDelay;
    }

@Override
public void setSmsDelay(long smsDelay) {
        // CbipGatewayModuleKPI reports the delay on its next refresh and then sets it back to -1,
        // so a value set here is seen once unless set again.
        this.smsDelay = smsDelay;
        }




}
