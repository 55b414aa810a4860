/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.smgp), which cannot be had. Written from its callers
 * and the published SMGP 3.0 specification.
 */
package com.altaza.protocol.smgp;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * SMGP Deliver (上行短信或状态报告). 包体: MsgID (10), IsReport (1), MsgFormat (1), RecvTime (14), SrcTermID (21),
 * DestTermID (21), MsgLength (1), MsgContent, Reserve (8), 然后是可选参数 (TLV, 这里只读 TP_udhi 与 LinkID, 写出时不带 TLV).
 * 状态报告 (IsReport 1) 的 MsgContent 为 "id:" + 10 字节 MsgID + " sub:001 dlvrd:001 Submit_date:YYMMDDhhmm
 * done_date:YYMMDDhhmm stat:DELIVRD err:000 Text:" + 20 字节 (共 122 字节).
 */
public class Smgp_Deliver extends Smgp_MsgHead {

	private String msgID = "00000000000000000000";
	private int isReport;
	private int msgFormat;
	private String recvTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	private String srcTermID = "";
	private String destTermID = "";
	private byte[] content = new byte[0];
	private int tpUdhi;
	private String linkID = "";

	public Smgp_Deliver() {
		super(SMGP_DELIVER, 0);
	}

	public String getMsgID() {
		return msgID;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public int getIsReport() {
		return isReport;
	}

	public int getMsgFormat() {
		return msgFormat;
	}

	public void setMsgFormat(int msgFormat) {
		this.msgFormat = msgFormat;
	}

	/** 上行短信的发送号码 (状态报告: 接收短信的手机号码) */
	public String getSrcTermID() {
		return srcTermID;
	}

	public void setSrcTermID(String srcTermID) {
		this.srcTermID = srcTermID;
	}

	/** 上行短信的目的号码 (SP 号码) */
	public String getDestTermID() {
		return destTermID;
	}

	public void setDestTermID(String destTermID) {
		this.destTermID = destTermID;
	}

	public byte[] getSMsgContent() {
		return content;
	}

	public void setSMsgContent(byte[] content) {
		this.content = content == null ? new byte[0] : content;
	}

	public int getTP_udhi() {
		return tpUdhi;
	}

	public String getLinkID() {
		return linkID;
	}

	/**
	 * 服务端: 把本包做成状态报告 (IsReport 1, MsgFormat 0).
	 * @param reportMsgID 所报告的 Submit_Resp 的 MsgID (20 位十六进制)
	 * @param stat 7 个字符的状态, 如 DELIVRD
	 * @param err 3 位错误码
	 */
	public void setReport(String reportMsgID, String stat, String err) {
		String now = new SimpleDateFormat("yyMMddHHmm").format(new Date());
		ByteBuffer b = ByteBuffer.allocate(122);
		b.put("id:".getBytes(LATIN1));
		putMsgID(b, reportMsgID);
		b.put((" sub:001 dlvrd:" + ("DELIVRD".equals(stat) ? "001" : "000") + " Submit_date:" + now + " done_date:"
				+ now + " stat:").getBytes(LATIN1));
		putString(b, stat, 7);
		b.put(" err:".getBytes(LATIN1));
		putString(b, err, 3);
		b.put(" Text:".getBytes(LATIN1));
		putString(b, "", 20);
		this.isReport = 1;
		this.msgFormat = 0;
		this.content = b.array();
	}

	@Override
	protected int getBodyLength() {
		return 77 + content.length;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		putMsgID(buf, msgID);
		buf.put((byte) isReport);
		buf.put((byte) msgFormat);
		putString(buf, recvTime, 14);
		putString(buf, srcTermID, 21);
		putString(buf, destTermID, 21);
		buf.put((byte) content.length);
		buf.put(content);
		buf.put(new byte[8]);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		int end = buf.position() + bodyLength;
		msgID = getMsgID(buf);
		isReport = buf.get() & 0xFF;
		msgFormat = buf.get() & 0xFF;
		recvTime = getString(buf, 14);
		srcTermID = getString(buf, 21);
		destTermID = getString(buf, 21);
		content = new byte[buf.get() & 0xFF];
		buf.get(content);
		buf.position(buf.position() + 8);
		while (buf.position() + 4 <= end) {
			short tag = buf.getShort();
			int len = buf.getShort() & 0xFFFF;
			if (tag == TAG_LINK_ID) {
				linkID = getString(buf, len);
			} else if (tag == TAG_TP_UDHI && len == 1) {
				tpUdhi = buf.get() & 0xFF;
			} else {
				buf.position(buf.position() + len);
			}
		}
	}

	@Override
	protected String bodyString() {
		String text = decode(content, msgFormat);
		if (isReport == 1 && content.length >= 13) {
			text = "id:" + hex(content, 3, 10) + new String(content, 13, content.length - 13, LATIN1).trim();
		}
		return "msgID=" + msgID + " isReport=" + isReport + " msgFormat=" + msgFormat + " recvTime=" + recvTime
				+ " srcTermID=" + srcTermID + " destTermID=" + destTermID + " linkID=" + linkID + " content=" + text;
	}
}
