/*
 * Accepts entities from the framework, keeps only Submit ones and sends them into the upstream
 * submit queue. Its lifecycle drives that queue and the related config loaders: init prepares
 * every config then the queue, start only marks the module started, pause and stop mark it
 * stopped, and resume rebuilds configs, queue, cache and sender in that order.
 */
package com.altaza.gateway.yz.http.module;

import com.altaza.base.IConfigLoad;
import com.altaza.base.IEntity;
import com.altaza.base.module.ModuleBase;
import com.altaza.base.persist.Submit;
import com.altaza.framework.base.FunctionStatus;
import com.altaza.gateway.yz.http.api.HttpSmsSender;
import com.techcenter.msgqueue.IMsgSpecQueue;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * http短信网关模块
 * 
 * 
 */
public class HttpSmsGatewayModule extends ModuleBase {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * 短信发送api
	 */
	private HttpSmsSender sender;
	/**
	 * 短信上游队列
	 */
	private IMsgSpecQueue<IEntity, Long> submitQueue = null;
	/**
	 * id
	 */
	private Integer gatewayId;
	/**
	 * 与模块相关的配置load
	 */
	private List<IConfigLoad> configList = new ArrayList<IConfigLoad>();

	public void setConfigList(List<IConfigLoad> configList) {
		this.configList = configList;
	}

	@Override
	public void pushEntity(IEntity ent) {
		// Non-Submit entities are only logged and never reach the queue.
		if (!(ent instanceof Submit)) {
			if (logger.isWarnEnabled()) {
				logger.warn("对象类型is{},不是Submit", ent.getClass());
			}
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("SmsGatewayModule submitQueue send:[" + ent.sid()
					+ "]");
		}
		this.submitQueue.send(ent);
	}

	@Override
	public boolean cacheNeedData() {
		return true;
	}

	@Override
	public void init() throws Exception {
		if (this.configList != null) {
			for (IConfigLoad config : this.configList) {
				config.init();
			}
		}
		this.submitQueue.init();
	}

	@Override
	public void start() throws Exception {
		setStatus(FunctionStatus.START);
	}

	@Override
	public void pause() throws Exception {
		// Pause stops the module but leaves the submit queue open, unlike stop, which destroys it.
		super.pause();
		super.stop();
		this.setStatus(FunctionStatus.STOP);
	}

	@Override
	public void stop() throws Exception {
		super.stop();
		this.setStatus(FunctionStatus.STOP);
		// Once the queue is destroyed, resume must init it again before pushEntity can send into
		// it.
		this.submitQueue.destroy();
	}

	@Override
	public void resume() throws Exception {
		super.resume();
		if (this.configList != null) {
			for (IConfigLoad config : this.configList) {
				config.init();
			}
		}
		
		// Re-initialising here also covers the stop path, where the queue was destroyed.
		this.submitQueue.init();
		this.setStatus(FunctionStatus.START);
		this.reloadCache();
		sender.init();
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

	public Integer getGatewayId() {
		return gatewayId;
	}

	public void setGatewayId(Integer gatewayId) {
		this.gatewayId = gatewayId;
		// Later log output goes to the logger named gw plus the id, for example gw12 for id 12.
		logger = LoggerFactory.getLogger("gw" + gatewayId);
	}

}
