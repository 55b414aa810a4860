/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout below is this stand-in's own.
 */
package com.altaza.protocol.common;

import com.altaza.protocol.IDataPackage;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * CBIP 包头, shared by every CBIP packet (big-endian):
 * <pre>
 * Total_Length   4  whole packet, header included
 * Command_Id     4
 * Sequence_Id    4  an answer carries its request's
 * Command_Status 4  0 in requests; in answers 0 = success
 * body ...          per packet class
 * </pre>
 * Strings in bodies: 2-byte byte count + UTF-8 bytes (null is written as "").
 */
public class Standard_Head implements IDataPackage {

	public static final int HEAD_LENGTH = 16;

	public static final Charset UTF8 = Charset.forName("UTF-8");

	private static final AtomicInteger SEQ = new AtomicInteger();

	private int commandId;

	private int seqNum;

	private int commandStatus;

	protected Standard_Head(int commandId) {
		this.commandId = commandId;
		this.seqNum = SEQ.incrementAndGet() & 0x7fffffff;
	}

	public int getPackageLength() {
		return HEAD_LENGTH + getBodyLength();
	}

	public void writePackage(ByteBuffer buf) throws Exception {
		buf.putInt(getPackageLength());
		buf.putInt(commandId);
		buf.putInt(seqNum);
		buf.putInt(commandStatus);
		writeBody(buf);
	}

	public void readPackage(ByteBuffer buf) throws Exception {
		buf.getInt();
		commandId = buf.getInt();
		seqNum = buf.getInt();
		commandStatus = buf.getInt();
		readBody(buf);
	}

	/** 包体长度 */
	protected int getBodyLength() {
		return 0;
	}

	protected void writeBody(ByteBuffer buf) throws Exception {
	}

	protected void readBody(ByteBuffer buf) throws Exception {
	}

	public int getCommandId() {
		return commandId;
	}

	public int getSeqNum() {
		return seqNum;
	}

	public void setSeqNum(int seqNum) {
		this.seqNum = seqNum;
	}

	public int getCommandStatus() {
		return commandStatus;
	}

	public void setCommandStatus(int commandStatus) {
		this.commandStatus = commandStatus;
	}

	/** 字符串在包体中占的字节数 */
	protected static int strLength(String s) {
		return 2 + (s == null ? 0 : s.getBytes(UTF8).length);
	}

	protected static void putString(ByteBuffer buf, String s) {
		byte[] b = s == null ? new byte[0] : s.getBytes(UTF8);
		buf.putShort((short) b.length);
		buf.put(b);
	}

	protected static String getString(ByteBuffer buf) {
		byte[] b = new byte[buf.getShort() & 0xffff];
		buf.get(b);
		return new String(b, UTF8);
	}

	public String toString() {
		return getClass().getSimpleName() + "[seq=" + seqNum + ",status=" + commandStatus + "]";
	}
}
