/*
 * Stand-in for the host platform's part in running a gateway module: one short runner.
 * It loads host.xml as the parent context and the module's context as the child, calls init() and start(),
 * enters the submits given on its command line into the hub and pushes them to the module, waits for what
 * comes back, prints every entity the module put into the hub and the module's KPI JSON, then stops the module.
 *
 * Usage: ModuleHost <module context on the class path> <mobile[,mobile...]:content | mobile[,mobile...]:mms:RID> ...
 * System properties: host.wait (seconds to wait at most, default 30), host.quiet (seconds with nothing new, default 3).
 */
package stubs;

import com.altaza.base.IEntity;
import com.altaza.base.IKPI;
import com.altaza.base.module.ModuleBase;
import com.altaza.base.persist.SID;
import com.altaza.base.persist.Submit;
import com.altaza.base.util.Timestamp;
import com.altaza.framework.base.FunctionStatus;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ModuleHost {

	/** 彩信的消息格式 (com.altaza.protocol.cbip10.MsgFmtUtil.MMS) */
	private static final int MMS = 100;

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: ModuleHost <module context> <mobile[,mobile...]:content | mobile[,mobile...]:mms:RID> ...");
			System.exit(2);
		}
		ClassPathXmlApplicationContext host = new ClassPathXmlApplicationContext("host.xml");
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(new String[] { args[0] }, host);
		MemoryHub hub = host.getBean("hub", MemoryHub.class);
		SID sid = host.getBean("sid", SID.class);
		ModuleBase module = ctx.getBeansOfType(ModuleBase.class).values().iterator().next();
		IKPI kpi = ctx.getBeansOfType(IKPI.class).values().iterator().next();

		module.init();
		module.start();
		module.setStatus(FunctionStatus.START);

		List<IEntity> ours = new ArrayList<IEntity>();
		for (int i = 1; i < args.length; i++) {
			Submit submit = newSubmit(sid.current(), args[i]);
			hub.enter(submit, true);
			ours.add(submit);
			module.pushEntity(submit);
		}

		long end = System.currentTimeMillis() + Long.getLong("host.wait", 30) * 1000;
		long quiet = Long.getLong("host.quiet", 3) * 1000;
		int seen = -1;
		long lastChange = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			int n = hub.getEntered().size();
			if (n != seen) {
				seen = n;
				lastChange = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - lastChange >= quiet) {
				break;
			}
			Thread.sleep(200);
		}

		for (IEntity e : hub.getEntered()) {
			if (!ours.contains(e)) {
				System.out.println(e);
			}
		}
		kpi.refresh(1);
		System.out.println("KPI " + kpi.getJsonResult());

		module.stop();
		module.setStatus(FunctionStatus.STOP);
		ctx.close();
		host.close();
		// 有的模块 (HTTP 发送线程) 停止后仍留有线程
		System.exit(0);
	}

	/** "13800000001,13800000002:内容" 或 "13800000001:mms:RID" */
	static Submit newSubmit(long sid, String arg) {
		String[] parts = arg.split(":", 2);
		Submit submit = new Submit();
		submit.sid(sid);
		submit.setClientID(1);
		submit.setMobiles(parts[0].split(","));
		String content = parts.length > 1 ? parts[1] : "";
		if (content.startsWith("mms:")) {
			submit.setMsgFmt(MMS);
			submit.setRID(content.substring(4));
		} else {
			submit.setMsgFmt(15);
			submit.setCont(content);
		}
		int now = Timestamp.nowLxt();
		submit.setRecvTime(now);
		submit.setOverTime(now + 86400);
		return submit;
	}
}
