/*
 * Runs the yz HTTP SMS module for gateway 8 in its own context under host.xml, against a simulated
 * HTTP SMS provider. setUp starts the provider on a free port, writes a one-gateway gateway.xml
 * that points at it, sets the directories, builds the contexts and starts the module, and tearDown
 * undoes this in reverse. The tests check the Resp msgIds for a short and a long message, and that
 * a provider status of 17 is passed through as a Report. A further test registers an extra sender
 * bean at runtime, whose queue holds a Submit absent from the hub and whose config lookup is slow,
 * and checks that the valid Submit is still sent.
 */
package com.altaza.gateway.yz.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altaza.base.persist.Report;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.SID;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.Timestamp;
import com.altaza.gateway.http.parse.GatewayXmlParser;
import com.altaza.gateway.xmlentity.AbstractEntity;
import com.altaza.gateway.yz.http.module.HttpSmsGatewayModule;
import com.altaza.queuekc.CacheQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import stubs.HttpSmsStandIn;
import stubs.MemoryHub;

/**
 * The yz HTTP SMS gateway module (gateway 8) through its real context under host.xml, against stubs.HttpSmsStandIn.
 */
public class YzHttpSmsGatewayTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpSmsStandIn standIn;
	private ClassPathXmlApplicationContext host;
	private ClassPathXmlApplicationContext ctx;
	private HttpSmsGatewayModule module;
	private MemoryHub hub;

	@Before
	public void setUp() throws Exception {
		// Port 0; port() gives the real port written into the XML, and the credentials match the
		// spID and password below.
		standIn = HttpSmsStandIn.start(0, "901234", "secret");
		File dir = tmp.getRoot();
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "gateway.xml")), "UTF-8");
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gateways>\n<empp id=\"8\" type=\"0\">\n"
				+ "<operatorConfig><gatewayName>http8</gatewayName><operatorId>1</operatorId>"
				+ "<serverIP>127.0.0.1</serverIP><serverPort>" + standIn.port() + "</serverPort>"
				+ "<moServerIP>" + standIn.port() + "</moServerIP>"
				+ "<spID>901234</spID><spNumber>10690001</spNumber><spUserName>901234</spUserName>"
				+ "<spPassWord>secret</spPassWord><speeder>0</speeder></operatorConfig>\n"
				+ "<extendData></extendData>\n</empp>\n</gateways>\n");
		w.close();
		// Both directories must be set before the contexts are built.
		System.setProperty("gateway.persistDir", dir.getPath());
		System.setProperty("gateway.dataDir", dir.getPath());
		host = new ClassPathXmlApplicationContext("host.xml");
		ctx = new ClassPathXmlApplicationContext(new String[] { "yz-http-sms-gateway.xml" }, host);
		hub = host.getBean("hub", MemoryHub.class);
		module = ctx.getBean(HttpSmsGatewayModule.class);
		module.init();
		module.start();
	}

	@After
	public void tearDown() throws Exception {
		module.stop();
		ctx.close();
		host.close();
		standIn.stop();
	}

	@Test
	public void shortAndLongMessageGiveRespsPerPart() throws Exception {
		Submit shortOne = push("13800000001", "您好");
		// The long text is split into parts, each getting its own Resp, so together with the short
		// one four Resps are expected.
		push("13800000002", "长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长"
				+ "长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长长");
		assertTrue(hub.waitFor(Resp.class, 4, 10000));
		// Each answer starts with a status and a comma; dropping two characters leaves the
		// streaming number when the status is one digit.
		String no1 = standIn.received().get(0).get("answer").substring(2);
		String no2 = standIn.received().get(1).get("answer").substring(2);
		List<String> msgIds = new ArrayList<String>();
		for (Resp resp : hub.getEntered(Resp.class)) {
			msgIds.add(resp.getMsgID());
		}
		// The long message's first Resp carries the bare number, and later parts append "1" and
		// "2".
		assertEquals(Arrays.asList(no1, no2, no2 + "1", no2 + "2"), msgIds);
		assertEquals(1024, shortOne.flag() & 1024);
	}

	@Test
	public void otherProviderStatusIsPassedThrough() throws Exception {
		// The provider is set to answer status 17 for this mobile.
		standIn.answer("13800000001", 17);
		push("13800000001", "您好");
		assertTrue(hub.waitFor(Report.class, 1, 10000));
		String answer = standIn.received().get(0).get("answer");
		assertTrue(answer, answer.startsWith("17,"));
		Report rpt = hub.getEntered(Report.class).get(0);
		assertEquals("17", rpt.getErrorCode());
		// Dropping the three characters "17," leaves the streaming number, which becomes the
		// Report's msgId.
		assertEquals(answer.substring(3), rpt.getMsgID());
	}

	@Test
	public void senderStartsAfterItsConfigAndSkipsASubmitNoLongerInTheHub() throws Exception {
		// 发送器初始化时, 它的队列里已有一条 hub 中没有的 submit 和一条正常的; 它的网关配置读得慢
		CacheQueue queue = new CacheQueue();
		// This Submit has only a sid and is never entered into the hub.
		Submit gone = new Submit();
		gone.sid(host.getBean("sid", SID.class).current());
		queue.send(gone);
		queue.send(enter("13800000001", "您好"));
		final GatewayXmlParser parser = ctx.getBean(GatewayXmlParser.class);
		// A copy of the httpSmsSender definition, so the new bean is built like the real sender
		// but gets its own queue and a parser that delays each lookup by 500 ms.
		GenericBeanDefinition def = new GenericBeanDefinition(ctx.getBeanFactory().getBeanDefinition("httpSmsSender"));
		def.getPropertyValues().add("cacheQueue", queue).add("gatewayXmlParser", new GatewayXmlParser() {
			@Override
			public AbstractEntity getEntity(int id) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// Restores the interrupt flag that catching the exception cleared.
					Thread.currentThread().interrupt();
				}
				return parser.getEntity(id);
			}
		});
		((BeanDefinitionRegistry) ctx.getBeanFactory()).registerBeanDefinition("queuedSender", def);
		// Fetching the bean creates it, which starts the sender against the prefilled queue.
		ctx.getBean("queuedSender");
		assertTrue(hub.waitFor(Resp.class, 1, 10000));
		// The provider's first request is for the valid Submit and carries the configured 901234,
		// so the sender skipped the missing one and used its config after the slow lookup.
		assertEquals("901234", standIn.received().get(0).get("pid"));
	}

	private Submit push(String mobile, String cont) {
		Submit s = enter(mobile, cont);
		module.pushEntity(s);
		return s;
	}

	/** 一条放进 hub 的 submit */
	private Submit enter(String mobile, String cont) {
		Submit s = new Submit();
		s.sid(host.getBean("sid", SID.class).current());
		s.setClientID(1);
		s.setMobile(mobile);
		s.setCont(cont);
		s.setMsgFmt(8);
		s.setRecvTime(Timestamp.nowLxt());
		// Entered into the hub, unlike the Submit named gone above.
		hub.enter(s, true);
		return s;
	}
}
