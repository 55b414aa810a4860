package com.altaza.gateway.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altaza.base.persist.Report;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.SID;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.Timestamp;
import com.altaza.gateway.http.db.ContentMsgIDCleanTask;
import com.altaza.gateway.http.db.KcDbUtil;
import com.altaza.gateway.http.db.PackageDB;
import com.altaza.gateway.http.module.HttpSmsGatewayModule;
import com.altaza.gateway.http.module.HttpSmsGatewayModuleKPI;
import com.altaza.gateway.http.parse.GatewayXmlParser;
import com.altaza.gateway.xmlentity.AbstractEntity;
import com.altaza.queuekc.CacheQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.BeanCreationException;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import stubs.HttpSmsStandIn;
import stubs.MemoryHub;

/**
 * The HTTP SMS gateway module (gateway 7) through its real context under host.xml, against stubs.HttpSmsStandIn.
 */
public class HttpSmsGatewayTest {

	/**
	 * Written as signMessage into gateway.xml and expected back in the sent content and in Resps.
	 */
	private static final String SIGN = "【Altaza】";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpSmsStandIn standIn;
	private ClassPathXmlApplicationContext host;
	private ClassPathXmlApplicationContext ctx;
	private HttpSmsGatewayModule module;
	private MemoryHub hub;

	@After
	public void tearDown() throws Exception {
		if (module != null) {
			module.stop();
		}
		if (ctx != null) {
			ctx.close();
		}
		if (host != null) {
			host.close();
		}
		if (standIn != null) {
			standIn.stop();
		}
	}

	@Test
	public void shortAndLongMessageGiveRespsPerPart() throws Exception {
		// Free port, and the same password that load writes, so the provider accepts the sends.
		standIn = HttpSmsStandIn.start(0, "901234", "secret");
		load(standIn.port(), "secret");
		// Long code 01 is appended to the SP number, giving number 1069000101 in the request.
		push("13800000001", "您好", "01");
		// 150 characters go out in one request but give four Resps: the streaming number itself,
		// then the streaming number plus 1, 2 and 3 for the three parts.
		push("13800000002", repeat("长", 150), "");

		assertTrue(hub.waitFor(Resp.class, 5, 10000));
		List<Map<String, String>> sent = standIn.received();
		// One request per submit, whatever its length.
		assertEquals(2, sent.size());
		assertEquals("901234", sent.get(0).get("pid"));
		assertEquals("1069000101", sent.get(0).get("number"));
		String no1 = streamingNo(sent.get(0));
		String no2 = streamingNo(sent.get(1));
		List<String> msgIds = new ArrayList<String>();
		for (Resp resp : hub.getEntered(Resp.class)) {
			assertEquals(0, resp.getRespStatus());
			msgIds.add(resp.getMsgID());
		}
		assertEquals(Arrays.asList(no1, no2, no2 + "1", no2 + "2", no2 + "3"), msgIds);
		PackageDB db = ctx.getBean(PackageDB.class);
		// The package DB records the long message's 3 parts under its streaming number.
		assertEquals(3, KcDbUtil.dataReduction(no2, db).getPktotal());

		HttpSmsGatewayModuleKPI kpi = ctx.getBean(HttpSmsGatewayModuleKPI.class);
		kpi.refresh(1);
		// responseCount counts the 2 provider answers, not the 5 Resps.
		assertEquals(2L, kpi.getKpiMap().get("responseCount"));
		assertEquals(0L, kpi.getKpiMap().get("responseError"));
	}

	@Test
	public void refusedProviderGivesMinus7() throws Exception {
		standIn = HttpSmsStandIn.start(0, "901234", "other");
		load(standIn.port(), "secret");
		push("13800000001", "您好", "");
		assertTrue(hub.waitFor(Report.class, 1, 10000));
		Report rpt = hub.getEntered(Report.class).get(0);
		assertEquals("-7", rpt.getErrorCode());
		assertEquals("13800000001", rpt.getMobile());
		assertTrue(hub.getEntered(Resp.class).isEmpty());
	}

	@Test
	public void unreachableProviderGivesMinus9() throws Exception {
		// Binds a free port and releases it so nothing listens there; the connection fails and
		// gives -9.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		load(port, "secret");
		push("13800000001", "您好", "");
		assertTrue(hub.waitFor(Report.class, 1, 10000));
		assertEquals("-9", hub.getEntered(Report.class).get(0).getErrorCode());
	}

	@Test
	public void signatureRules() throws Exception {
		standIn = HttpSmsStandIn.start(0, "901234", "secret");
		load(standIn.port(), "secret");
		// The first text carries the signature followed by more text; the second has no signature.
		push("13800000001", "您好" + SIGN + "退订回T", "");
		push("13800000002", "您好", "");
		assertTrue(hub.waitFor(Resp.class, 2, 10000));
		// signType 2: the text after the signature is cut; without one, the submit gets the sign
		assertEquals("您好" + SIGN, standIn.received().get(0).get("content"));
		assertEquals("您好", standIn.received().get(1).get("content"));
		assertEquals(SIGN, hub.getEntered(Resp.class).get(1).getSign());
	}

