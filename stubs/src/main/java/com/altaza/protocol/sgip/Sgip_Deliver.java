/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.sgip), which cannot be had. Written from its callers
 * and the published SGIP 1.2 specification.
 */
package com.altaza.protocol.sgip;

import java.nio.ByteBuffer;

/**
 * SGIP Deliver (SMG -> SP, 上行短信). 包体: UserNumber (21), SPNumber (21), TP_pid (1), TP_udhi (1),
 * MessageCoding (1), MessageLength (4), MessageContent, Reserve (8).
 */
public class Sgip_Deliver extends Sgip_MsgHead {

	private String userNumber = "";
	private String spNumber = "";
	private int tpPid;
	private int tpUdhi;
	private int messageCoding;
	private byte[] content = new byte[0];
	private String reserve = "";

	public Sgip_Deliver() {
		super(SGIP_DELIVER);
	}

	/** 发送上行短信的手机号码 */
	public String getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

	/** 上行短信的目的 SP 号码 */
	public String getSpNumber() {
		return spNumber;
	}

	public void setSpNumber(String spNumber) {
		this.spNumber = spNumber;
	}

	public int getMessageCoding() {
		return messageCoding;
	}

	public void setMessageCoding(int messageCoding) {
		this.messageCoding = messageCoding;
	}

	public void setSMsgContent(byte[] content) {
		this.content = content == null ? new byte[0] : content;
	}

	public byte[] getSMsgContent() {
		return content;
	}

	public int getTP_udhi() {
		return tpUdhi;
	}

	/** Reserve (8), 部分网关放入 LinkID */
	public String getReserve() {
		return reserve;
	}

	@Override
	protected int getBodyLength() {
		return 57 + content.length;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		putString(buf, userNumber, 21);
		putString(buf, spNumber, 21);
		buf.put((byte) tpPid);
		buf.put((byte) tpUdhi);
		buf.put((byte) messageCoding);
		buf.putInt(content.length);
		buf.put(content);
		putString(buf, reserve, 8);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		userNumber = getString(buf, 21);
		spNumber = getString(buf, 21);
		tpPid = buf.get() & 0xFF;
		tpUdhi = buf.get() & 0xFF;
		messageCoding = buf.get() & 0xFF;
		content = new byte[buf.getInt()];
		buf.get(content);
		reserve = getString(buf, 8);
	}

	@Override
	protected String bodyString() {
		return "userNumber=" + userNumber + " spNumber=" + spNumber + " tp_udhi=" + tpUdhi + " coding=" + messageCoding
				+ " content=" + decode(content, messageCoding);
	}
}
