/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.empp, EMPP: China Mobile's enterprise messaging protocol), which cannot
 * be had. Written from its callers. The published EMPP spec was not to hand: this package keeps
 * to its callers (Empp_Handler, ProtocolFactory) and to CMPP 3.0 framing and field sizes, which
 * EMPP follows; only the connect packet differs (AccountId/Password, per the public notes on EMPP 2.0).
 */
package com.altaza.protocol.empp;

/**
 * EMPP_SUBMIT_RESP: 同 CMPP 3.0, Msg_Id(8) Result(4); getMsgId() 为 Msg_Id 的无符号十进制形式.
 * 一个 Submit 发给多个号码时只有这一个 Msg_Id.
 */
public class Empp_Submit_Resp extends com.altaza.protocol.cmpp30.Cmpp_Submit_Resp {

	public Empp_Submit_Resp() {
		super();
	}
}
