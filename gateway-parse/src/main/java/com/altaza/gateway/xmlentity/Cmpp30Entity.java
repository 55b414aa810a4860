/*
 * Holds the CMPP 3.0 extension parameters, which add only an integer socket symbol, readable and
 * writable, to the inherited ones.
 */
package com.altaza.gateway.xmlentity;

/**
 * CMPP 3.0 网关(cmpp30).
 */
public class Cmpp30Entity extends AbstractEntity {

	/** Cmpp30 的扩展参数 */
	public class Cmpp30ExtendData extends AbstractExtendData {
		private int socketSymbol;

		public int getSocketSymbol() {
			return socketSymbol;
		}

		public void setSocketSymbol(int socketSymbol) {
			this.socketSymbol = socketSymbol;
		}
	}
}
