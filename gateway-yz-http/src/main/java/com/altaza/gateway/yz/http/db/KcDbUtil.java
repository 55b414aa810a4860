package com.altaza.gateway.yz.http.db;

import com.altaza.base.protocol.ProtocolUtil;
import com.altaza.common.common.util.MD5Class;

import java.nio.ByteBuffer;

import kyotocabinet.DB;

/**
 * KcDbUtil 类描述:Kc util client
 * 
 */
public class KcDbUtil {

	/**
	 * 此方法描述的是：由MSgID取得存在 PackageDB 里面的实体对象
	 * 
	 * @param oldmsgid
	 * @param db
	 * @return byte[]
	 */
	public static byte[] get(String oldmsgid, DB db) {
		// Gives null when no record is stored for the MsgID.
		byte[] keyV = getKey(oldmsgid);
		byte[] val = db.get(keyV);
		if (val == null) {
			return null;
		}
		return val;
	}

	/**
	 * 此方法描述的是：set操作
	 * 
	 * @param oldmsgid
	 *            key
	 * @param db
	 *            DB对象
	 * @param sum
	 *            set值
	 * @return
	 * 
	 */
	public static int set(String oldmsgid, DB db, int sum) {
		// Writes only when the MsgID has no record yet, and then returns 1; an existing record is
		// kept and 0 is returned. The 12-byte value (int part total, then the long createTime of a
		// new entity) is the layout ContentMsgIDCleanTask reads.
		byte[] keyV = getKey(oldmsgid);
		byte[] existing = get(oldmsgid, db);
		SMSContentKCEntity kcEntity = new SMSContentKCEntity();
		ByteBuffer buf = ByteBuffer.allocate(12);
		if (existing == null) {
			buf.putInt(sum);
			buf.putLong(kcEntity.getCreateTime());
			byte[] valV = buf.array();
			db.set(keyV, valV);
			return 1;
		}
		return 0;
	}

	/**
	 * 此方法描述的是：由MSGID取得总包数并还原为实体对象
	 * 
	 * @param oldmsgid
	 *            MSGID
	 * @param db
	 *            PackageDB对象
	 * @return SMSContentKCEntity
	 */
	public static SMSContentKCEntity dataReduction(String oldmsgid, DB db) {
		// Only the leading part total is read back, and the content is set to the MsgID itself.
		byte[] val = get(oldmsgid, db);
		if (val == null) {
			return null;
		}
		ByteBuffer bb = ByteBuffer.wrap(val);
		SMSContentKCEntity kcEntity = new SMSContentKCEntity();
		kcEntity.setContent(oldmsgid);
		kcEntity.setPktotal(bb.getInt());
		return kcEntity;
	}

	/**
	 * 此方法描述的是：删除数据
	 * 
	 * @param oldmsgid
	 *            key
	 * @param db
	 *            DB对象
	 * @return boolean
	 */
	public static boolean delete(String oldmsgid, DB db) {
		// Returns false only for a null or empty MsgID; otherwise it returns true whether or not a
		// record existed.
		byte[] keyV = getKey(oldmsgid);
		if (keyV == null) {
			return false;
		}
		db.remove(keyV);
		return true;
	}

	/**
	 * 此方法练为Key定义固定长度
	 * 
	 * @param oldmsgid
	 * @return byte[]
	 */
	public static byte[] getKey(String oldmsgid) {
		// A null or empty MsgID gives a null key; otherwise the key is built from the MsgID's MD5
		// text.
		if (oldmsgid == null || oldmsgid.equals("")) {
			return null;
		}
		byte[] md5 = null;
		try {
			md5 = ProtocolUtil.str2BytesGBK(MD5Class.toMD5(oldmsgid), (byte) 15);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ByteBuffer buf = ByteBuffer.allocate(md5.length);
		buf.put(md5);
		return buf.array();
	}

	public static void main(String[] args) {
	}
}
