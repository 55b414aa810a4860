/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.smgp), which cannot be had. Written from its callers
 * and the published SMGP 3.0 specification.
 */
package com.altaza.protocol.smgp;

import java.nio.ByteBuffer;

/**
 * SMGP Submit. 包体: MsgType (1), NeedReport (1), Priority (1), ServiceID (10), FeeType (2), FeeCode (6),
 * FixedFee (6), MsgFormat (1), ValidTime (17), AtTime (17), SrcTermID (21), ChargeTermID (21), DestTermIDCount (1),
 * DestTermID (21 x count), MsgLength (1), MsgContent, Reserve (8), 然后是可选参数 (TLV):
 * TP_pid, TP_udhi 非 0 时写出, PkTotal/PkNumber 在 PkTotal 大于 1 时写出.
 * DestTermIDCount 与 MsgLength 按数组实际长度写出, 以保证包长一致.
 */
public class Smgp_Submit extends Smgp_MsgHead {

	private int msgType;
	private int needReport;
	private int priority;
	private String serviceID = "";
	private String feeType = "";
	private String feeCode = "";
	private String fixedFee = "";
	private int msgFormat;
	private String validTime = "";
	private String atTime = "";
	private String srcTermID = "";
	private String chargeTermID = "";
	private String[] destTermID = new String[0];
	private byte[] content = new byte[0];
	private String reserve = "";
	private int tpPid;
	private int tpUdhi;
	private int pkTotal;
	private int pkNumber;

	public Smgp_Submit() {
		super(SMGP_SUBMIT, 0);
	}

	public Smgp_Submit(int seq) {
		super(SMGP_SUBMIT, seq);
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setNeedReport(int needReport) {
		this.needReport = needReport;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	public void setFeeCode(String feeCode) {
		this.feeCode = feeCode;
	}

	public void setFixedFee(String fixedFee) {
		this.fixedFee = fixedFee;
	}

	public int getMsgFormat() {
		return msgFormat;
	}

	public void setMsgFormat(int msgFormat) {
		this.msgFormat = msgFormat;
	}

	public void setTP_pid(int tpPid) {
		this.tpPid = tpPid;
	}

	public void setTP_udhi(int tpUdhi) {
		this.tpUdhi = tpUdhi;
	}

	public byte[] getSMsgContent() {
		return content;
	}

	public void setSMsgContent(byte[] content) {
		this.content = content == null ? new byte[0] : content;
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	public void setAtTime(String atTime) {
		this.atTime = atTime;
	}

	public String getSrcTermID() {
		return srcTermID;
	}

	public void setSrcTermID(String srcTermID) {
		this.srcTermID = srcTermID;
	}

	public void setChargeTermID(String chargeTermID) {
		this.chargeTermID = chargeTermID;
	}

	/** DestTermIDCount 取 DestTermID 数组长度 */
	public void setDestTermIDCount(int count) {
	}

	public String[] getDestTermID() {
		return destTermID;
	}

	public void setDestTermID(String[] destTermID) {
		this.destTermID = destTermID == null ? new String[0] : destTermID;
	}

	public void setPkNumber(int pkNumber) {
		this.pkNumber = pkNumber;
	}

	public void setPkTotal(int pkTotal) {
		this.pkTotal = pkTotal;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	private int getTlvLength() {
		return (tpPid != 0 ? 5 : 0) + (tpUdhi != 0 ? 5 : 0) + (pkTotal > 1 ? 10 : 0);
	}

	@Override
	protected int getBodyLength() {
		return 114 + 21 * destTermID.length + content.length + getTlvLength();
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		buf.put((byte) msgType);
		buf.put((byte) needReport);
		buf.put((byte) priority);
		putString(buf, serviceID, 10);
		putString(buf, feeType, 2);
		putString(buf, feeCode, 6);
		putString(buf, fixedFee, 6);
		buf.put((byte) msgFormat);
		putString(buf, validTime, 17);
		putString(buf, atTime, 17);
		putString(buf, srcTermID, 21);
		putString(buf, chargeTermID, 21);
		buf.put((byte) destTermID.length);
		for (int i = 0; i < destTermID.length; i++) {
			putString(buf, destTermID[i], 21);
		}
		buf.put((byte) content.length);
		buf.put(content);
		putString(buf, reserve, 8);
		if (tpPid != 0) {
			putTlv(buf, TAG_TP_PID, tpPid);
		}
		if (tpUdhi != 0) {
			putTlv(buf, TAG_TP_UDHI, tpUdhi);
		}
		if (pkTotal > 1) {
			putTlv(buf, TAG_PK_TOTAL, pkTotal);
			putTlv(buf, TAG_PK_NUMBER, pkNumber);
		}
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		int end = buf.position() + bodyLength;
		msgType = buf.get() & 0xFF;
		needReport = buf.get() & 0xFF;
		priority = buf.get() & 0xFF;
		serviceID = getString(buf, 10);
		feeType = getString(buf, 2);
		feeCode = getString(buf, 6);
		fixedFee = getString(buf, 6);
		msgFormat = buf.get() & 0xFF;
		validTime = getString(buf, 17);
		atTime = getString(buf, 17);
		srcTermID = getString(buf, 21);
		chargeTermID = getString(buf, 21);
		destTermID = new String[buf.get() & 0xFF];
		for (int i = 0; i < destTermID.length; i++) {
			destTermID[i] = getString(buf, 21);
		}
		content = new byte[buf.get() & 0xFF];
		buf.get(content);
		reserve = getString(buf, 8);
		while (buf.position() + 4 <= end) {
			short tag = buf.getShort();
			int len = buf.getShort() & 0xFFFF;
			int value = len > 0 ? buf.get(buf.position()) & 0xFF : 0;
			buf.position(buf.position() + len);
			if (tag == TAG_TP_PID) {
				tpPid = value;
			} else if (tag == TAG_TP_UDHI) {
				tpUdhi = value;
			} else if (tag == TAG_PK_TOTAL) {
				pkTotal = value;
			} else if (tag == TAG_PK_NUMBER) {
				pkNumber = value;
			}
		}
	}

	@Override
	protected String bodyString() {
		StringBuilder sb = new StringBuilder();
		sb.append("msgType=").append(msgType).append(" needReport=").append(needReport).append(" serviceID=")
				.append(serviceID).append(" feeType=").append(feeType).append(" feeCode=").append(feeCode)
				.append(" srcTermID=").append(srcTermID).append(" destTermID=");
		for (int i = 0; i < destTermID.length; i++) {
			sb.append(i > 0 ? "," : "").append(destTermID[i]);
		}
		sb.append(" tp_udhi=").append(tpUdhi).append(" pk=").append(pkNumber).append('/').append(pkTotal)
				.append(" msgFormat=").append(msgFormat).append(" length=").append(content.length).append(" content=")
				.append(decode(content, msgFormat));
		return sb.toString();
	}
}
