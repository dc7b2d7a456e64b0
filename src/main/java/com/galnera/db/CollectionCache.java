/*
 * Persists the collection list as a JSON string under "collection" in "collection_pref". Gson with
 * a TypeToken rebuilds it as Collection objects, and a null result means nothing is stored.
 */
package com.galnera.db;

import com.galnera.bean.Collection;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elvinex.utils.JsonUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 喜欢列表缓存
 */
public class CollectionCache extends ColorfulCache {

	private static final String COLLECTION_PREF = "collection_pref";
	private static final String COLLECTION = "collection";

	public CollectionCache() {
		super(COLLECTION_PREF);
	}

	/**
	 * 获取obj
	 */
	public List<Collection> getCollectionCache() {
		String json = getStringByKey(COLLECTION, null);
		List<Collection> list = null;
		if (json != null) {
			Type uiType = new TypeToken<List<Collection>>() {
			}.getType();
			list = new GsonBuilder().create().fromJson(json, uiType);
		}
		return list;
	}

	/**
	 * 保存obj
	 */
	public void setCollectionCache(List<Collection> mCollections) {
		// A null list is skipped rather than saved, so the earlier cache stays. A serialization
		// error is printed and also leaves it unchanged.
		if (mCollections != null) {

			try {
				String json = JsonUtil.toStringFromEntity(mCollections);
				saveStringValue(COLLECTION, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
