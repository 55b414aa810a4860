/*
 * Stand-in: a small working replacement for the host platform's resource center API
 * (com.altaza.rescenter), which cannot be had. Written from its callers.
 */
package com.altaza.rescenter.Entity;

/**
 * 资源中的一个文件 (文本, 图片...).
 */
public class FileRes {

	private final String name;

	private final byte[] content;

	public FileRes(String name, byte[] content) {
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public byte[] getContent() {
		return content;
	}
}
