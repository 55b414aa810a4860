/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp20, CMPP 2.0), which cannot be had. Written from its callers
 * and the published CMPP 2.0 specification.
 */
package com.altaza.protocol.cmpp20;

/**
 * CMPP_ACTIVE_TEST (2.0): 与 3.0 相同, 只有包头.
 */
public class Cmpp_Active_Test extends com.altaza.protocol.cmpp30.Cmpp_Active_Test {

	public Cmpp_Active_Test() {
		super();
	}

	public Cmpp_Active_Test(int seq) {
		super(seq);
	}
}
