/*
 * Stand-in: a small working replacement for the maker's client library (com.techcenter.client),
 * which cannot be had. Written from its callers (gateway-cbip).
 */
package com.techcenter.client.engine;

import com.altaza.adapter.IProtocolAdapter;
import com.altaza.base.entity.EntityType;
import com.altaza.base.entity.MsgType;
import com.altaza.base.persist.Deliver;
import com.altaza.base.persist.Report;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.SID;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.Timestamp;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.cbip10.AbstractReport;
import com.altaza.protocol.cbip10.Standard_Report;
import com.altaza.protocol.cbip10.Standard_Report_Resp;
import com.altaza.protocol.cbip20.CbipActive;
import com.altaza.protocol.cbip20.CbipActiveResp;
import com.altaza.protocol.cbip20.CbipDeliver;
import com.altaza.protocol.cbip20.CbipDeliverResp;
import com.altaza.protocol.cbip20.CbipLoginResp;
import com.altaza.protocol.cbip20.CbipReport;
import com.altaza.protocol.cbip20.CbipReportResp;
import com.altaza.protocol.cbip20.CbipSubmit;
import com.altaza.protocol.cbip20.CbipSubmitResp;
import com.techcenter.client.api.IDeliverReceiver;
import com.techcenter.client.api.IReportReceiver;
import com.techcenter.client.api.ISubmitSender;
import com.techcenter.client.handler.ClientIoHandler;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.handler.demux.MessageHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CBIP 客户端引擎 (one link to the node): connects to host:port, logs in with the handler's login,
 * keeps the link alive with the handler's active test (when idle activeInterval seconds), and while running
 * takes each submit from the submit sender, sends it and hands its answer to submitSender.receive(submit, resp).
 * Reports the node waits an answer for (Standard_Report, CbipReport) go to the reportHandler if one is set
 * (it answers them and enters them into the hub); the others (Standard_Report_Old, Standard_Inner_Report, not
 * answered), and all of them when no handler is set, go through reportAdapter to the reportReceiver. So each report
 * takes one path. Incoming messages go to the deliverReceiver (both given a sid from sid). A lost link is reconnected.
 */
public class ClientEngine {

	private static final Logger logger = LoggerFactory.getLogger(ClientEngine.class);

	/** 重连间隔, 毫秒 */
	private static final long RECONNECT_MILLIS = 3000L;

	/** 等待登录应答, 毫秒 */
	private static final long LOGIN_MILLIS = 10000L;

	private String host = "127.0.0.1";

	private int port;

	/** 链路空闲多少秒后发送链路检测 */
	private int activeInterval = 30;

	private ClientIoHandler handler;

	private ISubmitSender<Submit, Resp> submitSender;

	private IReportReceiver reportReceiver;

	private IProtocolAdapter<IDataPackage, Report> reportAdapter;

	private MessageHandler<IDataPackage> reportHandler;

	private IDeliverReceiver<Deliver> deliverReceiver;

	/** 给本引擎生成的 Report 和 Deliver 取 sid (the hub takes no entity without one) */
	private SID sid;

	private volatile boolean running;

	private volatile boolean loggedIn;

	private volatile IoSession session;

	private NioSocketConnector connector;

	private ExecutorFilter executorFilter;

	private Thread worker;

	private final Object loginLock = new Object();

	/** 已发送未应答的submit, 按 Sequence_Id */
	private final Map<Integer, Submit> sent = new ConcurrentHashMap<Integer, Submit>();

