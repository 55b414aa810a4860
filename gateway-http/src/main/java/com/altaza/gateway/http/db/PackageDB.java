/*
 * Opens the database at the configured path for writing, creating it if absent; setPath must come
 * first, init throws IllegalStateException when open fails, and destroy closes it.
 */
package com.altaza.gateway.http.db;

import kyotocabinet.DB;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 长短信msgId内容库 (key: msgId的MD5, value: 总包数和创建时间), opened at a configured path by init().
 */
public class PackageDB extends DB {

	private static final Logger logger = LoggerFactory.getLogger(PackageDB.class);

	private String path;

	public void setPath(String path) {
		this.path = path;
	}

	public void init() {
		if (!open(path, DB.OWRITER | DB.OCREATE)) {
			throw new IllegalStateException("cannot open content db " + path);
		}
		if (logger.isInfoEnabled()) {
			logger.info("content db opened: {}", path);
		}
	}

	public void destroy() {
		close();
	}
}
