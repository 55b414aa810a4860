/*
 * Holds SMGP extension parameters: socket version and login mode, each with a getter and setter.
 */
package com.altaza.gateway.xmlentity;

/**
 * SMGP 3.0 网关(smgp).
 */
public class SmgpEntity extends AbstractEntity {

	/** Smgp 的扩展参数 */
	public class SmgpExtendData extends AbstractExtendData {
		private int socketVersion = 0x20;// 同 Smgp_Parameter 的缺省值
		/**
		 * Stays 0 unless set; the parser test sets 2 and sees socketVersion keep 0x20 when it is
		 * omitted.
		 */
		private int loginMode = 0;

		public int getSocketVersion() {
			return socketVersion;
		}

		public void setSocketVersion(int socketVersion) {
			this.socketVersion = socketVersion;
		}

		public int getLoginMode() {
			return loginMode;
		}

		public void setLoginMode(int loginMode) {
			this.loginMode = loginMode;
		}
	}
}
