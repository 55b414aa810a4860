/*
 * Handles status reports from the client library by counting each one by status, stamping this
 * gateway's id on it and putting it on the hub queue. The hub and the data gatherer must be
 * injected before the first report arrives.
 */
package com.altaza.gateway.cbip.api;

import com.altaza.base.IHub;
import com.altaza.base.persist.Report;
import com.altaza.gateway.sms.IDataGather;
import com.techcenter.client.api.IReportReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoagentReportReciver implements IReportReceiver {
	private static Logger logger = LoggerFactory.getLogger(CoagentReportReciver.class);
	private byte gatewayID = 0;
	private IHub hub = null;
	private IDataGather dataGather;

	public void receive(Report obj) {
		dataGather.incrementReportCount(obj.getReportStatus());
		// The id is overwritten on every report, even while it is still the default zero.
		obj.setGatewayID(this.gatewayID);
		if (logger.isDebugEnabled()) {
			logger.debug("状态报告:{}", obj);
		}
		hub.enter(obj, true);
		if (logger.isInfoEnabled()) {
			logger.info("接收到状态报告已入ReportQueue队列：{}", obj);
		}
	}

	public byte getGatewayID() {
		return gatewayID;
	}

	public void setGatewayID(byte gatewayID) {
		this.gatewayID = gatewayID;
	}

	public IHub getHub() {
		return hub;
	}

	public void setHub(IHub hub) {
		this.hub = hub;
	}
	public void setDataGather(IDataGather dataGather) {
		this.dataGather = dataGather;
	}
}
