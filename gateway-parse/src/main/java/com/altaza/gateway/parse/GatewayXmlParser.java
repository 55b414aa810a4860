package com.altaza.gateway.parse;

import com.altaza.gateway.xmlentity.AbstractEntity;

import java.util.Map;

/**
 * 网关配置解析器的基类: 各模块注入的类型.
 */
public abstract class GatewayXmlParser implements IGatewayXmlParser {

	/**
	 * 返回指定ID网关
	 * @param id 网关ID
	 * @return 网关相应ID的entity, 没有时为 null
	 */
	public AbstractEntity getEntity(int id) {
		// getVerifyMap may return null, for example after a failed init, so the lookup is guarded.
		Map<Integer, AbstractEntity> map = getVerifyMap();
		return map == null ? null : map.get(id);
	}
}
