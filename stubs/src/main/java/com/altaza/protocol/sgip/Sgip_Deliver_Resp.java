/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.sgip), which cannot be had. Written from its callers
 * and the published SGIP 1.2 specification.
 */
package com.altaza.protocol.sgip;

/**
 * SGIP Deliver_Resp: Result (1), Reserve (8); 序列号与所应答的命令相同.
 */
public class Sgip_Deliver_Resp extends Sgip_RespHead {

	public Sgip_Deliver_Resp() {
		super(SGIP_DELIVER_RESP);
	}
}
