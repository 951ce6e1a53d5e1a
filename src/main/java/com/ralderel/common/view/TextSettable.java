/*
 * Lets callers pass text and a two-part size to a view.
 */
package com.ralderel.common.view;

public interface TextSettable{
	void setText(String text);
	
	void setTextSize(int major, float sub);
}
