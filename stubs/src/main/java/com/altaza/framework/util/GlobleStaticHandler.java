/*
 * Stand-in: a small working replacement for the host platform's com.altaza.framework API,
 * which cannot be had. Written from its callers.
 */
package com.altaza.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 平台的全局对象. 网关配置解析器通过 networkUnit 执行命令取得最新的网关配置.
 */
public class GlobleStaticHandler {

	/** 平台的网络单元; 由 NetworkUnit 的 init 方法登记 */
	public static NetworkUnit networkUnit;

	/**
	 * 网络单元. 作为 Spring bean 使用时声明 init-method="init", 它就登记为 GlobleStaticHandler.networkUnit.
	 */
	public static class NetworkUnit {
		private final Invoker invoker = new Invoker();

		public void init() {
			GlobleStaticHandler.networkUnit = this;
		}

		public Invoker getInvoker() {
			return invoker;
		}
	}

	/**
	 * 命令执行器. 命令是本机的一个文件路径, 一个 file: URL 或一个 http(s) URL;
	 * exeCmd 读出那里的 XML 文本, 那里什么都没有时返回 null.
	 */
	public static class Invoker {
		private static final Logger logger = LoggerFactory.getLogger(Invoker.class);
		private static final Pattern ENCODING = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([\\w.-]+)[\"']");

		public Object exeCmd(String cmd) throws IOException, URISyntaxException {
			if (cmd == null || cmd.trim().length() == 0) {
				return null;
			}
			String target = cmd.trim();
			InputStream in;
			if (target.startsWith("http://") || target.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				in = conn.getInputStream();
			} else {
				File file = target.startsWith("file:") ? new File(new URI(target)) : new File(target);
				if (!file.isFile()) {
					return null;
				}
				in = new FileInputStream(file);
			}
			byte[] data;
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				data = out.toByteArray();
			} finally {
				in.close();
			}
			// 按 XML 声明的编码解码, 没有声明时为 UTF-8
			Matcher m = ENCODING.matcher(new String(data, 0, Math.min(data.length, 200), "ISO-8859-1"));
			String text = new String(data, m.find() ? m.group(1) : "UTF-8");
			if (logger.isDebugEnabled()) {
				logger.debug("exeCmd " + target + ": " + text.length() + " chars");
			}
			return text;
		}
	}
}
