/*
 * Stand-in: a small working replacement for the maker's client library (com.techcenter.client),
 * which cannot be had. Written from its callers (gateway-cbip).
 */
package com.techcenter.client.api;

/**
 * 提交来源: the client engine takes each submit from send() and hands its answer to receive().
 */
public interface ISubmitSender<S, R> {

	/** 下一条待发的submit, null when there is none now */
	S send();

	/**
	 * 提交应答
	 * @param submit the submit answered, null if the engine no longer knows it
	 * @param resp the answer (msgId, status, receive time)
	 */
	void receive(S submit, R resp);
}
