/*
 * Stand-in: a small working replacement for the host platform's cache queue
 * (com.altaza.queuekc), which cannot be had. Written from its callers.
 */
package com.altaza.queuekc;

import com.altaza.base.IEntity;
import com.techcenter.msgqueue.IMsgListener;
import com.techcenter.msgqueue.IMsgSpecQueue;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 内存中的 sid 队列: send 放入实体的 sid, receive 稍等片刻取出下一个 sid (没有时 null).
 * 设了 listener 时, init 启动一个线程把每次 receive 的结果 (含 null) 交给 listener.onMessage.
 */
public class CacheQueue implements IMsgSpecQueue<IEntity, Long> {

	private static final Logger logger = LoggerFactory.getLogger(CacheQueue.class);

	/** receive 最长等待, 毫秒 */
	private static final long WAIT_TIME = 500L;

	private final LinkedBlockingQueue<Long> queue = new LinkedBlockingQueue<Long>();
	private IMsgListener listener;
	/** 当前的分发线程, null 表示未运行 */
	private volatile Thread worker;

	public void send(IEntity entity) {
		if (entity == null) {
			return;
		}
		queue.offer(Long.valueOf(entity.sid()));
	}

	public Long receive() {
		try {
			return queue.poll(WAIT_TIME, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	/** 队列中的消息数 */
	public int getQueueCount() {
		return queue.size();
	}

	/** 有 listener 时启动分发线程 (已在运行则不再启动) */
	public synchronized void init() {
		if (listener == null || worker != null) {
			return;
		}
		Thread t = new Thread("CacheQueue-" + listener.getClass().getSimpleName()) {
			@Override
			public void run() {
				dispatch(this);
			}
		};
		t.setDaemon(true);
		worker = t;
		t.start();
	}

	/** 停止分发线程 (it ends after the message in hand); 队列内容保留 */
	public synchronized void destroy() {
		worker = null;
	}

	private void dispatch(Thread self) {
		while (worker == self) {
			Long sid = receive();
			if (worker != self) {
				if (sid != null) {
					queue.offer(sid);
				}
				break;
			}
			try {
				listener.onMessage(sid);
			} catch (Throwable e) {
				if (logger.isErrorEnabled()) {
					logger.error("处理消息 " + sid + " 出错", e);
				}
			}
		}
	}

	public void setListener(IMsgListener listener) {
		this.listener = listener;
	}
}
