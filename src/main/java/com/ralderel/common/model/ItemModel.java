/*
 * Public-field holder for one list item; the constructor sets position to 0 and starts with an
 * empty, mutable indices list.
 */
package com.ralderel.common.model;

import java.util.ArrayList;
import java.util.List;

public class ItemModel {
	public String title;
	public String subtitle;
	public String summary;
	public String link;
	public int position;
	public boolean selected;
	public List<Integer> indices;
	public ItemModel(String title,String subtitle,String summary,String link){
		this.title = title;
		this.position = 0;
		this.subtitle = subtitle;
		this.summary = summary;
		this.link = link;
		this.indices = new ArrayList<Integer>();
	}
	
}
