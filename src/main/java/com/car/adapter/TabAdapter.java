/*
 * Supplies two fixed pages to a ViewPager: unfinished orders at position 0 and finished orders at
 * position 1, with titles from TITLES. Both fragments are created once in the constructor, and
 * getItem hands back those same instances, which the getters and setters expose.
 */
package com.car.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.car.fragment.FinishedOrderFragment;
import com.car.fragment.UnfinishedOrderFragment;

public class TabAdapter extends FragmentPagerAdapter {
	
	public static final String[] TITLES = { "未完成", "已完成" };
	
	private UnfinishedOrderFragment unFragment = null;
	private FinishedOrderFragment fFragment = null;

	/**
	 * Final fields with constant initializers are constant variables, which is what lets them
	 * serve as case labels in getItem.
	 */
	private final int UNFINISHED_INDICATOR = 0;
	private final int FINISHED_INDICATOR = 1;
	
	public TabAdapter(FragmentManager fm) {
		super(fm);
		unFragment = new UnfinishedOrderFragment();
		fFragment = new FinishedOrderFragment();
	}

	@Override
	public Fragment getItem(int pos) {
		// Any position other than 0 or 1 falls back to the unfinished-orders fragment.
		Fragment f = unFragment;
		switch (pos) {
		case UNFINISHED_INDICATOR:
			f = unFragment;
			break;
		case FINISHED_INDICATOR:
			f = fFragment;
			break;
		}
		return f;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps the index inside TITLES; with two titles, position 3 maps to 1.
		return TITLES[position % TITLES.length];
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	public UnfinishedOrderFragment getUnFragment() {
		return unFragment;
	}

	public void setUnFragment(UnfinishedOrderFragment unFragment) {
		this.unFragment = unFragment;
	}

	public FinishedOrderFragment getfFragment() {
		return fFragment;
	}

	public void setfFragment(FinishedOrderFragment fFragment) {
		this.fFragment = fFragment;
	}

}
