/*
 * Stand-in for another platform node reached over CBIP (the CBIP gateway module's far end):
 * checks the login, answers each submit with a msgId, then sends a report for each of its mobiles and
 * one incoming message. Packets as laid out in com.altaza.protocol.common.Standard_Head and cbip20.
 * Run on its own: java stubs.CbipStandIn [port [user password]]   (defaults 9100 901234 secret)
 */
package stubs;

import com.altaza.base.persist.Submit;
import com.altaza.protocol.cbip10.AbstractReport;
import com.altaza.protocol.cbip10.Standard_Report;
import com.altaza.protocol.cbip20.CbipActive;
import com.altaza.protocol.cbip20.CbipActiveResp;
import com.altaza.protocol.cbip20.CbipDeliver;
import com.altaza.protocol.cbip20.CbipLogin;
import com.altaza.protocol.cbip20.CbipLoginResp;
import com.altaza.protocol.cbip20.CbipReport;
import com.altaza.protocol.cbip20.CbipSubmit;
import com.altaza.protocol.cbip20.CbipSubmitResp;
import com.techcenter.client.engine.CbipCodecFactory;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CBIP 结点模拟. In-process: {@code int port = new CbipStandIn().start(0, "901234", "secret"); ... stop();}
 */
public class CbipStandIn extends IoHandlerAdapter {

	private static final Logger logger = LoggerFactory.getLogger(CbipStandIn.class);

	private static final String LOGGED_IN = "cbip.loggedIn";

	/** 上行信息的目的号码 */
	public static final String SP_NUMBER = "10690001";

	private final AtomicInteger msgSeq = new AtomicInteger();

	private final List<Submit> submits = Collections.synchronizedList(new ArrayList<Submit>());

	private String user;

	private String password;

	private boolean standardReport;

	private NioSocketAcceptor acceptor;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9100;
		String user = args.length > 2 ? args[1] : "901234";
		String password = args.length > 2 ? args[2] : "secret";
		new CbipStandIn().start(port, user, password);
		System.out.println("CBIP stand-in listening on 127.0.0.1:" + port + " (Ctrl-C to stop)");
	}

	/**
	 * Listens on 127.0.0.1.
	 * @param port 0 = any free port
	 * @return the port bound
	 */
	public int start(int port, String user, String password) throws Exception {
		this.user = user;
		this.password = password;
		acceptor = new NioSocketAcceptor();
		acceptor.setReuseAddress(true);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new CbipCodecFactory()));
		acceptor.setHandler(this);
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
		return acceptor.getLocalAddress().getPort();
	}

	public void stop() {
		if (acceptor != null) {
			acceptor.unbind();
			acceptor.dispose(true);
			acceptor = null;
		}
	}

	/** true: send cbip10 Standard_Reports instead of cbip20 CbipReports */
	public void setStandardReport(boolean standardReport) {
		this.standardReport = standardReport;
	}

	/** 收到的submit (rebuilt from the packets), in order */
	public List<Submit> getSubmits() {
		return submits;
	}

	public void messageReceived(IoSession session, Object message) throws Exception {
		if (logger.isInfoEnabled()) {
			logger.info("收到: {}", message);
		}
		if (message instanceof CbipLogin) {
			CbipLogin login = (CbipLogin) message;
			CbipLoginResp resp = new CbipLoginResp(login);
			boolean ok = user == null || (user.equals(login.getUserName()) && password.equals(login.getPassword()));
			resp.setCommandStatus(ok ? 0 : 1);
			session.write(resp);
			if (ok) {
				session.setAttribute(LOGGED_IN, Boolean.TRUE);
			} else {
				session.close(false);
			}
		} else if (session.getAttribute(LOGGED_IN) == null) {
			session.close(true);
		} else if (message instanceof CbipSubmit) {
			answer(session, (CbipSubmit) message);
		} else if (message instanceof CbipActive) {
			session.write(new CbipActiveResp((CbipActive) message));
		}
	}

	/** 应答, 每个号码一个状态报告, 再一条上行 */
	private void answer(IoSession session, CbipSubmit pkg) {
		// Every submit is accepted with status 0 and gets a DELIVRD report for each mobile plus an
		// incoming "ok" from the first mobile, whatever its content. A real node reports what
		// actually happened to each message, and sends incoming messages only when a handset sends
		// one.
		Submit submit = pkg.getSubmit();
		submits.add(submit);
		String msgId = new SimpleDateFormat("MMddHHmmss").format(new Date())
				+ String.format("%05d", Integer.valueOf(msgSeq.incrementAndGet() % 100000));
		CbipSubmitResp resp = new CbipSubmitResp(pkg);
		resp.setMsgId(msgId);
		session.write(resp);
		for (String mobile : submit.getMobile()) {
			AbstractReport report = standardReport ? new Standard_Report() : new CbipReport();
			report.setMsgId(msgId);
			report.setMobile(mobile);
			report.setStatus(0);
			report.setStat("DELIVRD");
			session.write(report);
		}
		CbipDeliver deliver = new CbipDeliver();
		deliver.setMsgId(msgId);
		deliver.setMobile(submit.getMobile()[0]);
		deliver.setDestId(SP_NUMBER + submit.getLongCode());
		deliver.setMsgFmt(15);
		deliver.setLinkId(submit.getLinkID());
		deliver.setContent("ok");
		session.write(deliver);
	}

	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
		if (logger.isWarnEnabled()) {
			logger.warn("连接异常: " + cause.getMessage());
		}
		session.close(true);
	}
}
