package com.elvinex.utils;

import com.google.gson.Gson;

/**
 * Plain Gson JSON, read back by the caches with GsonBuilder().create().
 */
public class JsonUtil {

	public static String toStringFromEntity(Object entity) {
		return new Gson().toJson(entity);
	}
}
