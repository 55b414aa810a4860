/*
 * Shared harness for protocol tests. The constructor starts a simulated SMSC on a free port and
 * copies ../conf/gateway.xml with the configured serverPort, and optionally the SGIP moServerPort,
 * replaced by the real ports, along with any extra text pairs. It writes the copy to the given
 * directory, points gateway.persistDir and gateway.dataDir there, builds the host and module
 * contexts, then runs init and start. push enters a Submit into the hub before handing it to the
 * module, and await waits on the hub. sendTwoAndCheck and checkNothingSent hold assertions shared
 * by tests, and close shuts everything down in reverse order.
 */
package com.altaza.gateway.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.altaza.base.IEntity;
import com.altaza.base.persist.Deliver;
import com.altaza.base.persist.Report;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.SID;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.Timestamp;
import com.altaza.gateway.sms.module.SmsGatewayModule;
import com.altaza.queuekc.CacheQueue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import stubs.MemoryHub;
import stubs.SmscStandIn;

/**
 * 测试用: 在空闲端口启动 SMSC 模拟, 写出指向它的 gateway.xml, 在宿主 host.xml 下加载模块的上下文并启动模块.
 */
public class SmsJob {

	public final SmscStandIn smsc;
	public final ClassPathXmlApplicationContext host;
	public final ClassPathXmlApplicationContext ctx;
	public final MemoryHub hub;
	public final SmsGatewayModule module;
	/** SGIP: 模块的 MO 监听端口 (未替换时为 0) */
	public final int moPort;

	/**
	 * @param protocol SmscStandIn 的协议名
	 * @param context 模块上下文
	 * @param confPort conf/gateway.xml 中该网关的端口
	 * @param secret SMSC 认可的密码 (配置中为 secret)
	 * @param dir 临时目录
	 */
	public SmsJob(String protocol, String context, int confPort, String secret, File dir) throws Exception {
		// moConfPort 0 leaves the MO port untouched and sets moPort to 0.
		this(protocol, context, confPort, secret, dir, 0);
	}

	/**
	 * SGIP: 另把 gateway.xml 中的 MO 端口 moConfPort 换成空闲端口 moPort, SMSC 模拟的状态报告和上行发到那里.
	 * @param moConfPort conf/gateway.xml 中该网关的 moServerPort (0: 不换)
	 * @param replace 另外要在 gateway.xml 中替换的文本, 成对: 原文, 新文
	 */
	public SmsJob(String protocol, String context, int confPort, String secret, File dir, int moConfPort,
			String... replace) throws Exception {
		// Port 0 here; start() returns the port actually listened on, which replaces confPort in
		// the XML.
		smsc = new SmscStandIn(protocol, 0, "901234", secret);
		int port = smsc.start();
		String xml = new String(Files.readAllBytes(Paths.get("../conf/gateway.xml")), "UTF-8");
		// The surrounding tag text and the trailing '<' make only the exact value match, so for
		// confPort 7890 a port of 78901 would not be touched; if nothing matches, the XML stays
		// unchanged.
		xml = xml.replace("<serverPort>" + confPort + "<", "<serverPort>" + port + "<");
		if (moConfPort > 0) {
			// Binding port 0 and closing the socket yields a port number that was free, which the
			// module's MO listener then binds.
			ServerSocket free = new ServerSocket(0);
			moPort = free.getLocalPort();
			free.close();
			// Reports and delivers from the SMSC go to this address, the module's MO listener.
			smsc.setMoTarget("127.0.0.1", moPort);
			xml = xml.replace("<moServerPort>" + moConfPort + "<", "<moServerPort>" + moPort + "<");
		} else {
			moPort = 0;
		}
		// Pairs are read as original then new; with an odd count the last element has no partner
		// and is ignored.
		for (int i = 0; i + 1 < replace.length; i += 2) {
			xml = xml.replace(replace[i], replace[i + 1]);
		}
		// The rewritten file goes into dir, which the next lines also set as persistDir and
		// dataDir.
		Files.write(new File(dir, "gateway.xml").toPath(), xml.getBytes("UTF-8"));
		System.setProperty("gateway.persistDir", dir.getPath());
		System.setProperty("gateway.dataDir", dir.getPath());
		// Properties are set first because the contexts are built here.
		host = new ClassPathXmlApplicationContext("host.xml");
		ctx = new ClassPathXmlApplicationContext(new String[] { context }, host);
		hub = host.getBean("hub", MemoryHub.class);
		module = ctx.getBean("module", SmsGatewayModule.class);
		module.init();
		module.start();
	}

