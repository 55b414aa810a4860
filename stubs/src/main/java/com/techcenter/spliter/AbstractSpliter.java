/*
 * Stand-in: a small working replacement for the maker's spliter library
 * (com.techcenter.spliter), which cannot be had. Written from its callers.
 */
package com.techcenter.spliter;

/**
 * 拆分器基类, 带初始化.
 */
public abstract class AbstractSpliter implements ISpliter {

	/** 检查配置 */
	public void init() throws Exception {
	}
}
