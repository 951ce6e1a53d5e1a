/*
 * Read-only record of a primary entry's string fields plus its own item list, created empty here;
 * BagManager reads its name and value and clears that list on reset.
 */
package com.ralderel.pit.tj.bag;

import com.ralderel.media.DataCache;

import java.util.List;

public class BagPrimary {

	private String value;
	private String name;
	private String unit;
	private String key;
	private String tag;
	private List<BagItem> items;
	
	public List<BagItem> getItems() {
		return items;
	}
	
	public String getValue() {
		return value;
	}
	
	public String getName() {
		return name;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getTag() {
		return tag;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public BagPrimary(String value, String name, String unit, String key, String tag) {
		this.value = value;
		this.name = name;
		this.unit = unit;
		this.key = key;
		this.tag = tag;
		items = DataCache.newList();
	}
	
}
