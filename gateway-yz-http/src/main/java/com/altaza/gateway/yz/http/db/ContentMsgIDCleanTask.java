/*
 * Deletes expired records from the PackageDB store, whose values hold a packet total followed by a
 * creation time. Each start() run walks the whole store with a cursor from the last record back to
 * the first, decodes every value and removes the key when its creation time is earlier than now
 * minus outTime hours, both compared as yyyyMMddHHmmss numbers.
 */
package com.altaza.gateway.yz.http.db;

import com.altaza.framework.base.BaseTask;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kyotocabinet.Cursor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MsgID对应的原稿长短信总包数据，Key为MSgID，Value为总包数 清理任务
 * 当过期后的MsgID与原稿数据从数据库中清除
 *
 */
public class ContentMsgIDCleanTask extends BaseTask {
	private Logger logger = LoggerFactory.getLogger(ContentMsgIDCleanTask.class);
	/**
	 * 保存Key为MSgID，Value为总包数
	 */
	private PackageDB db;
	
	/**
	 * 小于这个时间的MsgID对应的内容都会被清理
	 */
	private int outTime = 8;
	
	/**
	 * @return the outTime
	 */
	public int getOutTime() {
		return outTime;
	}

	/**
	 * @param outTime the outTime to set
	 */
	public void setOutTime(int outTime) {
		this.outTime = outTime;
	}

	@Override
	public void init() throws Exception {
	}

	@Override
	public void start() throws Exception {
		Cursor cur = db.cursor();
		try {
			if (cur.jump_back()) {
				do {
					// Value layout is a 4-byte int packet total then an 8-byte long creation time,
					// read in that order from a big-endian buffer.
					byte res[][] = cur.get(false);
					byte[] key = res[0];
					ByteBuffer bb = ByteBuffer.wrap(res[1]);
					SMSContentKCEntity kcEntity = new SMSContentKCEntity();
					kcEntity.setPktotal(bb.getInt());
					kcEntity.setCreateTime(bb.getLong());
					if (kcEntity != null && getDate(-outTime) > kcEntity.getCreateTime()) {
						db.remove(key);
					}
				} while (cur.step_back());
			}
		} finally {
			// Releases the cursor even when decoding or removal throws.
			cur.disable();
		}
	}

	public PackageDB getDb() {
		return db;
	}

	public void setDb(PackageDB db) {
		this.db = db;
	}

	/**
	 * 得到小于当前时间hours（负数）小时的的时间数值
	 * 
	 * @param hours
	 * @return
	 */
	public static long getDate(int hours) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.add(Calendar.HOUR_OF_DAY, hours);
		Date date = calendar.getTime();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String sDateTime = df.format(date);
		// Fourteen fixed-width digits make numeric order match time order, so a plain long
		// comparison works.
		return Long.parseLong(sDateTime);
	}

	public static void main(String[] args) {
		long time = getDate(-10);
		System.out.println(time);
		long time2 = 20121105132334L;
		System.out.println(time > time2);
	}
}
