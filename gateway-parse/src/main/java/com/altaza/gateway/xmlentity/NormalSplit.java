/*
 * Holds ordinary split settings as set-only fields; the parser test feeds smLength 70 and
 * smSplitLength 67 as child elements of normalSplit.
 */
package com.altaza.gateway.xmlentity;

/**
 * 普通短信拆分配置(normalSplit).
 */
public class NormalSplit {
	private int splitType;
	private int smLength;
	private int smSplitLength;
	/**
	 * smSplitType, splitCount and splitIndex are Strings, so they keep the text given rather than
	 * a parsed number, unlike the int lengths.
	 */
	private String smSplitType;
	private String splitCount;
	private String splitIndex;
	private int smLastSplitCount;

	public void setSplitType(int splitType) {
		this.splitType = splitType;
	}

	public void setSmLength(int smLength) {
		this.smLength = smLength;
	}

	public void setSmSplitLength(int smSplitLength) {
		this.smSplitLength = smSplitLength;
	}

	public void setSmSplitType(String smSplitType) {
		this.smSplitType = smSplitType;
	}

	public void setSplitCount(String splitCount) {
		this.splitCount = splitCount;
	}

	public void setSplitIndex(String splitIndex) {
		this.splitIndex = splitIndex;
	}

	public void setSmLastSplitCount(int smLastSplitCount) {
		this.smLastSplitCount = smLastSplitCount;
	}
}
