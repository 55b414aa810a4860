/*
 * Stand-in: a small working replacement for the maker's utility library
 * (com.techcenter.util), which cannot be had. Written from its callers.
 */
package com.techcenter.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具.
 */
public class DateTimeUtil {

	/** 当前时间按 pattern 格式化 */
	public static String getCurrDateTimeString(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** 按 pattern 解析 text */
	public static Date getDateFormatString(String text, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(text);
	}
}
