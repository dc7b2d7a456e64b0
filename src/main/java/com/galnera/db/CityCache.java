/*
 * Stores a chosen province, city and area, each with its code, plus the boolean "firt" flag, in
 * the "city_pref" store. String getters return null when nothing was saved and the flag defaults
 * to false, so callers must handle null before use. Each setter writes one key on its own. Names
 * and codes are separate keys, so nothing here keeps a name and its code in step.
 */
package com.galnera.db;

/**
 * 地址缓存
 */
public class CityCache extends ColorfulCache {
	private static final String CITY_PREF = "city_pref";
	private static final String CITY = "city";
	private static final String PROVINCE = "province";
	private static final String AREA = "area";
	private static final String FIRT = "firt";
	private static final String PROVINCE_CODE = "province_code";
	private static final String CITY_CODE = "city_code";
	private static final String AREA_CODE = "area_code";

	public CityCache() {
		super(CITY_PREF);
	}

	public String getCity() {
		return getStringByKey(CITY, null);
	}

	public void setCity(String city) {
		saveStringValue(CITY, city);
	}

	public String getProvince() {
		return getStringByKey(PROVINCE, null);
	}

	public void setProvince(String province) {
		saveStringValue(PROVINCE, province);
	}

	public String getArea() {
		return getStringByKey(AREA, null);
	}

	public void setArea(String area) {
		saveStringValue(AREA, area);
	}

	public boolean getLoginFirt() {
		return getBooleanByKey(FIRT, false);
	}

	public void setLoginFirt(boolean firt) {
		saveBooleanValue(FIRT, firt);
	}

	public String getProvinceCode() {
		return getStringByKey(PROVINCE_CODE, null);
	}

	public void setProvinceCode(String code) {
		saveStringValue(PROVINCE_CODE, code);
	}

	public String getCityCode() {
		return getStringByKey(CITY_CODE, null);
	}

	public void setCityCode(String code) {
		saveStringValue(CITY_CODE, code);
	}

	public String getAreaCode() {
		return getStringByKey(AREA_CODE, null);
	}

	public void setAreaCode(String code) {
		saveStringValue(AREA_CODE, code);
	}
}
