/*
 * Persists the address list as one JSON string under the key "address", in the store named
 * "address_pref" given to ColorfulCache. Reads turn the string back into a list with Gson, and
 * writes serialize it with JsonUtil.
 */
package com.galnera.db;

import com.galnera.bean.AddressList;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elvinex.utils.JsonUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 地址列表缓存
 */
public class AddressCache extends ColorfulCache {

	private static final String ADDRESS_PREF = "address_pref";
	private static final String ADDRESS = "address";

	public AddressCache() {
		super(ADDRESS_PREF);
	}

	/**
	 * 获取obj
	 */
	public List<AddressList> getAddressCache() {
		// Returns null when nothing has been stored or the entry was cleared.
		String json = getStringByKey(ADDRESS, null);
		List<AddressList> list = null;
		if (json != null) {
			// The TypeToken keeps the element type, so Gson builds AddressList objects rather than
			// generic maps.
			Type uiType = new TypeToken<List<AddressList>>() {
			}.getType();
			list = new GsonBuilder().create().fromJson(json, uiType);
		}
		return list;
	}

	/**
	 * 保存obj
	 */
	public void setAddressCache(List<AddressList> mAddressList) {
		try {
			// Passing null clears the entry. A serialization error is printed and leaves the
			// earlier value in place.
			if (mAddressList == null) {
				saveStringValue(ADDRESS, null);
			} else {
				String json = JsonUtil.toStringFromEntity(mAddressList);
				saveStringValue(ADDRESS, json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
