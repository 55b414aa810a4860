/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp30, CMPP 3.0), which cannot be had. Written from its callers
 * and the published CMPP 3.0 specification.
 */
package com.altaza.protocol.cmpp30;

/**
 * CMPP_DELIVER_RESP (3.0): Msg_Id(8) Result(4).
 */
public class Cmpp_Deliver_Resp extends Cmpp_Result_Resp {

	/** 服务端读包用 */
	public Cmpp_Deliver_Resp() {
		this(0);
	}

	public Cmpp_Deliver_Resp(int seq) {
		this(seq, 4);
	}

	/** @param resultLen Result 的字节数 (CMPP 2.0 为 1) */
	protected Cmpp_Deliver_Resp(int seq, int resultLen) {
		super(DELIVER_RESP, seq, resultLen);
	}

	/** @param msgId 所应答的 Deliver 的 8 字节 Msg_Id */
	public void setMsgId(byte[] msgId) {
		this.msgId = msgIdValue(msgId);
	}
}
