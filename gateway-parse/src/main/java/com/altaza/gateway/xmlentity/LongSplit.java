/*
 * Holds long-message split settings: an integer split type, a boolean header flag and a last-split
 * count, all set only. The parser test supplies them as attributes of longSplit.
 */
package com.altaza.gateway.xmlentity;

/**
 * 长短信拆分配置(longSplit).
 */
public class LongSplit {
	private int splitType;
	private boolean headType7;
	private int smLastSplitCount;

	public void setSplitType(int splitType) {
		this.splitType = splitType;
	}

	public void setHeadType7(boolean headType7) {
		this.headType7 = headType7;
	}

	public void setSmLastSplitCount(int smLastSplitCount) {
		this.smLastSplitCount = smLastSplitCount;
	}
}
