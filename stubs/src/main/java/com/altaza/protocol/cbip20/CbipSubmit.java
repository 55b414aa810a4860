/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 * CBIP has no public specification: the layout is this stand-in's own (see common.Standard_Head).
 */
package com.altaza.protocol.cbip20;

import com.altaza.base.persist.Submit;
import com.altaza.protocol.common.Standard_Head;

import java.nio.ByteBuffer;

/**
 * 提交 (one Submit, all its mobiles, the whole content), answered with CbipSubmitResp.
 * It carries what the other node needs to rebuild the Submit. Body:
 * <pre>
 * Client_Id     4
 * Client_Seq    8
 * Sys_Seq       8
 * Msg_Fmt       4       see cbip10.MsgFmtUtil
 * Msg_Type      4
 * Pk_Total      4
 * Pk_Number     4
 * Fee_Type      4
 * Fee_Value     string
 * Service_Code  string
 * Long_Code     string  appended to the SP number
 * Link_Id       string
 * Sign          string
 * Custom        string
 * RID           string  the MMS resource id (MMS only)
 * Mobile_Count  2       then Mobile_Count strings
 * Content       string  the text (SMS)
 * </pre>
 */
public class CbipSubmit extends Standard_Head {

	private Submit submit = new Submit();

	public CbipSubmit() {
		super(CbipCommand.SUBMIT);
	}

	/** 由待发的 Submit 生成提交包 */
	public CbipSubmit(Submit submit) {
		this();
		this.submit = submit;
	}

	/** 对端重建的 Submit (no sid: the node gives its own) */
	public Submit getSubmit() {
		return submit;
	}

	protected int getBodyLength() {
		Submit s = submit;
		int len = 4 + 8 + 8 + 4 * 5 + strLength(s.getFeeValue()) + strLength(s.getServiceCode())
				+ strLength(s.getLongCode()) + strLength(s.getLinkID()) + strLength(s.getSign())
				+ strLength(s.getCustom()) + strLength(s.getRID()) + 2 + strLength(s.getCont());
		for (int i = 0; i < s.getMobileCount(); i++) {
			len += strLength(s.getMobile()[i]);
		}
		return len;
	}

	protected void writeBody(ByteBuffer buf) throws Exception {
		Submit s = submit;
		buf.putInt(s.getClientID());
		buf.putLong(s.getClientSeq());
		buf.putLong(s.getSysSeq());
		buf.putInt(s.getMsgFmt());
		buf.putInt(s.getMsgType());
		buf.putInt(s.getPkTotal());
		buf.putInt(s.getPkNumber());
		buf.putInt(s.getFeeType());
		putString(buf, s.getFeeValue());
		putString(buf, s.getServiceCode());
		putString(buf, s.getLongCode());
		putString(buf, s.getLinkID());
		putString(buf, s.getSign());
		putString(buf, s.getCustom());
		putString(buf, s.getRID());
		buf.putShort((short) s.getMobileCount());
		for (int i = 0; i < s.getMobileCount(); i++) {
			putString(buf, s.getMobile()[i]);
		}
		putString(buf, s.getCont());
	}

	protected void readBody(ByteBuffer buf) throws Exception {
		Submit s = new Submit();
		s.setClientID(buf.getInt());
		s.setClientSeq(buf.getLong());
		s.setSysSeq(buf.getLong());
		s.setMsgFmt(buf.getInt());
		s.setMsgType(buf.getInt());
		s.setPkTotal((byte) buf.getInt());
		s.setPkNumber((byte) buf.getInt());
		s.setFeeType(buf.getInt());
		s.setFeeValue(getString(buf));
		s.setServiceCode(getString(buf));
		s.setLongCode(getString(buf));
		s.setLinkID(getString(buf));
		s.setSign(getString(buf));
		s.setCustom(getString(buf));
		s.setRID(getString(buf));
		String[] mobiles = new String[buf.getShort() & 0xffff];
		for (int i = 0; i < mobiles.length; i++) {
			mobiles[i] = getString(buf);
		}
		s.setMobiles(mobiles);
		s.setCont(getString(buf));
		submit = s;
	}

	public String toString() {
		return super.toString() + "[clientID=" + submit.getClientID() + ",clientSeq=" + submit.getClientSeq()
				+ ",mobile=" + submit.getMobileAll() + ",msgFmt=" + submit.getMsgFmt() + ",RID=" + submit.getRID()
				+ ",cont=" + submit.getCont() + "]";
	}
}
