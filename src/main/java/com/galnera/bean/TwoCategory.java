/*
 * Pairs a Category with a color int. The constructor supplies an empty Category, so the getter
 * returns non-null unless the Category is later set to null.
 */
package com.galnera.bean;

public class TwoCategory {
	private Category mCategory;
	private int color;

	public TwoCategory() {
		mCategory = new Category();
	}

	public Category getmCategory() {
		return mCategory;
	}

	public void setmCategory(Category mCategory) {
		this.mCategory = mCategory;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

}
