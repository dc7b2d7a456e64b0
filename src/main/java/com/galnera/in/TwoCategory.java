/*
 * Pairs a second-level category, which starts as an empty Category, with a color value.
 * ContentItem reads only the category.
 */
package com.galnera.in;

import com.galnera.bean.Category;

public class TwoCategory {
	private Category mCategory = new Category();
	private int color;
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
