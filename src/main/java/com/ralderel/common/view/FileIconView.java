package com.ralderel.common.view;

import android.content.Context;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.common.helper.DisplayUtils;

public class FileIconView extends LinearLayout {
	
	private TextView nameView;
	private ImageView iconView;

	/**
	 * Create file icon
	 * @param context
	 * @param defaultIcon
	 * @param name
	 * @param orientation
	 */
	public FileIconView(Context context, int defaultIcon, String name, int orientation) {
		super(context);
		// Any orientation other than VERTICAL builds the horizontal layout.
		if(orientation == LinearLayout.VERTICAL){
			initVertical(context, defaultIcon, name);
		}else{
			initHorizontal(context, defaultIcon, name);
		}
	}
	
	/**
	 * Init vertical
	 * @param context
	 * @param defaultIcon
	 * @param name
	 */
	private void initVertical(Context context, int defaultIcon, String name){
		setOrientation(LinearLayout.VERTICAL);
		setPadding(3, 3, 3, 3);
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		iconView = new ImageView(context);
		iconView.setScaleType(ScaleType.FIT_CENTER);
		iconView.setImageResource(defaultIcon);
		// In the vertical layout, the icon fills the cell width (-1 is MATCH_PARENT) and the height
		// left over, and the name wraps below it.
		addView(iconView, new LayoutParams(-1, 0, 1.0F));
		
		nameView = new TextView(context);
		nameView.setSingleLine();
		nameView.setEllipsize(TruncateAt.END);
		nameView.setText(name);
		addView(nameView, new LayoutParams(-2, -2));
	}
	
	/**
	 * enable marquee
	 */
	public void enableMarquee(){
		// A marquee only scrolls while the TextView is selected or focused; resetEllipsize
		// restores END truncation.
		this.nameView.setEllipsize(TruncateAt.MARQUEE);
	}
	
	/**
	 * Init horizontal
	 * @param context
	 * @param defaultIcon
	 * @param name
	 */
	public void initHorizontal(Context context, int defaultIcon, String name){
		setOrientation(LinearLayout.HORIZONTAL);
		setPadding(3, 3, 3, 3);
		setGravity(Gravity.LEFT);
		// Keeps rows at least 28dp tall even when the icon is smaller.
		setMinimumHeight(DisplayUtils.dpToPx(context, 28.0F));
		
		iconView = new ImageView(context);
		iconView.setScaleType(ScaleType.FIT_CENTER);
		iconView.setImageResource(defaultIcon);
		// In the horizontal layout, the icon wraps its content and the name takes the remaining
		// width.
		addView(iconView, new LayoutParams(-2, -2));
		
		nameView = new TextView(context);
		nameView.setSingleLine();
		nameView.setEllipsize(TruncateAt.END);
		nameView.setText(name);
		addView(nameView, new LayoutParams(-1, -2));
	}
	
	/**
	 * Reset ellipsize
	 */
	public void resetEllipsize(){
		this.nameView.setEllipsize(TruncateAt.END);
	}
	
	/**
	 * Set file name
	 * @param name
	 */
	public void setFileName(String name){
		nameView.setText(name);
	}
	
	/**
	 * Set icon resource id
	 * @param iconResId
	 */
	public void setIconResId(int iconResId){
		iconView.setImageResource(iconResId);
	}
}
