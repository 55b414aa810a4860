/*
 * Holds CBIP extension parameters in an inner class: a numeric client id and a security flag, both
 * set through setters only.
 */
package com.altaza.gateway.xmlentity;

/**
 * CBIP 网关(cbip).
 */
public class CbipEntity extends AbstractEntity {

	/** Cbip 的扩展参数 */
	public class CbipExtendData extends AbstractExtendData {
		private int clientId;
		private boolean security;

		public void setClientId(int clientId) {
			this.clientId = clientId;
		}

		public void setSecurity(boolean security) {
			this.security = security;
		}
	}
}
