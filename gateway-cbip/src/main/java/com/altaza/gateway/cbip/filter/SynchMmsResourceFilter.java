/*
 * Rewrites the resource ID on MMS Submit messages so that it points to a copy held in the remote
 * resource center. dealObject ignores anything isMatch rejects. For a matching Submit, it looks up
 * the outgoing ID in resourceIdPersistent. On a miss, it reads the MMS body from the local center,
 * stores it remotely, records the pair of IDs and puts the new ID on the Submit. On a hit, it
 * reuses the recorded ID without contacting either center.
 */
package com.altaza.gateway.cbip.filter;

import com.altaza.base.persist.Submit;
import com.altaza.gateway.cbip.util.IResourceIdPersistent;
import com.altaza.protocol.cbip10.MsgFmtUtil;
import com.altaza.rescenter.Entity.FileRes;
import com.altaza.rescenter.ICommonResourceCenter;
import com.altaza.rescenter.base.IResEntity;
import com.techcenter.util.chain.ISimpleFilter;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 彩信资源同步过滤器
 */
public class SynchMmsResourceFilter implements ISimpleFilter {

	private static final Logger logger = LoggerFactory.getLogger(SynchMmsResourceFilter.class);
	
	private IResourceIdPersistent resourceIdPersistent;
	private ICommonResourceCenter mmsgRCRemote;
	private ICommonResourceCenter mmsgRCLocal;
	
	public boolean dealObject(Object object) {
		if (!isMatch(object)) {
			return false;
		}
		// 对彩信体(彩信资源)与彩信资源ID进行同步
		Submit scs = (Submit) object;
		String resourceIdOut = scs.getRID();
		// The pair is saved only after both the local read and the remote store succeed, so a
		// failed attempt is tried again on the next Submit with the same ID.
		if (!resourceIdPersistent.isExistResourceIdOut(resourceIdOut)) {
			IResEntity mmsResource;
			try {
				if (logger.isInfoEnabled()) {
					logger.info("resourceIdOut={}",resourceIdOut);
				}
				mmsResource = mmsgRCLocal.getMms(resourceIdOut);
			} catch (Exception e1) {
				if (logger.isErrorEnabled()) {
					logger.error("获取彩信资源出错,errorCode={}", Integer.valueOf(-4));
				}
				// A failed local read returns true and leaves the Submit's ID unchanged.
				return true;
			}
			String resourceIdIn;
			try {
				resourceIdIn= mmsgRCRemote.putMms(mmsResource, 0L, true);
			} catch (Exception e1) {
				// Before reporting the failure, the name of every file in the body that could not
				// be stored is logged.
				List<FileRes> fileMsgList =	mmsResource.getData().getResourceList();
				for (FileRes fileMsg : fileMsgList) {
					if (logger.isErrorEnabled()) {
						logger.error(fileMsg.getName());
					}
				}
				
				if (logger.isErrorEnabled()) {
					logger.error(resourceIdOut+"往彩信资源中心存放资源出错！");
				}
				return true;
			}
			// 本地缓存资源和资源Id
			resourceIdPersistent.persistenceId(resourceIdOut, resourceIdIn);
			// The Submit leaves this filter carrying the remote ID returned by putMms in place of
			// the local one.
			scs.setRID(resourceIdIn);
			if (logger.isInfoEnabled()) {
				logger.info("本地【不存在】该资源Id缓存,缓存资源和资源Id并同步此资源信息;" +
						"resourceIdOut={},resourceIdIn={}", resourceIdOut, resourceIdIn);
			}
		} else {
			String resourceIdIn = resourceIdPersistent.getResourceIdOut(resourceIdOut);
			// 替换掉原有的ResourceId
			scs.setRID(resourceIdIn);
			if (logger.isInfoEnabled()) {
				logger.info("本地【存在】 该资源Id缓存,缓存资源和资源Id并同步此资源信息;" +
						"resourceIdOut={},resourceIdIn={}", resourceIdOut, resourceIdIn);
			}
		}
		// The result is false both when the ID was replaced and when the object did not match;
		// only the two failure paths return true.
		return false;
	}
	
	public void setResourceIdPersistent(
			IResourceIdPersistent resourceIdPersistent) {
		this.resourceIdPersistent = resourceIdPersistent;
	}
	
	public boolean isMatch(Object object) {
		// 是彩信
		if (null != object && object instanceof Submit) {
			// The message format is narrowed to a short before MsgFmtUtil decides whether it is
			// MMS.
			if (MsgFmtUtil.isMms((short)((Submit)object).getMsgFmt())) {
				return true;
			}
		}
		return false;
	}

	public void setMmsgRCRemote(ICommonResourceCenter mmsgRCRemote) {
		this.mmsgRCRemote = mmsgRCRemote;
	}
	public void setMmsgRCLocal(ICommonResourceCenter mmsgRCLocal) {
		this.mmsgRCLocal = mmsgRCLocal;
	}
}
