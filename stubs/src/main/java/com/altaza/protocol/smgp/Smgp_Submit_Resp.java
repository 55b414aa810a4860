/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.smgp), which cannot be had. Written from its callers
 * and the published SMGP 3.0 specification.
 */
package com.altaza.protocol.smgp;

/**
 * SMGP Submit_Resp: MsgID (10), Status (4).
 */
public class Smgp_Submit_Resp extends Smgp_RespHead {

	public Smgp_Submit_Resp() {
		super(SMGP_SUBMIT_RESP, 0);
	}
}
