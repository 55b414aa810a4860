/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.persist;

/**
 * 上行短信 (mobile-originated): from mobile to the SP number destId.
 */
public class Deliver extends AbstractEntity {

	private String msgID = "";
	/** 发送者号码 */
	private String mobile;
	/** 接收的SP号码 */
	private String destId = "";
	/** 解码后的内容 */
	private String cont = "";
	private int msgfmt;
	private byte gatewayID;
	private String linkID = "";

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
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

	public String getCont() {
		return cont;
	}

	public void setCont(String cont) {
		this.cont = cont;
	}

	public int getMsgfmt() {
		return msgfmt;
	}

	public void setMsgfmt(int msgfmt) {
		this.msgfmt = msgfmt;
	}

	public byte getGatewayID() {
		return gatewayID;
	}

	public void setGatewayID(byte gatewayID) {
		this.gatewayID = gatewayID;
	}

	public String getLinkID() {
		return linkID;
	}

	public void setLinkID(String linkID) {
		this.linkID = linkID;
	}

	@Override
	public String toString() {
		return "Deliver[sid=" + sid() + ", mobile=" + mobile + ", destId=" + destId + ", msgID=" + msgID
				+ ", msgfmt=" + msgfmt + ", gatewayID=" + gatewayID + ", linkID=" + linkID + ", cont="
				+ cont + "]";
	}
}