	@Test
	public void cleanTaskRemovesOldEntries() throws Exception {
		// Port 1 is never contacted: this test only needs the context's package DB and clean task.
		load(1, "secret");
		PackageDB db = ctx.getBean(PackageDB.class);
		// Stored with the current time as its createTime.
		KcDbUtil.set("new", db, 2);
		// Builds by hand the 12-byte record KcDbUtil writes, an int part count then a long
		// createTime, here taken from getDate(-9), under the same hashed key.
		ByteBuffer old = ByteBuffer.allocate(12);
		old.putInt(2);
		old.putLong(ContentMsgIDCleanTask.getDate(-9));
		db.set(KcDbUtil.getKey("old"), old.array());

		// The asserts follow start at once, so the test relies on start finishing a clean pass
		// before it returns.
		ctx.getBean(ContentMsgIDCleanTask.class).start();
		assertNull(KcDbUtil.get("old", db));
		assertNotNull(KcDbUtil.get("new", db));
	}

	@Test
	public void senderStartsAfterItsConfigAndSkipsASubmitNoLongerInTheHub() throws Exception {
		standIn = HttpSmsStandIn.start(0, "901234", "secret");
		load(standIn.port(), "secret");
		// 发送器初始化时, 它的队列里已有一条 hub 中没有的 submit 和一条正常的
		CacheQueue queue = new CacheQueue();
		// Its sid is taken, but unlike the submit queued after it, it is never entered into the
		// hub.
		Submit gone = new Submit();
		gone.sid(host.getBean("sid", SID.class).current());
		queue.send(gone);
		queue.send(enter("13800000001", "您好", ""));
		startSender("queuedSender", queue, 7);
		assertTrue(hub.waitFor(Resp.class, 1, 10000));
		// The request carries gateway 7's pid, though the parser handed the sender its config only
		// after a delay.
		assertEquals("901234", standIn.received().get(0).get("pid"));
		// gateway.xml 中没有的网关: 初始化失败
		try {
			// Gateway 9 is not configured, so creating this sender bean fails.
			startSender("noGatewaySender", new CacheQueue(), 9);
			fail("gateway 9 is not in gateway.xml");
		} catch (BeanCreationException expected) {
		}
	}

	/** 按 httpSmsSender 的定义另建一个发送器, 用 queue 作发送队列; 它的网关配置读得慢 */
	private void startSender(String name, CacheQueue queue, int gatewayId) {
		// Overrides gatewayId, cacheQueue and gatewayXmlParser; the wrapper parser waits 500 ms
		// and then delegates to the context's parser. getBean at the end creates the bean at once,
		// so its init errors surface here as BeanCreationException.
		final GatewayXmlParser parser = ctx.getBean(GatewayXmlParser.class);
		GenericBeanDefinition def = new GenericBeanDefinition(ctx.getBeanFactory().getBeanDefinition("httpSmsSender"));
		def.getPropertyValues().add("gatewayId", gatewayId).add("cacheQueue", queue).add("gatewayXmlParser",
				new GatewayXmlParser() {
					@Override
					public AbstractEntity getEntity(int id) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							// Restores the interrupt flag that the sleep cleared.
							Thread.currentThread().interrupt();
						}
						return parser.getEntity(id);
					}
				});
		((BeanDefinitionRegistry) ctx.getBeanFactory()).registerBeanDefinition(name, def);
		ctx.getBean(name);
	}

	/** 写 gateway.xml (gateway 7 at 127.0.0.1:port, signType 2) 并加载模块 */
	private void load(int port, String password) throws Exception {
		// The system properties are set before the contexts are built; host, ctx, hub and module
		// are kept in fields for the test body and tearDown.
		File dir = tmp.getRoot();
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "gateway.xml")), "UTF-8");
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gateways>\n<empp id=\"7\" type=\"0\">\n"
				+ "<operatorConfig><gatewayName>http7</gatewayName><operatorId>1</operatorId>"
				+ "<serverIP>127.0.0.1</serverIP><serverPort>" + port + "</serverPort>"
				+ "<moServerIP>" + port + "</moServerIP>"
				+ "<spID>901234</spID><spNumber>10690001</spNumber><spUserName>901234</spUserName>"
				+ "<spPassWord>" + password + "</spPassWord><speeder>0</speeder></operatorConfig>\n"
				+ "<extendData><signType>2</signType><signMessage>" + SIGN + "</signMessage></extendData>\n"
				+ "</empp>\n</gateways>\n");
		w.close();
		System.setProperty("gateway.persistDir", dir.getPath());
		System.setProperty("gateway.dataDir", dir.getPath());
		host = new ClassPathXmlApplicationContext("host.xml");
		ctx = new ClassPathXmlApplicationContext(new String[] { "http-sms-gateway.xml" }, host);
		hub = host.getBean("hub", MemoryHub.class);
		module = ctx.getBean(HttpSmsGatewayModule.class);
		module.init();
		module.start();
	}

	private void push(String mobile, String cont, String longCode) {
		module.pushEntity(enter(mobile, cont, longCode));
	}

	/** 一条放进 hub 的 submit */
	private Submit enter(String mobile, String cont, String longCode) {
		// Format 8, client 1 and a fresh sid; longCode may be empty.
		Submit s = new Submit();
		s.sid(host.getBean("sid", SID.class).current());
		s.setClientID(1);
		s.setMobile(mobile);
		s.setCont(cont);
		s.setLongCode(longCode);
		s.setMsgFmt(8);
		s.setRecvTime(Timestamp.nowLxt());
		hub.enter(s, true);
		return s;
	}

	private static String streamingNo(Map<String, String> request) {
		String answer = request.get("answer");
		assertTrue(answer, answer.startsWith("0,"));
		return answer.substring(2);
	}

	private static String repeat(String s, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(s);
		}
		return sb.toString();
	}
}
