/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.cmpp20, CMPP 2.0), which cannot be had. Written from its callers
 * and the published CMPP 2.0 specification.
 */
package com.altaza.protocol.cmpp20;

/**
 * CMPP_SUBMIT_RESP (2.0): Msg_Id(8) Result(1). getMsgId() 为 Msg_Id 的无符号十进制形式.
 */
public class Cmpp_Submit_Resp extends com.altaza.protocol.cmpp30.Cmpp_Submit_Resp {

	public Cmpp_Submit_Resp() {
		super(1);
	}
}
