/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp20, CMPP 2.0), which cannot be had. Written from its callers
 * and the published CMPP 2.0 specification.
 */
package com.altaza.protocol.cmpp20;

import com.altaza.protocol.cmpp30.Cmpp_MsgHead;

import java.nio.ByteBuffer;

/**
 * CMPP_DELIVER_RESP (2.0): Msg_Id(8) Result(1).
 */
public class Cmpp_Deliver_Resp extends Cmpp_MsgHead {

	private long msgId;
	private int result;

	/** 服务端读包用 */
	public Cmpp_Deliver_Resp() {
		this(0);
	}

	public Cmpp_Deliver_Resp(int seq) {
		super(DELIVER_RESP, seq);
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
		return "msgId=" + msgIdString(msgId) + ", result=" + result;
	}

	/** @param msgId 所应答的 Deliver 的 8 字节 Msg_Id */
	public void setMsgId(byte[] msgId) {
		this.msgId = msgIdValue(msgId);
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
