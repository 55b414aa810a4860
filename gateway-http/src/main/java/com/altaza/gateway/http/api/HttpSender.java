package com.altaza.gateway.http.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP短信提供商接口: 每条短信一个HTTP请求.
 * <p>
 * The provider's wire contract (stubs.HttpSmsStandIn serves it):
 * <pre>
 * request  POST &lt;url&gt;, form fields (UTF-8, URL-encoded):
 *          pid, user, pwd, number (SP number + long code), mobile (mobiles, comma separated), content
 *          (the same fields as a GET query are accepted too)
 * answer   HTTP 200, text "&lt;status&gt;,&lt;value&gt;":
 *          "0,&lt;streamingNo&gt;"  accepted, numbered by the provider
 *          "3,&lt;reason&gt;"       refused (wrong login, refused mobile)
 *          "N,&lt;streamingNo&gt;"  any other provider status N for a numbered send
 * </pre>
 * sendContent returns the status (0 sets the streaming number on the HttpSmsMt, and so does
 * any status but 3); any other HTTP code, a connection failure or an unreadable answer throws.
 */
public class HttpSender {

	protected Logger logger = LoggerFactory.getLogger(HttpSender.class);

	private static final String CHARSET = "UTF-8";

	/** 发送一条短信, 返回提供商的状态 (0 成功, 3 拒绝) */
	public int sendContent(HttpSmsMt smsMt) throws IOException {
		// Fields go out in the provider's order pid, user, pwd, number, mobile, content. A null
		// value is still sent, as an empty field.
		StringBuilder form = new StringBuilder();
		appendParam(form, "pid", smsMt.getPid());
		appendParam(form, "user", smsMt.getUserName());
		appendParam(form, "pwd", smsMt.getPassWord());
		// SP number and long code are joined with no separator, so "10690" and "12" give
		// number=1069012. Either one being null counts as empty.
		appendParam(form, "number", nullToEmpty(smsMt.getNumber()) + nullToEmpty(smsMt.getLongCode()));
		appendParam(form, "mobile", smsMt.getDestNumber());
		appendParam(form, "content", smsMt.getContent());
		// After URL-encoding the body is plain ASCII, so its byte count is the request length.
		byte[] body = form.toString().getBytes(CHARSET);

		String answer;
		HttpURLConnection conn = (HttpURLConnection) new URL(smsMt.getUrl()).openConnection();
		try {
			// A connect over 5 s or a read over 10 s throws, and HttpSmsSender counts that as a
			// failed send.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + smsMt.getUrl());
			}
			answer = read(conn.getInputStream()).trim();
		} finally {
			// Runs on every path, the non-200 throw included.
			conn.disconnect();
		}

		// Only the first comma splits. "0,A1,B" gives status 0 and value "A1,B"; "7" gives status
		// 7 and an empty value.
		int comma = answer.indexOf(',');
		String statusText = comma < 0 ? answer : answer.substring(0, comma);
		String value = comma < 0 ? "" : answer.substring(comma + 1);
		int status;
		try {
			status = Integer.parseInt(statusText.trim());
		} catch (NumberFormatException e) {
			throw new IOException("unreadable answer: " + answer);
		}
		// A status 3 value is a reason text and is never stored. An empty value leaves any earlier
		// streaming number in place.
		if (status != 3 && value.length() > 0) {
			smsMt.setStreamingNo(value);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("http send to {} mobile {}: {}", smsMt.getUrl(), smsMt.getDestNumber(), answer);
		}
		return status;
	}

	private static void appendParam(StringBuilder form, String name, String value) throws IOException {
		if (form.length() > 0) {
			form.append('&');
		}
		form.append(name).append('=').append(URLEncoder.encode(nullToEmpty(value), CHARSET));
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Reads to end of stream and decodes as UTF-8. The stream is closed even if a read fails.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		try {
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
		} finally {
			in.close();
		}
		return new String(buf.toByteArray(), CHARSET);
	}
}
