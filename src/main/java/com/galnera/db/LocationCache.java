/*
 * Stores a located position in the "locate_pref" store: longitude and latitude as strings, plus
 * province, city and area names and their codes. Its store name and key names differ from
 * CityCache's, so the two caches keep their values apart. Longitude and latitude read as an empty
 * string when unsaved, while each name and code reads as null, so callers must test the two groups
 * differently. Each setter writes one key on its own, and nothing links a name to its code.
 */
package com.galnera.db;

/**
 * 定位缓存
 */
public class LocationCache extends ColorfulCache {
	private static final String LOCATE_PREF = "locate_pref";
	private static final String LOCATE_CITY = "locate_city";
	private static final String LOCATE_PROVINCE = "locate_province";
	private static final String LOCATE_AREA = "locate_area";
	private static final String LOCATE_LONGITUDE = "longitude";
	private static final String LOCATE_LATITUDE = "latitude";
	private static final String LOCATE_PROVINCE_CODE = "locate_province_code";
	private static final String LOCATE_CITY_CODE = "locate_city_code";
	private static final String LOCATE_AREA_CODE = "locate_area_code";

	public LocationCache() {
		super(LOCATE_PREF);
	}

	/**
	 * Coordinates are kept as text, so a caller must parse them and handle an empty result when
	 * nothing was saved.
	 */
	public String getLongitudeCache() {
		return getStringByKey(LOCATE_LONGITUDE, "");
	}

	public void setLongitudeCache(String longitude) {
		saveStringValue(LOCATE_LONGITUDE, longitude);
	}

	public String getLatitudeCache() {
		return getStringByKey(LOCATE_LATITUDE, "");
	}

	public void setLatitudeCache(String latitude) {
		saveStringValue(LOCATE_LATITUDE, latitude);
	}

	/**
	 * Names and codes return null when absent, unlike the coordinates above.
	 */
	public String getLocateProvince() {
		return getStringByKey(LOCATE_PROVINCE, null);
	}

	public void setLocateProvince(String province) {
		saveStringValue(LOCATE_PROVINCE, province);
	}

	public String getLocateCity() {
		return getStringByKey(LOCATE_CITY, null);
	}

	public void setLocateCity(String city) {
		saveStringValue(LOCATE_CITY, city);
	}

	public String getLocateArea() {
		return getStringByKey(LOCATE_AREA, null);
	}

	public void setLocateArea(String area) {
		saveStringValue(LOCATE_AREA, area);
	}

	public String getLocateProvinceCode() {
		return getStringByKey(LOCATE_PROVINCE_CODE, null);
	}

	public void setLocateProvinceCode(String code) {
		saveStringValue(LOCATE_PROVINCE_CODE, code);
	}

	public String getLocateCityCode() {
		return getStringByKey(LOCATE_CITY_CODE, null);
	}

	public void setLocateCityCode(String code) {
		saveStringValue(LOCATE_CITY_CODE, code);
	}

	public String getLocateAreaCode() {
		return getStringByKey(LOCATE_AREA_CODE, null);
	}

	public void setLocateAreaCode(String code) {
		saveStringValue(LOCATE_AREA_CODE, code);
	}
}
