/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip20;

import com.altaza.protocol.common.Standard_Head;

import java.nio.ByteBuffer;

/**
 * 上行信息 (a mobile-originated message), answered with CbipDeliverResp. Body:
 * <pre>
 * Msg_Id   string
 * Mobile   string  the sender's mobile
 * Dest_Id  string  the SP number it was sent to
 * Msg_Fmt  4
 * Link_Id  string
 * Content  string  the decoded text
 * </pre>
 */
public class CbipDeliver extends Standard_Head {

	private String msgId;

	private String mobile;

	private String destId;

	private int msgFmt;

	private String linkId;

	private String content;

	public CbipDeliver() {
		super(CbipCommand.DELIVER);
	}

	protected int getBodyLength() {
		return strLength(msgId) + strLength(mobile) + strLength(destId) + 4 + strLength(linkId) + strLength(content);
	}

	protected void writeBody(ByteBuffer buf) throws Exception {
		putString(buf, msgId);
		putString(buf, mobile);
		putString(buf, destId);
		buf.putInt(msgFmt);
		putString(buf, linkId);
		putString(buf, content);
	}

	protected void readBody(ByteBuffer buf) throws Exception {
		msgId = getString(buf);
		mobile = getString(buf);
		destId = getString(buf);
		msgFmt = buf.getInt();
		linkId = getString(buf);
		content = getString(buf);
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

	public String getDestId() {
		return destId;
	}

	public void setDestId(String destId) {
		this.destId = destId;
	}

	public int getMsgFmt() {
		return msgFmt;
	}

	public void setMsgFmt(int msgFmt) {
		this.msgFmt = msgFmt;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String toString() {
		return super.toString() + "[msgId=" + msgId + ",mobile=" + mobile + ",destId=" + destId + ",msgFmt="
				+ msgFmt + ",content=" + content + "]";
	}
}
