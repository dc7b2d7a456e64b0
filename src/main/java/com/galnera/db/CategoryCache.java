/*
 * Persists the category list as a JSON string under "category" in "category_pref". Gson with a
 * TypeToken reads it back as Category objects, and a null result means nothing is stored.
 */
package com.galnera.db;

import com.galnera.bean.Category;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elvinex.utils.JsonUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 分类缓存
 */
public class CategoryCache extends ColorfulCache {

	private static final String CATEGORY_PREF = "category_pref";
	private static final String CATEGORY = "category";

	public CategoryCache() {
		super(CATEGORY_PREF);
	}

	/**
	 * 获取obj
	 */
	public List<Category> getCategoryCache() {
		String json = getStringByKey(CATEGORY, null);
		List<Category> list = null;
		if (json != null) {
			Type uiType = new TypeToken<List<Category>>() {
			}.getType();
			list = new GsonBuilder().create().fromJson(json, uiType);
		}
		return list;
	}

	/**
	 * 保存obj
	 */
	public void setCategoryCache(List<Category> mcCategories) {
		// A null list is skipped rather than saved, so the earlier cache stays. A serialization
		// error is printed and also leaves it unchanged.
		if (mcCategories != null) {

			try {
				String json = JsonUtil.toStringFromEntity(mcCategories);
				saveStringValue(CATEGORY, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
