/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp20, CMPP 2.0), which cannot be had. Written from its callers
 * and the published CMPP 2.0 specification.
 */
package com.altaza.protocol.cmpp20;

/**
 * CMPP_CONNECT_RESP (2.0): Status(1) AuthenticatorISMG(16) Version(1).
 * AuthenticatorISMG 写为 16 个 0: SP 端不校验它.
 */
public class Cmpp_Connect_Resp extends com.altaza.protocol.cmpp30.Cmpp_Connect_Resp {

	public Cmpp_Connect_Resp() {
		this(0);
	}

	/** 服务端应答用 */
	public Cmpp_Connect_Resp(int seq) {
		super(seq, 1);
	}
}
