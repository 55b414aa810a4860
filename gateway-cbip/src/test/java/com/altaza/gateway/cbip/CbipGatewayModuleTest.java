package com.altaza.gateway.cbip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.altaza.base.persist.Deliver;
import com.altaza.base.persist.Report;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.SID;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.Timestamp;
import com.altaza.gateway.cbip.filter.SynchMmsResourceFilter;
import com.altaza.gateway.cbip.module.CbipGatewayModule;
import com.altaza.gateway.cbip.module.kpi.CbipGatewayModuleKPI;
import com.altaza.gateway.cbip.util.PropertResourceIdPersistent;
import com.altaza.protocol.cbip10.MsgFmtUtil;
import com.altaza.protocol.cbip10.Standard_Report_Old;
import com.techcenter.client.engine.ClientEngine;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import stubs.CbipStandIn;
import stubs.MemoryHub;
import stubs.MmsResourceCenterStandIn;

/**
 * CBIP 网关模块: 经 CBIP 结点模拟转发短信和彩信; 彩信资源同步; 过期资源编号的清理.
 */
public class CbipGatewayModuleTest {

	/** cbip.xml 中本端资源中心预置的资源 */
	private static final String LOCAL_RID = "2025010112000000013650";

	/**
	 * A fresh folder per test: it holds the gateway XML copies and the module's persisted files in
	 * the first test, and ids.properties in the others.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 两个号码的短信, 长短信, 同一彩信两次: Resp, Report, Deliver, 对端 RID, KPI */
	@Test
	public void forwardsSubmitsThroughTheNode() throws Exception {
		CbipStandIn node = new CbipStandIn();
		// Port 0 lets the node bind any free port; the port it returns is written into the copied
		// gateway.xml below.
		int port = node.start(0, "901234", "secret");
		File dir = tmp.getRoot();
		// The path is relative to the working directory, so the test expects to run from the
		// module folder with conf as a sibling folder.
		String xml = new String(Files.readAllBytes(Paths.get("../conf/gateway.xml")), "UTF-8");
		// The replace only matches the literal <serverPort>9100<, so conf/gateway.xml must hold
		// that value for the module to be pointed at the node.
		Files.write(new File(dir, "gateway.xml").toPath(),
				xml.replace("<serverPort>9100<", "<serverPort>" + port + "<").getBytes("UTF-8"));
		Files.copy(Paths.get("../conf/gateway_telmms.xml"), new File(dir, "gateway_telmms.xml").toPath());
		// Both properties are set before the contexts are built; the module's resource-id file is
		// later read back from this folder.
		System.setProperty("gateway.persistDir", dir.getPath());
		System.setProperty("gateway.dataDir", dir.getPath());
		ClassPathXmlApplicationContext host = new ClassPathXmlApplicationContext("host.xml");
		// cbip.xml is a child of host.xml, so its beans can use the host's MemoryHub and SID.
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(new String[] { "cbip.xml" }, host);
		// The finally block closes the child context before its parent and stops the node last,
		// even when an assertion fails.
		try {
			MemoryHub hub = host.getBean(MemoryHub.class);
			CbipGatewayModule module = ctx.getBean(CbipGatewayModule.class);
			// init comes before start, and both come before any push.
			module.init();
			module.start();
			Submit sms = push(host, module, "13800000001,13800000002", 15, "hello");
			// %0100d on 7 gives a 100-character text of 99 zeros and a 7, which ends up as three
			// parts.
			Submit longSms = push(host, module, "13800000003", 8, String.format("%0100d", 7));
			Submit mms = push(host, module, "13800000004", MsgFmtUtil.MMS, LOCAL_RID);
			// The same local resource pushed twice shows the second submit reusing the remote id.
			Submit mmsAgain = push(host, module, "13800000004", MsgFmtUtil.MMS, LOCAL_RID);
			// The 7 Resps are two for the two mobiles, three for the long message's parts and one
			// for each MMS.
			assertTrue(hub.waitFor(Resp.class, 7, 20000));
			assertTrue(hub.waitFor(Report.class, 5, 10000));
			assertTrue(hub.waitFor(Deliver.class, 4, 10000));

			// Resps are matched to submits by sid and come in hub entry order: one per mobile,
			// both carrying the same msgId.
			List<Resp> r = resps(hub, sms);
			assertEquals(2, r.size());
			assertEquals("13800000001", r.get(0).getMobileAll());
			assertEquals("13800000002", r.get(1).getMobileAll());
			String msgId = r.get(0).getMsgID();
			assertEquals(msgId, r.get(1).getMsgID());
			r = resps(hub, longSms);
			assertEquals(3, r.size());
			// Part msgIds extend the first part's: the third Resp has the first msgId plus "2" and
			// pkNumber 2.
			assertEquals(r.get(0).getMsgID() + "2", r.get(2).getMsgID());
			assertEquals(2, r.get(2).getPkNumber());
			assertEquals(1, resps(hub, mms).size());
			for (Resp resp : hub.getEntered(Resp.class)) {
				assertEquals(0, resp.getRespStatus());
			}
			for (Report rpt : hub.getEntered(Report.class)) {
				assertEquals(6, rpt.getGatewayID());
				assertEquals("DELIVRD", rpt.getErrorCode());
			}
			// The first Report entered belongs to the two-mobile message.
			assertEquals(msgId, hub.getEntered(Report.class).get(0).getMsgID());

			String remoteRid = mms.getRID();
			// The filter swapped the local id on the submit for a new remote id, stored the
			// resource in the remote center and persisted the local-to-remote pair; the last
			// submit the node saw carries that remote id.
			assertFalse(LOCAL_RID.equals(remoteRid));
			assertEquals(remoteRid, mmsAgain.getRID());
			assertNotNull(ctx.getBean("mmsgRCRemote", MmsResourceCenterStandIn.class).getMms(remoteRid));
			assertEquals(remoteRid, load(new File(dir, "cbip-resource-id.properties")).getProperty(LOCAL_RID));
			assertEquals(remoteRid, node.getSubmits().get(node.getSubmits().size() - 1).getRID());

			// 不需应答的报告经 reportAdapter 到 CoagentReportReciver
			Standard_Report_Old old = new Standard_Report_Old();
			old.setMobile("13800000009");
			// A null session and an old-format report simulate one arriving from the node; it
			// becomes the sixth Report, with gateway id 6.
			ctx.getBean(ClientEngine.class).received(null, old);
			List<Report> reports = hub.getEntered(Report.class);
			assertEquals(6, reports.size());
			assertEquals("13800000009", reports.get(5).getMobile());
			assertEquals(6, reports.get(5).getGatewayID());

			CbipGatewayModuleKPI kpi = ctx.getBean(CbipGatewayModuleKPI.class);
			// refresh runs before the JSON and the map are read; rptCount 6 includes the
			// old-format report.
			kpi.refresh(1);
			assertTrue(kpi.getJsonResult().contains("\"connectionStatus\":true"));
			assertEquals(Long.valueOf(6), kpi.getKpiMap().get("rptCount"));
			// stop runs inside try, so the finally block only releases the contexts and the node.
			module.stop();
		} finally {
			ctx.close();
			host.close();
			node.stop();
		}
	}

