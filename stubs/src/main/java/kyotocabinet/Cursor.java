/*
 * Stand-in: a small pure-Java replacement for the Kyoto Cabinet Java binding (kyotocabinet.Cursor),
 * which no registry serves. Written from its callers.
 */
package kyotocabinet;

import java.util.Map;

/**
 * 库的游标, 按键序遍历. It keeps the current key, so removing the current record does not break step/step_back.
 */
public class Cursor {

	private final DB db;
	/** 当前记录的键, null 表示未定位 */
	private byte[] key;

	Cursor(DB db) {
		this.db = db;
	}

	/** 定位到第一条 */
	public boolean jump() {
		key = keyOf(db.map.firstEntry());
		return key != null;
	}

	/** 定位到最后一条 */
	public boolean jump_back() {
		key = keyOf(db.map.lastEntry());
		return key != null;
	}

	/** 移到下一条 */
	public boolean step() {
		// Steps in key order; a Kyoto Cabinet hash database's cursor follows no key order.
		key = key == null ? null : db.map.higherKey(key);
		return key != null;
	}

	/** 移到上一条 */
	public boolean step_back() {
		key = key == null ? null : db.map.lowerKey(key);
		return key != null;
	}

	/**
	 * 当前记录的 {键, 值}; 未定位或该记录已删除时为 null.
	 * @param step 取后移到下一条
	 */
	public byte[][] get(boolean step) {
		byte[] k = key;
		byte[] v = k == null ? null : db.map.get(k);
		if (step) {
			step();
		}
		return v == null ? null : new byte[][] { k, v };
	}

	public byte[] get_key(boolean step) {
		byte[][] rec = get(step);
		return rec == null ? null : rec[0];
	}

	public byte[] get_value(boolean step) {
		byte[][] rec = get(step);
		return rec == null ? null : rec[1];
	}

	/** 释放游标 */
	public void disable() {
		key = null;
	}

	private static byte[] keyOf(Map.Entry<byte[], byte[]> e) {
		return e == null ? null : e.getKey();
	}
}
