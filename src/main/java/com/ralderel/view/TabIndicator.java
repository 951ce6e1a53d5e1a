package com.ralderel.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.pitcsfy.R;

/**
 * Tab label for a TabHost: the layout's icon view shows the drawable (hidden without one) and its
 * text view the title.
 */
public class TabIndicator extends LinearLayout {

	public TabIndicator(Context context, int titleResId) {
		this(context, context.getString(titleResId), null, R.layout.tab_layout_h);
	}

	public TabIndicator(Context context, String title, Drawable icon, int layoutResId) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResId, this, true);
		ImageView iconView = (ImageView) findViewById(R.id.tab_indicator_icon);
		TextView titleView = (TextView) findViewById(R.id.tab_indicator_text);
		if (iconView != null) {
			if (icon != null) {
				iconView.setImageDrawable(icon);
			} else {
				iconView.setVisibility(View.GONE);
			}
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}
}
