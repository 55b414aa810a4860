/*
 * Stand-in for an operator's SMSC (the ISMG / SMGW / SMG the SMS gateway module logs in to), speaking
 * CMPP 2.0, CMPP 3.0, EMPP, SMGP 3.0 and SGIP 1.2 (both links) over the stub packets of com.altaza.protocol.
 * Plain blocking sockets, one thread per connection. It checks the login, answers each submit with a fresh
 * msgId (or a non-zero result for a mobile it is told to refuse), sends a DELIVRD report for each mobile of an
 * accepted submit 200 ms later (SGIP: over its own link to the module's MO listener), answers active tests,
 * and sends an incoming message after each login (SGIP: after the first report) and for each line typed on stdin.
 * Run on its own:
 *   java stubs.SmscStandIn cmpp20|cmpp30|empp|smgp|sgip port spId secret [refusedMobile...] [--mo host:port]
 * (--mo, for sgip: the module's MO listener, e.g. 127.0.0.1:8802).
 */
package stubs;

import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.cmpp30.Cmpp_Active_Test_Resp;
import com.altaza.protocol.cmpp30.Cmpp_Connect;
import com.altaza.protocol.cmpp30.Cmpp_Connect_Resp;
import com.altaza.protocol.cmpp30.Cmpp_Deliver;
import com.altaza.protocol.cmpp30.Cmpp_MsgHead;
import com.altaza.protocol.cmpp30.Cmpp_Submit;
import com.altaza.protocol.cmpp30.Cmpp_Submit_Resp;
import com.altaza.protocol.empp.Empp_Connect;
import com.altaza.protocol.empp.Empp_Connect_Resp;
import com.altaza.protocol.empp.Empp_Deliver;
import com.altaza.protocol.empp.Empp_Submit;
import com.altaza.protocol.empp.Empp_Submit_Resp;
import com.altaza.protocol.sgip.Sgip_Bind;
import com.altaza.protocol.sgip.Sgip_Bind_Resp;
import com.altaza.protocol.sgip.Sgip_Deliver;
import com.altaza.protocol.sgip.Sgip_MsgHead;
import com.altaza.protocol.sgip.Sgip_Report;
import com.altaza.protocol.sgip.Sgip_Seq;
import com.altaza.protocol.sgip.Sgip_Submit;
import com.altaza.protocol.sgip.Sgip_Submit_Resp;
import com.altaza.protocol.sgip.Sgip_UnBind;
import com.altaza.protocol.sgip.Sgip_UnBind_Resp;
import com.altaza.protocol.smgp.Smgp_Active_Test_Resp;
import com.altaza.protocol.smgp.Smgp_Deliver;
import com.altaza.protocol.smgp.Smgp_Exit_Resp;
import com.altaza.protocol.smgp.Smgp_Login;
import com.altaza.protocol.smgp.Smgp_Login_Resp;
import com.altaza.protocol.smgp.Smgp_MsgHead;
import com.altaza.protocol.smgp.Smgp_Submit;
import com.altaza.protocol.smgp.Smgp_Submit_Resp;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 运营商短信网关模拟. In-process:
 * {@code SmscStandIn s = new SmscStandIn("cmpp20", 0, "901234", "secret"); int port = s.start(); ... s.stop();}
 * msgId: CMPP/EMPP the decimal 8-byte Msg_Id, SMGP 20 hex digits, SGIP the submit's own three-part sequence.
 */
public class SmscStandIn {

	private static final Logger logger = LoggerFactory.getLogger(SmscStandIn.class);

	/** 上行短信的发送手机号码 */
	public static final String MO_MOBILE = "13800000000";

	/** 上行短信的目的号码 (SP 号码) */
	public static final String SP_NUMBER = "10690001";

	/** 状态报告 (和登录后的上行) 延后发出的毫秒数 */
	private static final int DELAY = 200;

	/** SGIP: 本 SMSC 的节点编号 (序列号第一段) */
	private static final int NODE_ID = (int) 3000012345L;

	private static final Charset GBK = Charset.forName("GBK");

	private static final Charset UCS2 = Charset.forName("UTF-16BE");

