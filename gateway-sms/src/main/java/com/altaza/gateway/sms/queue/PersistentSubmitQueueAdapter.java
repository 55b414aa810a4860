/*
 * Queue that hands out stored SMS submits for sending, split into segments by message format.
 * Receive first returns segments left over from an earlier split. Otherwise it pulls sids from the
 * cache queue and reads each submit from the hub. Expired submits are discarded, and split
 * failures are reported to the bus with status -4. After a split it marks the hub record, returns
 * the first segment as a RespAdapter and parks the rest in respList. Send puts a response's
 * originating submit back on the cache queue so a later receive takes it again. init must run
 * before receive so every spliter is initialised.
 */
package com.altaza.gateway.sms.queue;

import com.altaza.adapter.persistent.RespAdapter;
import com.altaza.base.IEntity;
import com.altaza.base.IHub;
import com.altaza.base.persist.CoreVisitor;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.Timestamp;
import com.altaza.gateway.sms.ExceptionHandleUtil;
import com.altaza.gateway.sms.GatewayConfig;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.ISubmit;
import com.altaza.queuekc.CacheQueue;
import com.techcenter.msgqueue.IMsgQueue;
import com.techcenter.spliter.AbstractSpliter;
import com.techcenter.spliter.ISpliter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 
 * <p>
 * Description: 短信提交队列
 * </p>
 */

public class PersistentSubmitQueueAdapter extends AbstractPerisistentQueueAdapter implements IMsgQueue<IDataPackage>,ApplicationContextAware {


	/**
	 * hub
	 */
	private CacheQueue cacheQueue= null;
	private IHub hub = null;
	/**
	 * Keyed by the submit's message format, converted to short when looked up.
	 */
	private HashMap<Short,ISpliter> spliterMap;
	private GatewayConfig config=null;
	private ApplicationContext appCtx;
	private String spliterRef;


	public void setConfig(GatewayConfig config) {
		this.config = config;
	}

	@Override
	public void destroy() {
		
	} 

	@Override
	public void init(){
		try{
			// One try wraps the whole loop, so the first spliter whose init throws stops the
			// remaining ones from being initialised.
			Set<Map.Entry<Short, ISpliter>> spliterSet = spliterMap.entrySet();
			for (Map.Entry<Short, ISpliter> entry : spliterSet) {
				((AbstractSpliter)entry.getValue()).init();
			}
		}catch(Exception e){
			config.logger.error("网关[" + config.getGatewayID()+"]初始化短信拆分失败",e);
		}
	}

	
	@Override
	public boolean isOpen() {
		return false;
	}
	

	/**
	 * Holds the segments after the first from the most recent split; later receive calls drain
	 * them before reading the cache queue.
	 */
	private ConcurrentLinkedQueue<Resp> respList = new ConcurrentLinkedQueue<Resp>();

	@Override
	public ISubmit receive()  {
		// 先返回拆分后剩余的分段
		if (respList.size() > 0) {
			try {
				Resp segment = respList.remove();
				if (segment != null) {
					RespAdapter respAdapter = new RespAdapter(segment);
					if (respAdapter != null) {
						return respAdapter;
					}
				}
			} catch (Exception e) {
				// Any exception here drops every pending segment, and this call returns null.
				respList.clear();
				return null;
			}
		}
		
		Submit submit = null;
		Long sid = null;

		// Sids whose submit is no longer in the hub are logged and skipped, so one call may use
		// several sids. A null sid, meaning the cache queue has nothing, ends the call with null.
		while (submit == null) {
			//从MQ中得到要处理的消息体
			sid = cacheQueue.receive();
			if(config.logger.isDebugEnabled()){
				config.logger.debug("received sid :["+ sid+"]");
			}
			if (sid == null) {
				return null;
			}
			submit = (Submit) hub.read(sid, true);
			if (submit != null) {
				break;
			} else {
				if (config.logger.isWarnEnabled()) {
					config.logger.warn("sid:{}没有找到！", sid);
				}
			}
		}

		

		// Expired submits are discarded from the hub rather than sent, and this call returns null
		// instead of trying the next sid.
		if (submit.getOverTime() < Timestamp.nowLxt()) {
			boolean discarded = hub.discard(submit);
			if (config.logger.isDebugEnabled()) {
				config.logger.debug("hub.discard :[" + sid + "]" + discarded);
			}

			return null;
		}
		
		submit.setPkNumber((byte) 1);
		submit.setPkTotal((byte) 1);
		List<Submit> submitList = spliter(submit);
		if (submitList == null) {
			return null;
		}

		CoreVisitor visitor = new CoreVisitor();
		visitor.setSetFlag(new int[] { 1024 });
		// Records the number of segments on the hub copy of the submit, for example 3 for a
		// message split into three parts.
		visitor.splitCount(submitList.size());
		visitor.proc((short)0);
		hub.accept(sid, visitor, 1, false);

		// Example: with 3 segments, this call returns segment 0, and the next two receive calls
		// return segments 1 and 2 from respList.
		Resp resp = new Resp(0L, submitList.get(0));
		int size = submitList.size();
		if (size > 1) {
			for (int i = 1; i < size; i++) {
				respList.add(new Resp(0L, submitList.get(i)));
			}
		}

		try {
			return new RespAdapter(resp);
		} catch (Exception e) {
			if (config.logger.isErrorEnabled()) {
				config.logger.error(e.getMessage(), e);
			}
			return null;
		}
	}


	
	private List<Submit> spliter(Submit submit) {
		try {
			// An unmapped message format gives a null spliter and a NullPointerException, which is
			// handled as a split failure below.
			return spliterMap.get((short)submit.getMsgFmt()).splitSubmit(submit);
		} catch (Exception e) {
			if (config.logger.isErrorEnabled()) {
				config.logger.error("拆分失败 MsgFmt:" + submit.getMsgFmt() + ",submit:" + submit.toString());
			}
			// Status -4 is recorded both as a response and as a report, and the submit is failed
			// back onto the bus with the same code.
			config.getDataGather().addResp((byte) -4);
			config.getDataGather().incrementReportCount((byte) -4);
			ExceptionHandleUtil.submitFail2Bus(submit, hub, -4);
			return null;
		}

	}

	
	@Override
	public void send(IDataPackage idp) {
		
		// The package must be a RespAdapter; its submit sid is used to re-read the full submit
		// from the hub.
		RespAdapter resp = (RespAdapter) idp;
		long sidNo = resp.getResp().getSubmitSid();
		IEntity entity = hub.read(sidNo, true);
		cacheQueue.send(entity);//将resp未对应的submit 放回MQ
	
	}

	@Override
	public void send(IDataPackage message, int priority) {

	}


	public void setHub(IHub hub) {
		this.hub = hub;
	}


	public HashMap<Short, ISpliter> getSpliterMap() {
		return spliterMap;
	}

	public void setSpliterMap(HashMap<Short, ISpliter> spliterMap) {
		this.spliterMap = spliterMap;
	}

	public IHub getHub() {
		return hub;
	}

	public CacheQueue getCacheQueue() {
		return cacheQueue;
	}

	public void setCacheQueue(CacheQueue cacheQueue) {
		this.cacheQueue = cacheQueue;
	}

	public static void main(String[] args) {
		System.err.println(Integer.MAX_VALUE);
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext)
			throws BeansException {
		this.appCtx = applicationContext;
		
	}
	public void setSpliterRef(String spliterRef) {
		this.spliterRef = spliterRef;
	}
	public String getSpliterRef() {
		return spliterRef;
	}
}
