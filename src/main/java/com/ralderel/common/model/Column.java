package com.ralderel.common.model;

/**
 * A report column: caption, field, width, view type (0 text, 1 image, 2 check box), alignment
 * (0 left, 2 right, other centred), data kind and display pattern.
 */
public interface Column {
	String getTitle();

	String getFieldName();

	default String getField() {
		return getFieldName();
	}

	default String getKey() {
		return getFieldName();
	}

	int getType();

	void setType(int type);

	default int getViewType() {
		return getType();
	}

	default int getColumnType() {
		return getType();
	}

	int getWidth();

	void setWidth(int width);

	int getMode();

	default int getAlign() {
		return getMode();
	}

	int getKind();

	default int getDataType() {
		return getKind();
	}

	String getPattern();

	default String getFormat() {
		return getPattern();
	}

	int getImageResId();

	int getCount();

	int getFlag();
}
