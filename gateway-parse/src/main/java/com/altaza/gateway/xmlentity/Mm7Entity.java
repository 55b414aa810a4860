/*
 * Holds MM7 extension parameters: the MMSC URL as text and the MMSC id as an integer, both set
 * only.
 */
package com.altaza.gateway.xmlentity;

/**
 * MM7 彩信网关(mm7).
 */
public class Mm7Entity extends AbstractEntity {

	/** Mm7 的扩展参数 */
	public class Mm7ExtendData extends AbstractExtendData {
		private String mmscURL;
		private int mmscID;

		public void setMmscURL(String mmscURL) {
			this.mmscURL = mmscURL;
		}

		public void setMmscID(int mmscID) {
			this.mmscID = mmscID;
		}
	}
}
