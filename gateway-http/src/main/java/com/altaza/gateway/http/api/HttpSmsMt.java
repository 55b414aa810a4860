/*
 * Carries the parameters of one downlink SMS to the HTTP provider and the streaming number it
 * gives back. HttpSender reads the fields into one form request, joining number and longCode into
 * the number field and sending null fields as empty text. It then stores the provider's value in
 * streamingNo.
 */
package com.altaza.gateway.http.api;

/**
 * 一条发往HTTP短信提供商的下行短信: 请求参数, 以及提供商返回的流水号.
 */
public class HttpSmsMt {

	private String url;				//提供商的发送地址
	private String pid;				//SP ID
	private String number;			//SP号码
	private String longCode;		//扩展号码(长号码)
	private String userName;
	private String passWord;
	/**
	 * Sent unchanged as the mobile field, so several numbers go out in one request.
	 */
	private String destNumber;		//目的手机号, 多个用逗号分隔
	private String content;			//短信内容
	/**
	 * HttpSender sets this only when the answer status is not 3 and has a value after the comma;
	 * otherwise it stays null.
	 */
	private String streamingNo;		//提供商返回的流水号

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getLongCode() {
		return longCode;
	}

	public void setLongCode(String longCode) {
		this.longCode = longCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getDestNumber() {
		return destNumber;
	}

	public void setDestNumber(String destNumber) {
		this.destNumber = destNumber;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStreamingNo() {
		return streamingNo;
	}

	public void setStreamingNo(String streamingNo) {
		this.streamingNo = streamingNo;
	}
}
