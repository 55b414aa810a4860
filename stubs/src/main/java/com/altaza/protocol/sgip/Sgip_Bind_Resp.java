/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.sgip), which cannot be had. Written from its callers
 * and the published SGIP 1.2 specification.
 */
package com.altaza.protocol.sgip;

/**
 * SGIP Bind_Resp: Result (1), Reserve (8). The callers name the result "status".
 */
public class Sgip_Bind_Resp extends Sgip_RespHead {

	public Sgip_Bind_Resp() {
		super(SGIP_BIND_RESP);
	}

	public int getStatus() {
		return getResult();
	}

	public void setStatus(int status) {
		setResult(status);
	}
}
