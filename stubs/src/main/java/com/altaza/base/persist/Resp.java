/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.persist;

/**
 * 提交应答: a copy of the submit it answers, with the gateway's message id and status.
 */
public class Resp extends Submit {

	private long submitSid;
	private String msgID = "";
	/** 0 成功, 其它失败 */
	private byte respStatus;
	private int respRecvTime;
	private byte reportType;
	private int respCount;

	/**
	 * @param sid 本应答的流水号 (0 = 尚未分配)
	 * @param s 被应答的submit
	 */
	public Resp(long sid, Submit s) {
		super(s);
		this.submitSid = s.sid();
		sid(sid);
	}

	public long getSubmitSid() {
		return submitSid;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public byte getRespStatus() {
		return respStatus;
	}

	public void setRespStatus(byte respStatus) {
		this.respStatus = respStatus;
	}

	public int getRespRecvTime() {
		return respRecvTime;
	}

	public void setRespRecvTime(int respRecvTime) {
		this.respRecvTime = respRecvTime;
	}

	public byte getReportType() {
		return reportType;
	}

	public void setReportType(byte reportType) {
		this.reportType = reportType;
	}

	public int respCount() {
		return respCount;
	}

	public Resp respCount(int respCount) {
		this.respCount = respCount;
		return this;
	}

	@Override
	public String toString() {
		return "Resp[sid=" + sid() + ", submitSid=" + submitSid + ", mobile=" + getMobileAll()
				+ ", msgID=" + msgID + ", respStatus=" + respStatus + ", pk=" + getPkNumber() + "/"
				+ getPkTotal() + ", splitCount=" + splitCount() + ", respCount=" + respCount
				+ ", gatewayID=" + getGatewayID() + ", cont=" + getCont() + "]";
	}
}
