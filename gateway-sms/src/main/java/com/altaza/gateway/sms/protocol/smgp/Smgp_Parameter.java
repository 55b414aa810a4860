/*
 * Extends the common gateway parameters with the SMGP login mode and socket version, both read in
 * init from the gateway's XML entity. Until init runs or a setter is called, they hold their
 * defaults of 0 and 0x20.
 */
package com.altaza.gateway.sms.protocol.smgp;

import com.altaza.gateway.parse.GatewayXmlParser;
import com.altaza.gateway.sms.Common_Parameter;
import com.altaza.gateway.sms.IParameter;
import com.altaza.gateway.xmlentity.SmgpEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Smgp_Parameter extends Common_Parameter implements IParameter {

	private final Logger logger = LoggerFactory.getLogger(Smgp_Parameter.class);

	public Smgp_Parameter() {

	}

	private int loginMode = 0;

	public int getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}

	private int socketVersion = 0x20;

	public int getSocketVersion() {
		return socketVersion;
	}

	public void setSocketVersion(int socketVersion) {
		this.socketVersion = socketVersion;
	}

	@Override
	public void init() throws Exception {
		try {
			SmgpEntity entity = null;
			String id = "";
			GatewayXmlParser gatewayXmlParser = getGatewayXmlParser();
			// With no parser, init returns before super.init(), so the common fields also stay
			// unset.
			if (getGatewayXmlParser() == null) {
				if (logger.isErrorEnabled()) {
					logger.error("initialize Smgp_Parameter error! gatewayXmlParser is null.");
				}
				return;
			}
			super.init();

			// entity key is the node gateway id followed by the two-digit gateway id
			if (getNodeGatewayID() != 0) {
				// For example, node 12 with gateway 5 builds "12"+"0"+"5" = 1205, and gateway 15
				// builds 1215.
				if (getGatewayId() < 10) {
					id = String.valueOf(getNodeGatewayID()) + "0" + String.valueOf(getGatewayId());
				} else {
					id = String.valueOf(getNodeGatewayID()) + String.valueOf(getGatewayId());
				}
				entity = (SmgpEntity) gatewayXmlParser.getEntity(Integer.parseInt(id));
			} else {
				entity = (SmgpEntity) gatewayXmlParser.getEntity(getGatewayId());
			}

			SmgpEntity.SmgpExtendData extendData = (SmgpEntity.SmgpExtendData) entity.getExtendData();
			setLoginMode(extendData.getLoginMode());
			setSocketVersion(extendData.getSocketVersion());

		} catch (Exception e) {
			// The failure is logged with the gateway id and rethrown so the caller sees that
			// initialization failed.
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage() + "[Smgp_Parameter初始化失败,GatewayId:" + getGatewayId() + "]");
			}

			throw e;
		}
	}
}
