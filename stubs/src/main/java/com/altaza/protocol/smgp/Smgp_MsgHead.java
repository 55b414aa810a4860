/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.smgp), which cannot be had. Written from its callers
 * and the published SMGP 3.0 specification.
 */
package com.altaza.protocol.smgp;

import java.nio.ByteBuffer;

import com.altaza.protocol.AbstractPackage;

/**
 * SMGP 3.0 消息头 (12 字节): PacketLength, RequestID, SequenceID.
 */
public abstract class Smgp_MsgHead extends AbstractPackage {

	public static final int HEAD_LENGTH = 12;

	public static final int SMGP_LOGIN = 0x00000001;
	public static final int SMGP_LOGIN_RESP = 0x80000001;
	public static final int SMGP_SUBMIT = 0x00000002;
	public static final int SMGP_SUBMIT_RESP = 0x80000002;
	public static final int SMGP_DELIVER = 0x00000003;
	public static final int SMGP_DELIVER_RESP = 0x80000003;
	public static final int SMGP_ACTIVE_TEST = 0x00000004;
	public static final int SMGP_ACTIVE_TEST_RESP = 0x80000004;
	public static final int SMGP_EXIT = 0x00000006;
	public static final int SMGP_EXIT_RESP = 0x80000006;

	/** 可选参数 (TLV) 标签 */
	public static final short TAG_TP_PID = 0x0001;
	public static final short TAG_TP_UDHI = 0x0002;
	public static final short TAG_LINK_ID = 0x0003;
	public static final short TAG_PK_TOTAL = 0x0009;
	public static final short TAG_PK_NUMBER = 0x000A;

	private final int requestId;

	private int seqNum;

	protected Smgp_MsgHead(int requestId, int seqNum) {
		super(HEAD_LENGTH);
		this.requestId = requestId;
		this.seqNum = seqNum;
	}

	public int getRequestId() {
		return requestId;
	}

	public void writePackage(ByteBuffer buf) throws Exception {
		buf.putInt(getPackageLength());
		buf.putInt(requestId);
		buf.putInt(seqNum);
		writeBody(buf);
	}

	public void readPackage(ByteBuffer buf) throws Exception {
		int length = buf.getInt();
		buf.getInt();
		seqNum = buf.getInt();
		readBody(buf, length - HEAD_LENGTH);
	}

	public int getSeqNum() {
		return seqNum;
	}

	public void setSeqNum(int seqNum) {
		this.seqNum = seqNum;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[seq=" + (seqNum & 0xFFFFFFFFL) + " " + bodyString() + "]";
	}

	/** 10 字节 MsgID 写出: msgId 为 20 位十六进制数字 (空则全 0) */
	protected static void putMsgID(ByteBuffer buf, String msgId) {
		byte[] b = new byte[10];
		for (int i = 0; msgId != null && i < 10 && 2 * i + 1 < msgId.length(); i++) {
			b[i] = (byte) Integer.parseInt(msgId.substring(2 * i, 2 * i + 2), 16);
		}
		buf.put(b);
	}

	/** 读 10 字节 MsgID, 返回 20 位十六进制数字 */
	protected static String getMsgID(ByteBuffer buf) {
		byte[] b = new byte[10];
		buf.get(b);
		return hex(b, 0, 10);
	}

	/** 写一个 1 字节值的 TLV */
	protected static void putTlv(ByteBuffer buf, short tag, int value) {
		buf.putShort(tag);
		buf.putShort((short) 1);
		buf.put((byte) value);
	}
}
