/*
 * Stand-in: a small working replacement for the maker's utility library
 * (com.techcenter.util), which cannot be had. Written from its callers.
 */
package com.techcenter.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 有界的并发 Map (a sliding window): put 一个新键时若已满则等待, 直到 remove 腾出位置.
 */
public class BoundedConcurrentMap<K, V> {

	private final int capacity;
	private final ConcurrentHashMap<K, V> map = new ConcurrentHashMap<K, V>();
	private final Object lock = new Object();

	public BoundedConcurrentMap(int capacity) {
		this.capacity = capacity;
	}

	/** 放入; 已满时等待 */
	public V put(K key, V value) throws InterruptedException {
		synchronized (lock) {
			while (map.size() >= capacity && !map.containsKey(key)) {
				lock.wait();
			}
			return map.put(key, value);
		}
	}

	public V get(Object key) {
		return map.get(key);
	}

	public V remove(Object key) {
		V v = map.remove(key);
		if (v != null) {
			synchronized (lock) {
				lock.notifyAll();
			}
		}
		return v;
	}

	/** 底层的 Map (remove through this class while iterating it) */
	public Map<K, V> getMap() {
		return map;
	}
}
