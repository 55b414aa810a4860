/*
 * Stand-in: a small working replacement for the maker's utility library
 * (com.techcenter.util), which cannot be had. Written from its callers.
 */
package com.techcenter.util.chain;

/**
 * 过滤链中的一个过滤器.
 */
public interface ISimpleFilter {

	/** 是否处理该对象 */
	boolean isMatch(Object obj);

	/** 处理该对象; 返回 true 时过滤链中止 (e.g. on an error) */
	boolean dealObject(Object obj);
}
