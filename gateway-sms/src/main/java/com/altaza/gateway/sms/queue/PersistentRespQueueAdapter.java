package com.altaza.gateway.sms.queue;

import com.altaza.adapter.persistent.RespAdapter;
import com.altaza.base.IHub;
import com.altaza.base.ISaveLogger;
import com.altaza.base.persist.CoreVisitor;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.SID;
import com.altaza.gateway.sms.GatewayConfig;
import com.altaza.protocol.IDataPackage;
import com.techcenter.msgqueue.IMsgQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes submit responses that arrive as RespAdapter packages and records them. Each one is counted
 * in the gateway statistics and stamped with the current sequence id. It is then written through
 * the save logger and entered into the hub. Finally the originating submit record, found by the
 * response's submit sid, is marked through a CoreVisitor. Config, saveLogger, hub and sid must be
 * set before send. Receive returns null.
 */
public class PersistentRespQueueAdapter extends AbstractPerisistentQueueAdapter implements IMsgQueue<IDataPackage> {
	Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * hub
	 */
	private IHub hub = null;
	private short proc;
	private GatewayConfig config=null;
	private ISaveLogger saveLogger;

	private SID sid = null;



	@Override
	public void send(IDataPackage ent) {
		Logger plog = config.getLogger();
		// The package must be a RespAdapter, or this cast throws a ClassCastException.
		RespAdapter adapter = (RespAdapter) ent;
		/* 
		 * 数据统计
		 */
		config.getDataGather().addResp(adapter.getRespStatus());
		
		Resp resp = adapter.getResp();
		resp.sid(getSid().current());
		
		// The response is saved through the save logger before the hub entry, so it is saved even
		// when hub.enter fails.
		saveLogger.save(resp);
		int result = hub.enter(resp, true);
		if (result != 0) {// 进total总线消息体发生错误
			if (plog.isWarnEnabled()) {
				plog.warn("Resp enter error: {}", resp);
			}

		}

		// The submit record is marked even when hub.enter returned an error, because the result is
		// only logged.
		long submitSid = resp.getSubmitSid();
		CoreVisitor visitor = new CoreVisitor();
		visitor.setSetFlag(new int[]{2048});
		hub.accept(submitSid, visitor, 1, false);
		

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

	@Override
	public IDataPackage receive() {
		return null;
	}

	
	public void setConfig(GatewayConfig config) {
		this.config = config;
	}

	public void setSaveLogger(ISaveLogger saveLogger) {
		this.saveLogger = saveLogger;
	}

	public void setSid(SID sid) {
		this.sid = sid;
	}

	public SID getSid() {
		return sid;
	}

	
}
