/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp20, CMPP 2.0), which cannot be had. Written from its callers
 * and the published CMPP 2.0 specification.
 */
package com.altaza.protocol.cmpp20;

/**
 * CMPP_SUBMIT (2.0): Msg_Id(8) Pk_total(1) Pk_number(1) Registered_Delivery(1) Msg_level(1)
 * Service_Id(10) Fee_UserType(1) Fee_terminal_Id(21) TP_pId(1) TP_udhi(1) Msg_Fmt(1) Msg_src(6)
 * FeeType(2) FeeCode(6) ValId_Time(17) At_Time(17) Src_Id(21) DestUsr_tl(1) Dest_terminal_Id(21*DestUsr_tl)
 * Msg_Length(1) Msg_Content Reserve(8). DestUsr_tl 按号码数组的长度写出; 2.0 没有 LinkID, 调用方给的 LinkId 写在 Reserve 里.
 */
public class Cmpp_Submit extends com.altaza.protocol.cmpp30.Cmpp_Submit {

	/** 服务端读包用 */
	public Cmpp_Submit() {
		this(0);
	}

	public Cmpp_Submit(int seq) {
		super(seq, 21, 8);
	}
}
