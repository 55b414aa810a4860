/*
 * Gateway module that accepts Submit entities and places them on submitQueue for asynchronous
 * handling, dropping any other entity type with a warning. The lifecycle methods drive the queue:
 * init and resume load each configuration and then init the queue, stop destroys it, and pause
 * only stops the base module. submitQueue must be injected before init, since it starts out null.
 */
package com.altaza.gateway.http.module;

import com.altaza.base.IConfigLoad;
import com.altaza.base.IEntity;
import com.altaza.base.module.ModuleBase;
import com.altaza.base.persist.Submit;
import com.altaza.framework.base.FunctionStatus;
import com.altaza.gateway.http.api.HttpSmsSender;
import com.techcenter.msgqueue.IMsgSpecQueue;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *	WEB短信发送模块网关
 */

public class HttpSmsGatewayModule extends ModuleBase {
	private Logger logger  = LoggerFactory.getLogger(this.getClass());
	
	private HttpSmsSender sender;
	
	private IMsgSpecQueue<IEntity, Long> submitQueue = null;
	
	private List<IConfigLoad> configList = new ArrayList<IConfigLoad>();
	public void setConfigList(List<IConfigLoad> configList) {
		this.configList = configList;
	}
	
	@Override
	public void pushEntity(IEntity ent) {

		if (!(ent instanceof Submit)) {
			if (logger.isWarnEnabled()) logger.warn("对象类型is{},不是Submit",ent.getClass());
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("SmsGatewayModule submitQueue send:[" + ent.sid() + "]");
		}
		//放到submitQueue,异步的方式
		submitQueue.send(ent);
	}

	@Override
	public boolean cacheNeedData() {
		return true;
	}

	@Override
	public void init() throws Exception {
		if (configList != null) {
			for (IConfigLoad config : configList) {
				config.init();
			}
		}
		submitQueue.init();
	}

	@Override
	public void start() throws Exception {
		setStatus(FunctionStatus.START);
	}

	@Override
	public void pause() throws Exception {
		super.pause();
		// Pausing also stops the base module but leaves submitQueue alive, so resume can init it
		// again.
		super.stop();
		setStatus(FunctionStatus.STOP);

	}

	@Override
	public void stop() throws Exception {
		super.stop();
		setStatus(FunctionStatus.STOP);
		// The queue is destroyed only after the status change, and stop is the one step that
		// releases it.
		submitQueue.destroy();
	}

	@Override
	public void resume() throws Exception {
		super.resume();
		if (configList != null) {
			for (IConfigLoad config : configList) {
				config.init();
			}
		}
		
		submitQueue.init();
		setStatus(FunctionStatus.START);

		// The cache is reloaded last, once the configs and the queue are ready and the status is
		// START.
		reloadCache();
	}

	public IMsgSpecQueue<IEntity, Long> getSubmitQueue() {
		return submitQueue;
	}

	public void setSubmitQueue(IMsgSpecQueue<IEntity, Long> submitQueue) {
		this.submitQueue = submitQueue;
	}

	public HttpSmsSender getSender() {
		return sender;
	}

	public void setSender(HttpSmsSender sender) {
		this.sender = sender;
	}
}
