/*
 * Takes submit serial numbers from a queue and sends each message to an HTTP SMS gateway, then
 * records the result and posts responses. init must run after the parser, speeder, spliter map,
 * queue, hub and sid are injected: it loads the gateway's connection and signature settings and
 * starts threadCount worker threads. Each worker reads the Submit from the hub and passes it to
 * send, which applies rate limiting and signature rules, builds an HttpSmsMt and posts it through
 * HttpSender. On success it splits long messages and posts one response per part; on failure it
 * reports status -9 or -7 through the exception handler. The workers share sid, hub, dataGather
 * and the spliters.
 */
package com.altaza.gateway.http.api;

import com.altaza.base.IEntity;
import com.altaza.base.IHub;
import com.altaza.base.ISaveLogger;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.SID;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.Timestamp;
import com.altaza.gateway.http.db.KcDbUtil;
import com.altaza.gateway.http.db.PackageDB;
import com.altaza.gateway.http.service.ExceptionHandle;
import com.altaza.gateway.http.service.IDataGather;
import com.altaza.gateway.http.service.RespInHubService;
import com.altaza.gateway.parse.GatewayXmlParser;
import com.altaza.gateway.xmlentity.AbstractEntity;
import com.altaza.gateway.xmlentity.AbstractExtendData;
import com.altaza.gateway.xmlentity.OperatorConfig;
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

	private final static Logger logger = LoggerFactory
			.getLogger(HttpSmsSender.class);
			
	private IDataGather dataGather;

	/**
	 * Read only in init, so changing it after init starts no extra threads.
	 */
	private int threadCount = 1;				//发送线程数量
	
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
	/**
	 * Both are loaded from the gateway's extend data in init and applied by checkSubmitMessage.
	 */
	private String subMessage = "";			//签名内容	
    
    private boolean useSpeeder = true;		//是否使用流速器？
    
    private int signType;					//签名类型
    
    private ISpeeder equidistributionSpeeder;	//流速器
    
    private boolean reSend = true;  		//是否重发
    
    /**
     * Upper bound on sendCount for status -7 retries in checkReSend.
     */
    private int reSendCount = 3;		 	//重发次数 
    
    /**
     * Keyed by message format code; send looks up the spliter with the submit's format, so every
     * format that reaches a successful send needs an entry.
     */
    private HashMap<Short, ISpliter> spliterMap = new HashMap<Short, ISpliter>(3);
    
    private SID sid;							//流水号						
    private IMsgSpecQueue<IEntity, Long> cacheQueue = null;				//接收到的发送队列
    private IHub hub = null;
    
    // 网关Id
    private Integer gatewayId;		
    
    // 节点网关ID
    private int nodeGatewayID = 0;
    
    private GatewayXmlParser gatewayXmlParser;
    
    private ISaveLogger saveLogger;
    
    private String url;
    
    private String pid;
    
    private String number;
    
    private String userName;
    
    private String passWord;
    
    private HttpSender httpSender;
    
	/**
	 * Status -8 always asks for a resend, with no count limit. Status -7 asks for one only while
	 * sendCount < reSendCount, and it raises sendCount as a side effect. Example: with reSendCount
	 * 3 and sendCount 2, sendCount becomes 3 and the result is true; the next call returns false.
	 */
	public boolean checkReSend(Resp resp) {
		boolean reSendFlag = false;
		if (!reSend) {						//判断否要启用重发
			reSendFlag = false;
		} else if (resp.getRespStatus() == 0) {					//发送成功，不需要重发
			reSendFlag = false;
		} else if (resp.getRespStatus() == -8) {				//状态-8，需要重发
			reSendFlag = true;
		} else if (resp.getRespStatus() == -7 && resp.getSendCount() < reSendCount) {				//状态-7，重发次数小于设置的重发次数，需要重发
			resp.setSendCount((byte) (resp.getSendCount() + 1));		
			reSendFlag = true;
		} else {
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
		try{
			httpSender = new HttpSender();
			
			AbstractEntity entity = null;
			String id="";
			if(getNodeGatewayID()!=0){
				// Builds the node-qualified entity id by joining the two ids as strings, padding a
				// gateway id under 10 with a zero. Node 5 and gateway 7 give "507"; node 5 and
				// gateway 12 give "512".
				if(gatewayId<10){
					id = String.valueOf(getNodeGatewayID())+"0"+String.valueOf(gatewayId);
				}else{
					id = String.valueOf(getNodeGatewayID())+String.valueOf(gatewayId);
				}
				entity = gatewayXmlParser.getEntity(Integer.parseInt(id));
			}else{
				entity = gatewayXmlParser.getEntity(gatewayId);
			}
			OperatorConfig config = entity.getOperatorConfig();
			// The value after the colon is taken from getMoServerIP and serves as the port part of
			// the URL.
			url = "http://" + config.getServerIP() + ":" + config.getMoServerIP();
			pid = config.getSpID();
			number = config.getSpNumber();
			userName = config.getSpUserName();
			passWord = config.getSpPassWord();
			AbstractExtendData extend = entity.getExtendData();
			subMessage = extend.getSignMessage();
			signType = extend.getSignType();
			int speed = config.getSpeeder();
			// Dereferenced here without a null check, so the speeder must be injected before init
			// even though send tolerates a null speeder.
			equidistributionSpeeder.setSpeed(speed);
			equidistributionSpeeder.init(); //初始化流速器
			

			Set<Map.Entry<Short, ISpliter>> spliterSet = spliterMap.entrySet();
			
			for(Map.Entry<Short, ISpliter> spliter : spliterSet)
			{
				// Only AbstractSpliter instances need init; other ISpliter implementations are
				// used as they are.
				if(spliter.getValue() instanceof AbstractSpliter)
				{
					((AbstractSpliter)spliter.getValue()).init();
				}
			}
			// Threads are started but not kept; each one loops forever on the shared queue.
			for (int i = 0; i < threadCount; i++) {			//启动线程
				HttpSenderThread httpSenderThread = new HttpSenderThread();
				httpSenderThread.start();
			}
			
		} catch (Exception e) {
			// Any configuration failure is logged with the gateway id and rethrown unchecked, so
			// startup fails instead of running without settings.
			logger.error("网关：" + gatewayId + ",加载配置文件失败:"+e.getMessage());
			throw new RuntimeException(e);
		}
		
	}
	
	public boolean isReSend() {
		return reSend;
	}
	public void setReSend(boolean reSend) {
		this.reSend = reSend;
	}
	class HttpSenderThread extends Thread {

		@Override
		public void run() {
			// Never exits. Exceptions from one message are logged and the loop moves on to the
			// next message.
			while (true) {
				Object msg = cacheQueue.receive();
				if (msg instanceof Long) {
					try {
						long sidNo = ((Long) msg).longValue();

						IEntity entity = hub.read(sidNo, true);
						
						if (entity != null && entity instanceof Submit) {
							Submit commSubmit = (Submit) entity;
							
							int flag = send(entity, commSubmit);
							if(flag == 3)
							{
								// Result 3 maps to status -7; pausing one second slows this worker
								// before it takes the next message.
								Thread.sleep(1000);
							}
							
						} else {
							// Null or non-Submit entities are logged and dropped without any
							// response.
							if (logger.isWarnEnabled()) {
								logger.warn("接收到的消息不是Submit类型的，不处理：{}",
										entity);
							}
							continue;
						}

					} catch (Exception e) {
						if (logger.isErrorEnabled()) {
							logger.error(e.getMessage(), e);
						}
					}
				} else {
					if (logger.isWarnEnabled()) {
						logger.warn("从http短信发送队列获取到了未知的消息类型！ {}", msg);
					}
				}
			}
		}
	}
	
	/**
	 * Rate limiting comes first, so it also throttles messages that later fail. The signature must
	 * be applied before the Resp is built, because createSmsMt reads its content from the Resp.
	 * Returns 0 on success, 2 or 3 on the failures handled below; any other value records nothing
	 * and is only returned.
	 */
	public int send(IEntity entity, Submit commSubmit) {
		if (useSpeeder && equidistributionSpeeder != null) {
			equidistributionSpeeder.limitSpeed();	//流速控制
		}

		checkSubmitMessage(commSubmit);   //处理消息签名
		
		commSubmit.setSendTime(Timestamp.nowLxt());

		Resp resp = new Resp(sid.current(), commSubmit);   //生成应答
		
		HttpSmsMt smsMt = createSmsMt(resp);

		int flag = send(resp, smsMt);
	
		if (flag == 0) {
			// The streaming number is read after the HTTP call and becomes the message ID of every
			// response derived from this send.
			resp.setMsgID(smsMt.getStreamingNo());
			resp.setRespStatus((byte) 0);
			resp.setReportType((byte) 1);
			resp.setRespRecvTime(Timestamp.nowLxt());
			// Delay is the current time minus the submit's receive time, in the same Timestamp
			// units.
			int begin = commSubmit.getRecvTime();
			long end = Timestamp.nowLxt();
		    dataGather.setSmsDelay(end-begin);
			String[] mobiles = resp.getMobile();
			// One success is counted per recipient, so a resp with 3 mobiles adds 3 responses,
			// while addSubmit adds the submit's mobile count.
			for (int i = 0; i < mobiles.length; i++) {
				dataGather.addResp(resp.getRespStatus());
			}
			dataGather.addSubmit(commSubmit.getMobileCount());
			ISpliter spliter = spliterMap.get((short)commSubmit.getMsgFmt());
				List<Submit> list;
				try {
					list = spliter.splitSubmit(commSubmit);
					processSplitSmsSubmit(resp, commSubmit,list);
				} catch (CloneNotSupportedException e) {
					// If cloning fails during splitting, the error is only printed and no response
					// is posted, although the statistics above are already recorded.
					e.printStackTrace();
				}
		}
		else if(flag == 2)
		{
			// Result 2 comes from HttpSender or from any exception in the HTTP call. It is
			// recorded as -9 and the submit goes to the exception handler.
			dataGather.incrementReportCount((byte) -9);
			dataGather.addResp((byte) -9);
			dataGather.addSubmit(commSubmit.getMobileCount());
			sendErrorProcess(commSubmit, (byte) -9);
		}
		else if(flag == 3)
		{
			dataGather.incrementReportCount((byte) -7);
			dataGather.addResp((byte) -7);
			dataGather.addSubmit(commSubmit.getMobileCount());
			sendErrorProcess(commSubmit, (byte) -7);
		}
		
		return flag;

	}
	
	/**
	 * Send time and sendCount are updated before the attempt, so every try is counted, failed ones
	 * included. Any exception is turned into result 2.
	 */
	public int send(Resp resp,HttpSmsMt smsMt) {
		resp.setSendTime(Timestamp.nowLxt());
		resp.setSendCount((byte) (resp.getSendCount() + 1));
		try {
			return httpSender.sendContent(smsMt);
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
			return 2;
		}
	}
	
	private void sendErrorProcess(Submit commSubmit, byte responsestatus) {
		exceptionHandler.submitFail2Bus(commSubmit, hub, responsestatus);
	}

	/**
	 * Applies only to SMS formats and only when a signature is configured. For sign types 1, 2 and
	 * 3, content that contains the signature is cut right after its first occurrence. Example:
	 * signature "[S]" and content "Hi[S]xyz" give indexOf 2, end 5, length 8 > 5, so the content
	 * becomes "Hi[S]". Type 2 also sets the sign field when the signature is absent. Other types
	 * keep the content as it is.
	 */
	private void checkSubmitMessage(Submit scs) {
		if (MsgFmtUtil.isSms((short) scs.getMsgFmt())) {
			if (logger.isDebugEnabled()) {
				logger.debug(scs.toString());
			}

			if (subMessage != null && subMessage.length() > 0) {
				String content = scs.getCont();
				if (content == null || content.length() <= 0) {
				} else {
					if(signType == 1){
						if (content.contains(subMessage)) {
							int indexOf = content.indexOf(subMessage);
							if (content.length() > indexOf + subMessage.length()) {
								content = content.substring(0,
										indexOf + subMessage.length());
							}
						}
					}else if(signType == 2){
						if (content.contains(subMessage)) {
							int indexOf = content.indexOf(subMessage);
							if (content.length() > indexOf + subMessage.length()) {
								content = content.substring(0,
										indexOf + subMessage.length());
							}
						}else{
							scs.setSign(subMessage);
						}
					}else if(signType == 3){
						if (content.contains(subMessage)) {
							int indexOf = content.indexOf(subMessage);
							if (content.length() > indexOf + subMessage.length()) {
								content = content.substring(0,
										indexOf + subMessage.length());
							}
						}
					}
				}
				// Written back even when unchanged, including null or empty content.
				scs.setCont(content);
			}
		}
	}
	
    public void setDataGather(IDataGather dataGather) {
		this.dataGather = dataGather;
	}
	
    public void setEquidistributionSpeeder(ISpeeder equidistributionSpeeder) {
		this.equidistributionSpeeder = equidistributionSpeeder;
	}

	/**
	 * Uses the connection fields set by init, so it gives null settings if init has not run.
	 */
	private HttpSmsMt createSmsMt(Resp resp) {
		HttpSmsMt smsMt = new HttpSmsMt();
		smsMt.setContent(resp.getCont());
		smsMt.setUrl(url);
		smsMt.setPid(pid);
		smsMt.setNumber(number);
		smsMt.setUserName(userName);
		smsMt.setPassWord(passWord);
		smsMt.setDestNumber(resp.getMobileAll());
		smsMt.setLongCode(resp.getLongCode());
		return smsMt;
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
	
	public static void main(String[] args) {
	}
	
	public int getThreadCount() {
		return threadCount;
	}
	
	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}
	
	/**
	 * 处理分包信息的应答
	 * 
	 */
	private void processSplitSmsSubmit(Resp resp,Submit submit,List<Submit> list) {

		// One part posts a single response. Several parts enter an aggregate response into the
		// hub, carrying split and response counts, and then post one response per part.
		int _pktotal = list.size();			//超长短信总共被分成的短信数
		submit.splitCount(_pktotal);
		if (_pktotal == 1) {
			Resp respEntity = new Resp(
					sid.current(), submit);
			respEntity.setMsgID(resp.getMsgID());
			respEntity.setRespRecvTime(resp.getRespRecvTime());
			respEntity.setRespStatus(resp.getRespStatus());

			respInHubService.send(respEntity);
		} else {
			Resp respEntityAll = new Resp(
					sid.current(), submit);
			respEntityAll.setMsgID(resp.getMsgID());
			respEntityAll.setRespRecvTime(resp.getRespRecvTime());
			respEntityAll.setRespStatus(resp.getRespStatus());
			respEntityAll.splitCount(_pktotal);
			respEntityAll.respCount(_pktotal);

			hub.enter(respEntityAll, true);

			processSubResp(resp,list);
		}
	}
	
	/**
	 * 处理各分包的应答
	 * 
	 */
	private void processSubResp(Resp resp,List<Submit> list) {
		// Stores the number of parts under the parent message ID in contentDB before the part
		// responses are posted.
		KcDbUtil.set(resp.getMsgID(), contentDB, list.size());
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			IEntity isubmit = (Submit) iterator.next();
			Resp respEntity = new Resp(
					sid.current(), (Submit) isubmit);

			// 分包应答的消息ID为原消息ID加包序号
			if (respEntity.getPkNumber() > 0) {
				StringBuilder sBuilder = new StringBuilder();
				sBuilder.append(resp.getMsgID());
				sBuilder.append(respEntity.getPkNumber());
				respEntity.setMsgID(sBuilder.toString());
			} else {
				// String concatenation runs left to right, so this appends the digit "1" to the ID
				// ("ABC" gives "ABC1") and adds nothing numerically.
				respEntity.setMsgID("" + resp.getMsgID()
				+ 1);
			}

			// Each part takes its receive time and status from the parent response.
			respEntity.setRespRecvTime(resp.getRespRecvTime());
			respEntity.setRespStatus(resp.getRespStatus());

			respInHubService.send(respEntity);
		}
	}
}
