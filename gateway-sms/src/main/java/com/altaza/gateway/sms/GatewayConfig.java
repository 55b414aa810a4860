/*
 * Holds one gateway's settings and shared collaborators: protocol, gateway and node IDs, message
 * queues, rate limiter, statistics collector and hub. trySend and reSend build a protocol submit
 * packet from a submit, write it to a session, and on success advance the send count and apply
 * throttling. init looks up this gateway's operator entry in the XML configuration to set the
 * limiter's rate, so the IDs, parser and speeder must be set before it runs.
 */
package com.altaza.gateway.sms;

import com.altaza.base.IHub;
import com.altaza.base.util.Timestamp;
import com.altaza.gateway.parse.GatewayXmlParser;
import com.altaza.gateway.xmlentity.AbstractEntity;
import com.altaza.gateway.xmlentity.OperatorConfig;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.ISubmit;
import com.altaza.protocol.sgip.Sgip_Seq;
import com.altaza.protocol.sgip.Sgip_Submit;
import com.techcenter.msgqueue.IMsgQueue;
import com.techcenter.speed.ISpeeder;

import java.util.HashMap;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网关配置文件。
 */
public class GatewayConfig {

	private static final Logger log = LoggerFactory.getLogger(GatewayConfig.class);

	/**
	 * Per-gateway logger, null until setGatewayID or setLogger runs. Gateway calls it unguarded.
	 */
	public Logger logger; // 用于记录问题信息

	/* 协议号 */
	public static final int CMPP20 = 20;
	public static final int CMPP30 = 30;
	public static final int SGIP = 12;
	public static final int SMGP = 330;
	public static final int EMPP = 32;
	public static final int CFWXCMPP20 = 21;

	/* 协议号, 默认CMPP20 */
	private int protocol = CMPP20;

	/* 网关号码 */
	private byte gatewayID = 1;

	/* 节点号码 */
	private int nodeID = 0;

	/* 服务器运行标志 */
	private boolean runFlag = true;

	/* 单秒拥堵时间段容量 */
	private ISpeeder speeder = null;

	/* 需要发送数据缓存 */
	private IMsgQueue<IDataPackage> submitQueue = null;

	/* 短信回执缓存 */
	private IMsgQueue<IDataPackage> respQueue = null;

	/* 短信状态报告缓存 */
	private IMsgQueue<IDataPackage> reportQueue = null;

	/* 上行短信缓存 */
	private IMsgQueue<IDataPackage> deliverQueue = null;

	private HashMap<Integer, Integer> errorReSendMap = null;
	private boolean errorReSendCountLimitFlag = false;

	private IHub hub;

	private IDataGather dataGather = null;

	private GatewayXmlParser gatewayXmlParser;

	/** 错误码配置 */
	public void setErrorReSendMap(HashMap<Integer, Integer> errorReSendMap) {
		this.errorReSendMap = errorReSendMap;
	}

	public HashMap<Integer, Integer> getErrorReSendMap() {
		return errorReSendMap;
	}

	/* write to buffer */
	public boolean trySend(IoSession session, ISubmit scs, IParameter param) throws Exception {
		// The packet type comes from the configured protocol code.
		IDataPackage submit = ProtocolFactory.getSubmit(protocol, scs, param);

		long sequenceId;
		// SGIP packets carry their sequence in two parts, which are combined into one key; other
		// protocols expose a single sequence number.
		if (submit instanceof Sgip_Submit) {
			Sgip_Submit sgipSubmit = (Sgip_Submit) submit;
			sequenceId = Sgip_Seq.getSeq(sgipSubmit.getSeqNum2(),
					sgipSubmit.getSeqNum3());
		} else {
			sequenceId = submit.getSeqNum();
		}

		// The submit is registered in the control window under its sequence before writing. When
		// the write fails, the method returns false without removing that entry.
		param.getControlWindow().putControlWindow(sequenceId, scs);

		// Set before the write so the deal time below measures receipt to send attempt. For
		// example, received at 1000 and sent at 1250 gives 250.
		scs.setSendTime(Timestamp.nowLxt());

		boolean sendFlag = MsgSendUtil.sessionWrite(session, submit, true);

		if (!sendFlag) {
			return false;
		}

		// The count is a byte, so it wraps to -128 after 127. It rises only on a successful write.
		scs.setSendCount((byte) (scs.getSendCount() + 1));

		dataGather.setDealTime(scs.getSendTime() - scs.getRecvTime());
		dataGather.addSubmit(scs.getMobileCount());

		// Throttling is optional, is applied after the write, and is weighted by the number of
		// mobiles in the submit.
		if(getSpeeder()!=null){
			getSpeeder().limitSpeed(scs.getMobileCount());
		}

		return true;
	}

