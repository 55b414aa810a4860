/*
 * Stand-in: a small working replacement for the maker's utility library
 * (com.techcenter.util), which cannot be had. Written from its callers.
 */
package com.techcenter.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON 工具 (over Gson).
 */
public class JsonUtil {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public static String convert2Json(Object obj) {
		return GSON.toJson(obj);
	}
}
