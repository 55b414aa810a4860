/*
 * Passes each inbound message from the client library to the hub, first stamping this gateway's id
 * when one is set; the hub must be injected before receive runs.
 */
package com.altaza.gateway.cbip.api;

import com.altaza.base.IHub;
import com.altaza.base.persist.Deliver;
import com.techcenter.client.api.IDeliverReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoagentDeliverReciver implements IDeliverReceiver<Deliver> {
	private static final Logger logger = LoggerFactory.getLogger(CoagentDeliverReciver.class);
	private int gatewayId = 0;
	private IHub hub = null;

	@Override
	public void receive(Deliver obj) {
		// An id of zero or less keeps the message's own gateway id, and larger values are narrowed
		// to a byte, so 300 becomes 44.
		if(gatewayId > 0){
			obj.setGatewayID((byte) gatewayId);
		}
		hub.enter(obj, true);
		if (logger.isInfoEnabled()) {
			logger.info("收到上行信息入上行队列:mobile={}", obj.getMobile());
		}
	}

	public int getGatewayId() {
		return gatewayId;
	}

	public void setGatewayId(int gatewayId) {
		this.gatewayId = gatewayId;
	}

	public IHub getHub() {
		return hub;
	}

	public void setHub(IHub hub) {
		this.hub = hub;
	}
}
