/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp30, CMPP 3.0), which cannot be had. Written from its callers
 * and the published CMPP 3.0 specification.
 */
package com.altaza.protocol.cmpp30;

import java.nio.ByteBuffer;

/**
 * CMPP_SUBMIT_RESP (3.0): Msg_Id(8) Result(4). getMsgId() 为 Msg_Id 的无符号十进制形式.
 */
public class Cmpp_Submit_Resp extends Cmpp_MsgHead {

	private long msgId;
	private int result;

	public Cmpp_Submit_Resp() {
		super(SUBMIT_RESP, 0);
	}

	@Override
	protected int getBodyLength() {
		return 12;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		buf.putLong(msgId);
		buf.putInt(result);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		msgId = buf.getLong();
		result = buf.getInt();
	}

	@Override
	protected String bodyString() {
		return "msgId=" + getMsgId() + ", result=" + result;
	}

	public String getMsgId() {
		return msgIdString(msgId);
	}

	public void setMsgId(String msgId) {
		this.msgId = msgIdValue(msgId);
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
