/*
 * Stand-in: a small working replacement for the maker's message queue library
 * (com.techcenter.msgqueue), which cannot be had. Written from its callers.
 */
package com.techcenter.msgqueue;

/**
 * 消息队列 (the SMS part's submit/resp/report/deliver queue adapters implement it).
 */
public interface IMsgQueue<T> {

	void setListener(IMsgListener ltn);

	boolean isOpen();

	void init();

	void destroy();

	void setReceiveFlag(boolean receiveFlag);

	void send(T message);

	void send(T message, int priority);

	/** 取下一个消息, 没有时返回 null */
	T receive();
}
