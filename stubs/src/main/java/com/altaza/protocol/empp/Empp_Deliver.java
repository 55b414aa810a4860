/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.empp, EMPP: China Mobile's enterprise messaging protocol), which cannot
 * be had. Written from its callers. The published EMPP spec was not to hand: this package keeps
 * to its callers (Empp_Handler, ProtocolFactory) and to CMPP 3.0 framing and field sizes, which
 * EMPP follows; only the connect packet differs (AccountId/Password, per the public notes on EMPP 2.0).
 */
package com.altaza.protocol.empp;

/**
 * EMPP_DELIVER: 同 CMPP 3.0 的 Deliver (Registered_Delivery 为 1 时是 71 字节的状态报告).
 */
public class Empp_Deliver extends com.altaza.protocol.cmpp30.Cmpp_Deliver {

	public Empp_Deliver() {
		super();
	}
}