	/** 像宿主一样: 短信进总线, 推给模块 */
	public Submit push(String mobile, String content) {
		return push(mobile, content, 1);
	}

	/** clientId: 发短信的客户端 (host.xml 只认得 1 和 2) */
	public Submit push(String mobile, String content, int clientId) {
		Submit submit = new Submit();
		submit.sid(host.getBean("sid", SID.class).current());
		submit.setClientID(clientId);
		submit.setMobile(mobile);
		submit.setMsgFmt(15);
		submit.setCont(content);
		submit.setRecvTime(Timestamp.nowLxt());
		// Overtime 600 s ahead keeps the Submit unexpired for the whole test.
		submit.setOverTime(Timestamp.nowLxt() + 600);
		// Entered into the hub before the push, as the host does, so the module works with a
		// Submit that the hub knows.
		hub.enter(submit, true);
		module.pushEntity(submit);
		return submit;
	}

	/** 等到总线上有count个该类实体, 返回它们 */
	public <T extends IEntity> List<T> await(Class<T> type, int count) throws InterruptedException {
		// The wait result is ignored: after at most 15 s, whatever has entered is returned, and
		// callers assert the size.
		hub.waitFor(type, count, 15000);
		return hub.getEntered(type);
	}

	/**
	 * 一个协议的作业: 推两条短信, 得到两个状态 0 且 msgId 不同的 Resp, 两个 msgId 依次与之相同的 DELIVRD Report,
	 * 和 SMSC 模拟在登录后发的一条上行 (状态报告不算上行).
	 */
	public void sendTwoAndCheck() throws InterruptedException {
		push("13800000001", "你好");
		push("13800000002", "hello");
		// Resps are read in entry order, so index 0 and 1 follow the two pushes.
		List<Resp> resps = await(Resp.class, 2);
		assertEquals(2, resps.size());
		assertNotEquals(resps.get(0).getMsgID(), resps.get(1).getMsgID());
		List<Report> reports = await(Report.class, 2);
		assertEquals(2, reports.size());
		for (int i = 0; i < 2; i++) {
			assertEquals(0, resps.get(i).getRespStatus());
			assertEquals("DELIVRD", reports.get(i).getErrorCode());
			assertEquals(0, reports.get(i).getReportStatus());
			assertEquals(resps.get(i).getMsgID(), reports.get(i).getMsgID());
		}
		// The SMSC sends one deliver after login; exactly one Deliver shows that the two reports
		// were not also turned into Delivers.
		List<Deliver> delivers = await(Deliver.class, 1);
		assertEquals("reports are not delivers", 1, delivers.size());
		assertEquals("hello", delivers.get(0).getCont());
		assertEquals(SmscStandIn.MO_MOBILE, delivers.get(0).getMobile());
	}

	/** 登录被拒时: 什么也没发, 短信留在队列中 */
	public void checkNothingSent() throws InterruptedException {
		push("13800000001", "hello");
		// Nothing positive arrives to wait for, so a fixed 1.5 s pause gives a send the chance to
		// happen before the counts are checked.
		Thread.sleep(1500);
		assertTrue(smsc.getRefusedLogins() > 0);
		assertEquals(0, smsc.getSubmitCount());
		assertEquals(0, hub.getEntered(Resp.class).size());
		// The refused Submit is still in the module's CacheQueue.
		assertEquals(1, ctx.getBean(CacheQueue.class).getQueueCount());
	}

	/**
	 * Module first, then its context, the host, and last the SMSC that it was connected to.
	 */
	public void close() throws Exception {
		module.stop();
		ctx.close();
		host.close();
		smsc.stop();
	}
}
