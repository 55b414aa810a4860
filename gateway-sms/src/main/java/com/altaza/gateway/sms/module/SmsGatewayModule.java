/*
 * Ties the SMS gateway into the module lifecycle: Submit entities go onto the submit queue, and
 * the lifecycle methods start, stop and restart the gateway. init() and resume() prepare in the
 * same order: each extra config loader, then the gateway config, the submit queue and the
 * persistent queue adapter. resume() then starts the gateway. pause() and stop() do the same work:
 * the base step, stopping the gateway, then destroying its config.
 */
package com.altaza.gateway.sms.module;

import com.altaza.base.IConfigLoad;
import com.altaza.base.IEntity;
import com.altaza.base.module.ModuleBase;
import com.altaza.base.persist.Submit;
import com.altaza.gateway.sms.Gateway;
import com.altaza.gateway.sms.queue.PersistentSubmitQueueAdapter;
import com.techcenter.msgqueue.IMsgSpecQueue;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 执行与运营商交互的模块
 *
 */
public class SmsGatewayModule extends ModuleBase {
	
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	private IMsgSpecQueue<IEntity, Long> submitQueue = null;
	
	private Gateway gateway = null;
	
	private PersistentSubmitQueueAdapter adapter = null;
	
	private List<IConfigLoad> configList =new ArrayList<IConfigLoad>();
	


	public void setConfigList(List<IConfigLoad> configList) {
		this.configList = configList;
	}

	@Override
	public void pushEntity(IEntity ent) {
		// Anything other than a Submit is logged and dropped, not queued.
		if( !( ent instanceof Submit )){
			if (logger.isWarnEnabled()) {
				logger.warn("对象类型is{},不是Submit",ent.getClass());
			}
			return;
		}
		if( logger.isDebugEnabled() ){
			logger.debug("SmsGatewayModule submitQueue send:["+ent.sid()+"]");
		}
		submitQueue.send(ent);
	}


	@Override
	public boolean cacheNeedData() {
		return true;
	}

	@Override
	public void init() throws Exception{   
		// The setter may replace the list with null, so it is checked here and in resume().
		if(configList!=null){
			for(IConfigLoad config:configList){
				config.init();
			}
		}
		gateway.getConfig().init();
		submitQueue.init();
		adapter.init();
	} 
 

	@Override
	public void start() throws Exception {  
		gateway.startSystem();
	}


	/* 
	 * 实现pause，挂起系统线程
	 * 
	 */
	@Override
	public void pause() throws Exception {
		super.pause();
		gateway.stopSystem();
		gateway.getConfig().destroy();
	}


	/* 
	 * 实现stop停止功能，停止发送线程，
	 */
	@Override
	public void stop() throws Exception {
		super.stop();
		gateway.stopSystem(); 
		gateway.getConfig().destroy();	
	}


	/* 
	 * 恢复线程，需要重新init 一些线程参数
	 */
	@Override
	public void resume() throws Exception {
		// Pausing or stopping destroys the gateway config, so everything is initialized again
		// before startSystem().
		super.resume();
		if(configList!=null){
			for(IConfigLoad config:configList){
				config.init();
			}
		}
		gateway.getConfig().init();
		submitQueue.init();
		adapter.init();
		gateway.startSystem();
	}
 
 
	public IMsgSpecQueue<IEntity, Long> getSubmitQueue() {
		return submitQueue;
	}


	public void setSubmitQueue(IMsgSpecQueue<IEntity, Long> submitQueue) {
		this.submitQueue = submitQueue;
	}


	public void setGateway(Gateway gateway) {
		this.gateway = gateway;
	}

	public Gateway getGateway() {
		return gateway;
	}



	public void setAdapter(PersistentSubmitQueueAdapter adapter) {
		this.adapter = adapter;
	}


	public PersistentSubmitQueueAdapter getAdapter() {
		return adapter;
	} 
}
