/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp30, CMPP 3.0), which cannot be had. Written from its callers
 * and the published CMPP 3.0 specification.
 */
package com.altaza.protocol.cmpp30;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * CMPP_SUBMIT (3.0): Msg_Id(8) Pk_total(1) Pk_number(1) Registered_Delivery(1) Msg_level(1)
 * Service_Id(10) Fee_UserType(1) Fee_terminal_Id(32) Fee_terminal_type(1) TP_pId(1) TP_udhi(1)
 * Msg_Fmt(1) Msg_src(6) FeeType(2) FeeCode(6) ValId_Time(17) At_Time(17) Src_Id(21) DestUsr_tl(1)
 * Dest_terminal_Id(32*DestUsr_tl) Dest_terminal_type(1) Msg_Length(1) Msg_Content LinkID(20).
 * DestUsr_tl 按号码数组的长度写出. CMPP 2.0 的子类给出 2.0 的号码和 LinkID 长度.
 */
public class Cmpp_Submit extends Cmpp_MsgHead {

	private long msgId;
	private int pk_total = 1;
	private int pk_number = 1;
	private int registered_Delivery;
	private int msg_Level;
	private String service_Id = "";
	private int fee_UserType;
	private String fee_terminal_Id = "";
	private int fee_terminal_type;
	private int tp_Pid;
	private int tp_udhi;
	private int msg_Fmt;
	private String msg_src = "";
	private String feeType = "";
	private String feeCode = "";
	private String valid_Time = "";
	private String at_Time = "";
	private String src_Id = "";
	private String[] dest_terminal_Id = new String[0];
	private int dest_terminal_type;
	private int messageLength;
	private byte[] sMsgContent = new byte[0];
	private String linkId = "";
	/** 号码字段的长度: 32, 各带 1 字节 terminal_type; 为 21 (CMPP 2.0) 时没有 terminal_type */
	private final int idLen;
	/** LinkID 的长度; CMPP 2.0 为 Reserve(8) */
	private final int linkIdLen;

	/** 服务端读包用 */
	public Cmpp_Submit() {
		this(0);
	}

	public Cmpp_Submit(int seq) {
		this(seq, 32, 20);
	}

	protected Cmpp_Submit(int seq, int idLen, int linkIdLen) {
		super(SUBMIT, seq);
		this.idLen = idLen;
		this.linkIdLen = linkIdLen;
	}

	/** 号码后是否有 1 字节 terminal_type (CMPP 3.0) */
	private boolean typed() {
		return idLen == 32;
	}

	@Override
	protected int getBodyLength() {
		return 97 + (typed() ? 2 : 0) + idLen * (1 + dest_terminal_Id.length) + messageLength + linkIdLen;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		buf.putLong(msgId);
		buf.put((byte) pk_total);
		buf.put((byte) pk_number);
		buf.put((byte) registered_Delivery);
		buf.put((byte) msg_Level);
		putString(buf, service_Id, 10);
		buf.put((byte) fee_UserType);
		putString(buf, fee_terminal_Id, idLen);
		if (typed()) {
			buf.put((byte) fee_terminal_type);
		}
		buf.put((byte) tp_Pid);
		buf.put((byte) tp_udhi);
		buf.put((byte) msg_Fmt);
		putString(buf, msg_src, 6);
		putString(buf, feeType, 2);
		putString(buf, feeCode, 6);
		putString(buf, valid_Time, 17);
		putString(buf, at_Time, 17);
		putString(buf, src_Id, 21);
		buf.put((byte) dest_terminal_Id.length);
		for (int i = 0; i < dest_terminal_Id.length; i++) {
			putString(buf, dest_terminal_Id[i], idLen);
		}
		if (typed()) {
			buf.put((byte) dest_terminal_type);
		}
		buf.put((byte) messageLength);
		putBytes(buf, sMsgContent, messageLength);
		putString(buf, linkId, linkIdLen);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		msgId = buf.getLong();
		pk_total = buf.get() & 0xFF;
		pk_number = buf.get() & 0xFF;
		registered_Delivery = buf.get() & 0xFF;
		msg_Level = buf.get() & 0xFF;
		service_Id = getString(buf, 10);
		fee_UserType = buf.get() & 0xFF;
		fee_terminal_Id = getString(buf, idLen);
		if (typed()) {
			fee_terminal_type = buf.get() & 0xFF;
		}
		tp_Pid = buf.get() & 0xFF;
		tp_udhi = buf.get() & 0xFF;
		msg_Fmt = buf.get() & 0xFF;
		msg_src = getString(buf, 6);
		feeType = getString(buf, 2);
		feeCode = getString(buf, 6);
		valid_Time = getString(buf, 17);
		at_Time = getString(buf, 17);
		src_Id = getString(buf, 21);
		dest_terminal_Id = new String[buf.get() & 0xFF];
		for (int i = 0; i < dest_terminal_Id.length; i++) {
			dest_terminal_Id[i] = getString(buf, idLen);
		}
		if (typed()) {
			dest_terminal_type = buf.get() & 0xFF;
		}
		messageLength = buf.get() & 0xFF;
		sMsgContent = new byte[messageLength];
		buf.get(sMsgContent);
		linkId = getString(buf, linkIdLen);
	}

