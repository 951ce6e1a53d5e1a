/*
 * Stand-in for ViewPagerIndicator's TitlePageIndicator (the library is not served here): one line
 * with the titles of the pager's pages, the current one in bold, following the pager.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class TitlePageIndicator extends TextView {
	private ViewPager pager;

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitles();
			}
		});
		showTitles();
	}

	private void showTitles() {
		PagerAdapter adapter = pager.getAdapter();
		SpannableStringBuilder text = new SpannableStringBuilder();
		int count = adapter != null ? adapter.getCount() : 0;
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				text.append("    ");
			}
			CharSequence title = adapter.getPageTitle(i);
			int start = text.length();
			text.append(title != null ? title : "");
			if (i == pager.getCurrentItem()) {
				text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		setText(text);
	}
}
