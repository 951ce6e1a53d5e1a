/*
 * Carries one option's items and display text and forwards click and change events to optional
 * listeners. It also stamps an ItemCode onto each item JSON from itemCodeRule. The single and
 * multi subclasses add the selection state the dialogs write.
 */
package com.ralderel.common.view.sheetoption;

import com.ralderel.core.util.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择框选项
 */
public class SheetOption {
	public JSONArray items;
	public String summary;
	public String hint;
	public String subtitle;
	public String itemCodeRule;
	public List<String> itemCodes;
	public String title;
	public int index;
	public String value;
	public OptionCallbacks.OnOptionClickListener clickListener;
	public OptionCallbacks.OnOptionChangeListener changeListener;

	public void notifyClick() {
		if (clickListener != null) {
			clickListener.onOptionClick(this);
		}
	}

	public void notifyChange() {
		if (changeListener != null) {
			changeListener.onOptionChange(this);
		}
	}

	/**
	 * 根据 itemCodeRule
	 * 生成 ItemCode
	 */
	public void fillItemCodes() {
		if (items == null || StringUtils.isNullOrEmpty(itemCodeRule)) {
			return;
		}

		String[] codes = itemCodeRule.split(",");
		int len = codes.length;
		int itemLength = items.length();
		// A single rule with "*" is a pattern code[*]{width}(start): "AB[*]{3}(5)" over three
		// items gives AB005, AB006, AB007.
		if (codes.length == 1 && codes[0].contains("*")) {
			String formatter = "([a-z0-9A-Z-_@]*)\\[\\*\\]\\{([0-9]+)\\}\\(([0-9]+)\\)";
			Pattern p = Pattern.compile(formatter);
			Matcher m = p.matcher(itemCodeRule);
			String code = "", siderLen = "", start = "";
			// Only the last match is kept; with no match code stays "" and both numbers fall back
			// below.
			while (m.find()) {
				code = m.group(1);
				siderLen = m.group(2);
				start = m.group(3);
			}

			int siderLenInt = 1, startInt = 1;
			try {
				siderLenInt = Integer.parseInt(siderLen);
			} catch (NumberFormatException e) {
			}
			try {
				startInt = Integer.parseInt(start);
			} catch (NumberFormatException e) {
			}
			// Width below 1 and start below 1 both become 1, so a rule whose numbers fail to parse
			// numbers items 1, 2, 3 with no prefix.
			siderLenInt = siderLenInt <= 0 ? 1 : siderLenInt;
			startInt = startInt < 1 ? 1 : startInt;

			for (int i = 0; i < itemLength; i++) {
				String counterRule = "%0" + siderLenInt + "d";
				String counter = String.format(counterRule, startInt + i);
				JSONObject item = items.optJSONObject(i);
				SheetOptionController.putJson(item, "ItemCode", code + counter);
			}
		} else {
			// Otherwise codes go to items in order: "A,B" over three items sets A and B and leaves
			// the third without an ItemCode.
			int count = Math.min(len, itemLength);
			for (int i = 0; i < count; i++) {
				JSONObject item = items.optJSONObject(i);
				SheetOptionController.putJson(item, "ItemCode", codes[i]);
			}
		}
	}

	/**
	 * 单选
	 */
	public static class SingleChoiceOption extends SheetOption {
		// 选中项索引
		public int checkedIndex;
	}

	/**
	 * 多选
	 */
	public static class MultiChoiceOption extends SheetOption {
		// 选中项 {true, false, ...}
		public boolean[] checked;
	}
}
