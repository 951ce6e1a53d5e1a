/*
 * Serves fragments and titles from a list of maps keyed "Fragment" and "Title". The count is
 * captured once in the constructor, so later changes to the list do not change getCount, and
 * positions are taken modulo that count.
 */
package com.ralderel.pit.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralderel.dp.qa.pager.TabFragmentPagerAdapter;

import java.util.List;
import java.util.Map;

public class FragmentListAdapter extends TabFragmentPagerAdapter {
	protected int count = 0;
	protected List<Map<String, Object>> pages;

	public FragmentListAdapter(FragmentManager fm,List<Map<String, Object>> pages) {
		super(fm);
		this.pages = pages;
		// An empty list gives a count of 0; the modulo in getItem would then throw, but the pager
		// does not ask for items when the count is 0.
		this.count = this.pages.size();
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) this.pages.get(position%this.count).get("Fragment");
	}

	@Override
	public int getCount() {
		return count;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return this.pages.get(position%this.getCount()).get("Title").toString();
	}
}
