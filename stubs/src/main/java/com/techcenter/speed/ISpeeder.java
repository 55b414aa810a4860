/*
 * Stand-in: a small working replacement for the maker's speed library
 * (com.techcenter.speed), which cannot be had. Written from its callers.
 */
package com.techcenter.speed;

/**
 * 流速器: 把发送限制在每秒 speed 条以内.
 */
public interface ISpeeder {

	/** 每秒条数, <= 0 表示不限速 */
	void setSpeed(int speed);

	void init();

	/** 发一条前调用, 需要时等待 */
	void limitSpeed();

	/** 发 count 条 (e.g. one submit to count mobiles), 需要时等待 */
	void limitSpeed(int count);

	void destroy();
}
