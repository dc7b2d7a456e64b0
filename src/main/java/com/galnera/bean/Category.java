package com.galnera.bean;

import com.galnera.json.SerializedField;

/**
 * A goods category; parentId "0" or "" is a top-level one. The fields carry SerializedField for HomeResponse.
 */
public class Category {

	@SerializedField(serializedName = "id")
	private String id;
	@SerializedField(serializedName = "name")
	private String name;
	@SerializedField(serializedName = "imgUrl")
	private String imgUrl;
	@SerializedField(serializedName = "parentId")
	private String parentId;
	@SerializedField(serializedName = "sort")
	private int sort;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getParentId() {
		return parentId;
	}

	public int getSort() {
		return sort;
	}
}
