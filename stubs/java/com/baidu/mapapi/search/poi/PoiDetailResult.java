/*
 * Stand-in for the Baidu map SDK's PoiDetailResult: a place's details. The app asks for no details
 * (it makes no detail search), so none is ever made; the type is here for the listener, whose
 * handler reads the name and address.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

	private String name;
	private String address;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
