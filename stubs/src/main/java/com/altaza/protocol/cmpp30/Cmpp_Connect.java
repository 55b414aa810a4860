/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp30, CMPP 3.0), which cannot be had. Written from its callers
 * and the published CMPP 3.0 specification.
 */
package com.altaza.protocol.cmpp30;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * CMPP_CONNECT: Source_Addr(6) AuthenticatorSource(16) Version(1) Timestamp(4).
 * AuthenticatorSource 在写出时由 Source_Addr, 共享密钥和 Timestamp 算出.
 */
public class Cmpp_Connect extends Cmpp_MsgHead {

	private String source_Addr = "";
	private String shareKey = "";
	private int version;
	private int timetamp;
	/** 读入的 AuthenticatorSource */
	private byte[] authenticatorSource;

	/** 服务端读包用 */
	public Cmpp_Connect() {
		this(0);
	}

	public Cmpp_Connect(int seq) {
		super(CONNECT, seq);
	}

	/** 当前时间 MMDDHHMMSS */
	public static int getSysDate() {
		return timestampNow();
	}

	@Override
	protected int getBodyLength() {
		return 27;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		putString(buf, source_Addr, 6);
		buf.put(authenticator(source_Addr, shareKey, timetamp));
		buf.put((byte) version);
		buf.putInt(timetamp);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		source_Addr = getString(buf, 6);
		authenticatorSource = new byte[16];
		buf.get(authenticatorSource);
		version = buf.get() & 0xFF;
		timetamp = buf.getInt();
	}

	/** 服务端: 用共享密钥校验读入的 AuthenticatorSource */
	public boolean checkAuthenticator(String key) {
		return Arrays.equals(authenticatorSource, authenticator(source_Addr, key, timetamp));
	}

	@Override
	protected String bodyString() {
		return "source_Addr=" + source_Addr + ", version=0x" + Integer.toHexString(version) + ", timestamp="
				+ timetamp;
	}

	public String getSource_Addr() {
		return source_Addr;
	}

	public void setSource_Addr(String source_Addr) {
		this.source_Addr = source_Addr;
	}

	public void setShareKey(String shareKey) {
		this.shareKey = shareKey;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setTimetamp(int timetamp) {
		this.timetamp = timetamp;
	}
}
