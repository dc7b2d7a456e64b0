/*
 * Persists the cart's ShopCartGoods list as a JSON string under "shopcart" in "shopcart_pref".
 * Gson with a TypeToken rebuilds the typed list, and null comes back when nothing is stored.
 */
package com.galnera.db;

import com.galnera.bean.ShopCartGoods;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elvinex.utils.JsonUtil;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 购物车缓存
 */
public class ShopCartCache extends ColorfulCache {

	private static final String SHOPCART_PREF = "shopcart_pref";
	private static final String SHOPCART = "shopcart";

	public ShopCartCache() {
		super(SHOPCART_PREF);
	}

	/**
	 * 获取obj
	 */
	public List<ShopCartGoods> getShopCartCache() {
		String json = getStringByKey(SHOPCART, null);
		List<ShopCartGoods> list = null;
		if (json != null) {
			Type uiType = new TypeToken<List<ShopCartGoods>>() {
			}.getType();
			list = new GsonBuilder().create().fromJson(json, uiType);
		}
		return list;
	}

	/**
	 * 保存obj
	 */
	public void setShopCartCache(List<ShopCartGoods> mShopCarts) {
		try {
			// Passing null clears the stored cart. A serialization error is printed and leaves the
			// earlier value in place.
			if (mShopCarts == null) {
				saveStringValue(SHOPCART, null);
			} else {
				String json = JsonUtil.toStringFromEntity(mShopCarts);
				saveStringValue(SHOPCART, json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
