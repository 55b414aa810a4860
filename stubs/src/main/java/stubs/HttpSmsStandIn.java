/*
 * Stand-in for an HTTP SMS provider (the operator-side web interface the HTTP gateway modules
 * gateway-http and gateway-yz-http send to), which cannot be had: a plain HTTP server on the JDK's
 * com.sun.net.httpserver, on its own port, any path.
 *
 * Contract (the same as com.altaza.gateway.http.api.HttpSender's):
 *   request  POST form or GET query, UTF-8 URL-encoded: pid, user, pwd, number (SP number + long code),
 *            mobile (mobiles, comma separated), content
 *   answer   HTTP 200, text:
 *            "0,<streamingNo>"  accepted, with a fresh streaming number
 *            "3,<reason>"       refused: wrong user or password, or a mobile it was told to refuse
 *            "N,<streamingNo>"  a status N it was told to answer for a mobile
 *
 * Command line: java -cp <stubs classpath> stubs.HttpSmsStandIn <port> <user> <password> [refused mobile ...]
 *   then, on standard input, a line "<mobile> <status>" makes it answer that status for that mobile.
 * In a test: HttpSmsStandIn.start(0, user, password), port(), answer(mobile, status),
 * received() (each request's parameters, plus "answer"), stop().
 */
package stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpSmsStandIn implements HttpHandler {

	private final String user;
	private final String password;
	private final HttpServer server;
	/** mobile -> the status to answer for it */
	private final Map<String, Integer> told = new ConcurrentHashMap<String, Integer>();
	private final AtomicLong streamingNo = new AtomicLong(System.currentTimeMillis());
	/** the parameters of every request and its "answer", in order */
	private final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();

	private HttpSmsStandIn(int port, String user, String password) throws IOException {
		this.user = user;
		this.password = password;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
	}

	/** 在127.0.0.1的port端口启动 (0: 任一空闲端口) */
	public static HttpSmsStandIn start(int port, String user, String password) throws IOException {
		HttpSmsStandIn standIn = new HttpSmsStandIn(port, user, password);
		standIn.server.start();
		return standIn;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** 对该手机号回答status (3: 拒绝) */
	public void answer(String mobile, int status) {
		told.put(mobile, Integer.valueOf(status));
	}

	public List<Map<String, String>> received() {
		return received;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
		String answer = answer(params);
		params.put("answer", answer);
		received.add(params);

		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
		System.out.println("HttpSmsStandIn: " + params);
	}

	private String answer(Map<String, String> params) {
		if (!user.equals(params.get("user")) || !password.equals(params.get("pwd"))) {
			return "3,wrong user or password";
		}
		String mobiles = params.get("mobile");
		if (mobiles == null || mobiles.length() == 0) {
			return "3,no mobile";
		}
		for (String mobile : mobiles.split(",")) {
			Integer status = told.get(mobile.trim());
			if (status != null && status.intValue() == 3) {
				return "3,refused mobile " + mobile;
			}
			if (status != null) {
				return status + "," + streamingNo.incrementAndGet();
			}
		}
		return "0," + streamingNo.incrementAndGet();
	}

	private static void parse(String form, Map<String, String> params) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("usage: HttpSmsStandIn <port> <user> <password> [refused mobile ...]");
			System.exit(2);
		}
		HttpSmsStandIn standIn = start(Integer.parseInt(args[0]), args[1], args[2]);
		for (int i = 3; i < args.length; i++) {
			standIn.answer(args[i], 3);
		}
		System.out.println("HttpSmsStandIn listening on 127.0.0.1:" + standIn.port()
				+ "; type \"<mobile> <status>\" to answer that status for a mobile");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			if (words.length == 2) {
				standIn.answer(words[0], Integer.parseInt(words[1]));
				System.out.println("HttpSmsStandIn: mobile " + words[0] + " -> status " + words[1]);
			}
		}
		// standard input closed (e.g. started in the background): keep serving
	}
}
