/*
 * Settings for the custom option dialogs: type picks the "Text" or "NumBtn" adapter, and min, max
 * and step feed the number rows.
 */
package com.ralderel.common.view.sheetoption;

import java.util.List;

import org.json.JSONArray;

public class SheetOptionConfig {
	public List<String> choiceList;
	public String type;
	public String hint;
	public String title;
	public JSONArray items;
	public int min = -999;
	public int max = -999;
	public int step = -999;
}
