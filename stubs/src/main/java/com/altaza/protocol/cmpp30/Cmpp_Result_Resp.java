/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp30, CMPP 3.0), which cannot be had. Written from its callers
 * and the published CMPP 3.0 specification.
 */
package com.altaza.protocol.cmpp30;

import java.nio.ByteBuffer;

/**
 * Submit_Resp 和 Deliver_Resp 共同的包体: Msg_Id(8) Result(4; CMPP 2.0 为 1).
 */
public abstract class Cmpp_Result_Resp extends Cmpp_MsgHead {

	protected long msgId;
	private int result;
	private final int resultLen;

	protected Cmpp_Result_Resp(int commandId, int seq, int resultLen) {
		super(commandId, seq);
		this.resultLen = resultLen;
	}

	@Override
	protected int getBodyLength() {
		return 8 + resultLen;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		buf.putLong(msgId);
		putInt(buf, result, resultLen);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		msgId = buf.getLong();
		result = getInt(buf, resultLen);
	}

	@Override
	protected String bodyString() {
		return "msgId=" + msgIdString(msgId) + ", result=" + result;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
}
