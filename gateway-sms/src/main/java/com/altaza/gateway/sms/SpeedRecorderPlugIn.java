/*
 * Counts events reported through add and, once a second on its own scheduler thread, moves the
 * count into speed and logs it under the given name; destroy stops the scheduler.
 */
package com.altaza.gateway.sms;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *功        能：进程产生时，即开始计数，每1秒进行一次比较与重新计数<br>
 *初始化数据：1.SpeedName  String参数，主要用于输出显示的标识，只要能区分是某一服务即可
 *使   用   法：该类定义在主体之后，你只需要  private SpeedRecorderPlugIn xyz = new SpeedRecorderPlugIn(主体名); 即可使用<br>
 */
public class SpeedRecorderPlugIn implements Runnable{
	//日志
	private static final Logger logger = LoggerFactory.getLogger(SpeedRecorderPlugIn.class);
	
	int speed = 0;
	AtomicInteger index = new AtomicInteger(0);
	int waitTime = 1000;
	long starttime = System.currentTimeMillis();
	String name = "";
	private ScheduledExecutorService es = Executors.newScheduledThreadPool(1);
	
	public SpeedRecorderPlugIn(String SpeedName){
		name = SpeedName;
		// Starts after 1 microsecond and then repeats every 1,000,000 microseconds, which is once
		// per second.
		es.scheduleAtFixedRate(this, 1, 1000000, TimeUnit.MICROSECONDS);
	}
	
	@Override
	public void run() {
		// getAndSet reads and zeroes the counter in one step, so an add racing with the swap lands
		// in the next second's count.
		speed = index.getAndSet(0);
		if(logger.isErrorEnabled()){
			logger.error(name+" speed:"+speed);
		}
	}
	
	public int getSpeed(){
		return speed;
	}
	
	public void add(){
		index.incrementAndGet();
	}

	public void destroy(){
		es.shutdown();
	}
	
}
