/*
 * Groups the two split settings, ordinary and long, each held by reference and null until set.
 */
package com.altaza.gateway.xmlentity;

/**
 * 短信拆分配置(smSplit): 普通拆分与长短信拆分.
 */
public class SmSplit {
	private NormalSplit normalSplit;
	private LongSplit longSplit;

	public void setNormalSplit(NormalSplit normalSplit) {
		this.normalSplit = normalSplit;
	}

	public void setLongSplit(LongSplit longSplit) {
		this.longSplit = longSplit;
	}
}
