/*
 * Stand-in: a small working replacement for the maker's message queue library
 * (com.techcenter.msgqueue), which cannot be had. Written from its callers.
 */
package com.techcenter.msgqueue;

import com.techcenter.util.chain.ISimpleFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 队列监听器的基类: 子类在 onMessage 中处理消息, 并用 chainExecute 让消息走一遍配置的过滤链.
 */
public abstract class SimpleMsgDeal<T> implements IMsgListener {

	private List<ISimpleFilter> filters = new ArrayList<ISimpleFilter>();

	public abstract void onMessage(Object msg);

	/**
	 * 依次执行匹配的过滤器; 某个过滤器的 dealObject 返回 true 时中止.
	 * @return true 表示过滤链被中止
	 */
	protected boolean chainExecute(T obj) {
		for (ISimpleFilter filter : filters) {
			if (filter.isMatch(obj) && filter.dealObject(obj)) {
				return true;
			}
		}
		return false;
	}

	public void setFilters(List<ISimpleFilter> filters) {
		this.filters = filters;
	}
}
