/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.empp, EMPP: China Mobile's enterprise messaging protocol), which cannot
 * be had. Written from its callers. The published EMPP spec was not to hand: this package keeps
 * to its callers (Empp_Handler, ProtocolFactory) and to CMPP 3.0 framing and field sizes, which
 * EMPP follows; only the connect packet differs (AccountId/Password, per the public notes on EMPP 2.0).
 */
package com.altaza.protocol.empp;

/**
 * EMPP_ACTIVE_TEST_RESP: Reserved(1).
 */
public class Empp_Active_Test_Resp extends com.altaza.protocol.cmpp30.Cmpp_Active_Test_Resp {

	/** 读包用 */
	public Empp_Active_Test_Resp() {
		super();
	}

	public Empp_Active_Test_Resp(int seq) {
		super(seq);
	}
}
