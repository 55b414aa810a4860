/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.smgp), which cannot be had. Written from its callers
 * and the published SMGP 3.0 specification.
 */
package com.altaza.protocol.smgp;

/**
 * SMGP Deliver_Resp: MsgID (10), Status (4).
 */
public class Smgp_Deliver_Resp extends Smgp_RespHead {

	public Smgp_Deliver_Resp() {
		super(SMGP_DELIVER_RESP, 0);
	}

	public Smgp_Deliver_Resp(int seq) {
		super(SMGP_DELIVER_RESP, seq);
	}
}