	/** 新资源复制到对端一次, 已知资源沿用对端编号, 本端取不到时中止且不记录 */
	@Test
	public void syncsMmsResource() throws Exception {
		// Local holds only LOCAL_RID and remote starts empty; the store writes to the temp
		// ids.properties.
		MmsResourceCenterStandIn local = new MmsResourceCenterStandIn();
		MmsResourceCenterStandIn remote = new MmsResourceCenterStandIn();
		local.setResourceIds(new String[] { LOCAL_RID });
		PropertResourceIdPersistent ids = persistent();
		SynchMmsResourceFilter filter = new SynchMmsResourceFilter();
		filter.setMmsgRCLocal(local);
		filter.setMmsgRCRemote(remote);
		filter.setResourceIdPersistent(ids);

		Submit mms = mms(LOCAL_RID);
		// First pass: the submit's RID becomes a new remote id, the resource is copied to remote
		// and the pair is recorded.
		assertFalse(filter.dealObject(mms));
		String remoteRid = mms.getRID();
		assertNotNull(remote.getMms(remoteRid));
		assertEquals(remoteRid, ids.getResourceIdOut(LOCAL_RID));
		Submit again = mms(LOCAL_RID);
		// Second pass finds the recorded pair and reuses the same remote id.
		assertFalse(filter.dealObject(again));
		assertEquals(remoteRid, again.getRID());

		// id(0, 99, 7) is a well-formed id the local center does not hold: dealObject returns
		// true, the RID is untouched and nothing is recorded.
		String unknown = id(0, 99, 7);
		Submit missing = mms(unknown);
		assertTrue(filter.dealObject(missing));
		assertEquals(unknown, missing.getRID());
		assertFalse(ids.isExistResourceIdOut(unknown));
	}

