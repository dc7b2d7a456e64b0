package com.elvinex.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：按加入的顺序排列的菜单项
 */
public class SwipeMenu {

	final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}
}
