/*
 * Stand-in: a small working replacement for the maker's spliter library
 * (com.techcenter.spliter), which cannot be had. Written from its callers.
 */
package com.techcenter.spliter;

import com.altaza.base.persist.Submit;

import java.util.ArrayList;
import java.util.List;

/**
 * 按字符数拆分长短信: 内容不超过 maxLength 时不拆, 否则每段 partLength 个字符, 每段为原短信的一个克隆.
 * 缺省为 UCS-2/GBK 的 70/67; ASCII 用 160/153.
 */
public class LongSmsSpliter extends AbstractSpliter {

	/** 一条短信最多字符数 */
	private int maxLength = 70;
	/** 长短信每段字符数 */
	private int partLength = 67;

	@Override
	public void init() throws Exception {
		if (partLength <= 0 || partLength > maxLength) {
			throw new IllegalArgumentException("partLength " + partLength + " 须在 1.." + maxLength + " 之间");
		}
	}

	public List<Submit> splitSubmit(Submit submit) throws CloneNotSupportedException {
		List<Submit> list = new ArrayList<Submit>();
		String cont = submit.getCont();
		if (cont == null || cont.length() <= maxLength) {
			list.add(submit);
			return list;
		}
		List<String> parts = new ArrayList<String>();
		int begin = 0;
		while (begin < cont.length()) {
			int end = Math.min(begin + partLength, cont.length());
			// 不拆开代理对
			if (end < cont.length() && end - begin > 1 && Character.isHighSurrogate(cont.charAt(end - 1))) {
				end--;
			}
			parts.add(cont.substring(begin, end));
			begin = end;
		}
		for (int i = 0; i < parts.size(); i++) {
			Submit part = (Submit) submit.clone();
			part.setCont(parts.get(i));
			part.setPkTotal((byte) parts.size());
			part.setPkNumber((byte) (i + 1));
			list.add(part);
		}
		return list;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setPartLength(int partLength) {
		this.partLength = partLength;
	}
}
