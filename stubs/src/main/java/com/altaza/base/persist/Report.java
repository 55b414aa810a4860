/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.persist;

/**
 * 状态报告 (delivery report) for one mobile.
 */
public class Report extends AbstractEntity {

	private int clientID;
	private long clientSeq;
	private long sysSeq;
	private int reportRecvTime;
	/** 0 已送达, 其它失败 */
	private byte reportStatus;
	/** 状态文本, 例如 DELIVRD */
	private String errorCode = "";
	private int msgfmt;
	private String cont = "";
	private String mobile;
	private String destId = "";
	private byte pkNumber;
	private byte pkTotal;
	private String custom = "";
	private byte respStatus;
	private String respErrorCode = "";
	private String msgID = "";
	private byte gatewayID;

	public int getClientID() {
		return clientID;
	}

	public void setClientID(int clientID) {
		this.clientID = clientID;
	}

	public void setClientSeq(long clientSeq) {
		this.clientSeq = clientSeq;
	}

	public void setSysSeq(long sysSeq) {
		this.sysSeq = sysSeq;
	}

	public void setReportRecvTime(int reportRecvTime) {
		this.reportRecvTime = reportRecvTime;
	}

	public byte getReportStatus() {
		return reportStatus;
	}

	public void setReportStatus(byte reportStatus) {
		this.reportStatus = reportStatus;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setMsgfmt(int msgfmt) {
		this.msgfmt = msgfmt;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getDestId() {
		return destId;
	}

	public void setDestId(String destId) {
		this.destId = destId;
	}

	public void setPkNumber(byte pkNumber) {
		this.pkNumber = pkNumber;
	}

	public void setPkTotal(byte pkTotal) {
		this.pkTotal = pkTotal;
	}

	public void setCustom(String custom) {
		this.custom = custom;
	}

	public void setRespStatus(byte respStatus) {
		this.respStatus = respStatus;
	}

	public void setRespErrorCode(String respErrorCode) {
		this.respErrorCode = respErrorCode;
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public byte getGatewayID() {
		return gatewayID;
	}

	public void setGatewayID(byte gatewayID) {
		this.gatewayID = gatewayID;
	}

	@Override
	public String toString() {
		return "Report[sid=" + sid() + ", clientID=" + clientID + ", clientSeq=" + clientSeq
				+ ", sysSeq=" + sysSeq + ", mobile=" + mobile + ", destId=" + destId + ", msgID=" + msgID
				+ ", reportStatus=" + reportStatus + ", errorCode=" + errorCode + ", respStatus="
				+ respStatus + ", respErrorCode=" + respErrorCode + ", pk=" + pkNumber + "/" + pkTotal
				+ ", msgfmt=" + msgfmt + ", gatewayID=" + gatewayID + ", recvTime=" + reportRecvTime
				+ ", proc=" + proc() + ", custom=" + custom + ", cont=" + cont + "]";
	}
}
