/*
 * Runs the SMS gateway module in loopback mode under a host context and checks that the module
 * answers each unexpired Submit itself with a Resp and a DELIVRD Report. Three Submits are entered
 * into the in-memory hub and pushed to the module. The first is already expired, so exactly two
 * Resp/Report pairs are expected, matched in order by msgId and mobile, and the expired Submit
 * must be gone from the hub. The KPI counters and connection status are checked next, and after
 * shutdown no new non-daemon threads may remain.
 */
package com.altaza.gateway.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.altaza.base.persist.Report;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.SID;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.Timestamp;
import com.altaza.gateway.sms.module.SmsGatewayModule;
import com.altaza.gateway.sms.module.SmsGatewayModuleKPI;

import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import stubs.MemoryHub;

/**
 * 环回模式 (sms-loopback.xml): 没有 SMSC, SubmitSenderTest 自己给出 Resp 和 DELIVRD Report.
 */
public class LoopbackGatewayTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void answersEverySubmitItself() throws Exception {
		// Snapshot taken before any context exists, so the leak check at the end sees only threads
		// the module started.
		Set<Thread> before = SmsLifecycleTest.threads();
		// Set before either context is created; persistDir is the shared conf directory, while
		// dataDir is this test's temporary folder.
		System.setProperty("gateway.persistDir", "../conf");
		System.setProperty("gateway.dataDir", tmp.getRoot().getPath());
		ClassPathXmlApplicationContext host = new ClassPathXmlApplicationContext("host.xml");
		// The host is the parent context, so the hub and sid beans looked up below are the same
		// ones the module uses.
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(new String[] { "sms-loopback.xml" }, host);
		MemoryHub hub = host.getBean("hub", MemoryHub.class);
		SmsGatewayModule module = ctx.getBean("module", SmsGatewayModule.class);
		module.init();
		module.start();
		String[] mobiles = { "13800000000", "13800000001", "13800000002" };
		for (String mobile : mobiles) {
			Submit submit = new Submit();
			submit.sid(host.getBean("sid", SID.class).current());
			submit.setClientID(1);
			submit.setMobile(mobile);
			submit.setMsgFmt(15);
			submit.setCont("你好");
			submit.setRecvTime(Timestamp.nowLxt());
			// 第一条已过期: 不发送, 从总线上丢弃
			submit.setOverTime(Timestamp.nowLxt() + (mobiles[0].equals(mobile) ? -60 : 600));
			hub.enter(submit, true);
			module.pushEntity(submit);
		}

		// Waits at most 15 s; the exact size checks below then prove that the expired Submit
		// produced neither a Resp nor a Report.
		hub.waitFor(Report.class, 2, 15000);
		List<Resp> resps = hub.getEntered(Resp.class);
		List<Report> reports = hub.getEntered(Report.class);
		assertEquals(2, resps.size());
		assertEquals(2, reports.size());
		assertNotEquals(resps.get(0).getMsgID(), resps.get(1).getMsgID());
		// Reading the first entered Submit, the expired one, by its sid gives null because the
		// module dropped it from the hub instead of sending it.
		assertNull(hub.read(hub.getEntered(Submit.class).get(0).sid(), false));
		for (int i = 0; i < 2; i++) {
			assertEquals(0, resps.get(i).getRespStatus());
			// The i-th Report pairs with the i-th Resp by msgId, and its mobile equals the Resp's
			// full mobile.
			assertEquals(resps.get(i).getMsgID(), reports.get(i).getMsgID());
			assertEquals(resps.get(i).getMobileAll(), reports.get(i).getMobile());
			assertEquals("DELIVRD", reports.get(i).getErrorCode());
			assertEquals(0, reports.get(i).getReportStatus());
		}

		SmsGatewayModuleKPI kpi = ctx.getBean(SmsGatewayModuleKPI.class);
		// Refresh before reading the map, so the counts include the two exchanges above.
		kpi.refresh(1);
		assertEquals(2L, kpi.getKpiMap().get("responseCount"));
		assertEquals(2L, kpi.getKpiMap().get("rptCount"));
		assertEquals(true, kpi.getKpiMap().get("connectionStatus"));

		// Stop the module before closing its context and the host, then check that the module's
		// threads have ended.
		module.stop();
		ctx.close();
		host.close();
		SmsLifecycleTest.assertNoNewThreads(before);
	}
}
