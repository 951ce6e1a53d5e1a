/*
 * Holds the display settings of one table column: title, field name and width, plus formatting
 * values (mode, kind, pattern, count, flag, type, image resource). The constructor sets the
 * defaults mode 1, kind 0, count 0, flag 0 and an empty pattern. setModeByCode and setKindByCode
 * turn string codes into these numbers.
 */
package com.ralderel.common.model;

import com.ralderel.core.util.StringUtils;

public class ColumnConfig implements Column {
	private String title;
	private int count;
	private String fieldName;
	private int type;
	private int flag;//标志
	private int mode;
	private int kind;
	private String pattern;//模式
	private int limit=0;
	private int width;
	private int imageResId;
	public ColumnConfig(String title,String fieldName, int width){
		this.title = title;
		this.fieldName = fieldName;
		this.width = width;
		this.count = 0;
		this.mode = 1;
		this.kind = 0;
		this.pattern = "";
		this.limit=0;
		this.flag = 0;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	/**
	 * Code "0" gives mode 1, "1" gives 0 and "2" gives 2; null or any other code leaves mode
	 * unchanged.
	 */
	public void setModeByCode(String modeCode){
		if("0".equals(modeCode)){
			this.setMode(1);
		}else if("1".equals(modeCode)){
			this.setMode(0);
		}else if("2".equals(modeCode)){
			this.setMode(2);
		}
	}
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public void setType(int length) {
		type = length;
	}
	
	/**
	 * Codes "30", "31" and "32" set a default pattern only when none is set yet, so call
	 * setPattern first to keep a custom one; "40" also sets count to 1, "20" and "12" both give
	 * kind 4, and unknown codes change nothing.
	 */
	public void setKindByCode(String kindCode){
		if("50".equals(kindCode)){
			this.setKind(7);
		}else if("40".equals(kindCode)){
			this.setCount(1);
			this.setKind(0);
		}else if("30".equals(kindCode)){//datetime
			this.setKind(3);
			if(StringUtils.isNullOrEmpty(pattern))
				this.setPattern("MM-dd HH:mm");
		}else if("31".equals(kindCode)){//date
			this.setKind(1);
			if(StringUtils.isNullOrEmpty(pattern))
				this.setPattern("yy-MM-dd");
		}else if("32".equals(kindCode)){//time
			this.setKind(2);
			if(StringUtils.isNullOrEmpty(pattern))
				this.setPattern("HH:mm");
		}else if("20".equals(kindCode)){
			this.setKind(4);
		}else if("12".equals(kindCode)){
			this.setKind(4);
		}else if("11".equals(kindCode)){
			this.setKind(5);
		}else if("10".equals(kindCode)){
			this.setKind(6);
		}
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}
	
	
	public void setMode(int mode) {
		this.mode = mode;
	}

	
	
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	@Override
	public int getType() {
		return type;
	}
	
	
	
	public void setKind(int kind) {
		this.kind = kind;
	}

	@Override
	public int getMode() {
		return mode;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
	
	@Override
	public int getKind() {
		return kind;
	}

	@Override
	public String getPattern() {
		return pattern;
	}
	
	@Override
	public int getFlag() {
		return flag;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void setWidth(int width) {
		this.width = width;
	}

	@Override
	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}
}
