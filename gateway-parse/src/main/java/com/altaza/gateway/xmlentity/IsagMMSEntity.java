/*
 * Holds MM7 multimedia-message extension parameters for one interface: a WSDL address, sender
 * address, product id, SIID and MO URL. All are text and set only, so an unset value stays null.
 */
package com.altaza.gateway.xmlentity;

/**
 * 上海电信梦网 MM7 彩信接口(operatorId 为 3 且网关名含"上海电信"的 mm7).
 */
public class IsagMMSEntity extends AbstractEntity {

	/** IsagMMS 的扩展参数 */
	public class IsagMMSExtendData extends AbstractExtendData {
		private String wsdlAddress;
		private String senderAddress;
		private String productID;
		private String siid;
		private String moUrl;

		public void setWsdlAddress(String wsdlAddress) {
			this.wsdlAddress = wsdlAddress;
		}

		public void setSenderAddress(String senderAddress) {
			this.senderAddress = senderAddress;
		}

		public void setProductID(String productID) {
			this.productID = productID;
		}

		public void setSIID(String siid) {
			this.siid = siid;
		}

		public void setMoUrl(String moUrl) {
			this.moUrl = moUrl;
		}
	}
}
