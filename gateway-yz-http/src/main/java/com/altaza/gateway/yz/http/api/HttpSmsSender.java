/*
 * Sends SMS submits to an operator's HTTP gateway and feeds the outcome back into the hub. init
 * reads this gateway's operator config through the XML parser to set the URL, credentials and
 * signature rules, prepares the speeder and splitters, and starts threadCount worker threads. Each
 * worker takes hub sid numbers from cacheQueue, reads the Submit from the hub, marks it there and
 * calls send. send throttles, adjusts the content, posts an HttpSmsMt through HttpSender, then
 * either builds per-part Resps for respInHubService or hands the failure to exceptionHandler. All
 * setters must run before init, and the workers share every field.
 */
package com.altaza.gateway.yz.http.api;

import com.altaza.base.IEntity;
import com.altaza.base.IHub;
import com.altaza.base.ISaveLogger;
import com.altaza.base.persist.CoreVisitor;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.SID;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.Timestamp;
import com.altaza.gateway.parse.GatewayXmlParser;
import com.altaza.gateway.xmlentity.AbstractEntity;
import com.altaza.gateway.xmlentity.AbstractExtendData;
import com.altaza.gateway.xmlentity.OperatorConfig;
import com.altaza.gateway.yz.http.db.KcDbUtil;
import com.altaza.gateway.yz.http.db.PackageDB;
import com.altaza.gateway.yz.http.service.ExceptionHandle;
import com.altaza.gateway.yz.http.service.IDataGather;
import com.altaza.gateway.yz.http.service.RespInHubService;
import com.altaza.protocol.cbip10.MsgFmtUtil;
import com.techcenter.msgqueue.IMsgSpecQueue;
import com.techcenter.speed.ISpeeder;
import com.techcenter.spliter.AbstractSpliter;
import com.techcenter.spliter.ISpliter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpSmsSender {
	
	/*
	 * 日志组件，输出运行过程中相关日志
	 * */
	private Logger logger = LoggerFactory.getLogger(HttpSmsSender.class);
	
	/*
	 * 类HttpSmsSender，依赖注入的组件，详细意义参照setter方法
	 * */
	private IDataGather dataGather;
	/**
	 * Number of worker threads init starts; zero or a negative value starts none.
	 */
	private int threadCount = 1;
	private PackageDB contentDB;
	private RespInHubService respInHubService;
	private ExceptionHandle exceptionHandler;

	public PackageDB getContentDB() {
		return contentDB;
	}

	public void setContentDB(PackageDB contentDB) {
		this.contentDB = contentDB;
	}

	public RespInHubService getRespInHubService() {
		return respInHubService;
	}

	public void setRespInHubService(RespInHubService respInHubService) {
		this.respInHubService = respInHubService;
	}

	public ExceptionHandle getExceptionHandler() {
		return exceptionHandler;
	}

	public void setExceptionHandler(ExceptionHandle exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}
	
	/*
	 * 签名相关设置
	 * */
	private String subMessage = "";
	/**
	 * Sending is throttled only when this is true and a speeder has been injected.
	 */
	private boolean useSpeeder = true;
	/**
	 * Selects the rule in checkSubmitMessage; values other than 1, 2 and 3 leave the content as it
	 * is.
	 */
	private int signType;
	
	/*
	 * 类HttpSmsSender，依赖注入的组件，详细意义参照setter方法
	 * */
	private ISpeeder equidistributionSpeeder;
	
	/*
	 * 重发相关设置
	 * */
	private boolean reSend = true;
	/**
	 * Limit checked by checkReSend for status -7. The send(Resp, HttpSmsMt) method also adds one
	 * to sendCount on every attempt.
	 */
	private int reSendCount = 3;
	
	/*
	 * 拆分相关设置
	 * */
	private HashMap<Short, ISpliter> spliterMap = new HashMap<Short, ISpliter>(3);
	
	/*
	 * 类HttpSmsSender，依赖注入的组件，详细意义参照setter方法
	 * */
	private SID sid;
	private IMsgSpecQueue<IEntity, Long> cacheQueue = null;
	private IHub hub = null;
	
	/*
	 * 网关相关信息设置
	 * */
	private Integer gatewayId;
	private int nodeGatewayID = 0;
	private GatewayXmlParser gatewayXmlParser;
	
	/*
	 * 类HttpSmsSender，依赖注入的组件，详细意义参照setter方法
	 * */
	private ISaveLogger saveLogger;
	
	/*
	 * 发送必备的参数设置
	 * */
	private String url;
	private String pid;
	private String number;
	private String userName;
	private String passWord;
	
	/*
	 * 类HttpSender，http 请求发送对象
	 * */
	private HttpSender httpSender;
	
	// 是否需要重发
	public boolean checkReSend(Resp resp) {
		// Returns true for status -8 with no count limit, and for -7 only while sendCount is below
		// reSendCount. Example with reSendCount 3: sendCount 2 gives true and becomes 3, and the
		// next call gives false.
		boolean reSendFlag = false;
		if (reSend == false) {// 不需要重发
			reSendFlag = false;
		} else if (resp.getRespStatus() == 0) {// 0提交成功,不需要重发
			reSendFlag = false;
		} else if (resp.getRespStatus() == -8) {
			// -8 需要重发
			reSendFlag = true;
		} else if (resp.getRespStatus() == -7
				&& resp.getSendCount() < reSendCount) {
			// -7 在重发次数未用完时重发
			resp.setSendCount((byte) (resp.getSendCount() + 1));
			// The count is raised here, so each true answer for -7 uses up one try, even if the
			// caller never resends.
			reSendFlag = true;
		} else { // 默认不需要重发
			reSendFlag = false;
		}
		return reSendFlag;
	}
	
	public IMsgSpecQueue<IEntity, Long> getCacheQueue() {
		return cacheQueue;
	}

	public void setCacheQueue(IMsgSpecQueue<IEntity, Long> cacheQueue) {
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
	
	public void init() {
		// The logger is replaced by one named "gw" plus the gateway id, so all later logging,
		// including the worker threads', goes to that name.
		this.logger = LoggerFactory.getLogger("gw" + this.gatewayId);
		try {
			this.httpSender = new HttpSender(gatewayId);
			AbstractEntity entity = null;
			String id = "";
			// With a node id, the config key is the node id followed by the gateway id padded to
			// two digits. Example: node 5 and gateway 3 give "503", node 5 and gateway 12 give
			// "512".
			if (this.getNodeGatewayID() != 0) {
				if (this.gatewayId < 10) {
					id = String.valueOf(this.getNodeGatewayID()) + "0"+ String.valueOf(this.gatewayId);
				} else {
					id = String.valueOf(this.getNodeGatewayID()) + String.valueOf(this.gatewayId);
				}
				entity = this.gatewayXmlParser.getEntity(Integer.parseInt(id));
			} else {
				entity = this.gatewayXmlParser.getEntity(this.gatewayId);
			}

			// 网关详细信息配置
			OperatorConfig config = entity.getOperatorConfig();
			// 待发送的URL
			url = "http://" + config.getServerIP() + ":"
					+ config.getMoServerIP();
			// The URL built above uses getMoServerIP as its port part; these SP values and the
			// credentials are copied into every request by createSmsMt.
			pid = config.getSpID(); // 网关处分配的此SP ID
			number = config.getSpNumber(); // 网关处分配的此SP 可用的长号码
			userName = config.getSpUserName();
			passWord = config.getSpPassWord();
			AbstractExtendData extend = entity.getExtendData();
			//从配置文件中读取签名信息
			subMessage = extend.getSignMessage();
			// The sign text and sign type read here are the only inputs to checkSubmitMessage
			// besides the message.
			signType = extend.getSignType();
			//设置发送速度
			int speed = config.getSpeeder();
			// The speed must be set before the speeder's init, and both happen before any worker
			// can call limitSpeed.
			this.equidistributionSpeeder.setSpeed(speed);
			this.equidistributionSpeeder.init();
			// Only splitters that extend AbstractSpliter get init called; other ISpliter
			// implementations are used as they are.
			Set<Map.Entry<Short, ISpliter>> spliterSet = this.spliterMap.entrySet();
			for (Map.Entry<Short, ISpliter> spliter : spliterSet) {
				if(spliter.getValue() instanceof AbstractSpliter){
					((AbstractSpliter) spliter.getValue()).init();
				}
			}
			// 创建发送线程
			for (int i = 0; i < this.threadCount; i++) {
				// Threads are started inside the try, so if a later step fails, threads already
				// started keep running while init throws.
				HttpSenderThread httpSenderThread = new HttpSenderThread();
				httpSenderThread.start();
			}
		} catch (Exception e) {
			// The error is logged and rethrown unchecked, so the caller of init sees the failure.
			logger.error("网关：" + gatewayId
					+ ",加载配置文件失败:" + e.getMessage());
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * @return the reSend
	 */
	public boolean isReSend() {
		return reSend;
	}

	/**
	 * @param reSend
	 *            the reSend to set
	 */
	public void setReSend(boolean reSend) {
		this.reSend = reSend;
	}

	// 短信发送线程
	class HttpSenderThread extends Thread {

		@Override
		public void run() {
			// The loop has no exit, so each worker runs for the life of the JVM. Bad messages and
			// exceptions are logged and skipped.
			while (true) {
				Object msg = cacheQueue.receive(); /* 获取短信 */
				// The queue carries hub sid numbers, not entities; the entity itself is read from
				// the hub.
				if (msg instanceof Long) {
					try {
						long sidNo = (Long) msg;
						IEntity entity = hub.read(sidNo, true);
						if (entity != null && entity instanceof Submit) {
							Submit commSubmit = (Submit) entity;
							long submitSid = commSubmit.sid();
							// 发送前先更新hub中该submit的处理标记
							CoreVisitor visitor = new CoreVisitor();
							// The Submit's hub record is updated with this visitor before the HTTP
							// call, so the hub reflects that the message is in process even if
							// sending then fails.
							visitor.setSetFlag(new int[]{1024});
							visitor.splitCount(1);
							visitor.proc((short) 0);
							hub.accept(submitSid, visitor, 1, false);
							int flag = send(entity, commSubmit);
							// Only result 3, which send counts as -7, makes this worker pause one
							// second before taking the next message; other results go straight on.
							if(flag==3){
								//发送失败，休息一秒再继续发送
								Thread.sleep(1000);
							}
						} else {
							if (logger.isWarnEnabled()) {
								logger.warn("接收到的消息不是Submit类型的，不处理：{}", entity);
							}
							continue;
						}
					} catch (Exception e) {
						if (logger.isErrorEnabled()) {
							logger.error(e.getMessage(),e);
						}
				       	continue;
					}
				} else {
					if (logger.isWarnEnabled()) {
						logger.warn("从http短信发送队列获取到了未知的消息类型！ {}", msg);
					}
				}
			}
		}
	}

	// 直连方式发送
	public int send(IEntity entity, Submit commSubmit) {
		// 流速控制/均匀分布
		if (useSpeeder && equidistributionSpeeder != null) {
			// This may block the calling worker until the speeder lets another message through.
			equidistributionSpeeder.limitSpeed();
		}
		//按签名配置修正该条submit消息的内容
		checkSubmitMessage(commSubmit);
		commSubmit.setSendTime(Timestamp.nowLxt());
		//创建接受运营商响应的实体对象
		Resp resp = new Resp(sid.current(), commSubmit);
		// The request's content, mobiles and long code are taken from the Resp, not read from the
		// Submit directly.
		HttpSmsMt smsMt = createSmsMt(resp);
		//发送短信
		int flag = send(resp,smsMt);
		// Results: 0 is success, 2 is an exception thrown by HttpSender, 3 is a send failure, and
		// any other value from sendContent is passed through as the status.
		if(flag == 0){
			// The request's streaming number becomes the message id, linking the hub record to the
			// operator's serial number.
			resp.setMsgID(smsMt.getStreamingNo());//联universal_id和运营商返回的流水号1对1处理
			resp.setRespStatus((byte) 0);
			resp.setReportType((byte)1);//1：发送成功
			resp.setRespRecvTime(Timestamp.nowLxt());
			//响应时间
			int begin = commSubmit.getRecvTime();
			long end = Timestamp.nowLxt();
			dataGather.setSmsDelay(end - begin);
			String[] mobiles = resp.getMobile();
			// One addResp is recorded per mobile, while addSubmit is called once with the mobile
			// count.
			for (int i = 0; i < mobiles.length; i++) {
				dataGather.addResp(resp.getRespStatus());
			}
			dataGather.addSubmit(commSubmit.getMobileCount());
			// The splitter is looked up by message format. A format with no entry gives null, and
			// the call below then throws NullPointerException, which ends up in the worker's
			// catch.
			ISpliter spliter = spliterMap.get((short)commSubmit.getMsgFmt());
			try {
				List<Submit> list = spliter.splitSubmit(commSubmit);
				processSplitSmsSubmit(resp,commSubmit,list);
			} catch (CloneNotSupportedException e) {
				// If splitting throws, the trace is printed and this submit produces no Resps for
				// respInHubService.
				e.printStackTrace();
			}
		}else if(flag ==2){
			//请求异常，按-9处理
			dataGather.incrementReportCount((byte) -9);
			dataGather.addResp((byte) -9);
			dataGather.addSubmit(commSubmit.getMobileCount());
			// Failures are counted in the statistics as -9 or -7 and passed to exceptionHandler
			// with the streaming number, so they can still be matched later.
			sendErrorProcess(commSubmit,-9,smsMt.getStreamingNo());
		}else if(flag==3){
			//发送失败，按-7处理
			dataGather.incrementReportCount((byte) -7);
			dataGather.addResp((byte) -7);
			dataGather.addSubmit(commSubmit.getMobileCount());
			sendErrorProcess(commSubmit,-7,smsMt.getStreamingNo());
		}else{
			//其他失败，统计按-9，异常处理传递原始状态码
			dataGather.incrementReportCount((byte) -9);
			dataGather.addResp((byte) -9);
			dataGather.addSubmit(commSubmit.getMobileCount());
			// Statistics count this case as -9, but the exception handler receives the raw result
			// code.
			sendErrorProcess(commSubmit, flag,smsMt.getStreamingNo());
		}
		return flag;
	}

	public int send(Resp resp,HttpSmsMt smsMt){
		// Each call stamps the send time and adds one to sendCount, and any exception from
		// HttpSender becomes result 2.
		resp.setSendTime(Timestamp.nowLxt());
		resp.setSendCount((byte) (resp.getSendCount() + 1));
		try {
			return this.httpSender.sendContent(smsMt);
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(),e);
			}
			return 2;
		}
	}
	
	private void sendErrorProcess(Submit commSubmit,int responsestatus,String msgId) {
		//发送失败的情况下，进行统一的异常处理
		this.exceptionHandler.submitFail2Bus(commSubmit, hub,responsestatus,msgId);
	}
	
	/**
	 * Only SMS formats are touched. Types 1 and 3 cut the content right after the first occurrence
	 * of the sign. Example with sign "[S]": "Hi[S]bye" has index 2 and 8 > 2+3, so it becomes
	 * "Hi[S]". Type 2 does the same cut, but when the sign is absent it sets the sign field and
	 * leaves the content as it is.
	 */
	private void checkSubmitMessage(Submit scs) {
		if(MsgFmtUtil.isSms((short) scs.getMsgFmt())){
			if(logger.isDebugEnabled()){
				logger.debug(scs.toString());
			}
			//如果签名信息不为空，则对短信进行签名的修正
			if(this.subMessage==null||this.subMessage.length()<=0){
				return;
			}
			String content = scs.getCont();
			if(content!=null&&content.length()>0){
				if(this.signType==1){
					if(content.contains(this.subMessage)){
						int indexOf = content.indexOf(this.subMessage);
						//有可能签名不在结尾处，用这种方式只保留到签名后就不管其他内容了
						if(content.length()>indexOf+this.subMessage.length()){
							content = content.substring(0, indexOf+this.subMessage.length());
						}
					}
				}else if(this.signType==2){
					if(content.contains(this.subMessage)){
						int indexOf = content.indexOf(this.subMessage);
						if(content.length()>indexOf+this.subMessage.length()){
							content = content.substring(0, indexOf+this.subMessage.length());
						}
					}else{
						scs.setSign(subMessage);
					}
				}else if(this.signType==3) {
					//与类型1的处理相同
					if(content.contains(this.subMessage)){
						int indexOf = content.indexOf(this.subMessage);
						//有可能签名不在结尾处，用这种方式只保留到签名后就不管其他内容了
						if(content.length()>indexOf+this.subMessage.length()){
							content = content.substring(0, indexOf+this.subMessage.length());
						}
					}
					
				}
			}
			// The content is written back even when no rule changed it, including null or empty
			// content.
			scs.setCont(content);
		}
	}
	
	public void setDataGather(IDataGather dataGather) {
		this.dataGather = dataGather;
	}

	public void setEquidistributionSpeeder(ISpeeder equidistributionSpeeder) {
		this.equidistributionSpeeder = equidistributionSpeeder;
	}
	
	/**
	 * Per-message fields come from the Resp; URL, SP id, number and credentials come from the
	 * values set in init.
	 */
	private HttpSmsMt createSmsMt(Resp resp){
		HttpSmsMt smsMt = new HttpSmsMt();
		smsMt.setContent(resp.getCont());
		smsMt.setUrl(this.url);
		smsMt.setPid(this.pid);
		smsMt.setNumber(this.number);
		smsMt.setUserName(this.userName);
		smsMt.setPassWord(this.passWord);
		smsMt.setDestNumber(resp.getMobileAll());
		smsMt.setLongCode(resp.getLongCode());
		return smsMt;
	}

	public void setSaveLogger(ISaveLogger saveLogger) {
		this.saveLogger = saveLogger;
	}

	/**
	 * Keys are msgFmt values cast to short, matching the lookup in send.
	 */
	public void setSpliterMap(HashMap<Short, ISpliter> spliterMap) {
		this.spliterMap = spliterMap;
	}
	public boolean isUseSpeeder() {
		return useSpeeder;
	}

	public void setUseSpeeder(boolean useSpeeder) {
		this.useSpeeder = useSpeeder;
	}

	public static void main(String[] args) {
		
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}
	
	private void processSplitSmsSubmit(Resp resp, Submit submit, List<Submit> list) {
		int _pktotal = list.size();
		// The Submit's split count is set to the number of parts before any Resp is built from it.
		submit.splitCount(_pktotal);
		//判断是否是短信拆分，如果不是短信拆分，则不做拆包合包处理
		if (_pktotal == 1) {
			// 短信不拆分
			Resp respEntity = new Resp(sid.current(), submit);
			respEntity.setMsgID(resp.getMsgID());
			respEntity.setRespRecvTime(resp.getRespRecvTime());
			respEntity.setRespStatus(resp.getRespStatus());
			//直接处理信息即可
			respInHubService.send(respEntity);
		} else {
			// 短信拆分，做拆包合包处理。此处是处理包，生成包Resp存进hub
			Resp respEntityAll = new Resp(sid.current(), submit);
			respEntityAll.setMsgID(resp.getMsgID());
			respEntityAll.setRespRecvTime(resp.getRespRecvTime());
			respEntityAll.setRespStatus(resp.getRespStatus());
			// 设置合包相关属性
			respEntityAll.splitCount(_pktotal);
			respEntityAll.respCount(_pktotal);
			// 将合包数据存进hub
			hub.enter(respEntityAll, true);
			// 将拆分的信息体逐一加进队列
			processSubResp(resp, list);
		}
	}
	private void processSubResp(Resp resp, List<Submit> list) {
		//将此条消息加进数据库中，等待短信内容的到来
		KcDbUtil.set(resp.getMsgID(), contentDB, list.size());
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			IEntity isubmit = (Submit) iterator.next();
			Resp respEntity = new Resp(sid.current(), (Submit) isubmit);
			// Each part's id is the parent id with its part number appended as text. Example:
			// "ABC" with part 2 gives "ABC2".
			if (respEntity.getPkNumber() > 0) {
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append(resp.getMsgID());
				sBuilder.append(respEntity.getPkNumber());
				respEntity.setMsgID(sBuilder.toString());
			} else {
				// Concatenation runs left to right, so the 1 is appended as text: "ABC" gives
				// "ABC1".
				respEntity.setMsgID("" + resp.getMsgID() + 1);
			}
			
			respEntity.setRespRecvTime(resp.getRespRecvTime());
			respEntity.setRespStatus(resp.getRespStatus());
			//直接处理信息即可
			respInHubService.send(respEntity);
		}
	}
}
