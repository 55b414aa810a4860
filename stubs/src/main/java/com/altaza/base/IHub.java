/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base;

import com.altaza.base.persist.CoreVisitor;

/**
 * 消息总线 (the hub): keeps entities by sid.
 */
public interface IHub {

	/** 实体进总线, 0 表示成功 */
	int enter(IEntity entity, boolean persist);

	/** 按sid读取实体, 没有时返回null */
	IEntity read(long sid, boolean persist);

	/** 用visitor更新sid对应的实体, 返回更新的个数 */
	int accept(long sid, CoreVisitor visitor, int type, boolean persist);

	/** 用visitor更新多个sid对应的实体, 返回更新的个数 */
	int accept(long[] sids, CoreVisitor visitor, int type, boolean persist);

	/** 从总线删除实体, 删除了返回true */
	boolean discard(IEntity entity);

	/** 按sid从总线删除实体, 删除了返回true */
	boolean discard(long sid);
}
