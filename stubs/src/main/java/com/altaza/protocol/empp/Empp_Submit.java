/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.empp, EMPP: China Mobile's enterprise messaging protocol), which cannot
 * be had. Written from its callers. The published EMPP spec was not to hand: this package keeps
 * to its callers (Empp_Handler, ProtocolFactory) and to CMPP 3.0 framing and field sizes, which
 * EMPP follows; only the connect packet differs (AccountId/Password, per the public notes on EMPP 2.0).
 */
package com.altaza.protocol.empp;

/**
 * EMPP_SUBMIT: 同 CMPP 3.0 的 Submit (多个接收号码, Dest_terminal_Id 每个 32 字节).
 */
public class Empp_Submit extends com.altaza.protocol.cmpp30.Cmpp_Submit {

	/** 读包用 */
	public Empp_Submit() {
		super();
	}

	public Empp_Submit(int seq) {
		super(seq);
	}
}
