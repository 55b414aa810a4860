/*
 * Holds SMGP multimedia-message extension parameters: WSDL address, SIID, customer id, charge
 * party type, business id, product id, session token, capacity id and order version. All are text
 * and set only, so each value is stored exactly as given and an unset one stays null.
 */
package com.altaza.gateway.xmlentity;

/**
 * SMGP 彩信接口(smgpmms, 或 operatorId 为 3 的 mm7).
 */
public class SmgpMMSEntity extends AbstractEntity {

	/** SmgpMMS 的扩展参数 */
	public class SmgpMMSExtendData extends AbstractExtendData {
		private String wsdlAddress;
		private String siid;
		private String custID;
		private String chargePartyType;
		private String bizID;
		private String productID;
		private String sessionToken;
		private String capacityID;
		private String orderVersion;

		public void setWsdlAddress(String wsdlAddress) {
			this.wsdlAddress = wsdlAddress;
		}

		/**
		 * The parser test supplies this value in an SIID element; the field itself is named siid.
		 */
		public void setSIID(String siid) {
			this.siid = siid;
		}

		public void setCustID(String custID) {
			this.custID = custID;
		}

		public void setChargePartyType(String chargePartyType) {
			this.chargePartyType = chargePartyType;
		}

		public void setBizID(String bizID) {
			this.bizID = bizID;
		}

		public void setProductID(String productID) {
			this.productID = productID;
		}

		public void setSessionToken(String sessionToken) {
			this.sessionToken = sessionToken;
		}

		public void setCapacityID(String capacityID) {
			this.capacityID = capacityID;
		}

		public void setOrderVersion(String orderVersion) {
			this.orderVersion = orderVersion;
		}
	}
}
