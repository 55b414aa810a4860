/*
 * Stand-in for the platform's MMS resource center (com.altaza.rescenter.ICommonResourceCenter):
 * resources held by id in memory. The local and the remote center are two beans of it.
 */
package stubs;

import com.altaza.rescenter.ICommonResourceCenter;
import com.altaza.rescenter.Entity.FileRes;
import com.altaza.rescenter.Entity.MmsRes;
import com.altaza.rescenter.Entity.ResData;
import com.altaza.rescenter.base.IResEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 内存中的彩信资源中心. A new id is yyyyMMddHHmmss + 4-digit sequence + 4-digit days to keep
 * (the layout PropertResourceIdPersistent.clearOldTimeResourceId reads). Getting an unknown id throws.
 */
public class MmsResourceCenterStandIn implements ICommonResourceCenter {

	private static final Logger logger = LoggerFactory.getLogger(MmsResourceCenterStandIn.class);

	/** shared by every center, so two centers never give the same id */
	private static final AtomicInteger SEQ = new AtomicInteger();

	private final Map<String, IResEntity> resources = new ConcurrentHashMap<String, IResEntity>();

	private int keepDays = 7;

	public IResEntity getMms(String resourceId) throws Exception {
		IResEntity res = resourceId == null ? null : resources.get(resourceId);
		if (res == null) {
			throw new Exception("彩信资源不存在: " + resourceId);
		}
		return res;
	}

	public String putMms(IResEntity res, long validTime, boolean overwrite) throws Exception {
		String id = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%04d%04d", Integer.valueOf(SEQ.incrementAndGet() % 10000), Integer.valueOf(keepDays));
		resources.put(id, res);
		if (logger.isInfoEnabled()) {
			logger.info("存放彩信资源, id={}", id);
		}
		return id;
	}

	/** 预置资源: holds a one-file resource under each of these ids (for a context to seed a local center) */
	public void setResourceIds(String[] ids) {
		for (String id : ids) {
			ResData data = new ResData();
			data.getResourceList().add(new FileRes(id + ".txt", id.getBytes()));
			resources.put(id, new MmsRes(data));
		}
	}

	/** 新资源的保留天数 */
	public void setKeepDays(int keepDays) {
		this.keepDays = keepDays;
	}
}
