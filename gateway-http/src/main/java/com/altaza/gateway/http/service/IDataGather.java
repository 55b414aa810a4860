package com.altaza.gateway.http.service;

/**
 * HTTP短信网关的数据采集接口: the SMS gateway's one.
 */
public interface IDataGather extends com.altaza.gateway.sms.IDataGather {
}
