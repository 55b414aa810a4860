/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp30, CMPP 3.0), which cannot be had. Written from its callers
 * and the published CMPP 3.0 specification.
 */
package com.altaza.protocol.cmpp30;

/**
 * CMPP_SUBMIT_RESP (3.0): Msg_Id(8) Result(4). getMsgId() 为 Msg_Id 的无符号十进制形式.
 */
public class Cmpp_Submit_Resp extends Cmpp_Result_Resp {

	public Cmpp_Submit_Resp() {
		this(4);
	}

	/** @param resultLen Result 的字节数 (CMPP 2.0 为 1) */
	protected Cmpp_Submit_Resp(int resultLen) {
		super(SUBMIT_RESP, 0, resultLen);
	}

	public String getMsgId() {
		return msgIdString(msgId);
	}

	public void setMsgId(String msgId) {
		this.msgId = msgIdValue(msgId);
	}
}
