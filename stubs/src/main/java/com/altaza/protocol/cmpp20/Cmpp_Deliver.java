/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp20, CMPP 2.0), which cannot be had. Written from its callers
 * and the published CMPP 2.0 specification.
 */
package com.altaza.protocol.cmpp20;

/**
 * CMPP_DELIVER (2.0): Msg_Id(8) Dest_Id(21) Service_Id(10) TP_pid(1) TP_udhi(1) Msg_Fmt(1)
 * Src_terminal_Id(21) Registered_Delivery(1) Msg_Length(1) Msg_Content Reserved(8) (linkId 读写在 Reserved 里).
 * Registered_Delivery 为 1 时是状态报告, Msg_Content 为 60 字节: Msg_Id(8) Stat(7) Submit_time(10)
 * Done_time(10) Dest_terminal_Id(21) SMSC_sequence(4); 其中 Msg_Id 即原 Submit_Resp 的 Msg_Id (sourceMsgId).
 * msgId / msgByte 是本 Deliver 自己的 Msg_Id (十进制串 / 8 字节两种形式).
 */
public class Cmpp_Deliver extends com.altaza.protocol.cmpp30.Cmpp_Deliver {

	public Cmpp_Deliver() {
		super(21, 8);
	}
}