	/** 启动连接和发送线程 (it runs while running is true) */
	public synchronized void start() throws Exception {
		if (worker != null && worker.isAlive()) {
			return;
		}
		handler.setClientEngine(this);
		connector = new NioSocketConnector();
		connector.setConnectTimeoutMillis(5000L);
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new CbipCodecFactory()));
		// the report handler waits for its write: keep the handler off the I/O threads
		executorFilter = new ExecutorFilter();
		connector.getFilterChain().addLast("executor", executorFilter);
		connector.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, activeInterval);
		connector.setHandler(handler);
		worker = new Thread(new Runnable() {
			public void run() {
				work();
			}
		}, "cbip-client-" + host + ":" + port);
		worker.setDaemon(true);
		worker.start();
		if (logger.isInfoEnabled()) {
			logger.info("CBIP客户端启动, {}:{}", host, port);
		}
	}

	/** 停止发送, 关闭连接 */
	public synchronized void stop() throws Exception {
		running = false;
		IoSession s = session;
		if (s != null) {
			s.close(true).awaitUninterruptibly(2000L);
		}
		if (worker != null) {
			worker.join(5000L);
			worker = null;
		}
		if (connector != null) {
			connector.dispose();
			((ExecutorService) executorFilter.getExecutor()).shutdown();
			connector = null;
		}
		if (logger.isInfoEnabled()) {
			logger.info("CBIP客户端停止, {}:{}", host, port);
		}
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/** 已登录的连接数/连接总数 */
	public String getConnectionStatus() {
		return (loggedIn ? 1 : 0) + "/1";
	}

	private void work() {
		while (running) {
			try {
				if (!loggedIn) {
					connect();
					continue;
				}
				Submit submit = submitSender.send();
				if (submit == null) {
					continue;
				}
				IoSession s = session;
				if (s == null) {
					// the link closed meanwhile
					fail(submit);
					continue;
				}
				CbipSubmit pkg = new CbipSubmit(submit);
				sent.put(Integer.valueOf(pkg.getSeqNum()), submit);
				if (logger.isDebugEnabled()) {
					logger.debug("发送: {}", pkg);
				}
				s.write(pkg);
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error(e.getMessage(), e);
				}
			}
		}
	}

	/** 连接并等待登录应答 */
	private void connect() throws InterruptedException {
		ConnectFuture future = connector.connect(new InetSocketAddress(host, port));
		future.awaitUninterruptibly();
		if (!future.isConnected()) {
			if (logger.isWarnEnabled()) {
				logger.warn("连接 {}:{} 失败, 稍后重连", host, port);
			}
			Thread.sleep(RECONNECT_MILLIS);
			return;
		}
		IoSession s = future.getSession();
		session = s;
		long end = System.currentTimeMillis() + LOGIN_MILLIS;
		synchronized (loginLock) {
			while (running && !loggedIn && s.isConnected() && System.currentTimeMillis() < end) {
				loginLock.wait(200L);
			}
		}
		if (!loggedIn) {
			s.close(true);
			if (running) {
				Thread.sleep(RECONNECT_MILLIS);
			}
		}
	}

	/** 收到一个包 (called by the handler) */
	public void received(IoSession s, IDataPackage pkg) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("收到: {}", pkg);
		}
		if (pkg instanceof CbipSubmitResp) {
			CbipSubmitResp answer = (CbipSubmitResp) pkg;
			Submit submit = sent.remove(Integer.valueOf(answer.getSeqNum()));
			Resp resp = new Resp(0L, submit == null ? new Submit() : submit);
			resp.setMsgID(answer.getMsgId());
			resp.setRespStatus((byte) answer.getCommandStatus());
			resp.setRespRecvTime(Timestamp.nowLxt());
			submitSender.receive(submit, resp);
		} else if (pkg instanceof AbstractReport) {
			receivedReport(s, pkg);
		} else if (pkg instanceof CbipDeliver) {
			CbipDeliver mo = (CbipDeliver) pkg;
			Deliver deliver = new Deliver();
			deliver.sid(sid.current());
			deliver.entityType(EntityType.DELIVER);
			deliver.msgType(MsgType.SMS);
			deliver.setMsgID(mo.getMsgId());
			deliver.setMobile(mo.getMobile());
			deliver.setDestId(mo.getDestId());
			deliver.setMsgfmt(mo.getMsgFmt());
			deliver.setLinkID(mo.getLinkId());
			deliver.setCont(mo.getContent());
			s.write(new CbipDeliverResp(mo));
			deliverReceiver.receive(deliver);
		} else if (pkg instanceof CbipActive) {
			s.write(new CbipActiveResp((CbipActive) pkg));
		} else if (pkg instanceof CbipLoginResp) {
			int status = ((CbipLoginResp) pkg).getCommandStatus();
			if (status != 0) {
				if (logger.isErrorEnabled()) {
					logger.error("登录 {}:{} 被拒绝, status={}", new Object[] { host, port, Integer.valueOf(status) });
				}
				s.close(true);
				return;
			}
			if (logger.isInfoEnabled()) {
				logger.info("登录 {}:{} 成功", host, port);
			}
			synchronized (loginLock) {
				loggedIn = true;
				loginLock.notifyAll();
			}
		}
	}

	private void receivedReport(IoSession s, IDataPackage pkg) throws Exception {
		if (reportHandler != null && (pkg instanceof Standard_Report || pkg instanceof CbipReport)) {
			reportHandler.handleMessage(s, pkg);
			return;
		}
		if (pkg instanceof Standard_Report) {
			s.write(new Standard_Report_Resp((Standard_Report) pkg));
		} else if (pkg instanceof CbipReport) {
			s.write(new CbipReportResp((CbipReport) pkg));
		}
		Report report = reportAdapter.toPersistent(pkg);
		report.sid(sid.current());
		reportReceiver.receive(report);
	}

	/** 连接关闭 (called by the handler): the submits not answered are answered as failed (-13, as the SMS part does) */
	public void closed(IoSession s) {
		if (s != session) {
			return;
		}
		synchronized (loginLock) {
			loggedIn = false;
			session = null;
			loginLock.notifyAll();
		}
		if (logger.isWarnEnabled()) {
			logger.warn("与 {}:{} 的连接断开, 未应答 {} 条", new Object[] { host, port, Integer.valueOf(sent.size()) });
		}
		for (Integer seq : sent.keySet()) {
			Submit submit = sent.remove(seq);
			if (submit != null) {
				fail(submit);
			}
		}
	}

	private void fail(Submit submit) {
		Resp resp = new Resp(0L, submit);
		resp.setRespStatus((byte) -13);
		resp.setRespRecvTime(Timestamp.nowLxt());
		submitSender.receive(submit, resp);
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setActiveInterval(int activeInterval) {
		this.activeInterval = activeInterval;
	}

	public void setHandler(ClientIoHandler handler) {
		this.handler = handler;
	}

	public void setSubmitSender(ISubmitSender<Submit, Resp> submitSender) {
		this.submitSender = submitSender;
	}

	public void setReportReceiver(IReportReceiver reportReceiver) {
		this.reportReceiver = reportReceiver;
	}

	public void setReportAdapter(IProtocolAdapter<IDataPackage, Report> reportAdapter) {
		this.reportAdapter = reportAdapter;
	}

	public void setReportHandler(MessageHandler<IDataPackage> reportHandler) {
		this.reportHandler = reportHandler;
	}

	public void setSid(SID sid) {
		this.sid = sid;
	}

	public void setDeliverReceiver(IDeliverReceiver<Deliver> deliverReceiver) {
		this.deliverReceiver = deliverReceiver;
	}
}
