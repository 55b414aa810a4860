/*
 * Holds one gateway link's settings together with its live link state. init looks up the gateway's
 * XML entity and copies the operator settings and the tuning values from it, overwriting the
 * defaults below. Connection code later flips the socket and connect flags, and canSend reports
 * true only when both are set. clone produces a shallow copy, so copies share the ControlWindow
 * and the parser.
 */
package com.altaza.gateway.sms;

import com.altaza.base.IConfigLoad;
import com.altaza.gateway.parse.GatewayXmlParser;
import com.altaza.gateway.xmlentity.AbstractEntity;
import com.altaza.gateway.xmlentity.AbstractExtendData;
import com.altaza.gateway.xmlentity.OperatorConfig;
import com.techcenter.util.StringUtil;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Common_Parameter implements IParameter,IConfigLoad, Cloneable {

	private final Logger logger = LoggerFactory.getLogger(Common_Parameter.class);
	/**
	 * Overwritten by init from the extend data, like the two buffer sizes.
	 */
	private int countProcessor = 1; // PROCESSOR 数量
	private int sizeInBuffer = 1024; // 接收缓冲区大小
	private int sizeOutBuffer = 1024;// 发送缓冲区大小
	private String typeSocket = SocketType_Acceptor; // 默认为服务器
	private String typeLink = LinkType_MOMT; // 默认为收发短信
	private String serverIP = "192.168.1.6"; // 服务器地址
	private int serverPort = 99999; // 服务器端口号
	private int socketSymbol = 0;
	private String spID = "123456";// SPID
	private String spNumber = "7007";// spNuber
	private String spUserName = "123456";// 验证信息
	private String spPassWord = "1234";// 验证信息
	private String protocolVersion = "48";// 协议版本号

	private boolean connectActiveTest = true; // 是否发送链路检测
	private int connectIdleTime = 60; // 超时时间，秒

	/**
	 * Stored in seconds; getConnectRepeatTime converts to milliseconds.
	 */
	private int connectRepeatTime = 30; // 发送connect间隔需要time
	private int connectRepeatCount = 3; // 发送connect重发次数
	/**
	 * Returned as stored, with no unit conversion, unlike connectRepeatTime.
	 */
	private int messageRepeatTime = 30; // 发送短信间隔
	private int messageRepeatCount = 3; // 短信重发次数

	/**
	 * Only a setting; the ControlWindow is created and attached elsewhere through
	 * setControlWindow.
	 */
	private int controlSize = 16;// 滑动窗口默认16
	private ControlWindow controlWindow = null;

	private int controlClearTime = 30;
	/**
	 * Set to true by the handler when a session opens; one of the two inputs to canSend.
	 */
	private boolean socketFlag = false;// 网络状态
	private boolean connectFlag = false;// 连接标识
	private boolean submitFlag = false;
	private boolean closeFlag = false;

	private long idlesseStartTime = 0;// 最后一次活动时间
	private long connectStartTime = 0;// 发送connect的时间

	/**
	 * Shown as "contentCount" in toString.
	 */
	private int reconnectCount = 0;// 发送connect的次数
	private boolean reSend = false;// 是否重发

	private int clearTime = 0;
	/**
	 * Both fee fields stay at -99 until a setter is called; init does not touch them.
	 */
	private int feeType = -99;
	private int feeUserType = -99;
	/**
	 * An Integer; init unboxes it when nodeGatewayID is non-zero, so it must be set before init
	 * runs.
	 */
	private Integer gatewayId;
	/**
	 * Zero means the gateway id is used directly; any other value becomes a prefix of the lookup
	 * id in init.
	 */
	private int nodeGatewayID =0;
	private GatewayXmlParser gatewayXmlParser;

	public int getNodeGatewayID() {
		return nodeGatewayID;
	}

	public void setNodeGatewayID(int nodeGatewayID) {
		this.nodeGatewayID = nodeGatewayID;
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
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("socketFlag : ").append(socketFlag).append("\t");
		sb.append("connectFlag : ").append(connectFlag).append("\t");
		sb.append("submitFlag : ").append(submitFlag).append("\t");
		sb.append("closeFlag : ").append(closeFlag).append("\t");
		sb.append("idlesseStartTime : ").append(idlesseStartTime).append("\t");
		sb.append("connectStartTime : ").append(connectStartTime).append("\t");
		sb.append("contentCount : ").append(reconnectCount).append("\t");
		sb.append("LinkType : ").append(typeLink).append("\t");
		sb.append("processorMtCount : ").append(countProcessor).append("\t");
		sb.append("controlSize : ").append(controlSize).append("\t");
		return sb.toString();
	}

	public boolean isCloseFlag() {
		return closeFlag;
	}

	public void setCloseFlag(boolean closeFlag) {
		this.closeFlag = closeFlag;
	}

	public boolean isConnectActiveTest() {
		return connectActiveTest;
	}

	public void setConnectActiveTest(boolean connectActiveTest) {
		this.connectActiveTest = connectActiveTest;
	}

	public boolean isConnectFlag() {
		return connectFlag;
	}

	public void setConnectFlag(boolean connectFlag) {
		this.connectFlag = connectFlag;
	}

	public int getConnectIdleTime() {
		return connectIdleTime;
	}

	public void setConnectIdleTime(int connectIdleTime) {
		this.connectIdleTime = connectIdleTime;
	}

	public int getConnectRepeatCount() {
		return connectRepeatCount;
	}

	public void setConnectRepeatCount(int connectRepeatCount) {
		this.connectRepeatCount = connectRepeatCount;
	}

	public int getConnectRepeatTime() {
		// Seconds to milliseconds, for example 30 gives 30000.
		return connectRepeatTime * 1000;
	}

	public void setConnectRepeatTime(int connectRepeatTime) {
		this.connectRepeatTime = connectRepeatTime;
	}

	public long getConnectStartTime() {
		return connectStartTime;
	}

	public void setConnectStartTime(long connectStartTime) {
		this.connectStartTime = connectStartTime;
	}

	public int getReconnectCount() {
		return reconnectCount;
	}

	public void setReconnectCount(int reconnectCount) {
		this.reconnectCount = reconnectCount;
	}

	public int getControlClearTime() {
		return controlClearTime;
	}

	public void setControlClearTime(int controlClearTime) {
		this.controlClearTime = controlClearTime;
	}

	public int getControlSize() {
		return controlSize;
	}

	public void setControlSize(int controlSize) {
		this.controlSize = controlSize;
	}

	public int getCountProcessor() {
		return countProcessor;
	}

	public void setCountProcessor(int countProcessor) {
		this.countProcessor = countProcessor;
	}

	public long getIdlesseStartTime() {
		return idlesseStartTime;
	}

	public void setIdlesseStartTime(long idlesseStartTime) {
		this.idlesseStartTime = idlesseStartTime;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public int getServerPort() {
		return serverPort;
	}

	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}

	public int getSizeInBuffer() {
		return sizeInBuffer;
	}

	public void setSizeInBuffer(int sizeInBuffer) {
		this.sizeInBuffer = sizeInBuffer;
	}

	public int getSizeOutBuffer() {
		return sizeOutBuffer;
	}

	public void setSizeOutBuffer(int sizeOutBuffer) {
		this.sizeOutBuffer = sizeOutBuffer;
	}

	public boolean isSocketFlag() {
		return socketFlag;
	}

	public void setSocketFlag(boolean socketFlag) {
		this.socketFlag = socketFlag;
	}

	public int getSocketSymbol() {
		return socketSymbol;
	}

	public void setSocketSymbol(int socketSymbol) {
		this.socketSymbol = socketSymbol;
	}

	public String getSpID() {
		return spID;
	}

	public void setSpID(String spID) {
		this.spID = spID;
	}

	public String getSpNumber() {
		return spNumber;
	}

	public void setSpNumber(String spNumber) {
		// Stores the value after passing it through StringUtil.filterString; init's spNumber takes
		// the same path.
		this.spNumber = StringUtil.filterString(spNumber);
	}

	public String getSpPassWord() {
		return spPassWord;
	}

	public void setSpPassWord(String spPassWord) {
		this.spPassWord = spPassWord;
	}

	public String getSpUserName() {
		return spUserName;
	}

	public void setSpUserName(String spUserName) {
		this.spUserName = spUserName;
	}

	public boolean isSubmitFlag() {
		return submitFlag;
	}

	public void setSubmitFlag(boolean submitFlag) {
		this.submitFlag = submitFlag;
	}

	public String getTypeLink() {
		return typeLink;
	}

	public void setTypeLink(String typeLink) {
		this.typeLink = typeLink;
	}

	public String getTypeSocket() {
		return typeSocket;
	}

	public void setTypeSocket(String typeSocket) {
		this.typeSocket = typeSocket;
	}

	public int getMessageRepeatCount() {
		return messageRepeatCount;
	}

	public void setMessageRepeatCount(int messageRepeatCount) {
		this.messageRepeatCount = messageRepeatCount;
	}

	public int getMessageRepeatTime() {
		return messageRepeatTime;
	}

	public void setMessageRepeatTime(int messageRepeatTime) {
		this.messageRepeatTime = messageRepeatTime;
	}

	public boolean canSend() {

		// True only after both the socket is open and the connect flag is set.
		return socketFlag && connectFlag;
	}

	public int getClearTime() {
		return clearTime;
	}

	public void setClearTime(int clearTime) {
		this.clearTime = clearTime;
	}

	/**
	 * Returns the same value as isSocketFlag.
	 */
	public boolean getSocketFlag() {
		return socketFlag;
	}

	public void setReSend(boolean reSend) {
		this.reSend = reSend;
	}

	public boolean isReSend() {
		return reSend;
	}

	public void setFeeType(int feeType) {
		this.feeType = feeType;
	}

	public int getFeeType() {
		return feeType;
	}

	public void setFeeUserType(int feeUserType) {
		this.feeUserType = feeUserType;
	}

	public int getFeeUserType() {
		return feeUserType;
	}

	public void setControlWindow(ControlWindow controlWindow) {
		this.controlWindow = controlWindow;
	}

	public ControlWindow getControlWindow() {
		return controlWindow;
	}
	@Override
	public void init() throws Exception {
		try {
			AbstractEntity entity = null;
			String id  ="";
			//上位机标识不为0则将gatewayId拼接
			if(this.nodeGatewayID != 0){
				// Pads single-digit gateway ids to two digits: node 3 with gateway 7 gives "307",
				// with gateway 12 gives "312". A gateway id of 100 or more is appended unpadded,
				// so node 3 with 123 gives "3123".
				if (this.gatewayId < 10){
					id=String.valueOf(this.nodeGatewayID)+"0"+String.valueOf(this.gatewayId);
				}else {
					id=String.valueOf(this.nodeGatewayID)+String.valueOf(this.gatewayId);
				}
				// parseInt throws if the joined digits exceed the int range; like every failure in
				// this block, the error is logged and rethrown.
				entity = gatewayXmlParser.getEntity(Integer.parseInt(id));
			}else {
				entity = gatewayXmlParser.getEntity(this.gatewayId);
			}

			OperatorConfig config = entity.getOperatorConfig();
			AbstractExtendData extendData = entity.getExtendData();
			// A case-insensitive, null-safe match. An MO-only link takes just the MO address and
			// port, and the credentials keep their earlier values.
			if (StringUtils.equalsIgnoreCase(this.typeLink,LinkType_MO)) {
				this.setServerIP(config.getMoServerIP());
				this.setServerPort(config.getMoServerPort());
			} else {
				this.setServerIP(config.getServerIP());
				this.setServerPort(config.getServerPort());
				this.setSpUserName(config.getSpUserName());
				this.setSpPassWord(config.getSpPassWord());

			}
			//所有网关共用字段
			this.setSpID(config.getSpID());
			this.setSpNumber(config.getSpNumber());

			// Each tuning value replaces its default outright, so a value missing from the XML
			// entity cannot fall back to the defaults above.
			this.setControlSize(extendData.getControlSize());
			this.setCountProcessor(extendData.getCountProcessor());
			this.setSizeInBuffer(extendData.getSizeInBuffer());
			this.setSizeOutBuffer(extendData.getSizeOutBuffer());
			this.setConnectIdleTime(extendData.getConnectIdleTime());
			this.setConnectRepeatTime(extendData.getConnectRepeatTime());
			this.setConnectRepeatCount(extendData.getConnectRepeatCount());
			this.setMessageRepeatTime(extendData.getMessageRepeatTime());
			this.setMessageRepeatCount(extendData.getMessageRepeatCount());
			this.setControlClearTime(extendData.getControlClearTime());
		} catch (Exception e){
			// The log line adds the gateway id; rethrowing lets the caller see that the load
			// failed.
			if(logger.isErrorEnabled()){
				logger.error(e.getMessage() + "[Common_Parameter初始化失败,GatewayId:" + this.getGatewayId() + "]");
			}
			throw e;
		}
	}
	@Override
	protected Common_Parameter clone() {
		Common_Parameter o = null;
		try {
			o = (Common_Parameter) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}

}
