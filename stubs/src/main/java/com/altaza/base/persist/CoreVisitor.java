/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.persist;

/**
 * 更新总线上实体核心字段的访问者: the flags to set, and optionally times, proc and split count.
 */
public class CoreVisitor {

	private int[] setFlag = new int[0];
	private Integer times;
	private Short proc;
	private Integer splitCount;

	public void setSetFlag(int[] setFlag) {
		this.setFlag = setFlag;
	}

	public CoreVisitor times(int times) {
		this.times = Integer.valueOf(times);
		return this;
	}

	public CoreVisitor proc(short proc) {
		this.proc = Short.valueOf(proc);
		return this;
	}

	public CoreVisitor splitCount(int splitCount) {
		this.splitCount = Integer.valueOf(splitCount);
		return this;
	}

	/** 把设置的值写入实体 */
	public void visit(AbstractEntity entity) {
		int flag = entity.flag();
		for (int f : setFlag) {
			flag |= f;
		}
		entity.flag(flag);
		if (times != null) {
			entity.times(times.intValue());
		}
		if (proc != null) {
			entity.proc(proc.shortValue());
		}
		if (splitCount != null) {
			entity.splitCount(splitCount.intValue());
		}
	}
}
