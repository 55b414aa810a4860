/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp30, CMPP 3.0), which cannot be had. Written from its callers
 * and the published CMPP 3.0 specification.
 */
package com.altaza.protocol.cmpp30;

import java.nio.ByteBuffer;

/**
 * CMPP_CONNECT_RESP (3.0): Status(4) AuthenticatorISMG(16) Version(1).
 * AuthenticatorISMG 写为 16 个 0: SP 端不校验它.
 */
public class Cmpp_Connect_Resp extends Cmpp_MsgHead {

	private int status;
	private int version;
	/** Status 的字节数 (CMPP 2.0 为 1) */
	private final int statusLen;

	public Cmpp_Connect_Resp() {
		this(0);
	}

	/** 服务端应答用 */
	public Cmpp_Connect_Resp(int seq) {
		this(seq, 4);
	}

	protected Cmpp_Connect_Resp(int seq, int statusLen) {
		super(CONNECT_RESP, seq);
		this.statusLen = statusLen;
	}

	@Override
	protected int getBodyLength() {
		return 17 + statusLen;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		putInt(buf, status, statusLen);
		putBytes(buf, null, 16);
		buf.put((byte) version);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		status = getInt(buf, statusLen);
		buf.position(buf.position() + 16);
		version = buf.get() & 0xFF;
	}

	@Override
	protected String bodyString() {
		return "status=" + status + ", version=0x" + Integer.toHexString(version);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
