package com.altaza.gateway.yz.http.service;

/**
 * 数据采集接口: the HTTP module's one.
 */
public interface IDataGather extends com.altaza.gateway.http.service.IDataGather {
}
