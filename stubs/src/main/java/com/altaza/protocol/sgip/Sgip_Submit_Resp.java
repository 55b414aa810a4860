/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol.sgip), which cannot be had. Written from its callers
 * and the published SGIP 1.2 specification.
 */
package com.altaza.protocol.sgip;

/**
 * SGIP Submit_Resp: Result (1), Reserve (8); 序列号与所应答的命令相同.
 */
public class Sgip_Submit_Resp extends Sgip_RespHead {

	public Sgip_Submit_Resp() {
		super(SGIP_SUBMIT_RESP);
	}

	/** msgId: 本应答 (即对应 Submit) 的三段序列号, 见 {@link Sgip_Seq#toMsgId} */
	public String getMsgID() {
		return Sgip_Seq.toMsgId(getSeq1(), getSeq2(), getSeq3());
	}
}
