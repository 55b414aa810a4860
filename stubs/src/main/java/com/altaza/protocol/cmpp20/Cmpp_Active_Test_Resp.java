/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp20, CMPP 2.0), which cannot be had. Written from its callers
 * and the published CMPP 2.0 specification.
 */
package com.altaza.protocol.cmpp20;

/**
 * CMPP_ACTIVE_TEST_RESP (2.0): 与 3.0 相同, Reserved(1).
 */
public class Cmpp_Active_Test_Resp extends com.altaza.protocol.cmpp30.Cmpp_Active_Test_Resp {

	public Cmpp_Active_Test_Resp() {
		super();
	}

	public Cmpp_Active_Test_Resp(int seq) {
		super(seq);
	}
}
