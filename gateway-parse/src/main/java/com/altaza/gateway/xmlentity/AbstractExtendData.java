/*
 * Holds the extendData settings that every gateway type shares: window size, processor count,
 * buffer sizes, connect and message repeat timing, sign rules and the split setting. Each field
 * initializer gives the value kept until a setter replaces it.
 */
package com.altaza.gateway.xmlentity;

/**
 * 网关扩展参数(extendData)的公共部分.
 * 缺省值与 Common_Parameter 的缺省值相同: Common_Parameter.init 无条件复制这些值.
 */
public abstract class AbstractExtendData {
	private int controlSize = 16;// 滑动窗口
	/**
	 * One processor and 1024 for each buffer until they are set.
	 */
	private int countProcessor = 1;
	private int sizeInBuffer = 1024;
	private int sizeOutBuffer = 1024;
	/**
	 * Connection timings are in seconds: 60 idle and 30 for connectRepeatTime, with a repeat count
	 * of 3.
	 */
	private int connectIdleTime = 60;// 秒
	private int connectRepeatTime = 30;// 秒
	private int connectRepeatCount = 3;
	/**
	 * Message repeat time 30 with count 3, and control clear time 30, by default.
	 */
	private int messageRepeatTime = 30;
	private int messageRepeatCount = 3;
	private int controlClearTime = 30;
	/**
	 * Defaults to 0; the HTTP gateway test sets 2, under which the text after the signature is cut
	 * from the sent content.
	 */
	private int signType;
	private String signMessage = "";
	/**
	 * Has no default and no getter here, so it stays null until setSmSplit is called.
	 */
	private SmSplit smSplit;

	public int getControlSize() {
		return controlSize;
	}

	public void setControlSize(int controlSize) {
		this.controlSize = controlSize;
	}

	public int getCountProcessor() {
		return countProcessor;
	}

	public void setCountProcessor(int countProcessor) {
		this.countProcessor = countProcessor;
	}

	public int getSizeInBuffer() {
		return sizeInBuffer;
	}

	public void setSizeInBuffer(int sizeInBuffer) {
		this.sizeInBuffer = sizeInBuffer;
	}

	public int getSizeOutBuffer() {
		return sizeOutBuffer;
	}

	public void setSizeOutBuffer(int sizeOutBuffer) {
		this.sizeOutBuffer = sizeOutBuffer;
	}

	public int getConnectIdleTime() {
		return connectIdleTime;
	}

	public void setConnectIdleTime(int connectIdleTime) {
		this.connectIdleTime = connectIdleTime;
	}

	public int getConnectRepeatTime() {
		return connectRepeatTime;
	}

	public void setConnectRepeatTime(int connectRepeatTime) {
		this.connectRepeatTime = connectRepeatTime;
	}

	public int getConnectRepeatCount() {
		return connectRepeatCount;
	}

	public void setConnectRepeatCount(int connectRepeatCount) {
		this.connectRepeatCount = connectRepeatCount;
	}

	public int getMessageRepeatTime() {
		return messageRepeatTime;
	}

	public void setMessageRepeatTime(int messageRepeatTime) {
		this.messageRepeatTime = messageRepeatTime;
	}

	public int getMessageRepeatCount() {
		return messageRepeatCount;
	}

	public void setMessageRepeatCount(int messageRepeatCount) {
		this.messageRepeatCount = messageRepeatCount;
	}

	public int getControlClearTime() {
		return controlClearTime;
	}

	public void setControlClearTime(int controlClearTime) {
		this.controlClearTime = controlClearTime;
	}

	public int getSignType() {
		return signType;
	}

	public void setSignType(int signType) {
		this.signType = signType;
	}

	public String getSignMessage() {
		return signMessage;
	}

	public void setSignMessage(String signMessage) {
		this.signMessage = signMessage;
	}

	public void setSmSplit(SmSplit smSplit) {
		this.smSplit = smSplit;
	}
}
