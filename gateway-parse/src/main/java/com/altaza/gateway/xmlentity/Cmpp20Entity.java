/*
 * Holds CMPP 2.0 extension parameters: a message source string that stays "999999" until setMsgSrc
 * replaces it, and an integer socket symbol, both readable and writable.
 */
package com.altaza.gateway.xmlentity;

/**
 * CMPP 2.0 网关(cmpp20).
 */
public class Cmpp20Entity extends AbstractEntity {

	/** Cmpp20 的扩展参数 */
	public class Cmpp20ExtendData extends AbstractExtendData {
		private String msgSrc = "999999";// 同 Cmpp20_Parameter 的缺省值
		private int socketSymbol;

		public String getMsgSrc() {
			return msgSrc;
		}

		public void setMsgSrc(String msgSrc) {
			this.msgSrc = msgSrc;
		}

		public int getSocketSymbol() {
			return socketSymbol;
		}

		public void setSocketSymbol(int socketSymbol) {
			this.socketSymbol = socketSymbol;
		}
	}
}
