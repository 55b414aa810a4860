/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip10;

import com.altaza.protocol.common.Standard_Head;

import java.nio.ByteBuffer;

/**
 * 状态报告包体, shared by the four report kinds:
 * <pre>
 * Msg_Id     string  the msgId the submit answer gave
 * Mobile     string  the mobile the report is for
 * Status     4       0 = delivered, other = failed
 * Stat       string  status text, e.g. "DELIVRD"
 * </pre>
 */
public abstract class AbstractReport extends Standard_Head {

	private String msgId;

	private String mobile;

	private int status;

	private String stat;

	protected AbstractReport(int commandId) {
		super(commandId);
	}

	protected int getBodyLength() {
		return strLength(msgId) + strLength(mobile) + 4 + strLength(stat);
	}

	protected void writeBody(ByteBuffer buf) throws Exception {
		putString(buf, msgId);
		putString(buf, mobile);
		buf.putInt(status);
		putString(buf, stat);
	}

	protected void readBody(ByteBuffer buf) throws Exception {
		msgId = getString(buf);
		mobile = getString(buf);
		status = buf.getInt();
		stat = getString(buf);
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	public String toString() {
		return super.toString() + "[msgId=" + msgId + ",mobile=" + mobile + ",status=" + status + ",stat=" + stat + "]";
	}
}
