/*
 * Stand-in: a small working replacement for the maker's speed library
 * (com.techcenter.speed), which cannot be had. Written from its callers.
 */
package com.techcenter.speed;

/**
 * 均匀流速器: 每条占 1/speed 秒, 发送被均匀地分布在每秒之内.
 */
public class EquidistributionSpeeder implements ISpeeder {

	/** 每条的间隔, 纳秒; 0 为不限速 */
	private long interval;
	/** 下一条可以发送的时刻, System.nanoTime() */
	private long next = System.nanoTime();
	private volatile boolean running = true;

	public synchronized void setSpeed(int speed) {
		interval = speed > 0 ? 1000000000L / speed : 0L;
	}

	public synchronized void init() {
		next = System.nanoTime();
		running = true;
	}

	public void limitSpeed() {
		limitSpeed(1);
	}

	public void limitSpeed(int count) {
		long start;
		synchronized (this) {
			if (interval <= 0 || !running) {
				return;
			}
			long now = System.nanoTime();
			start = next - now > 0 ? next : now;
			next = start + interval * Math.max(count, 1);
		}
		long wait = start - System.nanoTime();
		if (wait > 0) {
			try {
				Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void destroy() {
		running = false;
	}
}
