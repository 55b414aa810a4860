/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip20;

import com.altaza.protocol.common.Standard_Head;

import java.nio.ByteBuffer;

/**
 * 提交应答, with the CbipSubmit's Sequence_Id; Command_Status is the submit's result (0 = accepted). Body:
 * <pre>
 * Msg_Id  string  one id for the whole submit (every mobile, every part)
 * </pre>
 */
public class CbipSubmitResp extends Standard_Head {

	private String msgId;

	public CbipSubmitResp() {
		super(CbipCommand.SUBMIT | CbipCommand.RESP);
	}

	public CbipSubmitResp(CbipSubmit submit) {
		this();
		setSeqNum(submit.getSeqNum());
	}

	protected int getBodyLength() {
		return strLength(msgId);
	}

	protected void writeBody(ByteBuffer buf) throws Exception {
		putString(buf, msgId);
	}

	protected void readBody(ByteBuffer buf) throws Exception {
		msgId = getString(buf);
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String toString() {
		return super.toString() + "[msgId=" + msgId + "]";
	}
}
