package com.altaza.gateway.yz.http.api;

import org.slf4j.LoggerFactory;

/**
 * HTTP短信提供商接口: the HTTP module's one (same wire contract), logging under "gw&lt;gatewayId&gt;".
 * A provider status other than 0 and 3 is returned as it is, with its streaming number set.
 */
public class HttpSender extends com.altaza.gateway.http.api.HttpSender {

	public HttpSender(Integer gatewayId) {
		// Replaces the logger set by the superclass so all output goes under "gw" plus the gateway
		// id.
		this.logger = LoggerFactory.getLogger("gw" + gatewayId);
	}
}
