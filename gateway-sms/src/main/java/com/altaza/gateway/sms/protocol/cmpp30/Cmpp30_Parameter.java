/*
 * Extends the common gateway parameters with a socket symbol read from this gateway's XML entity;
 * the handler sends it as the connect version. init returns early when no XML parser is set, and
 * otherwise runs the common initialisation before looking up the entity.
 */
package com.altaza.gateway.sms.protocol.cmpp30;

import com.altaza.gateway.parse.GatewayXmlParser;
import com.altaza.gateway.sms.Common_Parameter;
import com.altaza.gateway.sms.IParameter;
import com.altaza.gateway.xmlentity.Cmpp30Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cmpp30_Parameter extends Common_Parameter implements IParameter {
	private final Logger logger = LoggerFactory.getLogger(Cmpp30_Parameter.class);
	@Override
	public void init() throws Exception{
		try {
			Cmpp30Entity entity = null;
			String id = "";

			GatewayXmlParser gatewayXmlParser = super.getGatewayXmlParser();
			if (super.getGatewayXmlParser() == null) {
				if (logger.isErrorEnabled()) {
					logger.error("initialize Cmpp30_Parameter error! gatewayXmlParser is null.");
				}
				return;
			}

			super.init();
			// With a nonzero node id, the entity key is the node id followed by the gateway id
			// padded to two digits: node 5 with gateway 3 gives 503, and with gateway 12 gives
			// 512.
			if (super.getNodeGatewayID() != 0) {
				if (super.getGatewayId() < 10) {
					id = String.valueOf(super.getNodeGatewayID()) + "0"
							+ String.valueOf(super.getGatewayId());
				} else {
					id = String.valueOf(super.getNodeGatewayID())
							+ String.valueOf(super.getGatewayId());
				}
				entity = (Cmpp30Entity)gatewayXmlParser.getEntity(Integer.parseInt(id));
			} else {
				entity = (Cmpp30Entity)gatewayXmlParser.getEntity(super.getGatewayId());
			}

			Cmpp30Entity.Cmpp30ExtendData extendData = (Cmpp30Entity.Cmpp30ExtendData) entity.getExtendData();

			setSocketSymbol(extendData.getSocketSymbol());
		} catch (Exception e) {
			// Errors are logged with the gateway id and rethrown to the caller.
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage() + "[Cmpp30_Parameter初始化失败,GatewayId:"
						+super.getGatewayId() + "]");
			}
			throw e;
		}
	}
}
