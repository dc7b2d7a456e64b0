/*
 * Holds a first-level category with a color index that LabelItem maps to a background. The
 * category starts null.
 */
package com.galnera.in;

import com.galnera.bean.Category;

public class OneCategory {
	private Category mCategory;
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
