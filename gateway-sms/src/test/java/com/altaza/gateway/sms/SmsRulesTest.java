/*
 * Unit checks of rules that sending relies on, with no running module. They cover CMPP 2.0 Submit
 * bytes for fee and format mapping, and the cumulative decoder's framing of length-prefixed
 * packets. They also cover GatewayDataGather's connection status, Gateway.isConnected over its
 * connections, ControlWindow capacity and timeout selection, and msgId uniqueness across threads.
 */
package com.altaza.gateway.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.altaza.adapter.persistent.RespAdapter;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.Timestamp;
import com.altaza.gateway.sms.codec.GatewayCumulativeProtocolDecoder;
import com.altaza.gateway.sms.protocol.cmpp20.Cmpp20_Parameter;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.cmpp30.Cmpp_MsgHead;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.filterchain.IoFilter.NextFilter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.junit.Test;

/**
 * 发送所依赖的规则: CMPP 2.0 的计费与格式映射, 解码器的分包与粘包, 连接状态, 滑动窗口, msgId.
 */
public class SmsRulesTest {

	/** CMPP 2.0 Submit 中的偏移: Fee_UserType, TP_udhi, Msg_Fmt, FeeType */
	private static final int FEE_USER_TYPE = 34, TP_UDHI = 57, MSG_FMT = 58, FEE_TYPE = 65;

	/**
	 * The buffer is sized exactly to the package length, and tests read it by absolute offset; the
	 * content "0a0b" is even-length hex, so binary formats take it as two bytes.
	 */
	private static ByteBuffer cmpp20(Cmpp20_Parameter param, int msgFmt, int feeType, int msgType) throws Exception {
		Submit submit = new Submit();
		submit.setMobile("13800000001");
		submit.setCont("0a0b");
		submit.setMsgFmt(msgFmt);
		submit.setFeeType(feeType);
		submit.setMsgType(msgType);
		IDataPackage p = ProtocolFactory.getSubmit(GatewayConfig.CMPP20, new RespAdapter(new Resp(0L, submit)), param);
		ByteBuffer buf = ByteBuffer.allocate(p.getPackageLength());
		p.writePackage(buf);
		return buf;
	}

	@Test
	public void cmpp20FeeAndFormatMapping() throws Exception {
		Cmpp20_Parameter param = new Cmpp20_Parameter();
		// -99: 计费类别跟随短信, 计费用户类型为 msgType-1
		ByteBuffer b = cmpp20(param, 15, 2, 3);
		assertEquals("03", new String(b.array(), FEE_TYPE, 2, "US-ASCII"));
		assertEquals(2, b.get(FEE_USER_TYPE));
		assertEquals(15, b.get(MSG_FMT));
		assertEquals(0, b.get(TP_UDHI));
		// feeType 7 and msgType 0 give FeeType "00" and Fee_UserType 0.
		b = cmpp20(param, 8, 7, 0);
		assertEquals("00", new String(b.array(), FEE_TYPE, 2, "US-ASCII"));
		assertEquals(0, b.get(FEE_USER_TYPE));
		assertEquals(8, b.get(MSG_FMT));
		// 长短信分段: 31 为二进制, 32 为 UCS-2, 都带 UDHI
		b = cmpp20(param, 31, 0, 0);
		assertEquals(4, b.get(MSG_FMT));
		assertEquals(1, b.get(TP_UDHI));
		b = cmpp20(param, 32, 0, 0);
		assertEquals(8, b.get(MSG_FMT));
		assertEquals(1, b.get(TP_UDHI));
		// 接口配置的计费类别与用户类型优先
		param.setFeeType(2);
		param.setFeeUserType(1);
		b = cmpp20(param, 15, 4, 3);
		assertEquals("02", new String(b.array(), FEE_TYPE, 2, "US-ASCII"));
		assertEquals(1, b.get(FEE_USER_TYPE));
	}

	/** 暴露 doDecode */
	static class Decoder extends GatewayCumulativeProtocolDecoder {
		boolean decode(IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			// A null session is passed; these packets are framed from the buffer alone.
			return doDecode(null, in, out);
		}
	}

