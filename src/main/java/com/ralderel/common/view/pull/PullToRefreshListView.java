/*
 * ListView that tells the pull layout when it is scrolled to its top or bottom by checking its
 * first and last visible rows. It owns a footer with a no-more-data text that starts 1 dp tall;
 * showNoMoreFooter turns pulling up off and shows that text at 48 dp.
 */
package com.ralderel.common.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.helper.DisplayUtils;

public class PullToRefreshListView extends ListView implements PullChecker {

	private int footerCount = 0;
	/**
	 * The footer's starting height in pixels, also the slack canPullUp allows below the list's
	 * bottom edge.
	 */
	private int footerHeight = 0;
	private TextView footerText = null;
	private boolean supportPullUp = true;
	private boolean supportPullDown = true;// 是否支持下拉，默认支持

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	public PullToRefreshListView(Context context) {
		super(context);
		initFooter(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initFooter(context);
	}
	
	/**
	 * 显示"没有更多"footer
	 */
	protected void showNoMoreFooter(){
		setSupportPullUp(false);
		footerText.setVisibility(View.VISIBLE);
		// Changing the height in place takes effect only once setLayoutParams is called, which
		// requests a new layout.
		footerText.getLayoutParams().height = DisplayUtils.dpToPx(getContext(), 48.0F);
		footerText.setLayoutParams(footerText.getLayoutParams());
	}

	/**
	 * 初始化footer
	 */
	protected void initFooter(Context context) {
		// The text sits in its own LinearLayout so its height can later be changed through
		// LinearLayout params.
		LinearLayout parent = new LinearLayout(context);
		footerText = new TextView(context);
		footerHeight = DisplayUtils.dpToPx(context, 1.0F);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				footerHeight);
		params.gravity = Gravity.CENTER;
		footerText.setGravity(Gravity.CENTER);
		footerText.setText("没有更多");
		parent.addView(footerText, params);
		addFooterView(parent);
	}

	@Override
	public boolean canPullDown() {
		// True when pull-down is supported and either the list is empty or row 0 is the first
		// visible row with its top not above the list's top.
		if (supportPullDown
				&& (getCount() == 0 || (getFirstVisiblePosition() == 0 && this
						.getChildAt(0).getTop() >= 0)))
			return true;
		else
			return false;
	}

	@Override
	public boolean canPullUp() {
		if (supportPullUp) {
			if (getCount() == 0)// 没有item的时候也可以上拉加载
				return true;
			else {
				// Example: 10 items plus the footer give a count of 11; with footerCount 1,
				// bottomPos is 10, so the last visible row must be item 9 or the footer after it.
				int bottomPos = getCount() - footerCount;
				if (getLastVisiblePosition() >= bottomPos - 1) {
					// Child indices count from the first visible position, so this picks the last
					// visible row.
					View lastChild = this.getChildAt(getLastVisiblePosition()
							- getFirstVisiblePosition());
					if (lastChild != null
							&& lastChild.getBottom() <= getMeasuredHeight()
									+ footerHeight)
						return true;
				}
			}
		}
		return false;
	}
	
	protected void setSupportPullDown(boolean supportPullDown){
		this.supportPullDown = supportPullDown;
	}

	protected void setSupportPullUp(boolean supportPullUp) {
		// Any call, with true or false, sets footerCount to 1 and hides the footer text;
		// showNoMoreFooter calls this first and then shows the text again.
		this.footerCount = 1;
		this.supportPullUp = supportPullUp;
		footerText.setVisibility(View.GONE);
	}
}
