/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp30, CMPP 3.0), which cannot be had. Written from its callers
 * and the published CMPP 3.0 specification.
 */
package com.altaza.protocol.cmpp30;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * CMPP_DELIVER (3.0): Msg_Id(8) Dest_Id(21) Service_Id(10) TP_pid(1) TP_udhi(1) Msg_Fmt(1)
 * Src_terminal_Id(32) Src_terminal_type(1) Registered_Delivery(1) Msg_Length(1) Msg_Content LinkID(20).
 * Registered_Delivery 为 1 时是状态报告, Msg_Content 为 71 字节: Msg_Id(8) Stat(7) Submit_time(10)
 * Done_time(10) Dest_terminal_Id(32) SMSC_sequence(4); 其中 Msg_Id 即原 Submit_Resp 的 Msg_Id (sourceMsgId).
 * msgId / msgByte 是本 Deliver 自己的 Msg_Id (十进制串 / 8 字节两种形式).
 * CMPP 2.0 的子类给出 2.0 的号码和 LinkID 长度.
 */
public class Cmpp_Deliver extends Cmpp_MsgHead {

	private long msgId;
	private String dest_Id = "";
	private String service_Id = "";
	private int tp_Pid;
	private int tp_udhi;
	private int msg_Fmt;
	private String src_terminal_Id = "";
	private int src_terminal_type;
	private int registered_Delivery;
	private byte[] msgContent = new byte[0];
	private String linkId = "";
	// 状态报告
	private long sourceMsgId;
	private String stat = "";
	private String submit_time = "";
	private String done_time = "";
	private String dest_terminal_Id = "";
	private int smsc_sequence;
	/** 号码字段的长度: 32, Src_terminal_Id 带 1 字节 terminal_type; 为 21 (CMPP 2.0) 时没有 terminal_type */
	private final int idLen;
	/** LinkID 的长度; CMPP 2.0 为 Reserved(8) */
	private final int linkIdLen;

	public Cmpp_Deliver() {
		this(32, 20);
	}

	protected Cmpp_Deliver(int idLen, int linkIdLen) {
		super(DELIVER, 0);
		this.idLen = idLen;
		this.linkIdLen = linkIdLen;
	}

	/** 号码后是否有 1 字节 terminal_type (CMPP 3.0) */
	private boolean typed() {
		return idLen == 32;
	}

	/** 状态报告的长度: 3.0 为 71, 2.0 为 60 */
	private int reportLength() {
		return 39 + idLen;
	}

	@Override
	protected int getBodyLength() {
		return 44 + idLen + (typed() ? 1 : 0) + linkIdLen
				+ (registered_Delivery == 1 ? reportLength() : msgContent.length);
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		buf.putLong(msgId);
		putString(buf, dest_Id, 21);
		putString(buf, service_Id, 10);
		buf.put((byte) tp_Pid);
		buf.put((byte) tp_udhi);
		buf.put((byte) msg_Fmt);
		putString(buf, src_terminal_Id, idLen);
		if (typed()) {
			buf.put((byte) src_terminal_type);
		}
		buf.put((byte) registered_Delivery);
		if (registered_Delivery == 1) {
			String now = new SimpleDateFormat("yyMMddHHmm").format(new Date());
			buf.put((byte) reportLength());
			buf.putLong(sourceMsgId);
			putString(buf, stat, 7);
			putString(buf, submit_time.length() > 0 ? submit_time : now, 10);
			putString(buf, done_time.length() > 0 ? done_time : now, 10);
			putString(buf, dest_terminal_Id, idLen);
			buf.putInt(smsc_sequence);
		} else {
			buf.put((byte) msgContent.length);
			buf.put(msgContent);
		}
		putString(buf, linkId, linkIdLen);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		msgId = buf.getLong();
		dest_Id = getString(buf, 21);
		service_Id = getString(buf, 10);
		tp_Pid = buf.get() & 0xFF;
		tp_udhi = buf.get() & 0xFF;
		msg_Fmt = buf.get() & 0xFF;
		src_terminal_Id = getString(buf, idLen);
		if (typed()) {
			src_terminal_type = buf.get() & 0xFF;
		}
		registered_Delivery = buf.get() & 0xFF;
		msgContent = new byte[buf.get() & 0xFF];
		buf.get(msgContent);
		linkId = getString(buf, linkIdLen);
		if (registered_Delivery == 1 && msgContent.length >= reportLength()) {
			ByteBuffer rpt = ByteBuffer.wrap(msgContent);
			sourceMsgId = rpt.getLong();
			stat = getString(rpt, 7);
			submit_time = getString(rpt, 10);
			done_time = getString(rpt, 10);
			dest_terminal_Id = getString(rpt, idLen);
			smsc_sequence = rpt.getInt();
		}
	}

