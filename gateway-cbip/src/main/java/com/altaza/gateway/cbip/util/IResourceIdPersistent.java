package com.altaza.gateway.cbip.util;

/**
 * Keeps a two-way link between a peer-side resource ID and the local resource ID it stands for.
 */
public interface IResourceIdPersistent {
    /**
     * 概要说明：存储关联关系<br>
     * 
     * @param resourceIdOut
     *            对端编号
     * @param resourceIdIn
     *            本端编号
     */
    boolean persistenceId(String resourceIdOut, String resourceIdIn);

    /**
     * 概要说明：获取对端的资源编号<br>
     * 
     * @param resourceIdIn
     *            本端资源编号
     */
    String getResourceIdOut(String resourceIdIn);

    /**
     * 概要说明：判断对端资源编号是否存在<br>
     * 
     * @param resourceIdOut
     *            对端资源编号
     */
    boolean isExistResourceIdOut(String resourceIdOut);

}
