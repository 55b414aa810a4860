/*
 * Stand-in: a small working replacement for the maker's utility library
 * (com.techcenter.util), which cannot be had. Written from its callers.
 */
package com.techcenter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 属性文件读写: 每个路径一个实例, 读入文件 (不存在时为空), 修改后由 saveProperty 写回.
 */
public class PropertyFileReader {

	private static final Logger logger = LoggerFactory.getLogger(PropertyFileReader.class);

	private static final Map<String, PropertyFileReader> INSTANCES = new HashMap<String, PropertyFileReader>();

	private final File file;
	private final Properties properties = new Properties();

	private PropertyFileReader(File file) throws IOException {
		this.file = file;
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		}
	}

	public static synchronized PropertyFileReader getInstance(String path) throws IOException {
		String key = new File(path).getAbsolutePath();
		PropertyFileReader reader = INSTANCES.get(key);
		if (reader == null) {
			reader = new PropertyFileReader(new File(key));
			INSTANCES.put(key, reader);
		}
		return reader;
	}

	/** 内存中的属性 (live) */
	public Properties getProperties() {
		return properties;
	}

	public String getPropertyValues(String key) {
		return properties.getProperty(key);
	}

	/** 没有该属性时为 0 */
	public long getPropertyLongValues(String key) {
		String v = properties.getProperty(key);
		return v == null ? 0L : Long.parseLong(v.trim());
	}

	public boolean getPropertyBooleanValues(String key) {
		String v = properties.getProperty(key);
		return v != null && Boolean.parseBoolean(v.trim());
	}

	public void setPropertyValues(String key, String value) {
		properties.setProperty(key, value);
	}

	public void clearProperty(String key) {
		if (key != null) {
			properties.remove(key);
		}
	}

	/** 写回文件; 出错只记日志 */
	public synchronized void saveProperty() {
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			OutputStream out = new FileOutputStream(file);
			try {
				properties.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				logger.error("保存属性文件 " + file + " 失败", e);
			}
		}
	}
}
