/*
 * Stand-in: a small working replacement for the maker's adapter library
 * (com.altaza.adapter.cmpp20), which cannot be had. Written from its callers.
 */
package com.altaza.adapter.cmpp20;

import com.altaza.adapter.IProtocolAdapter;
import com.altaza.adapter.MsgContentUtil;
import com.altaza.base.persist.Deliver;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.cmpp20.Cmpp_Deliver;

/**
 * CMPP 2.0 上行短信 (Cmpp_Deliver) 转 Deliver: 发送者号码, 接收的 SP 号码, 按 Msg_Fmt 解码的内容.
 */
public class Cmpp20DeliverAdapter implements IProtocolAdapter<IDataPackage, Deliver> {

	public Deliver toPersistent(IDataPackage pkg) {
		Cmpp_Deliver d = (Cmpp_Deliver) pkg;
		Deliver deliver = new Deliver();
		deliver.setMsgID(d.getMsgId());
		deliver.setMobile(d.getSrc_terminal_Id());
		deliver.setDestId(d.getDest_Id());
		deliver.setMsgfmt(d.getMsg_Fmt());
		deliver.setCont(MsgContentUtil.decode(d.getMsgContent(), d.getMsg_Fmt(), d.getTP_udhi()));
		deliver.setLinkID(d.getLinkId());
		return deliver;
	}
}
