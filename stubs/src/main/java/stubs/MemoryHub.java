/*
 * Stand-in for the host platform's message hub (com.altaza.base.IHub): the hub kept in memory.
 * It holds the entities by sid, and remembers every entity entered, in order, for the runner and the tests.
 */
package stubs;

import com.altaza.base.IEntity;
import com.altaza.base.IHub;
import com.altaza.base.persist.AbstractEntity;
import com.altaza.base.persist.CoreVisitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 内存总线.
 */
public class MemoryHub implements IHub {

	private static final Logger logger = LoggerFactory.getLogger(MemoryHub.class);

	/** 总线上现有的实体 */
	private final Map<Long, IEntity> held = new HashMap<Long, IEntity>();

	/** 进过总线的所有实体, 按进入顺序 */
	private final List<IEntity> entered = new ArrayList<IEntity>();

	/** 实体进总线: 0 成功, -1 没有sid */
	public synchronized int enter(IEntity entity, boolean persist) {
		if (entity == null || entity.sid() == 0L) {
			if (logger.isWarnEnabled()) {
				logger.warn("hub enter refused, no sid: {}", entity);
			}
			return -1;
		}
		held.put(Long.valueOf(entity.sid()), entity);
		entered.add(entity);
		if (logger.isDebugEnabled()) {
			logger.debug("hub enter: {}", entity);
		}
		notifyAll();
		return 0;
	}

	public synchronized IEntity read(long sid, boolean persist) {
		return held.get(Long.valueOf(sid));
	}

	public synchronized int accept(long sid, CoreVisitor visitor, int type, boolean persist) {
		IEntity e = held.get(Long.valueOf(sid));
		if (e instanceof AbstractEntity) {
			visitor.visit((AbstractEntity) e);
			return 1;
		}
		return 0;
	}

	public synchronized int accept(long[] sids, CoreVisitor visitor, int type, boolean persist) {
		int n = 0;
		for (long sid : sids) {
			n += accept(sid, visitor, type, persist);
		}
		return n;
	}

	public synchronized boolean discard(IEntity entity) {
		return entity != null && discard(entity.sid());
	}

	public synchronized boolean discard(long sid) {
		boolean removed = held.remove(Long.valueOf(sid)) != null;
		if (logger.isDebugEnabled()) {
			logger.debug("hub discard sid={}: {}", sid, removed);
		}
		return removed;
	}

	/** 进过总线的所有实体, 按进入顺序 */
	public synchronized List<IEntity> getEntered() {
		return new ArrayList<IEntity>(entered);
	}

	/** 进过总线的该类实体 (类名完全相同, so Resp is not counted as a Submit), 按进入顺序 */
	public synchronized <T extends IEntity> List<T> getEntered(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (IEntity e : entered) {
			if (e.getClass() == type) {
				list.add(type.cast(e));
			}
		}
		return list;
	}

	/**
	 * 等待直到至少count个该类实体进过总线.
	 *
	 * @return 是否在timeoutMillis内等到
	 */
	public synchronized boolean waitFor(Class<? extends IEntity> type, int count, long timeoutMillis)
			throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (getEntered(type).size() < count) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			wait(left);
		}
		return true;
	}
}
