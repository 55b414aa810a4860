/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.persist;

/**
 * 下行短信 (a submit from a client), times in seconds.
 */
public class Submit extends AbstractEntity implements Cloneable {

	private int clientID;
	private long clientSeq;
	private long sysSeq;
	private String[] mobile = new String[0];
	private String cont = "";
	private int msgFmt;
	private byte pkNumber;
	private byte pkTotal;
	private String longCode = "";
	private String serviceCode = "";
	private String linkID = "";
	private int feeType;
	private String feeValue = "0";
	private int msgType;
	private String custom = "";
	private String RID = "";
	private String sign = "";
	private int recvTime;
	private int sendTime;
	private int overTime;
	private byte sendCount;
	private byte gatewayID;
	/** 合并进本实体的各submit的sid, null 时即本身的sid */
	private long[] sidArray;

	public Submit() {
	}

	/** 复制另一个submit的字段 (Resp 用), the core fields included */
	protected Submit(Submit s) {
		sid(s.sid());
		proc(s.proc());
		prior(s.prior());
		splitCount(s.splitCount());
		entityType(s.entityType());
		msgType(s.msgType());
		clientID = s.clientID;
		clientSeq = s.clientSeq;
		sysSeq = s.sysSeq;
		mobile = s.mobile == null ? null : s.mobile.clone();
		cont = s.cont;
		msgFmt = s.msgFmt;
		pkNumber = s.pkNumber;
		pkTotal = s.pkTotal;
		longCode = s.longCode;
		serviceCode = s.serviceCode;
		linkID = s.linkID;
		feeType = s.feeType;
		feeValue = s.feeValue;
		msgType = s.msgType;
		custom = s.custom;
		RID = s.RID;
		sign = s.sign;
		recvTime = s.recvTime;
		sendTime = s.sendTime;
		overTime = s.overTime;
		sendCount = s.sendCount;
		gatewayID = s.gatewayID;
		sidArray = s.sidArray == null ? null : s.sidArray.clone();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Submit s = (Submit) super.clone();
		if (mobile != null) {
			s.mobile = mobile.clone();
		}
		if (sidArray != null) {
			s.sidArray = sidArray.clone();
		}
		return s;
	}

	/** 本实体所代表的各submit的sid */
	public long[] sidArray() {
		return sidArray == null ? new long[] { sid() } : sidArray;
	}

	public Submit sidArray(long[] sids) {
		this.sidArray = sids;
		return this;
	}

	public int getClientID() {
		return clientID;
	}

	public void setClientID(int clientID) {
		this.clientID = clientID;
	}

	public long getClientSeq() {
		return clientSeq;
	}

	public void setClientSeq(long clientSeq) {
		this.clientSeq = clientSeq;
	}

	public long getSysSeq() {
		return sysSeq;
	}

	public void setSysSeq(long sysSeq) {
		this.sysSeq = sysSeq;
	}

	public String[] getMobile() {
		return mobile;
	}

	/** 只发给一个号码 */
	public void setMobile(String mobile) {
		this.mobile = new String[] { mobile };
	}

	public void setMobiles(String[] mobiles) {
		this.mobile = mobiles;
	}

	/** 所有号码, 以逗号分隔 */
	public String getMobileAll() {
		StringBuilder sb = new StringBuilder();
		if (mobile != null) {
			for (int i = 0; i < mobile.length; i++) {
				if (i > 0) {
					sb.append(',');
				}
				sb.append(mobile[i]);
			}
		}
		return sb.toString();
	}

	public int getMobileCount() {
		return mobile == null ? 0 : mobile.length;
	}

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public int getMsgFmt() {
		return msgFmt;
	}

	public void setMsgFmt(int msgFmt) {
		this.msgFmt = msgFmt;
	}

	public byte getPkNumber() {
		return pkNumber;
	}

	public void setPkNumber(byte pkNumber) {
		this.pkNumber = pkNumber;
	}

	public byte getPkTotal() {
		return pkTotal;
	}

	public void setPkTotal(byte pkTotal) {
		this.pkTotal = pkTotal;
	}

	public String getLongCode() {
		return longCode;
	}

	public void setLongCode(String longCode) {
		this.longCode = longCode;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getLinkID() {
		return linkID;
	}

	public void setLinkID(String linkID) {
		this.linkID = linkID;
	}

	public int getFeeType() {
		return feeType;
	}

	public void setFeeType(int feeType) {
		this.feeType = feeType;
	}

	public String getFeeValue() {
		return feeValue;
	}

	public void setFeeValue(String feeValue) {
		this.feeValue = feeValue;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getCustom() {
		return custom;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}

	public String getRID() {
		return RID;
	}

	public void setRID(String rID) {
		this.RID = rID;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getRecvTime() {
		return recvTime;
	}

	public void setRecvTime(int recvTime) {
		this.recvTime = recvTime;
	}

	public int getSendTime() {
		return sendTime;
	}

	public void setSendTime(int sendTime) {
		this.sendTime = sendTime;
	}

	public int getOverTime() {
		return overTime;
	}

	public void setOverTime(int overTime) {
		this.overTime = overTime;
	}

	public byte getSendCount() {
		return sendCount;
	}

	public void setSendCount(byte sendCount) {
		this.sendCount = sendCount;
	}

	public byte getGatewayID() {
		return gatewayID;
	}

	public void setGatewayID(byte gatewayID) {
		this.gatewayID = gatewayID;
	}

	@Override
	public String toString() {
		return "Submit[sid=" + sid() + ", clientID=" + clientID + ", clientSeq=" + clientSeq
				+ ", mobile=" + getMobileAll() + ", msgFmt=" + msgFmt + ", pk=" + pkNumber + "/" + pkTotal
				+ ", splitCount=" + splitCount() + ", cont=" + cont + "]";
	}
}
