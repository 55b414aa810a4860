/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp20, CMPP 2.0), which cannot be had. Written from its callers
 * and the published CMPP 2.0 specification.
 */
package com.altaza.protocol.cmpp20;

import com.altaza.protocol.cmpp30.Cmpp_MsgHead;

import java.nio.ByteBuffer;

/**
 * CMPP_SUBMIT_RESP (2.0): Msg_Id(8) Result(1). getMsgId() 为 Msg_Id 的无符号十进制形式.
 */
public class Cmpp_Submit_Resp extends Cmpp_MsgHead {

	private long msgId;
	private int result;

	public Cmpp_Submit_Resp() {
		super(SUBMIT_RESP, 0);
	}

	@Override
	protected int getBodyLength() {
		return 9;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		buf.putLong(msgId);
		buf.put((byte) result);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		msgId = buf.getLong();
		result = buf.get() & 0xFF;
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
