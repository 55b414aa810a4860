package com.altaza.gateway.xmlentity;

/**
 * EMPP 网关(empp).
 */
public class EmppEntity extends AbstractEntity {

	/** Empp 的扩展参数 */
	public class EmppExtendData extends AbstractExtendData {
	}
}
