/*
 * Adds CMPP 2.0 settings to Common_Parameter. init finds this gateway's Cmpp20Entity through the
 * XML parser and copies the message source and socket symbol from its extend data. The gateway XML
 * parser must be set before init; without it, init logs an error and returns with the defaults
 * unchanged.
 */
package com.altaza.gateway.sms.protocol.cmpp20;

import com.altaza.gateway.parse.GatewayXmlParser;
import com.altaza.gateway.sms.Common_Parameter;
import com.altaza.gateway.sms.IParameter;
import com.altaza.gateway.xmlentity.Cmpp20Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmpp20_Parameter extends Common_Parameter implements IParameter{
	private final Logger logger = LoggerFactory.getLogger(Cmpp20_Parameter.class);
	/**
	 * Default source; it stays in place when init returns early.
	 */
	private String Msg_src = "999999";
	private boolean changePktotle = true;
	
	public String getMsg_src() {
		return Msg_src;
	}

	public void setMsg_src(String msg_src) {
		Msg_src = msg_src;
	}

	@Override
	public void init() throws Exception {
		try {
			Cmpp20Entity entity = null;
			String id = "";
			GatewayXmlParser gatewayXmlParser = getGatewayXmlParser();
			// Checked before super.init, so a missing parser also leaves the base settings
			// uninitialised.
			if (this.getGatewayXmlParser() == null) {
				if(logger.isErrorEnabled()){
					logger.error("initialize Cmpp20_Parameter error! gatewayXmlParser is null.");
				}
				return;
			}
			super.init();

			// With a node ID, the entity key is the node ID followed by the gateway ID padded to
			// two digits: node 3 with gateway 7 gives "307", and with gateway 12 gives "312".
			if (getNodeGatewayID() != 0){
				if(this.getGatewayId() < 10){
					id = String.valueOf(this.getNodeGatewayID()) + "0" + String.valueOf(this.getGatewayId());
				}else{
					id = String.valueOf(this.getNodeGatewayID()) + String.valueOf(this.getGatewayId());
				}
				entity = (Cmpp20Entity) gatewayXmlParser.getEntity(Integer.parseInt(id));
			}else{
				entity = (Cmpp20Entity) gatewayXmlParser.getEntity(this.getGatewayId());
			}
			
			Cmpp20Entity.Cmpp20ExtendData extendData = (Cmpp20Entity.Cmpp20ExtendData) entity.getExtendData();
			
			setMsg_src(extendData.getMsgSrc());
			setSocketSymbol(extendData.getSocketSymbol());
		} catch (Exception e) {
			if(logger.isErrorEnabled()){
				logger.error(e.getMessage() + "[Cmpp20_Parameter初始化失败]");
			}
			throw e;
		}
	}

	public boolean isChangePktotle() {
		return changePktotle;
	}

	public void setChangePktotle(boolean changePktotle) {
		this.changePktotle = changePktotle;
	}
}
