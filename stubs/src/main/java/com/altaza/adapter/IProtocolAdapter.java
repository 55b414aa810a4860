/*
 * Stand-in: a small working replacement for the maker's adapter library
 * (com.altaza.adapter), which cannot be had. Written from its callers.
 */
package com.altaza.adapter;

/**
 * 协议包与平台实体之间的转换, 例如状态报告包转成 Report.
 *
 * @param <P> 协议包
 * @param <E> 平台实体
 */
public interface IProtocolAdapter<P, E> {

	E toPersistent(P pkg);
}
