/*
 * Stand-in: a small working replacement for the host platform's com.altaza.base API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.base.command;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 平台命令的工具类.
 */
public class CommandUtil {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	/**
	 * 把配置的命令行变成可执行的命令: 去掉首尾空白, 并把 ${name} 换成同名的系统属性
	 * (没有时换成同名的环境变量; 都没有时原样保留).
	 * @param cmd 配置的命令行
	 * @return 可执行的命令, cmd 为 null 时返回 null
	 */
	public static String parseCommand(String cmd) {
		if (cmd == null) {
			return null;
		}
		Matcher m = PLACEHOLDER.matcher(cmd.trim());
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = System.getProperty(m.group(1), System.getenv(m.group(1)));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
