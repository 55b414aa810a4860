/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp20, CMPP 2.0), which cannot be had. Written from its callers
 * and the published CMPP 2.0 specification.
 */
package com.altaza.protocol.cmpp20;

/**
 * CMPP_CONNECT (2.0): 与 3.0 相同, Source_Addr(6) AuthenticatorSource(16) Version(1) Timestamp(4).
 */
public class Cmpp_Connect extends com.altaza.protocol.cmpp30.Cmpp_Connect {

	/** 服务端读包用 */
	public Cmpp_Connect() {
		super();
	}

	public Cmpp_Connect(int seq) {
		super(seq);
	}
}
