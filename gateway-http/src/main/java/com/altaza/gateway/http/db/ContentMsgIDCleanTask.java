/*
 * Deletes records from the package store whose stored creation time is more than outTime hours
 * old, scanning with a cursor from the last record back to the first. Each value is read as an int
 * total followed by a long creation time, which is compared with getDate(-outTime).
 */
package com.altaza.gateway.http.db;

import com.altaza.framework.base.BaseTask;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kyotocabinet.Cursor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContentMsgIDCleanTask extends BaseTask {
	private Logger logger = LoggerFactory.getLogger(ContentMsgIDCleanTask.class);

	private PackageDB db;

	private int outTime = 8;

	public int getOutTime() {
		return outTime;
	}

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
			boolean suc = cur.jump_back();
			while (suc) {
				byte[][] res = cur.get(false);
				// 获取记录的键
				byte[] key = res[0];

				// 获取内容记录的值
				ByteBuffer bb = ByteBuffer.wrap(res[1]);
				SMSContentKCEntity kcEntity = new SMSContentKCEntity();
				kcEntity.setPktotal(bb.getInt());
				kcEntity.setCreateTime(bb.getLong());
				if (kcEntity != null) {
					long createTime = this.getDate(-outTime);
					// Both sides are yyyyMMddHHmmss numbers, so a plain numeric comparison orders
					// them by time.
					if (createTime > kcEntity.getCreateTime()) {
						db.remove(key);
					}
				}

				suc = cur.step_back();
			}
		} finally {
			// Disabling the cursor in finally releases it even when a read or a remove throws.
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
	 * Shifts the current time by the given hours and joins the year, month, day, hour, minute and
	 * second digits into one 14-digit number, so a later time is always a larger value.
	 */
	public static long getDate(int hours) {
		Calendar calendar = Calendar.getInstance();
		/*
		 * HOUR_OF_DAY 指示一天中的小时 HOUR 指示上午或下午小时
		 */
		calendar.setTime(new Date());
		calendar.add(Calendar.HOUR_OF_DAY, hours); // 24小时制
		Date date = calendar.getTime();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String sDateTime = df.format(date);
		return Long.parseLong(sDateTime);
	}

	public static void main(String[] args) {
		long time = ContentMsgIDCleanTask.getDate(-10);
		System.out.println(time);
		long time2 = 20121105132334L;
		System.out.println(time > time2);
	}

}
