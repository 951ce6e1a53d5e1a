package com.ralderel.pit.tj.bag;

/**
 * An extra exam item in the bag. The code is its id, and BagManager parses the price as its value.
 */
public class BagItem {

	private String category;
	private String code;
	private String name;
	private String price;
	
	public String getId() {
		return code;
	}
	
	public String getValue() {
		return price;
	}
	
	public String getCategory() {
		return category;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPrice() {
		return price;
	}
	
	public BagItem(String category, String code, String name, String price) {
		this.category = category;
		this.code = code;
		this.name = name;
		this.price = price;
	}
	
}
