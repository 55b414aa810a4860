/*
 * Stand-in: a small working replacement for the maker's adapter library
 * (com.altaza.adapter.persistent), which cannot be had. Written from its callers.
 */
package com.altaza.adapter.persistent;

import com.altaza.adapter.MsgContentUtil;
import com.altaza.base.persist.Resp;
import com.altaza.protocol.ISubmit;

import java.nio.ByteBuffer;

/**
 * 短信模块发送的 ISubmit: 包装一个 Resp, 状态, msgId 和时间都写回这个 Resp.
 * 内容在构造时按消息格式编码; 格式 32 (UCS-2 长短信分段) 前加 6 字节 UDH (05 00 03 参考号 总数 序号),
 * 参考号取原 submit 的 sid 的低 8 位. 它不上线路: 线路上发的是 ProtocolFactory 由它生成的 Submit 包.
 */
public class RespAdapter implements ISubmit {

	private final Resp resp;
	private final byte[] content;

	public RespAdapter(Resp resp) throws Exception {
		this.resp = resp;
		byte[] text = MsgContentUtil.encode(resp.getCont(), resp.getMsgFmt());
		if (resp.getMsgFmt() == 32) {
			byte[] b = new byte[6 + text.length];
			b[0] = 5;
			b[1] = 0;
			b[2] = 3;
			b[3] = (byte) resp.getSubmitSid();
			b[4] = (byte) Math.max(resp.getPkTotal(), 1);
			b[5] = (byte) Math.max(resp.getPkNumber(), 1);
			System.arraycopy(text, 0, b, 6, text.length);
			text = b;
		}
		this.content = text;
	}

	public Resp getResp() {
		return resp;
	}

	public byte getRespStatus() {
		return resp.getRespStatus();
	}

	/** 只发给这一个号码 */
	public void setMobile(String mobile) {
		resp.setMobile(mobile);
	}

	/** 独立的副本 (Resp 也复制一份) */
	public ISubmit cloned() throws Exception {
		return new RespAdapter((Resp) resp.clone());
	}

	public int getSendTime() {
		return resp.getSendTime();
	}

	public void setSendTime(int time) {
		resp.setSendTime(time);
	}

	public int getRecvTime() {
		return resp.getRecvTime();
	}

	public byte getSendCount() {
		return resp.getSendCount();
	}

	public void setSendCount(byte count) {
		resp.setSendCount(count);
	}

	public void setRespStatus(byte status) {
		resp.setRespStatus(status);
	}

	public void setRespRecvTime(int time) {
		resp.setRespRecvTime(time);
	}

	public void setMsgID(String msgId) {
		resp.setMsgID(msgId);
	}

	public String[] getMobile() {
		return resp.getMobile();
	}

	public int getMobileCount() {
		return resp.getMobileCount();
	}

	public String getDestMobileOne() {
		String[] mobiles = resp.getMobile();
		return mobiles != null && mobiles.length > 0 ? mobiles[0] : "";
	}

	public int getFeeType() {
		return resp.getFeeType();
	}

	public int getMsgType() {
		return resp.getMsgType();
	}

	public int getMsgFmt() {
		return resp.getMsgFmt();
	}

	public int getPkTotal() {
		return resp.getPkTotal();
	}

	public int getPkNumber() {
		return resp.getPkNumber();
	}

	public String getServiceCode() {
		return resp.getServiceCode();
	}

	public String getLongCode() {
		return resp.getLongCode();
	}

	public int getContLen() {
		return content.length;
	}

	public byte[] getMessageContent() {
		return content;
	}

	public String getLinkID() {
		return resp.getLinkID();
	}

	public String getFeeValue() {
		return resp.getFeeValue();
	}

	public String toDataString() {
		return "submitSid=" + resp.getSubmitSid() + ", mobile=" + resp.getMobileAll() + ", msgID=" + resp.getMsgID()
				+ ", respStatus=" + resp.getRespStatus() + ", sendCount=" + resp.getSendCount() + ", msgFmt="
				+ resp.getMsgFmt() + ", pk=" + resp.getPkNumber() + "/" + resp.getPkTotal() + ", cont="
				+ resp.getCont();
	}

	/** 不上线路: 长度为 0 */
	public int getPackageLength() {
		return 0;
	}

	public void writePackage(ByteBuffer buf) {
	}

	public void readPackage(ByteBuffer buf) {
	}

	public int getSeqNum() {
		return 0;
	}

	@Override
	public String toString() {
		return "RespAdapter[" + resp + "]";
	}
}