	@Test
	public void decoderFramesSplitAndJoinedPackets() throws Exception {
		final List<IoBuffer> out = new ArrayList<IoBuffer>();
		ProtocolDecoderOutput output = new ProtocolDecoderOutput() {
			public void write(Object message) {
				out.add((IoBuffer) message);
			}

			public void flush(NextFilter nextFilter, IoSession session) {
			}
		};
		Decoder decoder = new Decoder();
		// 两个包粘在一起, 第三个只到了一半
		IoBuffer in = IoBuffer.allocate(64);
		in.putInt(12).putInt(8).putInt(1);
		in.putInt(16).putInt(5).putInt(2).putInt(7);
		in.putInt(12).putInt(8);
		in.flip();
		// Each call that returns true has emitted one whole packet.
		assertTrue(decoder.decode(in, output));
		assertTrue(decoder.decode(in, output));
		int pos = in.position();
		// An incomplete packet returns false without moving the position, so its 8 bytes stay in
		// place for the next read.
		assertFalse(decoder.decode(in, output));
		assertEquals(pos, in.position());
		assertEquals(2, out.size());
		// The second packet is exactly 16 bytes, with its length at offset 0 and the value 7 at
		// offset 12.
		assertEquals(16, out.get(1).limit());
		assertEquals(16, out.get(1).getInt(0));
		assertEquals(7, out.get(1).getInt(12));
		// 其余部分到达后得到完整的第三个包
		IoBuffer rest = IoBuffer.allocate(12);
		// The 8 leftover bytes plus the missing int fill the 12-byte buffer, making the third
		// packet whole.
		rest.put(in).putInt(3).flip();
		assertTrue(decoder.decode(rest, output));
		assertEquals(3, out.get(2).getInt(8));
	}

	@Test
	public void connectionStatusFollowsConnectedOverTotal() {
		GatewayDataGather gather = new GatewayDataGather();
		// Trace: "2/2" gives true; "1/2" keeps the last value, true; "0/2" gives false; "1/2" then
		// keeps false; "0/0" gives false.
		assertTrue(gather.setConnectionStatus("2/2"));
		assertTrue("partly connected keeps the last status", gather.setConnectionStatus("1/2"));
		assertFalse(gather.setConnectionStatus("0/2"));
		assertFalse(gather.setConnectionStatus("1/2"));
		assertFalse(gather.setConnectionStatus("0/0"));
	}

	@Test
	public void gatewayIsConnectedWhileAnyConnectionIs() {
		SubmitSenderTest down = new SubmitSenderTest(), up = new SubmitSenderTest();
		// One connection is destroyed beforehand, so the gateway counts as connected while any one
		// of its connections is up.
		down.destroy();
		Gateway gateway = new Gateway();
		gateway.connections.add(down);
		gateway.connections.add(up);
		assertTrue(gateway.isConnected());
		up.destroy();
		assertFalse(gateway.isConnected());
	}

	private static RespAdapter sentAt(int sendTime) throws Exception {
		RespAdapter scs = new RespAdapter(new Resp(0L, new Submit()));
		// The send time uses the same seconds scale as Timestamp.nowLxt.
		scs.setSendTime(sendTime);
		return scs;
	}

	/** 滑动窗口: 未满才有空位; 超过 messageRepeatTime 秒未应答的短信被选出重发, 或被清理 */
	@Test
	public void controlWindowRoomAndTimeouts() throws Exception {
		// Capacity 2, with entries due after 30 s without an answer.
		ControlWindow window = new ControlWindow(2, 30);
		assertTrue(window.isNotFill());
		// Sent 31 s ago, one second past the limit, so only this entry is due.
		window.putControlWindow(1L, sentAt(Timestamp.nowLxt() - 31));
		assertTrue(window.isNotFill());
		window.putControlWindow(2L, sentAt(Timestamp.nowLxt()));
		assertFalse(window.isNotFill());
		// Selecting leaves the entry in place, since the clear below still finds and removes key
		// 1, which frees a slot.
		assertEquals(Collections.singleton(1L), window.selectControlWindow().keySet());
		assertEquals(Collections.singleton(1L), window.clearControlWindow().keySet());
		assertNull(window.getControlWindow(1L));
		assertTrue(window.isNotFill());
	}

	/** 几个线程同时生成的 msgId 互不相同 (失败报告用 MsgIdUtil, 环回模式用 SubmitSenderTest) */
	@Test
	public void msgIdsFromConcurrentThreadsAreUnique() throws Exception {
		// Synchronized sets, because four threads add to them at once.
		final Set<String> failIds = Collections.synchronizedSet(new HashSet<String>());
		final Set<String> loopbackIds = Collections.synchronizedSet(new HashSet<String>());
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread() {
				public void run() {
					MsgIdUtil util = new MsgIdUtil();
					// 4 threads times 2000 ids gives 8000, so any duplicate makes a set smaller.
					for (int i = 0; i < 2000; i++) {
						failIds.add(util.msgString());
						loopbackIds.add(Cmpp_MsgHead.getCmppMsgId(ByteBuffer.wrap(SubmitSenderTest.getMsgId())));
					}
				}
			};
			threads[t].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		assertEquals(8000, failIds.size());
		assertEquals(8000, loopbackIds.size());
	}
}
