package com.altaza.gateway.yz.http.service;

/**
 * 数据采集: the HTTP module's one (Spring: path, init-method init, destroy-method destroy).
 */
public class GatewayDataGather extends com.altaza.gateway.http.service.GatewayDataGather implements IDataGather {
}
