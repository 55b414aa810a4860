/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.sgip), which cannot be had. Written from its callers
 * and the published SGIP 1.2 specification.
 */
package com.altaza.protocol.sgip;

import java.nio.ByteBuffer;

import com.altaza.protocol.AbstractPackage;

/**
 * SGIP 1.2 消息头 (20 字节): Message Length, Command ID, Sequence Number (节点编号, 时间 MMDDHHMMSS, 序号).
 */
public abstract class Sgip_MsgHead extends AbstractPackage {

	public static final int HEAD_LENGTH = 20;

	public static final int SGIP_BIND = 0x00000001;
	public static final int SGIP_BIND_RESP = 0x80000001;
	public static final int SGIP_UNBIND = 0x00000002;
	public static final int SGIP_UNBIND_RESP = 0x80000002;
	public static final int SGIP_SUBMIT = 0x00000003;
	public static final int SGIP_SUBMIT_RESP = 0x80000003;
	public static final int SGIP_DELIVER = 0x00000004;
	public static final int SGIP_DELIVER_RESP = 0x80000004;
	public static final int SGIP_REPORT = 0x00000005;
	public static final int SGIP_REPORT_RESP = 0x80000005;

	private final int commandId;

	private int seq1;
	private int seq2;
	private int seq3;

	protected Sgip_MsgHead(int commandId) {
		super(HEAD_LENGTH);
		this.commandId = commandId;
	}

	/** 节点编号字符串 (如 "30000", 最大 4294967295) 转为序列号第一段 */
	public static int str2int(String nodeId) {
		return (int) Long.parseLong(nodeId.trim());
	}

	public int getCommandId() {
		return commandId;
	}

	public void writePackage(ByteBuffer buf) throws Exception {
		buf.putInt(getPackageLength());
		buf.putInt(commandId);
		buf.putInt(seq1);
		buf.putInt(seq2);
		buf.putInt(seq3);
		writeBody(buf);
	}

	public void readPackage(ByteBuffer buf) throws Exception {
		int length = buf.getInt();
		buf.getInt();
		seq1 = buf.getInt();
		seq2 = buf.getInt();
		seq3 = buf.getInt();
		readBody(buf, length - HEAD_LENGTH);
	}

	/** SGIP 序列号的第三段 (序号) */
	public int getSeqNum() {
		return seq3;
	}

	public int getSeq1() {
		return seq1;
	}

	public void setSeq1(int seq1) {
		this.seq1 = seq1;
	}

	public int getSeq2() {
		return seq2;
	}

	public void setSeq2(int seq2) {
		this.seq2 = seq2;
	}

	public int getSeq3() {
		return seq3;
	}

	public void setSeq3(int seq3) {
		this.seq3 = seq3;
	}

	public int getSeqNum2() {
		return seq2;
	}

	public int getSeqNum3() {
		return seq3;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[seq=" + Sgip_Seq.toMsgId(seq1, seq2, seq3) + " " + bodyString() + "]";
	}
}
