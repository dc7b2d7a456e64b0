/*
 * Builds a HomeResponse from a JSON body through GsonParser; createBaseResponse returns the same
 * object typed as its BaseResponse parent.
 */
package com.galnera.json;

import com.galnera.bean.Category;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class HomeResponse extends BaseResponse {
	/**
	 * Returns the HomeResponse parsed by createHomeResponse, typed as BaseResponse.
	 */
	public static BaseResponse createBaseResponse(String responseBody) {
		return createHomeResponse(responseBody);
	}

	/**
	 * Filled from the JSON key "result", because GsonParser binds only annotated fields and uses
	 * the annotation's name.
	 */
	@SerializedField(serializedName = "result")
	private List<Category> homes;

	public List<Category> getHomes() {
		return homes;
	}

	public void setHomes(List<Category> homes) {
		this.homes = homes;
	}

	public static HomeResponse createHomeResponse(String responseBody) {
		final Type type = new TypeToken<HomeResponse>() {
		}.getType();
		return GsonParser.fromJson(responseBody, type);
	}
}
