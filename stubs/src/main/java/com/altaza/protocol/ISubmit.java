/*
 * Stand-in: a small working replacement for the maker's protocol library
 * (com.altaza.protocol), which cannot be had. Written from its callers.
 */
package com.altaza.protocol;

/**
 * 待发送的下行短信 (the SMS part's view of a Resp it sends; times in seconds).
 */
public interface ISubmit extends IDataPackage {

	int getSendTime();

	void setSendTime(int time);

	int getRecvTime();

	byte getSendCount();

	void setSendCount(byte count);

	void setRespStatus(byte status);

	void setRespRecvTime(int time);

	void setMsgID(String msgId);

	String toDataString();

	String[] getMobile();

	int getMobileCount();

	ISubmit cloned() throws Exception;

	String getDestMobileOne();

	int getFeeType();

	int getMsgType();

	int getMsgFmt();

	int getPkTotal();

	int getPkNumber();

	String getServiceCode();

	String getLongCode();

	/** 已编码内容的字节数 */
	int getContLen();

	/** 按消息格式编码后的内容 */
	byte[] getMessageContent();

	String getLinkID();

	String getFeeValue();
}
