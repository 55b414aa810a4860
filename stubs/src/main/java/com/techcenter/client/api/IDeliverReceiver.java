/*
 * Stand-in: a small working replacement for the maker's client library (com.techcenter.client),
 * which cannot be had. Written from its callers (gateway-cbip).
 */
package com.techcenter.client.api;

/**
 * 上行信息接收者.
 */
public interface IDeliverReceiver<T> {

	void receive(T obj);
}
