package com.altaza.gateway.parse;

import com.altaza.gateway.xmlentity.AbstractEntity;

import java.util.Map;

/**
 * 网关配置(gateway.xml)解析器.
 */
public interface IGatewayXmlParser {

	/** 从持久化目录读入网关配置 */
	void init();

	/** 通过平台的网络单元重新加载网关配置; 加载到新配置时返回 true */
	boolean loadRouters();

	/** 网关所属运营商 */
	Integer getOperatorIDbyGateWayId(Integer gwyId);

	/** 全部网关, 以网关 ID 为键 */
	Map<Integer, AbstractEntity> getVerifyMap();

	/** 指定 ID 的网关, 没有时返回 null */
	AbstractEntity getEntity(int id);
}
