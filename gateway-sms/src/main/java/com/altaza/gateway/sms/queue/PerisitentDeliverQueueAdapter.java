/*
 * Turns each incoming data package into a Deliver record, normalises its mobile number, stamps it
 * with the current sequence id and enters it into the hub. The hub, sid and deliverAdapter must be
 * set before send is called. The config is optional and only supplies the logger for failures.
 * This queue is send-only: receive returns null and the prioritised send ignores its message.
 */
package com.altaza.gateway.sms.queue;

import com.altaza.adapter.IProtocolAdapter;
import com.altaza.base.IHub;
import com.altaza.base.persist.Deliver;
import com.altaza.base.persist.SID;
import com.altaza.gateway.sms.GatewayConfig;
import com.altaza.protocol.IDataPackage;
import com.techcenter.msgqueue.IMsgQueue;

import org.slf4j.Logger;

public class PerisitentDeliverQueueAdapter extends AbstractPerisistentQueueAdapter implements IMsgQueue<IDataPackage> {

	
	

	/**
	 * hub
	 */
	private IHub hub = null;
	private SID sid;
	private IProtocolAdapter<IDataPackage, Deliver> deliverAdapter = null;
	private GatewayConfig config=null;

	
	public void setConfig(GatewayConfig config) {
		this.config = config;
	}

	@Override
	public void send(IDataPackage message) {
		Logger plog = null;
		// Without a config, send still runs but hub failures go unlogged.
		if(config!=null){
			plog = config.getLogger();
		}
		
		Deliver deliver = deliverAdapter.toPersistent(message);
		String mobile = deliver.getMobile();
		if (mobile != null) {
			mobile = mobile.trim();
			// 只保留号码后11位
			if (mobile.length() > 11) {
				mobile = mobile.substring(mobile.length() - 11);
				deliver.setMobile(mobile);
			}
		}
		deliver.sid(sid.current());
		// 进总线
		int result = hub.enter(deliver, true);
		
		
		// A non-zero hub result counts as a failure, but send still returns normally and the
		// record is not retried.
		if (result != 0) {
			if(plog!=null){
				// The warning is written only when both error and warn levels are enabled.
				if (plog.isErrorEnabled() && plog.isWarnEnabled()) {
					plog.warn("Deliver enter error: {}", deliver);
				}
				
			}	
		}
	}

	@Override
	public void send(IDataPackage message, int priority) {

	}

	

	public IHub getHub() {
		return hub;
	}

	public void setHub(IHub hub) {
		this.hub = hub;
	}

	public SID getSid() {
		return sid;
	}

	public void setSid(SID sid) {
		this.sid = sid;
	}

	public IProtocolAdapter<IDataPackage, Deliver> getDeliverAdapter() {
		return deliverAdapter;
	}

	public void setDeliverAdapter(IProtocolAdapter<IDataPackage, Deliver> deliverAdapter) {
		this.deliverAdapter = deliverAdapter;
	}

	@Override
	public IDataPackage receive() {
		return null;
	}

	


}