	private final String protocol;
	private final int port;
	private final String spId;
	private final String secret;
	private final Set<String> refused = Collections.synchronizedSet(new HashSet<String>());
	/** 收到发给这些号码的 submit 时不应答 (CMPP 2.0) */
	private final Set<String> silent = Collections.synchronizedSet(new HashSet<String>());
	private final List<String> mobiles = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> contents = Collections.synchronizedList(new ArrayList<String>());
	private final List<Link> links = new CopyOnWriteArrayList<Link>();
	private final AtomicInteger loginCount = new AtomicInteger();
	private final AtomicInteger refusedLogins = new AtomicInteger();
	private final AtomicInteger submitCount = new AtomicInteger();
	private final AtomicInteger seq = new AtomicInteger();
	private final AtomicLong msgIds = new AtomicLong(System.currentTimeMillis() * 1000L);
	private final AtomicBoolean sgipMoSent = new AtomicBoolean();
	private volatile String moHost;
	private volatile int moPort;
	private ServerSocket server;
	private ScheduledExecutorService timer;

	/**
	 * @param protocol cmpp20, cmpp30, empp, smgp or sgip
	 * @param port 0 = any free port
	 * @param spId the SP id / account / client id / login name the gateway must log in with
	 * @param secret the shared secret / password
	 */
	public SmscStandIn(String protocol, int port, String spId, String secret) {
		if (!Arrays.asList("cmpp20", "cmpp30", "empp", "smgp", "sgip").contains(protocol)) {
			throw new IllegalArgumentException("protocol: " + protocol);
		}
		this.protocol = protocol;
		this.port = port;
		this.spId = spId;
		this.secret = secret;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 4) {
			System.err.println("usage: SmscStandIn cmpp20|cmpp30|empp|smgp|sgip port spId secret [refusedMobile...] [--mo host:port]");
			System.exit(1);
		}
		SmscStandIn smsc = new SmscStandIn(args[0], Integer.parseInt(args[1]), args[2], args[3]);
		for (int i = 4; i < args.length; i++) {
			if ("--mo".equals(args[i]) && i + 1 < args.length) {
				String[] hostPort = args[++i].split(":");
				smsc.setMoTarget(hostPort[0], Integer.parseInt(hostPort[1]));
			} else {
				smsc.refuse(args[i]);
			}
		}
		smsc.start();
		System.out.println("Each line typed here is sent to the gateway as an incoming message from " + MO_MOBILE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().length() > 0) {
				smsc.sendMo(line.trim());
			}
		}
		Thread.sleep(Long.MAX_VALUE);
	}

	/** 在 127.0.0.1 上监听; 返回所绑定的端口 */
	public int start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				return daemon(r, "smsc-" + protocol + "-timer");
			}
		});
		daemon(new Runnable() {
			public void run() {
				accept();
			}
		}, "smsc-" + protocol + "-accept").start();
		if (logger.isInfoEnabled()) {
			logger.info("{} SMSC stand-in listening on 127.0.0.1:{} (SP {}, refusing {})", protocol,
					server.getLocalPort(), spId, refused);
		}
		return server.getLocalPort();
	}

	public void stop() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
			// 已关闭
		}
		for (Link link : links) {
			link.close();
		}
		if (timer != null) {
			timer.shutdownNow();
		}
	}

	/** 此号码的 submit 以非 0 结果应答, 不发状态报告 */
	public void refuse(String mobile) {
		refused.add(mobile);
	}

	public void silence(String mobile) {
		silent.add(mobile);
	}

	/** SGIP: 网关模块的 MO 监听地址, 状态报告和上行短信发到这里 */
	public void setMoTarget(String host, int port) {
		this.moHost = host;
		this.moPort = port;
	}

	public int getLoginCount() {
		return loginCount.get();
	}

	public int getRefusedLogins() {
		return refusedLogins.get();
	}

	public int getSubmitCount() {
		return submitCount.get();
	}

	/** 收到的 submit 的接收号码, 按到达顺序 */
	public List<String> getMobiles() {
		return mobiles;
	}

	/** 收到的 submit 的内容 (格式 8 按 UCS-2, 其余按 GBK 解码), 按到达顺序 */
	public List<String> getContents() {
		return contents;
	}

	/** 向网关发一条上行短信 (MO_MOBILE 发往 SP_NUMBER, GBK): 发到每个已登录的连接, SGIP 经 MO 连接 */
	public void sendMo(String content) {
		if (is("sgip")) {
			sgipMo(Collections.<Sgip_MsgHead>singletonList(sgipDeliver(content)));
			return;
		}
		int sent = 0;
		for (Link link : links) {
			if (link.loggedIn) {
				link.send(deliver(MO_MOBILE, SP_NUMBER, content, null));
				sent++;
			}
		}
		if (sent == 0 && logger.isInfoEnabled()) {
			logger.info("{}: no gateway logged in, \"{}\" not sent", protocol, content);
		}
	}

	private boolean is(String p) {
		return protocol.equals(p);
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Link link = new Link(socket);
				links.add(link);
				daemon(link, "smsc-" + protocol + "-link").start();
			} catch (IOException e) {
				if (!server.isClosed() && logger.isWarnEnabled()) {
					logger.warn("accept: " + e);
				}
			}
		}
	}

	private void later(Runnable r) {
		timer.schedule(r, DELAY, TimeUnit.MILLISECONDS);
	}

	private String nextMsgId() {
		// The id is a counter seeded from the clock in microseconds. It is not packed from the
		// send time, gateway code and sequence as an operator's Msg_Id is, so no send time can be
		// read back out of it.
		long id = msgIds.incrementAndGet();
		return is("smgp") ? String.format("%020x", Long.valueOf(id)) : String.valueOf(id);
	}

	/** submit 的非 0 结果: 各协议里 "接收号码错" 或 "其他错误" 的代码 */
	private int refusalCode() {
		return is("cmpp20") ? 9 : is("smgp") ? 47 : is("sgip") ? 6 : 13;
	}

	private void received(Object pkt) {
		if (logger.isInfoEnabled()) {
			logger.info("{} <- {}", protocol, pkt);
		}
	}

	/** 处理一个包; 返回 false 时关闭连接 */
	private boolean handle(final Link link, int cmd, ByteBuffer buf) throws Exception {
		if (cmd == 1) { // 五个协议的登录命令字都是 1
			int status = login(link, buf);
			if (status != 0) {
				refusedLogins.incrementAndGet();
				if (logger.isInfoEnabled()) {
					logger.info("{} login refused, status {}", protocol, status);
				}
				return false;
			}
			loginCount.incrementAndGet();
			link.loggedIn = true;
			if (!is("sgip")) {
				// An incoming "hello" from MO_MOBILE goes out 200 ms after every non-SGIP login. A
				// real SMSC sends an incoming message only when a handset sends one.
				later(new Runnable() {
					public void run() {
						link.send(deliver(MO_MOBILE, SP_NUMBER, "hello", null));
					}
				});
			}
			return true;
		}
		if (!link.loggedIn) {
			if (logger.isWarnEnabled()) {
				logger.warn("{}: command 0x{} before login, closing", protocol, Integer.toHexString(cmd));
			}
			return false;
		}
		if (is("smgp")) {
			return smgp(link, cmd, buf);
		}
		if (is("sgip")) {
			return sgip(link, cmd, buf);
		}
		return cmpp(link, cmd, buf);
	}

	/** 校验登录并应答; 返回应答的状态 (0 成功) */
	private int login(Link link, ByteBuffer buf) throws Exception {
		int status;
		if (is("sgip")) {
			Sgip_Bind bind = new Sgip_Bind();
			bind.readPackage(buf);
			received(bind);
			status = spId.equals(bind.getLoginName()) && secret.equals(bind.getLoginPassword()) ? 0 : 1;
			Sgip_Bind_Resp resp = new Sgip_Bind_Resp();
			echo(bind, resp);
			resp.setStatus(status);
			link.send(resp);
		} else if (is("smgp")) {
			Smgp_Login login = new Smgp_Login();
			login.readPackage(buf);
			received(login);
			status = spId.equals(login.getClientID()) && login.isAuthenticated(secret) ? 0 : 21;
			Smgp_Login_Resp resp = new Smgp_Login_Resp();
			resp.setSeqNum(login.getSeqNum());
			resp.setStatus(status);
			link.send(resp);
		} else if (is("empp")) {
			Empp_Connect connect = new Empp_Connect();
			connect.readPackage(buf);
			received(connect);
			status = !spId.equals(connect.getAccountId()) ? 2 : connect.checkAuthenticator(secret) ? 0 : 3;
			Empp_Connect_Resp resp = new Empp_Connect_Resp(connect.getSeqNum());
			resp.setStatus(status);
			resp.setVersion(0x30);
			link.send(resp);
		} else {
			Cmpp_Connect connect = is("cmpp20") ? new com.altaza.protocol.cmpp20.Cmpp_Connect() : new Cmpp_Connect();
			connect.readPackage(buf);
			received(connect);
			status = !spId.equals(connect.getSource_Addr()) ? 2 : connect.checkAuthenticator(secret) ? 0 : 3;
			Cmpp_Connect_Resp resp = is("cmpp20") ? new com.altaza.protocol.cmpp20.Cmpp_Connect_Resp(
					connect.getSeqNum()) : new Cmpp_Connect_Resp(connect.getSeqNum());
			resp.setStatus(status);
			resp.setVersion(is("cmpp20") ? 0x20 : 0x30);
			link.send(resp);
		}
		return status;
	}

	/** CMPP 2.0, CMPP 3.0, EMPP */
	private boolean cmpp(Link link, int cmd, ByteBuffer buf) throws Exception {
		switch (cmd) {
		case Cmpp_MsgHead.SUBMIT: {
			String msgId = nextMsgId();
			Cmpp_Submit submit = is("empp") ? new Empp_Submit()
					: is("cmpp20") ? new com.altaza.protocol.cmpp20.Cmpp_Submit() : new Cmpp_Submit();
			submit.readPackage(buf);
			received(submit);
			int result = accept(submit.getDest_terminal_Id(), submit.getSMsgContent(), submit.getMsg_Fmt());
			// A silent mobile is checked only as the first destination and only for CMPP 2.0. It
			// leaves the submit unanswered after accept has already counted and recorded it,
			// whereas a real ISMG answers every submit.
			if (is("cmpp20") && silent.contains(submit.getDest_terminal_Id()[0])) {
				return true;
			}
			Cmpp_Submit_Resp resp = is("empp") ? new Empp_Submit_Resp()
					: is("cmpp20") ? new com.altaza.protocol.cmpp20.Cmpp_Submit_Resp() : new Cmpp_Submit_Resp();
			resp.setSeqNum(submit.getSeqNum());
			resp.setMsgId(msgId);
			resp.setResult(result);
			link.send(resp);
			reports(link, result, msgId, submit.getDest_terminal_Id(), submit.getSrc_Id());
			return true;
		}
		case Cmpp_MsgHead.ACTIVE_TEST:
			link.send(new Cmpp_Active_Test_Resp(buf.getInt(8)));
			return true;
		case Cmpp_MsgHead.TERMINATE:
			received("CMPP_TERMINATE");
			return false;
		// Delivers answered with an error, or not answered at all, are only logged and never
		// resent. CMPP, by contrast, has the ISMG resend an unanswered deliver.
		default: // Deliver_Resp, Active_Test_Resp
			received("command 0x" + Integer.toHexString(cmd) + " seq " + buf.getInt(8));
			return true;
		}
	}

	private boolean smgp(Link link, int cmd, ByteBuffer buf) throws Exception {
		switch (cmd) {
		case Smgp_MsgHead.SMGP_SUBMIT: {
			Smgp_Submit submit = new Smgp_Submit();
			submit.readPackage(buf);
			received(submit);
			String msgId = nextMsgId();
			int result = accept(submit.getDestTermID(), submit.getSMsgContent(), submit.getMsgFormat());
			Smgp_Submit_Resp resp = new Smgp_Submit_Resp();
			resp.setSeqNum(submit.getSeqNum());
			resp.setMsgID(msgId);
			resp.setStatus(result);
			link.send(resp);
			reports(link, result, msgId, submit.getDestTermID(), submit.getSrcTermID());
			return true;
		}
		case Smgp_MsgHead.SMGP_ACTIVE_TEST:
			link.send(new Smgp_Active_Test_Resp(buf.getInt(8)));
			return true;
		case Smgp_MsgHead.SMGP_EXIT: {
			received("SMGP_EXIT");
			Smgp_Exit_Resp resp = new Smgp_Exit_Resp();
			resp.setSeqNum(buf.getInt(8));
			link.send(resp);
			return false;
		}
		default: // Deliver_Resp, Active_Test_Resp
			received("command 0x" + Integer.toHexString(cmd) + " seq " + buf.getInt(8));
			return true;
		}
	}

	/** SGIP, SP 到 SMSC 的连接 */
	private boolean sgip(Link link, int cmd, ByteBuffer buf) throws Exception {
		switch (cmd) {
		case Sgip_MsgHead.SGIP_SUBMIT: {
			Sgip_Submit submit = new Sgip_Submit();
			submit.readPackage(buf);
			received(submit);
			int result = accept(submit.getUserNumber(), submit.getSMsgContent(), submit.getMessageCoding());
			Sgip_Submit_Resp resp = new Sgip_Submit_Resp();
			echo(submit, resp);
			resp.setResult(result);
			link.send(resp);
			if (result == 0) {
				final List<Sgip_MsgHead> batch = new ArrayList<Sgip_MsgHead>();
				for (String mobile : submit.getUserNumber()) {
					Sgip_Report report = new Sgip_Report();
					report.setSubmitSequence(submit.getSeq1(), submit.getSeq2(), submit.getSeq3());
					report.setUserNumber(mobile);
					report.setState(0);
					report.setErrorCode(0);
					batch.add(report);
				}
				if (!sgipMoSent.getAndSet(true)) {
					batch.add(sgipDeliver("hello"));
				}
				later(new Runnable() {
					public void run() {
						sgipMo(batch);
					}
				});
			}
			return true;
		}
		case Sgip_MsgHead.SGIP_UNBIND: {
			Sgip_UnBind unbind = new Sgip_UnBind();
			unbind.readPackage(buf);
			received(unbind);
			Sgip_UnBind_Resp resp = new Sgip_UnBind_Resp();
			echo(unbind, resp);
			link.send(resp);
			return false;
		}
		default: // UnBind_Resp 等
			received("command 0x" + Integer.toHexString(cmd));
			return cmd != Sgip_MsgHead.SGIP_UNBIND_RESP;
		}
	}

	/** 记下收到的 submit; 返回应答的结果: 0, 或有号码被拒时的 refusalCode() */
	private int accept(String[] dest, byte[] content, int fmt) {
		submitCount.incrementAndGet();
		contents.add(new String(content, fmt == 8 ? UCS2 : GBK));
		int result = 0;
		for (String mobile : dest) {
			mobiles.add(mobile);
			// Refusal comes only from the configured list, not from any check of the number
			// itself. One listed mobile makes the whole submit's result non-zero, so none of its
			// mobiles gets a report.
			if (refused.contains(mobile)) {
				result = refusalCode();
			}
		}
		return result;
	}

	/** 接受的 submit: 稍后在同一连接上为每个号码发一个 DELIVRD 状态报告 */
	private void reports(final Link link, int result, final String msgId, final String[] dest, final String spNumber) {
		if (result != 0) {
			return;
		}
		// Every accepted mobile gets a DELIVRD report after the fixed 200 ms delay. A real SMSC
		// reports each message's actual outcome once the handset delivery is known, which may be a
		// failure state and come much later.
		later(new Runnable() {
			public void run() {
				for (String mobile : dest) {
					link.send(deliver(mobile, spNumber, null, msgId));
				}
			}
		});
	}

	/**
	 * CMPP/EMPP/SMGP 的 Deliver.
	 * @param text 上行短信的内容 (reportOf 为 null 时)
	 * @param reportOf 非 null 时为状态报告, 报告此 msgId 的短信已送达 src
	 */
	private IDataPackage deliver(String src, String dest, String text, String reportOf) {
		if (is("smgp")) {
			Smgp_Deliver d = new Smgp_Deliver();
			d.setSeqNum(seq.incrementAndGet());
			d.setMsgID(nextMsgId());
			d.setSrcTermID(src);
			d.setDestTermID(dest);
			if (reportOf != null) {
				d.setReport(reportOf, "DELIVRD", "000");
			} else {
				d.setMsgFormat(15);
				d.setSMsgContent(text.getBytes(GBK));
			}
			return d;
		}
		Cmpp_Deliver d = is("empp") ? new Empp_Deliver()
				: is("cmpp20") ? new com.altaza.protocol.cmpp20.Cmpp_Deliver() : new Cmpp_Deliver();
		d.setSeqNum(seq.incrementAndGet());
		d.setMsgId(nextMsgId());
		d.setSrc_terminal_Id(src);
		d.setDest_Id(dest);
		if (reportOf != null) {
			d.setRegistered_Delivery(1);
			d.setSourceMsgId(reportOf);
			d.setStat("DELIVRD");
			d.setDest_terminal_Id(src);
		} else {
			d.setMsg_Fmt(15);
			d.setMsgContent(text.getBytes(GBK));
		}
		return d;
	}

	private static Sgip_Deliver sgipDeliver(String text) {
		Sgip_Deliver d = new Sgip_Deliver();
		d.setUserNumber(MO_MOBILE);
		d.setSpNumber(SP_NUMBER);
		d.setMessageCoding(15);
		d.setSMsgContent(text.getBytes(GBK));
		return d;
	}

	private static void echo(Sgip_MsgHead from, Sgip_MsgHead to) {
		to.setSeq1(from.getSeq1());
		to.setSeq2(from.getSeq2());
		to.setSeq3(from.getSeq3());
	}

	/**
	 * SGIP, SMSC 到 SP 的连接: 连到网关模块的 MO 监听端口, Bind (登录类型 2), 逐个发出 packets 并等各自的应答,
	 * 然后 UnBind 并关闭.
	 */
	private synchronized void sgipMo(List<Sgip_MsgHead> packets) {
		if (moHost == null) {
			if (logger.isWarnEnabled()) {
				logger.warn("sgip: no MO target (--mo host:port / setMoTarget), not sent: {}", packets);
			}
			return;
		}
		Sgip_Bind bind = new Sgip_Bind();
		bind.setLoginType(2);
		bind.setLoginName(spId);
		bind.setLoginPassword(secret);
		List<Sgip_MsgHead> all = new ArrayList<Sgip_MsgHead>();
		all.add(bind);
		all.addAll(packets);
		all.add(new Sgip_UnBind());
		Link mo = null;
		try {
			Socket socket = new Socket(moHost, moPort);
			socket.setSoTimeout(5000);
			mo = new Link(socket);
			for (Sgip_MsgHead p : all) {
				p.setSeq1(NODE_ID);
				p.setSeq2(Sgip_Seq.getGlobalSeq_2());
				p.setSeq3(Sgip_Seq.getGlobalSeq_3());
				mo.send(p);
				ByteBuffer resp;
				do {
					resp = mo.read();
				} while (resp.getInt(4) != (p.getCommandId() | 0x80000000));
				int result = resp.limit() > 20 ? resp.get(20) : 0;
				received("MO link: response 0x" + Integer.toHexString(resp.getInt(4)) + " result " + result);
				if (result != 0) {
					break;
				}
			}
		} catch (Exception e) {
			if (logger.isWarnEnabled()) {
				logger.warn("sgip MO link to " + moHost + ":" + moPort + ": " + e);
			}
		} finally {
			if (mo != null) {
				mo.close();
			}
		}
	}

	/** 一个连接: 按 4 字节总长度读包, 在自己的线程里逐个处理 */
	private class Link implements Runnable {

		private final Socket socket;
		private final DataInputStream in;
		private final OutputStream out;
		private volatile boolean loggedIn;

		Link(Socket socket) throws IOException {
			this.socket = socket;
			this.in = new DataInputStream(socket.getInputStream());
			this.out = socket.getOutputStream();
		}

		public void run() {
			if (logger.isInfoEnabled()) {
				logger.info("{}: connection from {}", protocol, socket.getRemoteSocketAddress());
			}
			try {
				while (true) {
					ByteBuffer buf = read();
					if (!handle(this, buf.getInt(4), buf)) {
						break;
					}
				}
			} catch (EOFException e) {
				// 对端关闭
			} catch (Exception e) {
				if (!socket.isClosed() && logger.isWarnEnabled()) {
					logger.warn(protocol + ": " + e, e);
				}
			} finally {
				close();
				links.remove(this);
				if (logger.isInfoEnabled()) {
					logger.info("{}: connection from {} closed", protocol, socket.getRemoteSocketAddress());
				}
			}
		}

		/** 读一个整包 (从总长度字段开始) */
		ByteBuffer read() throws IOException {
			int length = in.readInt();
			if (length < 12 || length > 65536) {
				throw new IOException("bad packet length " + length);
			}
			byte[] b = new byte[length];
			ByteBuffer.wrap(b).putInt(length);
			in.readFully(b, 4, length - 4);
			return ByteBuffer.wrap(b);
		}

		synchronized void send(IDataPackage pkt) {
			try {
				ByteBuffer buf = ByteBuffer.allocate(pkt.getPackageLength());
				pkt.writePackage(buf);
				out.write(buf.array());
				out.flush();
				if (logger.isInfoEnabled()) {
					logger.info("{} -> {}", protocol, pkt);
				}
			} catch (Exception e) {
				if (logger.isWarnEnabled()) {
					logger.warn(protocol + ": not sent " + pkt + ": " + e);
				}
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// 已关闭
			}
		}
	}
}