	@Override
	protected String bodyString() {
		return "pk=" + pk_number + "/" + pk_total + ", registered_Delivery=" + registered_Delivery
				+ ", service_Id=" + service_Id + ", fee_UserType=" + fee_UserType + ", fee_terminal_Id="
				+ fee_terminal_Id + ", tp_udhi=" + tp_udhi + ", msg_Fmt=" + msg_Fmt + ", msg_src=" + msg_src
				+ ", feeType=" + feeType + ", feeCode=" + feeCode + ", src_Id=" + src_Id + ", dest_terminal_Id="
				+ Arrays.toString(dest_terminal_Id) + ", msg_Length=" + messageLength + ", msg_Content="
				+ hex(sMsgContent) + ", linkId=" + linkId;
	}

	public void setMSG_Id(String msgId) {
		this.msgId = msgIdValue(msgId);
	}

	public void setPk_total(int pk_total) {
		this.pk_total = pk_total;
	}

	public void setPk_number(int pk_number) {
		this.pk_number = pk_number;
	}

	public int getRegistered_Delivery() {
		return registered_Delivery;
	}

	public void setRegistered_Delivery(int registered_Delivery) {
		this.registered_Delivery = registered_Delivery;
	}

	public void setMsg_Level(int msg_Level) {
		this.msg_Level = msg_Level;
	}

	public void setService_Id(String service_Id) {
		this.service_Id = service_Id;
	}

	public void setFee_UserType(int fee_UserType) {
		this.fee_UserType = fee_UserType;
	}

	public void setFee_terminate_Id(String fee_terminal_Id) {
		this.fee_terminal_Id = fee_terminal_Id;
	}

	public void setFee_terminal_type(int fee_terminal_type) {
		this.fee_terminal_type = fee_terminal_type;
	}

	public void setTP_Pid(int tp_Pid) {
		this.tp_Pid = tp_Pid;
	}

	public int getTP_udhi() {
		return tp_udhi;
	}

	public void setTP_udhi(int tp_udhi) {
		this.tp_udhi = tp_udhi;
	}

	public int getMsg_Fmt() {
		return msg_Fmt;
	}

	public void setMsg_Fmt(int msg_Fmt) {
		this.msg_Fmt = msg_Fmt;
	}

	public void setMsg_src(String msg_src) {
		this.msg_src = msg_src;
	}

	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	public void setFeeCode(String feeCode) {
		this.feeCode = feeCode;
	}

	public void setValid_Time(String valid_Time) {
		this.valid_Time = valid_Time;
	}

	public void setAt_Time(String at_Time) {
		this.at_Time = at_Time;
	}

	public String getSrc_Id() {
		return src_Id;
	}

	public void setSrc_Id(String src_Id) {
		this.src_Id = src_Id;
	}

	/** DestUsr_tl 由号码数组决定, 此值不另存 */
	public void setDestUsr_tl(int destUsr_tl) {
	}

	public String[] getDest_terminal_Id() {
		return dest_terminal_Id;
	}

	public void setDest_terminal_Id(String[] dest_terminal_Id) {
		this.dest_terminal_Id = dest_terminal_Id == null ? new String[0] : dest_terminal_Id;
	}

	public void setDest_terminal_type(int dest_terminal_type) {
		this.dest_terminal_type = dest_terminal_type;
	}

	/** Msg_Length; setSMsgContent 也会把它设为内容的字节数 */
	public void setMessageLength(int messageLength) {
		this.messageLength = messageLength;
	}

	public byte[] getSMsgContent() {
		return sMsgContent;
	}

	public void setSMsgContent(byte[] sMsgContent) {
		this.sMsgContent = sMsgContent == null ? new byte[0] : sMsgContent;
		this.messageLength = this.sMsgContent.length;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}
}
