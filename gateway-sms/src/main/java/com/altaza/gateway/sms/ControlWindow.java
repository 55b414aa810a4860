/*
 * A bounded sliding window of in-flight packages keyed by sequence id. Senders put entries and
 * responses remove them. clearControlWindow removes and returns entries older than
 * messageRepeatTime, selectControlWindow returns the same set without removing it, and
 * stopControlWindow empties the window on shutdown. isNotFill compares the live size with
 * controlSize.
 */
package com.altaza.gateway.sms;

import com.altaza.base.util.Timestamp;
import com.altaza.protocol.IDataPackage;
import com.altaza.protocol.ISubmit;
import com.techcenter.util.BoundedConcurrentMap;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlWindow {

	/**
	 * Its bound is fixed at construction; a later setControlSize changes only the limit that
	 * isNotFill checks.
	 */
	private BoundedConcurrentMap<Long, IDataPackage> controlWindow = null;
	private Logger log = LoggerFactory.getLogger(ControlWindow.class);
	private int controlSize = 16;
	/**
	 * Compared directly with Timestamp.nowLxt() minus the send time, so it must use the same unit
	 * as those stamps.
	 */
	private int messageRepeatTime = 30;
	
	public int getControlSize() {
		return controlSize;
	}

	public int getMessageRepeatTime() {
		return messageRepeatTime;
	}

	private int getControlWindowCount() {
		return controlWindow.getMap().size();
	}

	public ControlWindow(int controlSize, int messageRepeatTime) {
		this.controlWindow = new BoundedConcurrentMap<Long, IDataPackage>(
				controlSize);
		this.setControlSize(controlSize);
		this.setMessageRepeatTime(messageRepeatTime);
	}

	public void putControlWindow(long sequenceId, IDataPackage ss) {

		// If the put is interrupted, the error is logged and the thread's interrupt flag is
		// restored.
		try {
			this.controlWindow.put(sequenceId, ss);

			log.debug("controlWindow.put:" + sequenceId);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			if (log.isErrorEnabled()) {
				log.error(e.getMessage(), e);
			}
		}
	}

	public IDataPackage removeControlWindow(long sequenceId) {
		IDataPackage obj = this.controlWindow.remove(sequenceId);

		log.debug("controlWindow.remove:" + sequenceId);

		return obj;
	}

	public IDataPackage getControlWindow(long sequenceId) {
		return this.controlWindow.get(sequenceId);
	}
	
	
	public Map<Long, IDataPackage> clearControlWindow() {
		if (log.isDebugEnabled()) {
			log.debug("clearControlWindow");
		}
		ConcurrentHashMap<Long, IDataPackage> map = new ConcurrentHashMap<Long, IDataPackage>();
		Iterator<Long> it = this.controlWindow.getMap().keySet().iterator();
		while (it.hasNext()) {
			Long key = it.next();
			ISubmit scs = (ISubmit) this.controlWindow.get(key);
			// A null means another thread removed the entry first, so it is skipped.
			if (scs != null) {
				long time = Timestamp.nowLxt() - scs.getSendTime();
				// Strictly greater: with a repeat time of 30 and a send time of 100, time 131
				// expires the entry but time 130 does not.
				if (time > this.getMessageRepeatTime() ) {
					IDataPackage value = this.controlWindow.remove(key);
					log.debug("controlWindow.remove:" + key);
					// The null check covers a concurrent remove between the get and this remove,
					// so each entry is returned to one caller only.
					if (value != null) {
						map.put(key, value);
					}
				}
			}

		}
		if (this.log.isInfoEnabled()&&map.size()>0){
			this.log.info("清理滑动窗口总数为：{}", map.size());
		}
		return map;
	}
	
	
	public Map<Long, IDataPackage> selectControlWindow() {
		if (log.isDebugEnabled()) {
			log.debug("clearControlWindow");
		}
		ConcurrentHashMap<Long, IDataPackage> map = new ConcurrentHashMap<Long, IDataPackage>();
		Iterator<Long> it = this.controlWindow.getMap().keySet().iterator();
		while (it.hasNext()) {
			Long key = it.next();
			ISubmit scs = (ISubmit) this.controlWindow.get(key);
			if (scs != null) {
				long time = Timestamp.nowLxt() - scs.getSendTime();
				// Same age test as clearControlWindow, but the entries stay in the window; the
				// returned map holds the same package objects.
				if (time > this.getMessageRepeatTime() ) {
					IDataPackage value = this.controlWindow.get(key);
					if (value != null) {
						map.put(key, value);
					}
				}
			}

		}
		if (this.log.isInfoEnabled()&&map.size()>0){
			this.log.info("清理线程从取出滑动窗口总数为：{}", map.size());
		}
		return map;
	}
	
	

	public void setControlSize(int controlSize) {
		this.controlSize = controlSize;
	}

	public void setMessageRepeatTime(int messageRepeatTime) {
		this.messageRepeatTime = messageRepeatTime;
	}
	
	

	public Map<Long, IDataPackage> stopControlWindow() {
		ConcurrentHashMap<Long, IDataPackage> map = new ConcurrentHashMap<Long, IDataPackage>();
		Iterator<Long> it = this.controlWindow.getMap().keySet().iterator();
		while (it.hasNext()) {
			Long key = it.next();
			// Removes every entry regardless of age and returns it with its send count raised by
			// one.
			ISubmit scs = (ISubmit) this.controlWindow.remove(key);
			log.debug("controlWindow.remove:" + key);
			if(null != scs){
				// 发送次数加一
				scs.setSendCount((byte)(scs.getSendCount()+1));
				map.put(key, scs);
			}
		}
		return map;
	}

	public boolean isNotFill() {
		// Strictly less: a window of size 16 holding 16 entries reports full.
		return this.getControlWindowCount() < this.getControlSize();
	}

}
