/*
 * Stamps each Resp with the current sid, saves it through the save logger and then enters it into
 * the hub. The hub, SID and save logger are injected by setters, and all three must be set before
 * send.
 */
package com.altaza.gateway.http.service;

import com.altaza.base.IHub;
import com.altaza.base.ISaveLogger;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.SID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 把应答(Resp)放进总线: gives it a sid, saves it and enters it into the hub.
 */
public class RespInHubService {

	private static final Logger logger = LoggerFactory.getLogger(RespInHubService.class);

	private IHub hub;

	private SID sid;

	private ISaveLogger saveLogger;

	public void send(Resp resp) {
		resp.sid(sid.current());
		saveLogger.save(resp);
		hub.enter(resp, true);
		if (logger.isDebugEnabled()) {
			logger.debug("resp into hub: sid {} msgId {}", resp.sid(), resp.getMsgID());
		}
	}

	public void setHub(IHub hub) {
		this.hub = hub;
	}

	public void setSid(SID sid) {
		this.sid = sid;
	}

	public void setSaveLogger(ISaveLogger saveLogger) {
		this.saveLogger = saveLogger;
	}
}
