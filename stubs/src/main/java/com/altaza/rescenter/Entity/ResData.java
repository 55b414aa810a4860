/*
 * Stand-in: a small working replacement for the host platform's resource center API
 * (com.altaza.rescenter), which cannot be had. Written from its callers.
 */
package com.altaza.rescenter.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源的内容: 它的文件列表.
 */
public class ResData {

	private List<FileRes> resourceList = new ArrayList<FileRes>();

	public List<FileRes> getResourceList() {
		return resourceList;
	}

	public void setResourceList(List<FileRes> resourceList) {
		this.resourceList = resourceList;
	}
}
