/*
 * Stores and reads short-message records in a Kyoto Cabinet DB, keyed by bytes built from an MD5
 * of the old message id. set writes a 12-byte value, an int count then a long creation time, only
 * when the key is absent, and dataReduction reads the count back.
 */
package com.altaza.gateway.http.db;

import com.altaza.base.protocol.ProtocolUtil;
import com.altaza.common.common.util.MD5Class;

import java.nio.ByteBuffer;

import kyotocabinet.DB;

/**
 * 批量短信内容数据操作的工具类
 * 
 */
public class KcDbUtil {
	/**
	 * 获取短信消息内容
	 * 
	 * @param oldmsgid
	 * @param db
	 * @return
	 */
	public static byte[] get(String oldmsgid, DB db) {
		// 获取对应键值
		byte[] keyV = getKey(oldmsgid);
		// 获取key对应的值
		byte[] val = db.get(keyV);
		if (val == null) {
			return null;
		}
		return val;
	}

	/**
	 * 设置短信内容值
	 * 
	 * @param oldmsgid
	 * @param db
	 * @param sum
	 * @return
	 */
	public static int set(String oldmsgid, DB db, int sum) {
		byte[] keyV = getKey(oldmsgid);
		byte[] value = get(oldmsgid, db);

		SMSContentKCEntity kcEntity = new SMSContentKCEntity();
		ByteBuffer buf = ByteBuffer.allocate(12);
		// Existing entries are never overwritten: a key that is already present returns 0, and a
		// new one is written and returns 1.
		if (value == null) {
			buf.putInt(sum);
			// The creation time comes from the default createTime of a newly built entity.
			buf.putLong(kcEntity.getCreateTime());
			byte[] valV = buf.array();
			db.set(keyV, valV);
			return 1;
		} else {
			return 0;
		}

	}

	/**
	 * 
	 * @param oldmsgid
	 * @param db
	 * @return
	 */
	public static SMSContentKCEntity dataReduction(String oldmsgid, DB db) {
		byte[] value = get(oldmsgid, db);
		if (value == null) {
			return null;
		}
		ByteBuffer bb = ByteBuffer.wrap(value);
		SMSContentKCEntity kcEntity = new SMSContentKCEntity();
		kcEntity.setContent(oldmsgid);
		// Only the leading int is decoded; the trailing creation time is left unread.
		kcEntity.setPktotal(bb.getInt());
		return kcEntity;
	}

	/**
	 * 删除旧的消息
	 * 
	 * @param oldmsgid
	 * @param db
	 * @return
	 */
	public static boolean delete(String oldmsgid, DB db) {
		byte[] keyV = getKey(oldmsgid);
		// A null or empty id yields no key, so nothing is removed and false is returned.
		if (keyV == null) {
			return false;
		}
		db.remove(keyV);
		return true;
	}

	public static byte[] getKey(String oldmsgid) {
		if (oldmsgid == null || oldmsgid.equals("")) {
			return null;
		}
		// MD5
		byte[] md5 = null;
		try {
			md5 = ProtocolUtil.str2BytesGBK(MD5Class.toMD5(oldmsgid), (byte) 0x0F);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ByteBuffer buf = ByteBuffer.allocate(md5.length);
		buf.put(md5);
		// 键值转byte
		return buf.array();
	}

	public static void main(String[] args) {
	}
}
