/*
 * Holds one result entry: a key, a value and an index, plus a comma-separated part string split
 * into up to four parts. Callback is the interface through which a finished item is handed on.
 */
package com.ralderel.common.model;

import com.ralderel.core.util.StringUtils;

public class ResultItem {
	public interface Callback{
		public void onResult(ResultItem item);
	}
	private String label;
	private String note;
	private int level;
	private int offset;
	private String key;
	private int index;
	private String value;

	private String partThree;
	private String partFour;
	private String partOne;
	private String partTwo;
	public ResultItem(String key,String part,String value,int index) {
		super();
		this.key = key;
		this.value = value;
		this.index = index;
		// For "a,b", partOne is "a", partTwo "b", and the other two are ""; a null or empty part
		// leaves all four null, and split drops trailing empty pieces, so "a,," fills only
		// partOne.
		if(!StringUtils.isNullOrEmpty(part)){
			String[] pieces = part.split(",");
			this.partOne = (pieces.length>0?pieces[0]:"");
			this.partTwo = (pieces.length>1?pieces[1]:"");
			this.partThree = (pieces.length>2?pieces[2]:"");
			this.partFour = (pieces.length>3?pieces[3]:"");
		}
	}

	public String getKey() {
		return key;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getValue() {
		return value;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}public void setNote(String note) {
		this.note = note;
	}
	public String getPartOne() {
		return partOne;
	}
	
	public void setPartFour(String partFour) {
		this.partFour = partFour;
	}

	public String getPartTwo() {
		return partTwo;
	}
	
	public String getPartThree() {
		return partThree;
	}
	
	public String getPartFour() {
		return partFour;
	}
	
	public int getIndex() {
		return index;
	}
	
	
}
