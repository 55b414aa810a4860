package com.altaza.gateway.http.db;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 长短信msgId在内容库中的记录: 总包数和创建时间.
 * KcDbUtil stores it as 12 bytes: int pktotal, long createTime (yyyyMMddHHmmss).
 */
public class SMSContentKCEntity {

	/**
	 * Total parts. createTime is stamped at construction in local time, and that is the value
	 * KcDbUtil.set stores.
	 */
	private int pktotal;

	private String content;		//msgId

	/** 创建时间, yyyyMMddHHmmss, 默认为当前时间 */
	private long createTime = Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));

	public int getPktotal() {
		return pktotal;
	}

	public void setPktotal(int pktotal) {
		this.pktotal = pktotal;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
