/*
 * Rewrites the text given to setText by two settings: fmtType picks the rule and fmtStr supplies
 * its pattern or option. Both come from XML through readAttributes or from the setters. ValShow
 * only toggles visibility, Group and RightGroup turn codes 1 to 3 into box-drawing corners and
 * bars, and Date and Num format the value. Any other type shows the value unchanged, after null,
 * empty and the literal "null" have all been reduced to empty text.
 */
package com.ralderel.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

import java.util.Date;

/**
 * 格式字符文本，可以根据格式字符对文本进行格式化，
 * 日期格式根据指定格式格式化
 */
public class FmtTextView extends TextView implements TextSettable {

	public FmtTextView(Context context) {
		super(context);
	}

	  public FmtTextView(Context context, AttributeSet attrs)
	  {
	    super(context, attrs);
		readAttributes(context, attrs);
	  }

	  public FmtTextView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	  }

	  // 解析定义到XML中的属性
    public void readAttributes(Context context, AttributeSet attrs)
    {
      TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.FmtTextView);
      fmtStr = a.getString(ResourceIds.Styleable.FmtTextView_fmtStr);
      fmtType = a.getString(ResourceIds.Styleable.FmtTextView_fmtType);
      // 在这解析其他的属性
      int count = a.getIndexCount();
      for (int i = 0; i < count; i++)
      {
    	  int attr = a.getIndex(i);
    	  if (attr == ResourceIds.Styleable.FmtTextView_fmtStr) {
    		  fmtStr = a.getString(attr);
    	  } else if (attr == ResourceIds.Styleable.FmtTextView_fmtType) {
    		  fmtType = a.getString(attr);
    	  }
      }
      // Recycling hands the TypedArray back for reuse, so it must not be read after this.
      a.recycle();
    }

	/**
	 * The empty defaults apply to instances built in code. readAttributes stores null for an
	 * attribute missing from the XML, and the constant-first equals checks below accept null.
	 */
	String fmtStr = "";

	String fmtType = "";

	public void setFmtStr(String fmtStr) {
		this.fmtStr = fmtStr;
	}

	public void setFmtType(String fmtType) {
		this.fmtType = fmtType;
	}

	@Override
	public void setText(String text) {
		String valStr;
		if (text == null || "".equals(text) || "null".equals(text)) {
			valStr = "";
		} else {
			valStr = text;
		}

		if ("ValShow".equals(fmtType)) {
			if ("".equals(valStr)) {
				this.setVisibility(INVISIBLE);
			} else {
				// With HideZero only the exact string "0" is hidden; values such as "0.0" stay
				// visible.
				if ("HideZero".equals(fmtStr) && ("0".equals(valStr) || "".equals(valStr))) {
					this.setVisibility(INVISIBLE);
				} else {
					this.setVisibility(VISIBLE);
				}
			}
		} else if ("Group".equals(fmtType)) {
			// These branches test the raw text, so "null" or null falls through to empty text.
			if ("1".equals(text)) {
				valStr = "┏";
			} else if ("2".equals(text)) {
				valStr = "┃";
			} else if ("3".equals(text)) {
				valStr = "┗";
			} else {
				valStr = "";
			}
		} else if ("RightGroup".equals(fmtType)) {
			if ("1".equals(text)) {
				valStr = "┓";
			} else if ("2".equals(text)) {
				valStr = "┃";
			} else if ("3".equals(text)) {
				valStr = "┛";
			} else {
				valStr = "";
			}
		} else if ("Date".equals(fmtType)) {
			if (text != null && !"".equals(text)) {
				// A /Date(...) string is converted by ConvertUtils.Json2Date before the date is
				// formatted with fmtStr.
				if (text.startsWith("/Date(")) {
					Date d = ConvertUtils.Json2Date(text);
					valStr = ConvertUtils.getDate2Str(d, fmtStr);
				} else if (TextUtils.isDigitsOnly(text) || text.startsWith("-")) {
					long millis = Long.parseLong(text);
					// A count of zero or below, such as "0" or "-1", gives empty text instead of a
					// date.
					if (millis <= 0L) {
						valStr = "";
					} else {
						Date d = new Date(millis);
						valStr = ConvertUtils.getDate2Str(d, fmtStr);
					}
				} else if (text.contains("-") || text.contains(":")) {
					// Text holding '-' or ':' is parsed by ConvertUtils.getStr2Date with a null
					// pattern and then formatted with fmtStr.
					Date d = ConvertUtils.getStr2Date(text, null);
					valStr = ConvertUtils.getDate2Str(d, fmtStr);
				} else {
					// Any other text, such as a plain word, is shown as given.
					valStr = text;
				}
			} else {
				valStr = "";
			}
		} else if ("Num".equals(fmtType)) {
			try {
				// Num formatting runs only when both the value and the pattern are non-empty.
				// Otherwise the cleaned value is shown as is, so "12.5" with no pattern stays
				// "12.5".
				if (!StringUtils.isNullOrEmpty(valStr) && !StringUtils.isNullOrEmpty(fmtStr)) {
					double numVal = Double.parseDouble(valStr);
					valStr = ConvertUtils.getNum2Str(numVal, fmtStr);
				}
			} catch (Exception e) {
				valStr = text;// 进行格式化出现异常，原样显示
			}
		}
		super.setText(valStr);
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
	}

}
