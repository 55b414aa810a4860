/*
 * Runs the CBIP gateway as a module. Accepted Submit entities go onto submitQueue, and the
 * lifecycle methods drive the client engine together with the queue and the coagent sender. start
 * and resume initialise the coagent sender and the queue before starting the engine and setting
 * START; resume also calls reloadCache afterwards. pause and stop both stop the base module and
 * the engine and set STOP.
 */
package com.altaza.gateway.cbip.module;

import com.altaza.base.IEntity;
import com.altaza.base.module.ModuleBase;
import com.altaza.base.persist.Submit;
import com.altaza.framework.base.FunctionStatus;
import com.altaza.gateway.cbip.api.CoagentSender;
import com.techcenter.client.engine.ClientEngine;
import com.techcenter.msgqueue.IMsgSpecQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CbipGatewayModule extends ModuleBase {
    private Logger logger = LoggerFactory.getLogger(getClass());

	private IMsgSpecQueue<IEntity, Long> submitQueue = null;
	private ClientEngine clientEngine;
	private CoagentSender coagentSender;
	
	public void setCoagentSender(CoagentSender coagentSender) {
		this.coagentSender = coagentSender;
	}

	public ClientEngine getClientEngine(){
		return clientEngine;
	}
	
	public void setClientEngine(ClientEngine clientEngine){
		this.clientEngine = clientEngine;
	}

	public boolean cacheNeedData() {
		return true;
	}
	
	public void pushEntity(IEntity entity) {
		// Entities that are not Submits are logged by class and dropped instead of being queued.
		if(!(entity instanceof Submit)){
		    if(logger.isWarnEnabled())
		        logger.warn("对象类型is{},不是Submit",entity.getClass());

			return ;
		}
		submitQueue.send(entity);
	}

	public void init() throws Exception {
	}

	@Override
	public void pause() throws Exception {
		super.pause();
		// pause ends with the same stop steps, so a paused module reaches the same STOP state as a
		// stopped one and needs resume to reinitialise the queue and engine.
		super.stop();
		clientEngine.stop();
		setStatus(FunctionStatus.STOP);
	}

	@Override
	public void stop() throws Exception {
		super.stop();
		clientEngine.stop();
		setStatus(FunctionStatus.STOP);
	}

	@Override
	public void resume() throws Exception {
		super.resume();
		coagentSender.init();
		submitQueue.init();
		// The engine is marked running before start is called.
		clientEngine.setRunning(true);
		clientEngine.start();
		setStatus(FunctionStatus.START);
		// reloadCache runs last, after the engine has started and the status reads START; start
		// itself does not reload the cache.
		reloadCache();
	}

	public void start() throws Exception {
		coagentSender.init();
		submitQueue.init();
		clientEngine.setRunning(true);
		clientEngine.start();
		setStatus(FunctionStatus.START);
	}

	public IMsgSpecQueue<IEntity, Long> getSubmitQueue() {
		return submitQueue;
	}

	public void setSubmitQueue(IMsgSpecQueue<IEntity, Long> submitQueue) {
		this.submitQueue = submitQueue;
	}

}
