package com.altaza.gateway.http.service;

/**
 * HTTP短信网关的数据采集: the SMS gateway's one (Spring: path, init-method init, destroy-method destroy).
 */
public class GatewayDataGather extends com.altaza.gateway.sms.GatewayDataGather implements IDataGather {
}
