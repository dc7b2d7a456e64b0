package com.galnera.bean;

/**
 * A row of the t_area table.
 */
public class City {

	private String id;
	private String code;
	private String name;
	private String longName;
	private String simpleCode;
	private String parentCode;
	private int isLeaf;

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLongName(String longName) {
		this.longName = longName;
	}

	public void setSimpleCode(String simpleCode) {
		this.simpleCode = simpleCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public void setIsLeaf(int isLeaf) {
		this.isLeaf = isLeaf;
	}
}