	public boolean reSend(IoSession session, ISubmit scs, IParameter param, long seqnum) throws Exception {
		// A resend reuses the given sequence number and leaves the control window and statistics
		// untouched.
		IDataPackage submit = ProtocolFactory.getSubmit(protocol, scs, param, seqnum);

		scs.setSendTime(Timestamp.nowLxt());
		if (!MsgSendUtil.sessionWrite(session, submit, true)) {
			return false;
		}

		if(getSpeeder()!=null){
			getSpeeder().limitSpeed(scs.getMobileCount());
		}
		scs.setSendCount((byte) (scs.getSendCount() + 1));
		// The send time is stamped again after throttling, so it reflects the time after any
		// limiter wait.
		scs.setSendTime(Timestamp.nowLxt());

		return true;
	}

	/**
	 * 读取网关配置中的速率并初始化限速器。
	 */
	public void init() {
		try {
			String id = "";
			AbstractEntity entity = null;
			// Node 2 with gateway 7 looks up entry 207, and gateway 15 gives 215. Node 0 looks up
			// the gateway ID alone.
			if (nodeID != 0) {
				if (gatewayID < 10) {
					id = String.valueOf(nodeID) + "0" + String.valueOf(gatewayID);
				} else {
					id = String.valueOf(nodeID) + String.valueOf(gatewayID);
				}
				entity = gatewayXmlParser.getEntity(Integer.parseInt(id));
			} else {
				entity = gatewayXmlParser.getEntity(gatewayID);
			}
			OperatorConfig config = entity.getOperatorConfig();
			int speed = config.getSpeeder();

			speeder.setSpeed(speed);
			speeder.init();
		} catch (Exception e) {
			// Any failure, including a missing entry or speeder, stops the gateway and is rethrown
			// unchecked.
			runFlag = false;
			if (log.isErrorEnabled() == true) {
				log.error(e.getMessage());
			}
			throw new RuntimeException(e);
		}

	}

	/**
	 * 停止限速器。
	 */
	public void destroy() {
		speeder.destroy();
	}

	// =====================通道的一些需要配置的属性=============================
	public boolean isRunFlag() {
		return runFlag;
	}

	public void setRunFlag(boolean runFlag) {
		this.runFlag = runFlag;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public byte getGatewayID() {
		return gatewayID;
	}

	public void setGatewayID(byte gatewayID) {
		this.gatewayID = gatewayID;
		//以网关号码命名日志
		logger = LoggerFactory.getLogger("gw"+String.valueOf(this.gatewayID));
	}

	public void setSpeeder(ISpeeder speeder) {
		this.speeder = speeder;
	}

	public ISpeeder getSpeeder() {
		return speeder;
	}

	public IMsgQueue<IDataPackage> getSubmitQueue() {
		return submitQueue;
	}

	public void setSubmitQueue(IMsgQueue<IDataPackage> submitQueue) {
		this.submitQueue = submitQueue;
	}

	public IMsgQueue<IDataPackage> getRespQueue() {
		return respQueue;
	}

	public void setRespQueue(IMsgQueue<IDataPackage> respQueue) {
		this.respQueue = respQueue;
	}

	public IMsgQueue<IDataPackage> getReportQueue() {
		return reportQueue;
	}

	public void setReportQueue(IMsgQueue<IDataPackage> reportQueue) {
		this.reportQueue = reportQueue;
	}

	public IMsgQueue<IDataPackage> getDeliverQueue() {
		return deliverQueue;
	}

	public void setDeliverQueue(IMsgQueue<IDataPackage> deliverQueue) {
		this.deliverQueue = deliverQueue;
	}

	public void setErrorReSendCountLimitFlag(boolean errorReSendCountLimitFlag) {
		this.errorReSendCountLimitFlag = errorReSendCountLimitFlag;
	}

	public boolean isErrorReSendCountLimitFlag() {
		return errorReSendCountLimitFlag;
	}

	public IHub getHub() {
		return hub;
	}

	public void setHub(IHub hub) {
		this.hub = hub;
	}

	public void setDataGather(IDataGather dataGather) {
		this.dataGather = dataGather;
	}

	public IDataGather getDataGather() {
		return dataGather;
	}

	public GatewayXmlParser getGatewayXmlParser() {
		return gatewayXmlParser;
	}

	public void setGatewayXmlParser(GatewayXmlParser gatewayXmlParser) {
		this.gatewayXmlParser = gatewayXmlParser;
	}

	public Logger getLogger() {
		return logger;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public int getNodeID() {
		return nodeID;
	}

	public void setNodeID(int nodeID) {
		this.nodeID = nodeID;
	}

}
