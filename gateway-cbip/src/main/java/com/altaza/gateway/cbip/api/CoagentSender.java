/*
 * Moves outbound submits between the hub and the gateway connection. send takes the next SID from
 * the cache queue after optional rate limiting, reads that submit from the hub, marks it as sent,
 * trims the content at the signature and records statistics. receive handles the gateway's
 * response: it marks the submit as submitted, splits it per mobile and, for SMS formats, per
 * segment through the spliter for that format, then saves and enqueues response records. init must
 * run after the parser, speeder and spliters are injected, because it loads the signature, sign
 * type and speed from the gateway's configuration entity.
 */
package com.altaza.gateway.cbip.api;

import com.altaza.base.IHub;
import com.altaza.base.ISaveLogger;
import com.altaza.base.persist.CoreVisitor;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.SID;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.Timestamp;
import com.altaza.gateway.parse.GatewayXmlParser;
import com.altaza.gateway.sms.IDataGather;
import com.altaza.gateway.xmlentity.AbstractEntity;
import com.altaza.gateway.xmlentity.AbstractExtendData;
import com.altaza.gateway.xmlentity.OperatorConfig;
import com.altaza.protocol.cbip10.MsgFmtUtil;
import com.techcenter.client.api.ISubmitSender;
import com.techcenter.msgqueue.IMsgSpecQueue;
import com.techcenter.speed.ISpeeder;
import com.techcenter.spliter.AbstractSpliter;
import com.techcenter.spliter.ISpliter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoagentSender implements ISubmitSender<Submit, Resp> {
	private static final Logger logger = LoggerFactory.getLogger(CoagentSender.class);
	private IDataGather dataGather;
	/**
	 * Signature text loaded by init; while it is empty, processSign and checkSubmitMessage leave
	 * content unchanged.
	 */
	private String subMessage = "";
	private boolean useSpeeder = true;
	private int signType;
	private ISpeeder equidistributionSpeeder;
	private boolean reSend = true;
	private int reSendCount = 3;
	/**
	 * Spliters keyed by message format; receive looks up the one matching an SMS submit's format.
	 */
	private HashMap<Short, ISpliter> spliterMap = new HashMap<Short, ISpliter>(3);
	private SID sid;
	private IMsgSpecQueue<Resp, Long> cacheQueue = null;
	private IHub hub = null;
	// 网关标识
	private Integer gatewayId;
	// 指定结点网关标识
	private int nodeGatewayID = 0;
	private GatewayXmlParser gatewayXmlParser;
	private ISaveLogger saveLogger;

	/**
	 * Decides whether to retry from the response status. With resend disabled or status 0 there is
	 * no retry, and -8 always retries without counting. -7 retries while sendCount is below
	 * reSendCount and increments it, so with the default 3 it retries at counts 0, 1 and 2 and
	 * stops at 3. Any other status is not retried.
	 */
	public boolean checkReSend(Resp resp) {
		boolean reSendFlag;
		if (!reSend) {
			reSendFlag = false;
		} else if (resp.getRespStatus() == 0) {
			reSendFlag = false;
		} else if (resp.getRespStatus() == -8) {
			reSendFlag = true;
		} else if (resp.getRespStatus() == -7 && resp.getSendCount() < reSendCount) {
			resp.setSendCount((byte) (resp.getSendCount() + 1));
			reSendFlag = true;
		} else {
			reSendFlag = false;
		}
		return reSendFlag;
	}

	public IMsgSpecQueue<Resp, Long> getCacheQueue() {
		return cacheQueue;
	}

	public void setCacheQueue(IMsgSpecQueue<Resp, Long> cacheQueue) {
		this.cacheQueue = cacheQueue;
	}

	public Integer getGatewayId() {
		return gatewayId;
	}

	public void setGatewayId(Integer gatewayId) {
		this.gatewayId = gatewayId;
	}

	public GatewayXmlParser getGatewayXmlParser() {
		return gatewayXmlParser;
	}

	public void setGatewayXmlParser(GatewayXmlParser gatewayXmlParser) {
		this.gatewayXmlParser = gatewayXmlParser;
	}

	public IHub getHub() {
		return hub;
	}

	public void setHub(IHub hub) {
		this.hub = hub;
	}

	public int getReSendCount() {
		return reSendCount;
	}

	public void setReSendCount(int reSendCount) {
		this.reSendCount = reSendCount;
	}

	public SID getSid() {
		return sid;
	}

	public int getNodeGatewayID() {
		return nodeGatewayID;
	}

	public void setNodeGatewayID(int nodeGatewayID) {
		this.nodeGatewayID = nodeGatewayID;
	}

	public void setSid(SID sid) {
		this.sid = sid;
	}

	/**
	 * Any failure here, including a missing entity or an unset gatewayId, is logged and rethrown
	 * unchecked.
	 */
	public void init() {
		try {
			AbstractEntity entity = null;
			String id = "";
			if (this.getNodeGatewayID() != 0) {
				// A one-digit gateway id is padded with a zero, so node 5 with gateway 7 gives key
				// 507, and gateway 12 gives 512.
				if (gatewayId < 10) {
					id = String.valueOf(this.getNodeGatewayID()) + "0" + String.valueOf(gatewayId);
				} else {
					id = String.valueOf(this.getNodeGatewayID()) + String.valueOf(gatewayId);
				}
				entity = gatewayXmlParser.getEntity(Integer.parseInt(id));
			} else {
				entity = gatewayXmlParser.getEntity(gatewayId);
			}
			OperatorConfig config = entity.getOperatorConfig();
			AbstractExtendData extend = entity.getExtendData();
			this.subMessage = extend.getSignMessage();
			this.signType = extend.getSignType();
			int speed = config.getSpeeder();
			// The speed is set before the speeder's init, so init works with the configured rate.
			equidistributionSpeeder.setSpeed(speed);
			equidistributionSpeeder.init();
			Set<Map.Entry<Short, ISpliter>> spliterSet = spliterMap.entrySet();
			// Only spliters that extend AbstractSpliter are initialised; any others are used as
			// they are.
			for (Map.Entry<Short, ISpliter> spliter : spliterSet) {
				if (spliter.getValue() instanceof AbstractSpliter) {
					AbstractSpliter spliterT = (AbstractSpliter) spliter.getValue();
					spliterT.init();
				}
			}
		} catch (Exception e) {
			logger.error("网关：" + gatewayId + ",加载配置文件失败:" + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	public boolean isReSend() {
		return reSend;
	}

	public void setReSend(boolean reSend) {
		this.reSend = reSend;
	}

	@Override
	public void receive(Submit submit, Resp resp) {
		// The status is counted before the null check, so responses with no matching submit are
		// still counted.
		this.dataGather.addResp(resp.getRespStatus());
		if(submit == null){
			if (logger.isWarnEnabled()) {
				logger.warn("没有找到response对象的submit：{}", resp.toString());
			}
			return;
		}

		// Flag 2048 is applied through the hub to the submit's SIDs together with the current
		// time, before any splitting.
		updateSubmitState(submit);
		if (MsgFmtUtil.isSms((short) submit.getMsgFmt())) {
			ISpliter spliter = this.spliterMap.get((short) submit.getMsgFmt());
			// The signature tail is cut once on the whole submit, so every per-mobile copy and
			// segment inherits the trimmed content.
			processSign(submit);
			List<Submit> splitByMobile = splitSubmitByMobile(submit);
			for (Submit submitT : splitByMobile) {
				try {
					List<Submit> list = spliter.splitSubmit(submitT);
					processSplitSmsSubmit(resp, submitT, list);
				} catch (Exception e) {
					if (logger.isErrorEnabled()) {
						logger.error(e.getMessage(), e);
					}
				}
			}
		} else {
			// Non-SMS formats are split by mobile only and never by segment.
			List<Submit> splitByMobile = splitSubmitByMobile(submit);
			processSplitMmsSubmit(splitByMobile,resp);
		}
		if (logger.isInfoEnabled()) {
			logger.info("response放入ResponseQueue,{}", submit);
		}
	}

	/**
	 * Creates one response per mobile, copying the original's message id, receive time and status,
	 * then saves and enqueues it.
	 */
	private void processSplitMmsSubmit(List<Submit> splitByMobile, Resp resp) {
		for (Submit submit : splitByMobile) {
			Resp respNew = new Resp(this.sid.current(), submit);
			respNew.setMsgID(resp.getMsgID());
			respNew.setRespRecvTime(resp.getRespRecvTime());
			respNew.setRespStatus(resp.getRespStatus());
			saveLogger.save(respNew);
			this.hub.enter(respNew, true);
		}
		
	}

	private void updateSubmitState(Submit submit) {
		CoreVisitor cv = new CoreVisitor();
		cv.setSetFlag(new int[]{2048});
		cv.times(Timestamp.nowLxt());
		// 更新提交状态
		this.hub.accept(submit.sidArray(), cv, 1, false);
	}

	/**
	 * Cuts the content at the first occurrence of the signature when it is not at the start:
	 * "hello[S]x" becomes "hello", but "[S]hello" stays unchanged because index 0 is not greater
	 * than zero.
	 */
	private void processSign(Submit submit) {
		if (subMessage.length() > 0) {
			String content = submit.getCont();
			int index = content.indexOf(subMessage);
			if (index > 0) {
				content = content.substring(0, index);
				submit.setCont(content);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("拆分前的短信内容为{}",content);
			}
		}
	}

	/**
	 * A submit with a single mobile is returned as is. Otherwise each number gets its own clone,
	 * and a mobile whose clone fails is dropped after its stack trace is printed.
	 */
	private List<Submit> splitSubmitByMobile(Submit submit) {
		List<Submit> list = new ArrayList<Submit>();
		String[] mobiles = submit.getMobile();
		if(1 == mobiles.length){
			list.add(submit);
		}else{
			for (String mobile : mobiles) {
				try {
					Submit temp = (Submit) submit.clone();
					temp.setMobile(mobile);
					list.add(temp);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * A single segment produces one response that is saved and enqueued. Several segments produce
	 * a summary response carrying the split and response counts, which is enqueued but not saved,
	 * followed by one saved response per segment.
	 */
	private void processSplitSmsSubmit(Resp resp, Submit submit, List<Submit> list) {
		int _pktotal = list.size();
		submit.splitCount(_pktotal);
		if (_pktotal == 1) {
			Resp respEntity = new Resp(this.sid.current(), submit);
			respEntity.setMsgID(resp.getMsgID());
			respEntity.setRespRecvTime(resp.getRespRecvTime());
			respEntity.setRespStatus(resp.getRespStatus());
			saveLogger.save(respEntity);
			this.hub.enter(respEntity, true);
		}else{
			Resp respEntityAll = new Resp(this.sid.current(), submit);
			respEntityAll.setMsgID(resp.getMsgID());
			respEntityAll.setRespRecvTime(resp.getRespRecvTime());
			respEntityAll.setRespStatus(resp.getRespStatus());
			respEntityAll.splitCount(_pktotal);
			respEntityAll.respCount(_pktotal);
			this.hub.enter(respEntityAll, true);
			processSubResp(resp, list);
		}
	}

	/**
	 * Each segment's message id comes from the parent's: "ABC" with pkNumber 2 becomes "ABC2".
	 * Without a segment number, string concatenation appends the character 1, so "ABC" becomes
	 * "ABC1".
	 */
	private void processSubResp(Resp resp, List<Submit> list) {
		for (Submit submit : list) {
			Resp respEntity = new Resp(this.sid.current(), submit);
			if (respEntity.getPkNumber() > 0) {
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append(resp.getMsgID());
				sBuilder.append(respEntity.getPkNumber());
				respEntity.setMsgID(sBuilder.toString());
			} else {
				respEntity.setMsgID("" + resp.getMsgID() + 1);
			}
			respEntity.setRespRecvTime(resp.getRespRecvTime());
			respEntity.setRespStatus(resp.getRespStatus());
			saveLogger.save(respEntity);
			hub.enter(respEntity, true);
		}
	}

	@Override
	public Submit send() {
		// The limiter runs before the queue is polled, so the rate applies to every call,
		// including calls that find the queue empty.
		if (useSpeeder) {
			if (equidistributionSpeeder != null) {
				equidistributionSpeeder.limitSpeed();
			}
		}
		Long sid = cacheQueue.receive();
		// Returns null both when the queue is empty and when the SID has no submit in the hub.
		if (sid == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("cache为空！");
			}
			return null;
		}
		Submit scs = (Submit) this.hub.read(sid, true);
		if (scs == null) {
			if (logger.isWarnEnabled()) {
				logger.warn("SID:{}对应的对象找不到！", sid);
			}
			return null;
		}
		scs.setSendTime(Timestamp.nowLxt());
		//更新发送状态
		CoreVisitor cv = new CoreVisitor();
		// Flag 1024 together with proc 0 records the sent state; the send time is stamped on the
		// submit first.
		cv.setSetFlag(new int[]{1024});
		cv.times(Timestamp.nowLxt());
		cv.proc((short) 0);
		hub.accept(scs.sidArray(), cv, 1, false);
		checkSubmitMessage(scs);
		if (logger.isInfoEnabled()) {
			logger.info("从发送队列获取 【信息】 即将发送srcseqid={},seqid={},msgfmt:{}", scs.getClientSeq(), scs.getSysSeq(),
					scs.getMsgFmt());
		}
		this.dataGather.addSubmit(scs.getMobileCount());
		// The deal time and the SMS delay both receive the same value: the elapsed time since the
		// submit's receive time.
		this.dataGather.setDealTime(Timestamp.nowLxt() - scs.getRecvTime());
		dataGather.setSmsDelay(Timestamp.nowLxt() - scs.getRecvTime());
		return scs;
	}

	/**
	 * For SMS formats, drops any text after the first full occurrence of the signature:
	 * "hi[S]tail" becomes "hi[S]". Types 1, 2 and 3 all trim the same way. Type 2 also sets the
	 * signature as the sign when the content lacks it, and any other type leaves the content
	 * unchanged.
	 */
	private void checkSubmitMessage(Submit scs) {
		if (MsgFmtUtil.isSms((short) scs.getMsgFmt())) {
			if (logger.isDebugEnabled()) {
				logger.debug(scs.toString());
			}
			if (this.subMessage != null && this.subMessage.length() > 0) {
				String content = scs.getCont();
				if (content != null && content.length() > 0) {
					if (this.signType == 1) {
						if (content.contains(this.subMessage)) {
							int indexOf = content.indexOf(this.subMessage);
							// Trims only when something follows the signature, so content that
							// already ends with it is kept whole.
							if (content.length() > indexOf + this.subMessage.length()) {
								content = content.substring(0, indexOf + this.subMessage.length());
							}
						}
					} else if (this.signType == 2) {
						if (content.contains(this.subMessage)) {
							int indexOf = content.indexOf(this.subMessage);
							if (content.length() > indexOf + this.subMessage.length()) {
								content = content.substring(0, indexOf + this.subMessage.length());
							}
						} else {
							scs.setSign(this.subMessage);
						}
					} else if (this.signType == 3) {
						if (content.contains(this.subMessage)) {
							int indexOf = content.indexOf(this.subMessage);
							if (content.length() > indexOf + this.subMessage.length()) {
								content = content.substring(0, indexOf + this.subMessage.length());
							}
						}
					}
				}
				scs.setCont(content);

			}
			if (logger.isDebugEnabled()) {
				logger.debug("发送前检查签名后发送的信息 ：{}", scs.toString());
			}
		}
	}

	public void setDataGather(IDataGather dataGather) {
		this.dataGather = dataGather;
	}

	/**
	 * @param equidistributionSpeeder
	 *            the equidistributionSpeeder to set
	 */
	public void setEquidistributionSpeeder(ISpeeder equidistributionSpeeder) {
		this.equidistributionSpeeder = equidistributionSpeeder;
	}

	public void setSaveLogger(ISaveLogger saveLogger) {
		this.saveLogger = saveLogger;
	}

	public void setSpliterMap(HashMap<Short, ISpliter> spliterMap) {
		this.spliterMap = spliterMap;
	}

	public boolean isUseSpeeder() {
		return useSpeeder;
	}

	public void setUseSpeeder(boolean useSpeeder) {
		this.useSpeeder = useSpeeder;
	}

}
