/*
 * Stand-in: a small working replacement for the maker's message queue library
 * (com.techcenter.msgqueue), which cannot be had. Written from its callers.
 */
package com.techcenter.msgqueue;

/**
 * 队列消息监听器: 队列把收到的每个消息 (没有消息时为 null) 交给它.
 */
public interface IMsgListener {

	void onMessage(Object msg);
}
