/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp20, CMPP 2.0), which cannot be had. Written from its callers
 * and the published CMPP 2.0 specification.
 */
package com.altaza.protocol.cmpp20;

import com.altaza.protocol.cmpp30.Cmpp_MsgHead;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * CMPP_SUBMIT (2.0): Msg_Id(8) Pk_total(1) Pk_number(1) Registered_Delivery(1) Msg_level(1)
 * Service_Id(10) Fee_UserType(1) Fee_terminal_Id(21) TP_pId(1) TP_udhi(1) Msg_Fmt(1) Msg_src(6)
 * FeeType(2) FeeCode(6) ValId_Time(17) At_Time(17) Src_Id(21) DestUsr_tl(1) Dest_terminal_Id(21*DestUsr_tl)
 * Msg_Length(1) Msg_Content Reserve(8). DestUsr_tl 按号码数组的长度写出; 2.0 没有 LinkID, 调用方给的 LinkId 写在 Reserve 里.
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
	private int messageLength;
	private byte[] sMsgContent = new byte[0];
	private String linkId = "";

	/** 服务端读包用 */
	public Cmpp_Submit() {
		this(0);
	}

	public Cmpp_Submit(int seq) {
		super(SUBMIT, seq);
	}

	@Override
	protected int getBodyLength() {
		return 126 + 21 * dest_terminal_Id.length + messageLength;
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
		putString(buf, fee_terminal_Id, 21);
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
			putString(buf, dest_terminal_Id[i], 21);
		}
		buf.put((byte) messageLength);
		putBytes(buf, sMsgContent, messageLength);
		putString(buf, linkId, 8);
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
		fee_terminal_Id = getString(buf, 21);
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
			dest_terminal_Id[i] = getString(buf, 21);
		}
		messageLength = buf.get() & 0xFF;
		sMsgContent = new byte[messageLength];
		buf.get(sMsgContent);
		linkId = getString(buf, 8);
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
