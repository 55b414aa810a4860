/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base;

/**
 * 可加载的配置: the module calls init() before it starts and on resume.
 */
public interface IConfigLoad {

	void init() throws Exception;
}
