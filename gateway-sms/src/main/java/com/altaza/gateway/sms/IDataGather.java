package com.altaza.gateway.sms;

/**
 * 网关数据收集接口 该接口类定了处理网关数据的常用方法.
 */
public interface IDataGather {

    /**
     * 增加提交的计数器
     * @param size
     */
    void addSubmit(int size);

    /**
     * 增加提交结果的计数器
     * @param status
     */
    void addResp(byte status);

    /**
     * 增加sgip的report的结果计数器
     * @param status
     */
    void incrementReportCount(byte status);

    /**
     * 初始化
     */
    void init();

    /**
     * 保存现场。
     *
     */
    void save();

    /**
     * 重新归零
     *
     */
    void clear();

    /**
     * 设置处理状态
     * @param dealTime
     */
    void setDealTime(int dealTime);

    /**
     * 获得处理状态
     * @return
     */
    int getDealTime();

    /**
     * 更新连接状态
     */
    boolean setConnectionStatus(String connectionStatus);

    /**
     * 设置SMS DELAY
     */
    void setSmsDelay(long smsDelay);
}
