/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.smgp), which cannot be had. Written from its callers
 * and the published SMGP 3.0 specification.
 */
package com.altaza.protocol.smgp;

import java.nio.ByteBuffer;

/**
 * SMGP Submit_Resp 与 Deliver_Resp 的公共包体: MsgID (10), Status (4).
 * msgId 表示为 20 位十六进制数字.
 */
public abstract class Smgp_RespHead extends Smgp_MsgHead {

	private String msgID = "00000000000000000000";
	private int status;

	protected Smgp_RespHead(int requestId, int seqNum) {
		super(requestId, seqNum);
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	protected int getBodyLength() {
		return 14;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		putMsgID(buf, msgID);
		buf.putInt(status);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		msgID = getMsgID(buf);
		status = buf.getInt();
	}

	@Override
	protected String bodyString() {
		return "msgID=" + msgID + " status=" + status;
	}
}