	/** 过了保留天数的一对编号被清除, 其余保留 (文件中亦然) */
	@Test
	public void clearOldTimeResourceIdDropsExpiredPairs() throws Exception {
		PropertResourceIdPersistent ids = persistent();
		// Ids 10 days old with 7 keep days are past their keep time; the 3-day-old pair is still
		// within it.
		String oldOut = id(10, 1, 7), oldIn = id(10, 2, 7), out = id(3, 3, 7), in = id(3, 4, 7);
		ids.persistenceId(oldOut, oldIn);
		ids.persistenceId(out, in);
		ids.clearOldTimeResourceId();
		assertFalse(ids.isExistResourceIdOut(oldOut));
		assertFalse(ids.isExistResourceIdOut(oldIn));
		assertEquals(in, ids.getResourceIdOut(out));
		// The file keeps two entries for the one remaining pair, with in mapped back to out.
		Properties file = load(new File(tmp.getRoot(), "ids.properties"));
		assertEquals(2, file.size());
		assertEquals(out, file.getProperty(in));
	}

	/**
	 * Builds either an MMS submit that carries cont as its RID with empty content, or a text
	 * submit that carries cont. It is entered into the hub before pushEntity, so later Resps can
	 * be matched to it by sid.
	 */
	private static Submit push(ClassPathXmlApplicationContext host, CbipGatewayModule module, String mobiles, int fmt,
			String cont) {
		Submit s = fmt == MsgFmtUtil.MMS ? mms(cont) : new Submit();
		s.sid(host.getBean(SID.class).current());
		s.setClientID(1);
		s.setMobiles(mobiles.split(","));
		s.setMsgFmt(fmt);
		s.setCont(fmt == MsgFmtUtil.MMS ? "" : cont);
		s.setRecvTime(Timestamp.nowLxt());
		host.getBean(MemoryHub.class).enter(s, true);
		module.pushEntity(s);
		return s;
	}

	private static Submit mms(String rid) {
		Submit s = new Submit();
		s.setMsgFmt(MsgFmtUtil.MMS);
		s.setRID(rid);
		return s;
	}

	/**
	 * Collects the hub's Resps whose submitSid equals the submit's sid, in entry order.
	 */
	private static List<Resp> resps(MemoryHub hub, Submit submit) {
		List<Resp> list = new ArrayList<Resp>();
		for (Resp r : hub.getEntered(Resp.class)) {
			if (r.getSubmitSid() == submit.sid()) {
				list.add(r);
			}
		}
		return list;
	}

	/** 资源编号: 创建时间 (daysAgo 天前) + 序号 + 保留天数 */
	private static String id(int daysAgo, int seq, int keepDays) {
		// 14 digits of creation time, then seq and keepDays padded to 4 digits each: id(3, 3, 7)
		// is the time three days ago followed by 00030007. The L suffix keeps the millisecond
		// product in long arithmetic.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L))
				+ String.format("%04d%04d", Integer.valueOf(seq), Integer.valueOf(keepDays));
	}

	/**
	 * Each call gets a new store over the test's own ids.properties.
	 */
	private PropertResourceIdPersistent persistent() {
		PropertResourceIdPersistent p = new PropertResourceIdPersistent();
		p.setPropertPath(new File(tmp.getRoot(), "ids.properties").getPath());
		return p;
	}

	/**
	 * Reads a properties file and closes the stream even when load fails.
	 */
	private static Properties load(File file) throws Exception {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(file);
		try {
			p.load(in);
		} finally {
			in.close();
		}
		return p;
	}
}
