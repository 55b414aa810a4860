/*
 * Stand-in: a small working replacement for the maker's spliter library
 * (com.techcenter.spliter), which cannot be had. Written from its callers.
 */
package com.techcenter.spliter;

import com.altaza.base.persist.Submit;

import java.util.List;

/**
 * 长短信拆分器 (one per message format, kept in a map by msgFmt).
 */
public interface ISpliter {

	/**
	 * 拆分一条短信.
	 * @return 各分段 (pkTotal, pkNumber 已设置); 不需拆分时为只含 submit 本身的列表
	 */
	List<Submit> splitSubmit(Submit submit) throws CloneNotSupportedException;
}
