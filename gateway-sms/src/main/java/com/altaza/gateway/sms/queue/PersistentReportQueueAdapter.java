/*
 * Converts incoming data packages into Report records and pushes them onto the hub. Each report
 * gets a last-11-digit mobile, the current sequence id and priority 5. Its status is counted in
 * the gateway statistics before the hub entry is made. Config, hub, sid and reportAdapter must all
 * be set before send, because none is null-checked. Receive returns null, so the queue works in
 * one direction only.
 */
package com.altaza.gateway.sms.queue;

import com.altaza.adapter.IProtocolAdapter;
import com.altaza.base.IHub;
import com.altaza.base.persist.Report;
import com.altaza.base.persist.SID;
import com.altaza.gateway.sms.GatewayConfig;
import com.altaza.protocol.IDataPackage;
import com.techcenter.msgqueue.IMsgQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistentReportQueueAdapter extends AbstractPerisistentQueueAdapter
		implements
			IMsgQueue<IDataPackage> {

	Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * hub
	 */
	private IHub hub = null;
	private short proc;
	private SID sid;
	private IProtocolAdapter<IDataPackage, Report> reportAdapter = null;
	private GatewayConfig config=null;


	public void setConfig(GatewayConfig config) {
		this.config = config;
	}
	@Override
	public void send(IDataPackage ent) {
		// Config is dereferenced unconditionally, so a missing config fails here with a
		// NullPointerException.
		Logger plog = config.getLogger();
		Report rpt = reportAdapter.toPersistent(ent);
		String mobile = rpt.getMobile();
		if (mobile != null) {
			mobile = mobile.trim();
			// 只保留号码后11位
			if (mobile.length() > 11) {
				// Example: "008613912345678" (15 characters) becomes "13912345678".
				mobile = mobile.substring(mobile.length() - 11);
				rpt.setMobile(mobile);
			}
		}
		rpt.sid(sid.current());
		rpt.prior((byte) 5);
		// The status is counted before hub.enter, so a report whose entry fails has already been
		// counted.
		config.getDataGather().incrementReportCount(rpt.getReportStatus());

		// A non-zero result is only logged and send returns normally.
		int result = hub.enter(rpt, true);
		if (result != 0) {// 进total总线消息体发生错误
			if (plog.isWarnEnabled()) {
				plog.warn("Report enter error: {}", rpt);
			}
		}

	}

	@Override
	public void send(IDataPackage message, int priority) {

	}

	public void setHub(IHub hub) {
		this.hub = hub;
	}

	public IHub getHub() {
		return hub;
	}

	public short getProc() {
		return proc;
	}

	public void setProc(short proc) {
		this.proc = proc;
	}


	public void setReportAdapter(IProtocolAdapter<IDataPackage, Report> reportAdapter) {
		this.reportAdapter = reportAdapter;
	}

	public IProtocolAdapter<IDataPackage, Report> getReportAdapter() {
		return reportAdapter;
	}

	public void setSid(SID sid) {
		this.sid = sid;
	}

	public SID getSid() {
		return sid;
	}

	@Override
	public IDataPackage receive() {
		return null;
	}

	

	
}
