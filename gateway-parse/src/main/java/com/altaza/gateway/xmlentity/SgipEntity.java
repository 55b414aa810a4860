/*
 * Holds SGIP extension parameters: a node id, a charge number, a socket symbol, and a second user
 * name and password for the MO side, each with a getter and setter.
 */
package com.altaza.gateway.xmlentity;

/**
 * SGIP 1.2 网关(sgip).
 */
public class SgipEntity extends AbstractEntity {

	/** Sgip 的扩展参数 */
	public class SgipExtendData extends AbstractExtendData {
		private String nodeID;
		private String chargeNumber;
		private int socketSymbol;
		/**
		 * Separate from OperatorConfig's spUserName and spPassWord; the parser test sets these to
		 * mu and mp while leaving the main pair unset.
		 */
		private String moSpUserName;
		private String moSpPassWord;

		public String getNodeID() {
			return nodeID;
		}

		public void setNodeID(String nodeID) {
			this.nodeID = nodeID;
		}

		public String getChargeNumber() {
			return chargeNumber;
		}

		public void setChargeNumber(String chargeNumber) {
			this.chargeNumber = chargeNumber;
		}

		public int getSocketSymbol() {
			return socketSymbol;
		}

		public void setSocketSymbol(int socketSymbol) {
			this.socketSymbol = socketSymbol;
		}

		public String getMoSpUserName() {
			return moSpUserName;
		}

		public void setMoSpUserName(String moSpUserName) {
			this.moSpUserName = moSpUserName;
		}

		public String getMoSpPassWord() {
			return moSpPassWord;
		}

		public void setMoSpPassWord(String moSpPassWord) {
			this.moSpPassWord = moSpPassWord;
		}
	}
}
