/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp20, CMPP 2.0), which cannot be had. Written from its callers
 * and the published CMPP 2.0 specification.
 */
package com.altaza.protocol.cmpp20;

/**
 * CMPP_DELIVER_RESP (2.0): Msg_Id(8) Result(1).
 */
public class Cmpp_Deliver_Resp extends com.altaza.protocol.cmpp30.Cmpp_Deliver_Resp {

	/** 服务端读包用 */
	public Cmpp_Deliver_Resp() {
		this(0);
	}

	public Cmpp_Deliver_Resp(int seq) {
		super(seq, 1);
	}
}
