/*
 * Keeps one shared bag: a primary entry, item and group lists, an optional date and an id made at
 * construction. getTotal parses the primary and item values as floats and multiplies their sum by
 * the group count. reset empties everything and drops the static instance, so getInstance then
 * builds a fresh manager.
 */
package com.ralderel.pit.tj.bag;

import com.ralderel.core.util.ConvertUtils;
import com.ralderel.media.DataCache;
import com.ralderel.media.LogUtils;
import com.ralderel.media2.AppTextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class BagManager {

	private String id;
	private BagPrimary primary;
	private List<BagItem> items;
	private List<BagGroup> groups;
	private BagDate date;
	private static BagManager instance;
	
	/**
	 * Returns the first index whose item id equals the argument, or -1; every item needs a
	 * non-null id, since equals is called on it.
	 */
	public int indexOfItem(String id) {
		int i;
		int size = items.size();
		
		for (i = 0; i < size; ++i) {
			if (items.get(i).getId().equals(id)) {
				return i;
			}
		} 
		return -1;
	}
	
	public void setDate(int year, int month, int day) {
		if (date == null) {
			date = new BagDate();
		} 
		date.year = year;
		date.month = month;
		date.day = day;
	}
	
	public void setPrimary(BagPrimary primary) {
		this.primary = primary;
	}
	
	public int indexOfGroup(String type) {
		int i;
		int size = groups.size();
		
		for (i = 0; i < size; ++i) {
			if (groups.get(i).getKey().equals(type)) {
				return i;
			}
		}
		return -1;
	}
	
	public List<BagItem> getItems() {
		return items;
	}
	
	public List<BagGroup> getGroups() {
		return groups;
	}
	
	public BagPrimary getPrimary() {
		return primary;
	}
	
	private BagManager() {
		id = AppTextUtils.getNewID(AppTextUtils.ID_ATSTART);
		items = DataCache.newList();
		groups = DataCache.newList();
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * Midnight Date from the stored parts, or null if none were set; month goes to Calendar.set
	 * unchanged.
	 */
	public Date getDate() {
		Date d = null;
		if (date != null) {
			Calendar c = ConvertUtils.getCalendar();
			c.set(date.year, date.month, date.day, 0, 0, 0);
			c.set(Calendar.MILLISECOND, 0);
			d = c.getTime();
		} 
		return d;
	}
	
	public BagDate getDateParts() {
		return date;
	}
	
	public final static BagManager getInstance() {
		if (instance == null) {
			instance = new BagManager();
		} 
		return instance;
	}
	
	/**
	 * A primary "A" with items "B" and "C" gives "A,B,C"; an empty bag gives "".
	 */
	public String joinNames() {
		StringBuilder b = new StringBuilder();
		String ms = "";
		if (primary != null) {
			b.append(primary.getName());
			ms = ",";
		} 
		
		for (BagItem item : items) {
			b.append(ms).append(item.getName());
			ms = ",";
		}
		String np = b.toString();
		b.setLength(0);
		return np;
	}
	
	public float getPrimaryValue() {
		float p = 0.0f;
		if (primary != null) {
			try {
				p = Float.valueOf(primary.getValue());
			} catch (NumberFormatException e) {
				LogUtils.error("Bag", e.getMessage());
			}
		} 
		return p;
	}
	
	/**
	 * A value that fails to parse is logged and adds 0 without stopping the sum.
	 */
	public float getItemsValue() {
		float sv = 0.0f;
		float v;
		
		for (BagItem item : items) {
			v = 0.0f;
			try {
				v = Float.valueOf(item.getValue());
			} catch (NumberFormatException e) {
				LogUtils.error("Bag", e.getMessage());
			}
			sv += v;
		}
		return sv;
	}
	
	/**
	 * Items worth 1.5 and 2, a primary of 3 and two groups give (3.5 + 3) * 2 = 13; with no groups
	 * the total is 0.
	 */
	public float getTotal() {
		return !groups.isEmpty() ? (getItemsValue() + getPrimaryValue()) * groups.size() : 0.0f;
	}
	
	/**
	 * Lists are cleared in place, so anyone holding the old manager or its lists sees them empty.
	 */
	public void reset() {
		groups.clear();
		items.clear();
		if (primary != null) {
			primary.getItems().clear();
		} 
		primary = null;
		instance = null;
		date = null;
	}
	
}
