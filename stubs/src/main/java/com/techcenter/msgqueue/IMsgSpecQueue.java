/*
 * Stand-in: a small working replacement for the maker's message queue library
 * (com.techcenter.msgqueue), which cannot be had. Written from its callers.
 */
package com.techcenter.msgqueue;

/**
 * 放入 T, 取出 R 的队列 (e.g. entities in, their sids out).
 */
public interface IMsgSpecQueue<T, R> {

	void send(T message);

	/** 稍等片刻取下一个, 没有时返回 null */
	R receive();

	void init();

	void destroy();
}
