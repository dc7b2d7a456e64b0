package com.galnera.bean;

/**
 * An image of a goods; index 0 ones go into the detail carousel.
 */
public class Resource {

	private int index;
	private String imgUrl;

	public int getIndex() {
		return index;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
