/*
 * Two SGIP 1.2 tests. The first runs the module against a simulated SMSC through SmsJob, with both
 * the MT and the MO ports replaced. After the send/report/deliver check, it proves the MO listener
 * was released by binding that port again. The second builds a Submit, stores it in a
 * ControlWindow under the long key from Sgip_Seq.getSeq(seq2, seq3), and rebuilds it through the
 * resend overload of ProtocolFactory.getSubmit. All three sequence fields must survive the round
 * trip, so that a Submit_Resp carrying them finds the original and removes it from the window.
 */
package com.altaza.gateway.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.altaza.adapter.persistent.RespAdapter;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.Submit;
import com.altaza.gateway.sms.protocol.sgip.Sgip_Handler;
import com.altaza.gateway.sms.protocol.sgip.Sgip_Parameter;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.ISubmit;
import com.altaza.protocol.sgip.Sgip_Seq;
import com.altaza.protocol.sgip.Sgip_Submit;
import com.altaza.protocol.sgip.Sgip_Submit_Resp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 短信网关模块经 SGIP 1.2: MT 连接发送, MO 连接收状态报告和上行, 停止后 MO 端口释放; 重发时序列号的拆分与合成.
 */
public class SgipGatewayTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void sendsAndReceivesReportsAndDeliverOverMoLink() throws Exception {
		// 8801 and 8802 are the serverPort and moServerPort values in conf/gateway.xml; SmsJob
		// swaps both for free ports.
		SmsJob job = new SmsJob("sgip", "sms-sgip.xml", 8801, "secret", tmp.getRoot(), 8802);
		try {
			// SGIP 的状态报告和上行只经 SMSC 连到模块 MO 端口的连接送来
			job.sendTwoAndCheck();
		} finally {
			// Closing in finally stops the module and the SMSC even after a failed check; the
			// rebind loop below needs the module stopped.
			job.close();
		}
		// 停止模块后 MO 监听关闭, 端口可再绑定 (模块关闭的 MO 连接留下 TIME_WAIT, 故同模块的监听一样设 SO_REUSEADDR)
		boolean free = false;
		// Up to 50 attempts 100 ms apart, so the port has about 5 s to be released.
		for (int i = 0; !free && i < 50; i++) {
			ServerSocket again = new ServerSocket();
			again.setReuseAddress(true);
			try {
				again.bind(new InetSocketAddress(job.moPort));
				free = true;
			} catch (IOException e) {
				Thread.sleep(100);
			} finally {
				again.close();
			}
		}
		assertTrue("MO port still bound after stop", free);
	}

	/**
	 * trySend 以 Sgip_Seq.getSeq(seq2, seq3) 为滑动窗口的键; 超时重发 (SubmitSender) 以该键调
	 * ProtocolFactory.getSubmit(GatewayConfig.SGIP, .., long), 须还原同一序列号, 其 Submit_Resp 才能在窗口中找回原短信.
	 */
	@Test
	public void resendFromWindowKeepsSequence() throws Exception {
		Sgip_Parameter param = new Sgip_Parameter();
		Sgip_Handler handler = new Sgip_Handler();
		// The current global seq2 serves as a realistic first value in the pairs below.
		int now = Sgip_Seq.getGlobalSeq_2();
		// As Java ints, 0x80000000 and 0xFFFFFFFF are negative, and the last pair has both fields
		// negative, so the key round trip is exercised with sign bits set.
		int[][] seqs = { { now, 1 }, { now, 0x7FFFFFFF }, { now, 0x80000000 }, { now, 0xFFFFFFFF },
				{ 0x80000001, 0x80000002 } };
		for (int[] s : seqs) {
			Submit submit = new Submit();
			submit.setMobile("13800000001");
			submit.setMsgFmt(15);
			submit.setCont("hello");
			// The same adapter is both the entry stored in the window and the ISubmit handed to
			// the resend.
			RespAdapter scs = new RespAdapter(new Resp(0L, submit));
			Sgip_Submit original = (Sgip_Submit) ProtocolFactory.getSubmit(GatewayConfig.SGIP, scs, param);
			original.setSeq2(s[0]);
			original.setSeq3(s[1]);

			ControlWindow window = new ControlWindow(16, 30);
			// The key is computed from the fields read back from the built packet, just as trySend
			// does.
			window.putControlWindow(Sgip_Seq.getSeq(original.getSeqNum2(), original.getSeqNum3()), scs);
			Map<Long, IDataPackage> due = window.selectControlWindow();
			// Exactly one due entry ensures that the key passed to the resend is the one stored.
			assertEquals(1, due.size());
			Map.Entry<Long, IDataPackage> entry = due.entrySet().iterator().next();

			Sgip_Submit resent = (Sgip_Submit) ProtocolFactory.getSubmit(GatewayConfig.SGIP, (ISubmit) entry.getValue(), param,
					entry.getKey().longValue());
			assertEquals(original.getSeq1(), resent.getSeq1());
			assertEquals(original.getSeq2(), resent.getSeq2());
			assertEquals(original.getSeq3(), resent.getSeq3());

			// SMSC 对重发的应答沿用其序列号
			Sgip_Submit_Resp resp = new Sgip_Submit_Resp();
			resp.setSeq1(resent.getSeq1());
			resp.setSeq2(resent.getSeq2());
			resp.setSeq3(resent.getSeq3());
			// The handler finds the window entry from the response's sequence fields and must
			// return the very same adapter instance.
			assertSame(scs, handler.getSentSubmit(window, resp));
			// The response's msgId is copied into the adapter's Resp.
			assertEquals(resp.getMsgID(), scs.getResp().getMsgID());
			// The lookup also removes the entry, so the key is no longer in the window.
			assertNull(window.getControlWindow(entry.getKey().longValue()));
		}
	}
}
