/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp30, CMPP 3.0), which cannot be had. Written from its callers
 * and the published CMPP 3.0 specification.
 */
package com.altaza.protocol.cmpp30;

import com.altaza.protocol.IDataPackage;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * CMPP 消息头 (12 字节: Total_Length, Command_Id, Sequence_Id) 及各包共用的编解码方法.
 * CMPP 2.0 和 EMPP 的包也用它: 三者的包头相同.
 * Msg_Id (8 字节) 在 String 形式下是这 8 个字节作为无符号 long 的十进制数.
 */
public abstract class Cmpp_MsgHead implements IDataPackage {

	public static final int HEAD_LENGTH = 12;

	public static final int CONNECT = 0x00000001;
	public static final int CONNECT_RESP = 0x80000001;
	public static final int TERMINATE = 0x00000002;
	public static final int SUBMIT = 0x00000004;
	public static final int SUBMIT_RESP = 0x80000004;
	public static final int DELIVER = 0x00000005;
	public static final int DELIVER_RESP = 0x80000005;
	public static final int ACTIVE_TEST = 0x00000008;
	public static final int ACTIVE_TEST_RESP = 0x80000008;

	private static final Charset ASCII = Charset.forName("US-ASCII");

	private final int commandId;
	private int seqNum;

	protected Cmpp_MsgHead(int commandId, int seqNum) {
		this.commandId = commandId;
		this.seqNum = seqNum;
	}

	/** 包体长度 */
	protected abstract int getBodyLength();

	protected abstract void writeBody(ByteBuffer buf) throws Exception;

	/** @param bodyLength 包头 Total_Length 减去 12 */
	protected abstract void readBody(ByteBuffer buf, int bodyLength) throws Exception;

	/** 包体各字段, toString 用 */
	protected abstract String bodyString();

	public int getPackageLength() {
		return HEAD_LENGTH + getBodyLength();
	}

	public void writePackage(ByteBuffer buf) throws Exception {
		buf.putInt(getPackageLength());
		buf.putInt(commandId);
		buf.putInt(seqNum);
		writeBody(buf);
	}

	public void readPackage(ByteBuffer buf) throws Exception {
		int length = buf.getInt();
		int cmd = buf.getInt();
		if (cmd != commandId) {
			throw new Exception(getClass().getSimpleName() + ": command id 0x" + Integer.toHexString(cmd));
		}
		seqNum = buf.getInt();
		readBody(buf, length - HEAD_LENGTH);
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

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[cmd=0x" + Integer.toHexString(commandId) + ", seq=" + seqNum
				+ (getBodyLength() > 0 ? ", " + bodyString() : "") + "]";
	}

	/** 读 8 字节 Msg_Id, 返回其无符号十进制形式 */
	public static String getCmppMsgId(ByteBuffer buf) {
		return msgIdString(buf.getLong());
	}

	protected static String msgIdString(long msgId) {
		return Long.toUnsignedString(msgId);
	}

	/** 十进制 Msg_Id 转 long, 空串为 0 */
	protected static long msgIdValue(String msgId) {
		if (msgId == null || msgId.length() == 0) {
			return 0L;
		}
		return Long.parseUnsignedLong(msgId);
	}

	protected static byte[] msgIdBytes(long msgId) {
		return ByteBuffer.allocate(8).putLong(msgId).array();
	}

	protected static long msgIdValue(byte[] msgId) {
		return msgId == null ? 0L : ByteBuffer.wrap(msgId).getLong();
	}

	/** 写 1 或 4 字节的整数 (Result/Status: CMPP 3.0 为 4 字节, 2.0 为 1 字节) */
	protected static void putInt(ByteBuffer buf, int value, int len) {
		if (len == 1) {
			buf.put((byte) value);
		} else {
			buf.putInt(value);
		}
	}

	protected static int getInt(ByteBuffer buf, int len) {
		return len == 1 ? buf.get() & 0xFF : buf.getInt();
	}

	/** 定长 Octet String: 截断或补 0 */
	protected static void putString(ByteBuffer buf, String s, int len) {
		putBytes(buf, s == null ? null : s.getBytes(ASCII), len);
	}

	protected static void putBytes(ByteBuffer buf, byte[] b, int len) {
		int n = b == null ? 0 : Math.min(b.length, len);
		if (n > 0) {
			buf.put(b, 0, n);
		}
		for (int i = n; i < len; i++) {
			buf.put((byte) 0);
		}
	}

	/** 读定长 Octet String, 去掉末尾的 0 和空格 */
	protected static String getString(ByteBuffer buf, int len) {
		byte[] b = new byte[len];
		buf.get(b);
		int n = 0;
		while (n < len && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n, ASCII).trim();
	}

	/** AuthenticatorSource = MD5(用户名 + 9 字节 0 + 密码 + 时间戳 MMDDHHMMSS) */
	protected static byte[] authenticator(String user, String password, int timestamp) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update((user == null ? "" : user).getBytes(ASCII));
			md5.update(new byte[9]);
			md5.update((password == null ? "" : password).getBytes(ASCII));
			md5.update(String.format("%010d", timestamp).getBytes(ASCII));
			return md5.digest();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 当前时间 MMDDHHMMSS 的数值 */
	protected static int timestampNow() {
		return Integer.parseInt(new java.text.SimpleDateFormat("MMddHHmmss").format(new java.util.Date()));
	}

	protected static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				sb.append(String.format("%02x", b[i] & 0xFF));
			}
		}
		return sb.toString();
	}
}
