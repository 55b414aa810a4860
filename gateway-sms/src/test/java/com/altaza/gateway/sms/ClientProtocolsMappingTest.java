/*
 * Checks how ProtocolFactory maps a Submit's format and fee fields onto CMPP 3.0, SMGP and EMPP
 * submit packets. wire fills a Submit with a fixed mobile and content plus the values under test,
 * builds the packet for a protocol and parameter object, and writes it into a buffer of exactly
 * the packet length. Assertions then read bytes and padded ASCII fields at absolute offsets.
 * Setting the fee type or user type on the parameter object overrides the values taken from the
 * Submit.
 */
package com.altaza.gateway.sms;

import static org.junit.Assert.assertEquals;

import com.altaza.adapter.persistent.RespAdapter;
import com.altaza.base.persist.Resp;
import com.altaza.base.persist.Submit;
import com.altaza.gateway.sms.protocol.cmpp30.Cmpp30_Parameter;
import com.altaza.gateway.sms.protocol.empp.Empp_Parameter;
import com.altaza.gateway.sms.protocol.smgp.Smgp_Parameter;
import com.altaza.protocol.IDataPackage;

import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * ProtocolFactory 与 CMPP 2.0 不同的计费与格式映射, 按线路上的字节检查: CMPP 3.0, SMGP 3.0, EMPP.
 */
public class ClientProtocolsMappingTest {

	/** CMPP 3.0 / EMPP Submit 中的偏移 (含 12 字节包头) */
	private static final int C_FEE_USER_TYPE = 34, C_TP_UDHI = 69, C_MSG_FMT = 70, C_FEE_TYPE = 77, C_FEE_CODE = 79;

	/** SMGP Submit 中的偏移: MsgType 兼作计费用户类型 */
	private static final int S_MSG_TYPE = 12, S_FEE_TYPE = 25, S_FEE_CODE = 27, S_FIXED_FEE = 33, S_MSG_FORMAT = 39;

	private static ByteBuffer wire(int protocol, IParameter param, int msgFmt, int feeType, int msgType,
			String feeValue) throws Exception {
		Submit submit = new Submit();
		submit.setMobile("13800000001");
		submit.setCont("0a0b");
		submit.setMsgFmt(msgFmt);
		submit.setFeeType(feeType);
		submit.setMsgType(msgType);
		submit.setFeeValue(feeValue);
		IDataPackage p = ProtocolFactory.getSubmit(protocol, new RespAdapter(new Resp(0L, submit)), param);
		// Sized by getPackageLength so writePackage fills it exactly; every read uses an absolute
		// index, so the position left after writing does not matter, and limit equals the packet
		// length for the SMGP tail checks.
		ByteBuffer buf = ByteBuffer.allocate(p.getPackageLength());
		p.writePackage(buf);
		return buf;
	}

	private static String str(ByteBuffer b, int offset, int length) throws Exception {
		// trim strips leading and trailing characters up to U+0020, NUL included, so the padding
		// of a fixed-width field is removed.
		return new String(b.array(), offset, length, "US-ASCII").trim();
	}

	@Test
	public void cmpp30() throws Exception {
		Cmpp30_Parameter param = new Cmpp30_Parameter();
		// -99: 计费类别为短信的 feeType+1, 计费用户类型为 msgType-1, 资费取 feeValue
		ByteBuffer b = wire(GatewayConfig.CMPP30, param, 15, 2, 3, "5");
		// feeType 2 becomes "03" and msgType 3 becomes user type 2.
		assertEquals("03", str(b, C_FEE_TYPE, 2));
		assertEquals(2, b.get(C_FEE_USER_TYPE));
		assertEquals("5", str(b, C_FEE_CODE, 6));
		assertEquals(15, b.get(C_MSG_FMT));
		assertEquals(0, b.get(C_TP_UDHI));
		// 免费短信: 计费用户类型 3 (CMPP 2.0 为 0); 未知计费类别为 00
		b = wire(GatewayConfig.CMPP30, param, 15, 7, 0, "5");
		assertEquals("00", str(b, C_FEE_TYPE, 2));
		assertEquals(3, b.get(C_FEE_USER_TYPE));
		// Free message: the fee code is 0 even though feeValue is 5.
		assertEquals("0", str(b, C_FEE_CODE, 6));
		b = wire(GatewayConfig.CMPP30, param, 31, 0, 0, "0");
		// msgFmt 31 becomes 4 and 32 becomes 8, both with TP_udhi 1, while 15 above passes through
		// unchanged with TP_udhi 0.
		assertEquals(4, b.get(C_MSG_FMT));
		assertEquals(1, b.get(C_TP_UDHI));
		b = wire(GatewayConfig.CMPP30, param, 32, 0, 0, "0");
		assertEquals(8, b.get(C_MSG_FMT));
		assertEquals(1, b.get(C_TP_UDHI));
		// 接口配置的计费类别与用户类型优先
		param.setFeeType(2);
		param.setFeeUserType(1);
		b = wire(GatewayConfig.CMPP30, param, 15, 4, 3, "5");
		// The parameter's feeType 2 is written as "02" without the +1, and user type 1 ignores
		// msgType 3.
		assertEquals("02", str(b, C_FEE_TYPE, 2));
		assertEquals(1, b.get(C_FEE_USER_TYPE));
	}

