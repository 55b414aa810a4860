/*
 * Moves MMS submits from a queue of sequence numbers onto the CBIP send queue. onMessage takes a
 * Long, reads the matching entity from the hub and, when it is a Submit, runs the inherited filter
 * chain over it and then sends it to sendQueue. A null message makes the listener wait two seconds
 * before returning; any other message type is only logged.
 */
package com.altaza.gateway.cbip.listener;

import com.altaza.base.IEntity;
import com.altaza.base.IHub;
import com.altaza.base.persist.Submit;
import com.techcenter.msgqueue.IMsgSpecQueue;
import com.techcenter.msgqueue.SimpleMsgDeal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SendQueueListener extends SimpleMsgDeal<IEntity> {
    private static Logger logger = LoggerFactory.getLogger(SendQueueListener.class);

	private IMsgSpecQueue<IEntity, Long> sendQueue = null;
	private IHub hub;
	
	public void setHub(IHub hub)
    {
        this.hub = hub;
    }

	public IMsgSpecQueue<IEntity, Long> getSendQueue() {
		return sendQueue;
	}

	public void setSendQueue(IMsgSpecQueue<IEntity, Long> sendQueue) {
		this.sendQueue = sendQueue;
	}
	
	/**
	 * 从彩信submit队列中出队，放入cbip队列
	 */
	public void onMessage(Object msg) {
		if (msg == null) {
			if(logger.isDebugEnabled()){
				logger.debug("没有从彩信submit队列获取到待发数据！");
			}
			// Waits 2000 ms when nothing was received, so an empty source does not turn into an
			// immediate repeat.
			doSleep(2000L);
			return ;
		}
		//彩信
		if (msg instanceof Long){
			try{
				long sidNo = (Long)msg;
				IEntity entity = hub.read(sidNo,true);
				if(null != entity && entity instanceof Submit){
					Submit commSubmit = (Submit)entity;
					//执行过滤链
					chainExecute(commSubmit);
					//放入cbip发送队列
					sendQueue.send(entity);
				}else{
					if(logger.isWarnEnabled()){
						logger.warn("接收到的消息不是Submit类型的，不处理：{}", entity);
					}
				}
			}catch(Exception e){
				if(logger.isErrorEnabled()){
					logger.error(e.getMessage(), e);
					return;
				}
			}
		}else{
			if(logger.isWarnEnabled()){
				logger.warn("从彩信submit队列获取到了未知的消息类型！ {}",msg);
			}
		}
	}

	private void doSleep(long time) {
		try {
			// An interrupt simply ends the wait early.
			Thread.sleep(time);
		} catch (InterruptedException e) {

		}
	}
}