	@Override
	protected String bodyString() {
		String s = "msgId=" + getMsgId() + ", dest_Id=" + dest_Id + ", service_Id=" + service_Id + ", tp_udhi="
				+ tp_udhi + ", msg_Fmt=" + msg_Fmt + ", src_terminal_Id=" + src_terminal_Id
				+ ", registered_Delivery=" + registered_Delivery + ", linkId=" + linkId;
		if (registered_Delivery == 1) {
			return s + ", report[msgId=" + getSourceMsgId() + ", stat=" + stat + ", submit_time=" + submit_time
					+ ", done_time=" + done_time + ", dest_terminal_Id=" + dest_terminal_Id + ", smsc_sequence="
					+ smsc_sequence + "]";
		}
		return s + ", msg_Content=" + hex(msgContent);
	}

	public String getMsgId() {
		return msgIdString(msgId);
	}

	public void setMsgId(String msgId) {
		this.msgId = msgIdValue(msgId);
	}

	public byte[] getMsgByte() {
		return msgIdBytes(msgId);
	}

	public void setMsgByte(byte[] msgByte) {
		this.msgId = msgIdValue(msgByte);
	}

	public String getDest_Id() {
		return dest_Id;
	}

	public void setDest_Id(String dest_Id) {
		this.dest_Id = dest_Id;
	}

	public void setService_Id(String service_Id) {
		this.service_Id = service_Id;
	}

	public int getTP_udhi() {
		return tp_udhi;
	}

	public int getMsg_Fmt() {
		return msg_Fmt;
	}

	public void setMsg_Fmt(int msg_Fmt) {
		this.msg_Fmt = msg_Fmt;
	}

	public String getSrc_terminal_Id() {
		return src_terminal_Id;
	}

	public void setSrc_terminal_Id(String src_terminal_Id) {
		this.src_terminal_Id = src_terminal_Id;
	}

	public int getRegistered_Delivery() {
		return registered_Delivery;
	}

	public void setRegistered_Delivery(int registered_Delivery) {
		this.registered_Delivery = registered_Delivery;
	}

	/** 上行短信的内容 (状态报告时是 71 字节的报告, CMPP 2.0 为 60 字节) */
	public byte[] getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(byte[] msgContent) {
		this.msgContent = msgContent == null ? new byte[0] : msgContent;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	/** 状态报告所报的原短信的 Msg_Id */
	public String getSourceMsgId() {
		return msgIdString(sourceMsgId);
	}

	public void setSourceMsgId(String sourceMsgId) {
		this.sourceMsgId = msgIdValue(sourceMsgId);
	}

	public String getStat() {
		return stat;
	}

	public void setStat(String stat) {
		this.stat = stat;
	}

	/** 状态报告: 原短信的接收号码 */
	public String getDest_terminal_Id() {
		return dest_terminal_Id;
	}

	public void setDest_terminal_Id(String dest_terminal_Id) {
		this.dest_terminal_Id = dest_terminal_Id;
	}
}
