/*
 * Consumes the HTTP SMS send queue: each message is a sid number, the matching entity is read from
 * the hub, and Submit entities go on to the inherited chainExecute; other entities and message
 * types are only logged.
 */
package com.altaza.gateway.yz.http.listener;

import com.altaza.base.IEntity;
import com.altaza.base.IHub;
import com.altaza.base.persist.Submit;
import com.altaza.gateway.yz.http.api.HttpSmsSender;
import com.techcenter.msgqueue.SimpleMsgDeal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 向短信上游队列中发送短信 
 *
 */
public class SubmitQueueListener extends SimpleMsgDeal<IEntity> {
	private Logger logger = LoggerFactory.getLogger(SubmitQueueListener.class);
	
	private HttpSmsSender sender;
	
	private IHub hub;
	
	public void setHub(IHub hub) {
		this.hub = hub;
	}
	
	@Override
	public void onMessage(Object msg) {
		if(msg == null) {
			if(logger.isDebugEnabled()) {
				logger.debug("没有从http短信发送队列获取到待发数据！");
			}
			// An empty poll pauses two seconds so the consumer does not spin on an empty queue.
			doSleep(2000);
			return;
		}
		if(msg instanceof Long) {
			try {
				long sidNo = (Long)msg;
				IEntity entity = this.hub.read(sidNo, true);
				if(entity != null && entity instanceof Submit) {
					Submit commSubmit = (Submit)entity;
					chainExecute(commSubmit);
				} else {
					if(logger.isWarnEnabled()) { logger.warn("接收到的消息不是Submit类型的，不处理：{}", entity); }
					return;
				}
			} catch (Exception e) {
				if(logger.isErrorEnabled()) { logger.error(e.getMessage(), e); }
			}
		} else {
			if(logger.isWarnEnabled()) { logger.warn("从http短信发送队列获取到了未知的消息类型！ {}", msg); }
		}
	}

	private void doSleep(long time) {
		// An interrupt ends the pause early and the interrupt flag is set again so callers can
		// still see it.
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	}
	
	public HttpSmsSender getSender() {
		return sender;
	}

	public void setSender(HttpSmsSender sender) {
		this.sender = sender;
		// Later logging goes to the per-gateway logger named gw plus the gateway id; sender must
		// not be null here.
		logger = LoggerFactory.getLogger("gw" + sender.getGatewayId());
	}
}
