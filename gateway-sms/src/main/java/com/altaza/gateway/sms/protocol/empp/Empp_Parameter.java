/*
 * Initialises EMPP gateway parameters through the common base, and returns without initialising
 * when no gateway XML parser is set.
 */
package com.altaza.gateway.sms.protocol.empp;

import com.altaza.gateway.sms.Common_Parameter;
import com.altaza.gateway.sms.IParameter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Empp_Parameter extends Common_Parameter implements IParameter {
	//用于记录日志
	private final Logger logger = LoggerFactory.getLogger(Empp_Parameter.class);


	@Override
	public void init() throws Exception {
		try {
			if(getGatewayXmlParser() == null){
				if(logger.isErrorEnabled()){
					logger.error("initialize Empp_Parameter error! gatewayXmlParser is null.");
				}
				return;
			} 
			super.init();
		}catch(Exception e){
			// Failures are logged with the gateway id and rethrown unchanged.
			if(logger.isErrorEnabled()){
				logger.error(e.getMessage()+"[Empp_Parameter初始化失败,GatewayId:"+getGatewayId()+"]");

			}
			throw e;
		}
	}
}
