/*
 * Builds 8-byte message IDs from the current time plus a per-second sequence and turns them back
 * into a decimal string. getMsgId packs month, day, hour, minute and second into bit fields,
 * leaves 22 zero bits and appends a 16-bit counter that restarts at 0 whenever the second changes.
 * getCmppMsgId reads the same bit layout back, and msgString chains the two.
 */
package com.altaza.gateway.sms;

import com.techcenter.util.DateTimeUtil;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class MsgIdUtil {

	private static String curTime="";
	private static AtomicInteger seqid = new AtomicInteger(0);

	/**
	 * Synchronized on the class so curTime and seqid are read and updated together; two calls
	 * within the same second get sequence numbers 0 and 1.
	 */
	private static synchronized byte[] getMsgId() {
		String currDateTimeString = DateTimeUtil.getCurrDateTimeString("MMddHHmmss");
		String msgId = currDateTimeString;

		String strMsgId = "";
		if (currDateTimeString.equalsIgnoreCase(curTime)) {
			seqid.getAndIncrement();
		} else {
			curTime = currDateTimeString;
			seqid.set(0);
		}

		// Each field is turned into binary, left-padded with zeros and cut to its width: 4 bits
		// for month, 5 for day and hour, 6 for minute and second, 26 bits in all. Month 3 becomes
		// 11, padded to 000011, then cut to 0011.
		String s = Integer.toBinaryString(Integer.parseInt(msgId.substring(0,
				2)));
		s = "0000" + s;
		strMsgId = strMsgId + s.substring(s.length() - (4), s.length());

		s = Integer.toBinaryString(Integer
				.parseInt(msgId.substring(2, 4)));
		s = "00000" + s;
		strMsgId = strMsgId + s.substring(s.length() - (5), s.length());

		s = Integer.toBinaryString(Integer
				.parseInt(msgId.substring(4, 6)));
		s = "00000" + s;
		strMsgId = strMsgId + s.substring(s.length() - (5), s.length());

		s = Integer.toBinaryString(Integer
				.parseInt(msgId.substring(6, 8)));
		s = "000000" + s;
		strMsgId = strMsgId + s.substring(s.length() - (6), s.length());

		s = Integer.toBinaryString(Integer.parseInt(msgId.substring(8,
				10)));
		s = "000000" + s;
		strMsgId = strMsgId + s.substring(s.length() - (6), s.length());

		

		// 22 zero bits fill the gateway-number field, bringing the string to 48 bits before the
		// 16-bit sequence. A sequence above 65535 keeps only its low 16 bits.
		strMsgId = strMsgId + "0000000000000000000000";

		s = Integer.toBinaryString(seqid.get());
		s = "0000000000000000" + s;
		strMsgId = strMsgId + s.substring(s.length() - (16), s.length());

		byte[] b = new byte[8];
		// Each 8 characters of the 64-bit string become one byte; values above 127 wrap to
		// negative through byteValue.
		for (int i = 0; i < strMsgId.length(); i += 8) {
			b[i / 8] = Integer.valueOf(
					Integer.parseInt(strMsgId.substring(i, i + 8), 2))
					.byteValue();
		}

		return b;
	}

	/**
	 * 把8字节的msgid转为字符串
	 * 
	 * @param buf
	 * @return
	 */
	private String getCmppMsgId(ByteBuffer buf) {
		String sequenceNo = "";
		String month = "";
		String day = "";
		String hour = "";
		String minute = "";
		String second = "";
		String gatewayNo = "";
		int s = 0;

		s = 0;
		// Fields straddle byte boundaries, so after a read the position is stepped back one to
		// read the same byte's remaining bits for the next field. Day, for example, is the low 4
		// bits of byte 0 followed by the top bit of byte 1.
		s |= buf.get() & 0xF0;s>>=4;
		month = String.valueOf(s);
		buf.position(buf.position()-1);

		s = 0;
		s |= buf.get() & 0x0F;s<<=1;
		s |= (buf.get()&0x80) >>7;
		day = String.valueOf(s);
		buf.position(buf.position()-1);

		s = 0;
		s |= buf.get() & 0x7C;s>>=2;
		hour = String.valueOf(s);
		buf.position(buf.position()-1);

		s = 0;
		s |= buf.get() & 0x03;s<<=4;
		s |= (buf.get()&0xF0) >>4;
		minute = String.valueOf(s);
		buf.position(buf.position()-1);

		s = 0;
		s |= buf.get()&0x0F;s<<=2;
		s |= (buf.get()&0xC0) >>6;
		second = String.valueOf(s);
		buf.position(buf.position()-1);

		// The 22-bit gateway number spans the low 6 bits of byte 3 and all of bytes 4 and 5, and
		// is padded to at least five digits. The 16-bit sequence from bytes 6 and 7 is padded the
		// same way, so sequence 1 becomes 00001.
		s = 0;
		s |= buf.get() & 0x3F;s<<=8;
		s |= buf.get() & 0xFF;s<<=8;
		s |= buf.get() & 0xFF;
		gatewayNo = String.valueOf(s);
		if (gatewayNo.length() == 4) {
			gatewayNo = "0" + gatewayNo;
		} else if (gatewayNo.length() == 3) {
			gatewayNo = "00" + gatewayNo;
		} else if (gatewayNo.length() == 2) {
			gatewayNo = "000" + gatewayNo;
		} else if (gatewayNo.length() == 1) {
			gatewayNo = "0000" + gatewayNo;
		}

		
		s = 0;
		s |= buf.get() & 0xFF;s<<=8;
		s |= buf.get() & 0xFF;
		sequenceNo = String.valueOf(s);
		if (sequenceNo.length() == 4) {
			sequenceNo = "0" + sequenceNo;
		} else if (sequenceNo.length() == 3) {
			sequenceNo = "00" + sequenceNo;
		} else if (sequenceNo.length() == 2) {
			sequenceNo = "000" + sequenceNo;
		} else if (sequenceNo.length() == 1) {
			sequenceNo = "0000" + sequenceNo;
		}

		if (month.length() < 2) {
			month = "0" + month;
		}
		if (day.length() < 2) {
			day = "0" + day;
		}
		if (hour.length() < 2) {
			hour = "0" + hour;
		}
		if (minute.length() < 2) {
			minute = "0" + minute;
		}
		if (second.length() < 2) {
			second = "0" + second;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(month).append(day).append(hour).append(minute).append(second)
				.append(gatewayNo).append(sequenceNo);
		return sb.toString();
	}

	public static void main(String[] arg) {
		for (int i = 0; i < 10; i++) {

			MsgIdUtil util = new MsgIdUtil();
			System.out.println(util.msgString());

		}
	}

	public String msgString() {
		byte[] msgId = getMsgId();
		ByteBuffer byteBuff=ByteBuffer.wrap(msgId);
		return getCmppMsgId(byteBuff);
	}
}
