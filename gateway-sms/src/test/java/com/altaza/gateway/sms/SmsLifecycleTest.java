/*
 * Host-driven lifecycle test with CMPP 2.0. It also holds the thread-leak helpers that
 * LoopbackGatewayTest uses as well. One Submit is sent before pause, and a second pushed while
 * paused must stay queued with no extra SMSC traffic. Resume must reconnect, send it, and produce
 * its Resp, and after close no non-daemon thread beyond the starting snapshot may remain.
 */
package com.altaza.gateway.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altaza.base.persist.Resp;
import com.altaza.queuekc.CacheQueue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 宿主驱动的生命周期: pause 后推来的短信留在队列, resume 重连后发出; stop 后模块起的线程都结束.
 */
public class SmsLifecycleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept in a field so tearDown closes it if the test fails midway; after an explicit close it
	 * is set to null to avoid closing twice.
	 */
	private SmsJob job;

	@After
	public void tearDown() throws Exception {
		if (job != null) {
			job.close();
		}
	}

	@Test
	public void pauseKeepsSubmitsQueuedAndResumeSendsThem() throws Exception {
		Set<Thread> before = threads();
		// 7890 is the serverPort for this gateway in conf/gateway.xml.
		job = new SmsJob("cmpp20", "sms-cmpp20.xml", 7890, "secret", tmp.getRoot());
		job.push("13800000001", "before");
		// Waiting for the first Resp ensures that the first Submit was sent before the pause, so
		// the counts of 1 below concern only the paused Submit.
		job.await(Resp.class, 1);

		job.module.pause();
		job.push("13800000002", "paused");
		Thread.sleep(1500);
		assertEquals(1, job.smsc.getSubmitCount());
		assertEquals(1, job.hub.getEntered(Resp.class).size());
		assertEquals(1, job.ctx.getBean(CacheQueue.class).getQueueCount());

		job.module.resume();
		List<Resp> resps = job.await(Resp.class, 2);
		assertEquals(2, resps.size());
		assertEquals("13800000002", resps.get(1).getMobileAll());
		assertEquals(0, resps.get(1).getRespStatus());
		// A second login shows that resume reconnected.
		assertEquals(2, job.smsc.getLoginCount());
		assertEquals(Arrays.asList("13800000001", "13800000002"), job.smsc.getMobiles());

		job.close();
		job = null;
		assertNoNewThreads(before);
	}

	/** 当前活着的非守护线程 */
	static Set<Thread> threads() {
		Set<Thread> set = new HashSet<Thread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && !t.isDaemon()) {
				set.add(t);
			}
		}
		return set;
	}

	/** 等至多 5 秒, 之后不应再有 before 之外的非守护线程 */
	static void assertNoNewThreads(Set<Thread> before) throws InterruptedException {
		Set<Thread> now = null;
		// 50 checks 100 ms apart give threads up to 5 s to finish.
		for (int i = 0; i < 50; i++) {
			now = threads();
			now.removeAll(before);
			if (now.isEmpty()) {
				return;
			}
			Thread.sleep(100);
		}
		// The message lists the threads still running.
		assertTrue("still running: " + now, now.isEmpty());
	}
}
