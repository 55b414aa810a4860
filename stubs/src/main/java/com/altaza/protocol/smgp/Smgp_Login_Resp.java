/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.smgp), which cannot be had. Written from its callers
 * and the published SMGP 3.0 specification.
 */
package com.altaza.protocol.smgp;

import java.nio.ByteBuffer;

/**
 * SMGP Login_Resp: Status (4), AuthenticatorServer (16), ServerVersion (1).
 * The SP side does not check AuthenticatorServer; it is written as zeros.
 */
public class Smgp_Login_Resp extends Smgp_MsgHead {

	private int status;
	private int version = 0x30;

	public Smgp_Login_Resp() {
		super(SMGP_LOGIN_RESP, 0);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	protected int getBodyLength() {
		return 21;
	}

	@Override
	protected void writeBody(ByteBuffer buf) {
		buf.putInt(status);
		buf.put(new byte[16]);
		buf.put((byte) version);
	}

	@Override
	protected void readBody(ByteBuffer buf, int bodyLength) {
		status = buf.getInt();
		buf.position(buf.position() + 16);
		version = buf.get() & 0xFF;
	}

	@Override
	protected String bodyString() {
		return "status=" + status + " version=0x" + Integer.toHexString(version);
	}
}