	@Test
	public void smgp() throws Exception {
		Smgp_Parameter param = new Smgp_Parameter();
		// -99: 计费类别即短信的 feeType (不加 1), MsgType 即 msgType; 包月费 (2) 的资费放在 FixedFee
		ByteBuffer b = wire(GatewayConfig.SMGP, param, 15, 2, 2, "100");
		assertEquals("02", str(b, S_FEE_TYPE, 2));
		assertEquals(2, b.get(S_MSG_TYPE));
		// For feeType 2 FeeCode is all zeros and 100 sits in FixedFee; for feeType 1 below, the
		// two swap.
		assertEquals("000000", str(b, S_FEE_CODE, 6));
		assertEquals("100", str(b, S_FIXED_FEE, 6));
		assertEquals(15, b.get(S_MSG_FORMAT));
		b = wire(GatewayConfig.SMGP, param, 15, 1, 1, "100");
		assertEquals("01", str(b, S_FEE_TYPE, 2));
		assertEquals("100", str(b, S_FEE_CODE, 6));
		assertEquals("000000", str(b, S_FIXED_FEE, 6));
		// 免费短信: MsgType 5; 未知计费类别为 00
		b = wire(GatewayConfig.SMGP, param, 15, 7, 0, "100");
		assertEquals("00", str(b, S_FEE_TYPE, 2));
		// msgType 0 becomes MsgType 5, and FeeCode stays zeros despite feeValue 100.
		assertEquals(5, b.get(S_MSG_TYPE));
		assertEquals("000000", str(b, S_FEE_CODE, 6));
		b = wire(GatewayConfig.SMGP, param, 31, 0, 0, "0");
		assertEquals(4, b.get(S_MSG_FORMAT));
		// UCS-2 长短信分段: MsgFormat 8, 包尾的 TP_udhi TLV (tag 2, 长 1, 值 1)
		b = wire(GatewayConfig.SMGP, param, 32, 0, 0, "0");
		assertEquals(8, b.get(S_MSG_FORMAT));
		// The TLV fills the last 5 bytes: a 2-byte tag at limit-5, a 2-byte length at limit-3 and
		// a 1-byte value at limit-1.
		assertEquals(0x0002, b.getShort(b.limit() - 5));
		assertEquals(1, b.get(b.limit() - 1));
		param.setFeeType(3);
		param.setFeeUserType(0);
		b = wire(GatewayConfig.SMGP, param, 15, 1, 2, "100");
		assertEquals("03", str(b, S_FEE_TYPE, 2));
		// The parameter's user type 0 replaces msgType 2 in MsgType, and its fee type 3 replaces
		// feeType 1.
		assertEquals(0, b.get(S_MSG_TYPE));
	}

	@Test
	public void empp() throws Exception {
		Empp_Parameter param = new Empp_Parameter();
		// 计费用户类型总为 3; 免费短信 01/0, 计费短信 feeType+1 与 feeValue
		ByteBuffer b = wire(GatewayConfig.EMPP, param, 15, 2, 1, "5");
		// msgType 1 marks a charged message: feeType 2 gives "03" and feeValue 5 is kept.
		assertEquals("03", str(b, C_FEE_TYPE, 2));
		assertEquals("5", str(b, C_FEE_CODE, 6));
		assertEquals(3, b.get(C_FEE_USER_TYPE));
		b = wire(GatewayConfig.EMPP, param, 15, 2, 0, "5");
		// msgType 0 means free, so the fee type is "01" and the fee code 0 regardless of feeType 2
		// and feeValue 5.
		assertEquals("01", str(b, C_FEE_TYPE, 2));
		assertEquals("0", str(b, C_FEE_CODE, 6));
		assertEquals(3, b.get(C_FEE_USER_TYPE));
		b = wire(GatewayConfig.EMPP, param, 32, 0, 0, "0");
		assertEquals(8, b.get(C_MSG_FMT));
		assertEquals(1, b.get(C_TP_UDHI));
	}
}
