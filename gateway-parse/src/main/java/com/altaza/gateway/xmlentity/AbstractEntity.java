/*
 * Holds one gateway element of gateway.xml: its id and type attributes and its operatorConfig and
 * extendData children. id and type have setters only here; GatewayXmlParser.getEntity finds an
 * entity by id through the parser's map.
 */
package com.altaza.gateway.xmlentity;

/**
 * gateway.xml 中的一个网关: 网关参数(operatorConfig)与扩展参数(extendData).
 */
public abstract class AbstractEntity {
	private int id;
	private int type;
	private OperatorConfig operatorConfig;
	private AbstractExtendData extendData;

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public OperatorConfig getOperatorConfig() {
		return operatorConfig;
	}

	public void setOperatorConfig(OperatorConfig operatorConfig) {
		this.operatorConfig = operatorConfig;
	}

	public AbstractExtendData getExtendData() {
		return extendData;
	}

	public void setExtendData(AbstractExtendData extendData) {
		this.extendData = extendData;
	}
}
