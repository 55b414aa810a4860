/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp20, CMPP 2.0), which cannot be had. Written from its callers
 * and the published CMPP 2.0 specification.
 */
package com.altaza.protocol.cmpp20;

import com.altaza.protocol.cmpp30.Cmpp_MsgHead;

import java.nio.ByteBuffer;

/**
 * CMPP_CONNECT_RESP (2.0): Status(1) AuthenticatorISMG(16) Version(1).
 * AuthenticatorISMG 写为 16 个 0: SP 端不校验它.
 */
public class Cmpp_Connect_Resp extends Cmpp_MsgHead {

	private int status;
	private int version;

	public Cmpp_Connect_Resp() {
		this(0);
	}

	/** 服务端应答用 */
	public Cmpp_Connect_Resp(int seq) {
		super(CONNECT_RESP, seq);
	}

	@Override
	protected int getBodyLength() {
		return 18;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		buf.put((byte) status);
		putBytes(buf, null, 16);
		buf.put((byte) version);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		status = buf.get() & 0xFF;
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
