/*
 * Builds a compound control that shows an optional icon and optional text inside an inflated info
 * layout, with a text view laid over them as the click target. Constructors fill the fields with
 * defaults, then with XML attributes, then apply them to the inflated children. setIconView and
 * setText later change a field and re-run updateIcon or updateText. After the first layout, this
 * view's padding is moved onto the info layout and the overlay is sized to the whole view, so a
 * click anywhere lands on it.
 */
package com.ralderel.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;
import com.ralderel.core.util.StringUtils;

/**
 * Relative layout that inflates an icon, a text and a click overlay. Listeners passed to
 * setOnClickListener after construction go to the overlay, not to this view.
 */
public class IconTextView extends RelativeLayout {
	
	/**
	 * Null or empty hides the text view.
	 */
	protected String text;
	/**
	 * Pixel size of the icon view; it stays WRAP_CONTENT unless an XML attribute gives a
	 * dimension.
	 */
	protected int iconWidth;
	protected int iconHeight;
	protected int iconPadding;
	protected int textMargin;
	/**
	 * Text size in pixels, applied straight to the text paint.
	 */
	protected int textSize;
	
	protected Drawable backgroundDrawable;
	/**
	 * Null hides the icon view; when the view measures zero, its intrinsic size also sizes the
	 * overlay.
	 */
	protected Drawable iconDrawable;
	protected Drawable clickDrawable;
	protected ColorStateList textColor;
	
	protected ImageView iconImageView;
	protected TextView textView;
	/**
	 * Overlay that receives click listeners; it is null until initView inflates the layout.
	 */
	protected TextView clickTextView;
	protected LinearLayout infoLayout;

	public IconTextView(Context context) {
		super(context);
		initDefaults();
		initView(context);
	}

	/**
	 * Defaults come first so loadAttributes can fall back to them, then attributes, and initView
	 * runs last because it reads every field.
	 */
	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
		loadAttributes(context, attrs);
		initView(context);
	}

	public IconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDefaults();
		loadAttributes(context, attrs);
		initView(context);
	}
	
	private void initView(Context c) {
        setGravity(Gravity.CENTER);
		// attachToRoot is true, so the children looked up below are descendants of this layout.
		LayoutInflater.from(c).inflate(ResourceIds.Layout.view_iconview, this, true);
		iconImageView = (ImageView)findViewById(ResourceIds.Id.view_iconview_img_icon);
		textView = (TextView)findViewById(ResourceIds.Id.view_iconview_tv_text); 
		clickTextView = (TextView)findViewById(ResourceIds.Id.view_iconview_tv_click);
		infoLayout = (LinearLayout)findViewById(ResourceIds.Id.view_iconview_ly_info);

		textView.setTextColor(textColor);
		// Setting the paint size directly treats textSize as pixels, matching getDimension and
		// getDimensionPixelSize.
		textView.getPaint().setTextSize(textSize);
		// The icon and text must sit in a LinearLayout or this cast fails; their params are edited
		// in place and picked up by the first layout pass.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)iconImageView.getLayoutParams();
		params.width = iconWidth;
		params.height = iconHeight;
		iconImageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
		LinearLayout.LayoutParams textViewParams = (LinearLayout.LayoutParams)textView.getLayoutParams();
		textViewParams.leftMargin = textMargin;
		// Without a background attribute, the existing background is left as it is.
		if(backgroundDrawable != null){
			this.setBackgroundDrawable(backgroundDrawable);
		}
		if(clickDrawable != null){
			clickTextView.setBackgroundDrawable(clickDrawable);
		}
		
		updateIcon();
		updateText();

		// Once laid out, move the padding onto the info layout and size the click area to cover it
		this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener is removed at once, so the padding transfer runs only on the first
				// layout and later size changes do not resize the overlay.
				IconTextView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// The cast to RelativeLayout params requires infoLayout to be a direct child of
				// this view.
				LayoutParams params = (LayoutParams)infoLayout.getLayoutParams();
				int padding_left = getPaddingLeft();
				int padding_right = getPaddingRight();
				int padding_top = getPaddingTop();
				int padding_bottom = getPaddingBottom();
				// The padding moves onto infoLayout, and the click overlay is sized to cover it.
				// For example, a width of 200 with 10 px of left and right padding gives a click
				// width of 200.
				setPadding(0,0,0,0);
				params.width = getWidth();
				params.height = getHeight();
				infoLayout.setPadding(padding_left, padding_top, padding_right, padding_bottom);
				// A zero size means the view was not measured; if an icon exists, its intrinsic
				// size is used, so a 48 by 48 drawable gives a 48 by 48 overlay.
				if((params.width == 0 || params.height == 0) && iconDrawable !=null){
					params.width = iconDrawable.getIntrinsicWidth();
					params.height = iconDrawable.getIntrinsicHeight();
				}
				LayoutParams params1 = (LayoutParams)clickTextView.getLayoutParams();
				params1.width = params.width;
				params1.height = params.height;
				// Only the overlay's params are set again; infoLayout's edited params take effect
				// through the padding changes, which request a layout.
				clickTextView.setLayoutParams(params1);
			}
        });
	} 
	
	protected void initDefaults() {
		this.iconWidth = LayoutParams.WRAP_CONTENT;
		this.iconHeight = LayoutParams.WRAP_CONTENT;
		this.textColor = ColorStateList.valueOf(Color.BLACK);
		// getDimension returns pixels, which are truncated to an int here.
		this.textSize = (int) getContext().getResources().getDimension(ResourceIds.Dimen.pub_textSize_m);
	}
	
	protected void loadAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// With null attrs every default from initDefaults stays.
			TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.IconTextView);
			this.iconWidth = a.getDimensionPixelSize(ResourceIds.Styleable.IconTextView_iconWidth, iconWidth);
			this.iconHeight = a.getDimensionPixelSize(ResourceIds.Styleable.IconTextView_iconHeight, iconHeight);
			this.iconPadding = a.getDimensionPixelSize(ResourceIds.Styleable.IconTextView_iconPadding,iconPadding); 
			this.text = a.getString(ResourceIds.Styleable.IconTextView_iconViewText);
			this.textMargin = a.getDimensionPixelSize(ResourceIds.Styleable.IconTextView_iconViewTextMargin, textMargin);
			this.backgroundDrawable = a.getDrawable(ResourceIds.Styleable.IconTextView_iconViewBackground);
			this.iconDrawable = a.getDrawable(ResourceIds.Styleable.IconTextView_iconViewIcon);
			this.clickDrawable = a.getDrawable(ResourceIds.Styleable.IconTextView_iconViewClick);
			// getColorStateList returns null when the attribute is absent, hence the black
			// fallback below.
			this.textColor = a.getColorStateList(ResourceIds.Styleable.IconTextView_iconViewTextColor);
			this.textSize = a.getDimensionPixelSize(ResourceIds.Styleable.IconTextView_iconViewTextSize, textSize);
			if (this.textColor == null) {
				this.textColor = ColorStateList.valueOf(Color.BLACK);
			}
			a.recycle();
		}
	}

	protected void updateText() {
		// GONE rather than INVISIBLE, so missing text takes no room in the row.
		if(StringUtils.isNullOrEmpty(text)){
			textView.setVisibility(View.GONE);
		}
		else{
			textView.setText(text);
			textView.setVisibility(View.VISIBLE);
		}
	}

	protected void updateIcon() {
		if(iconDrawable == null){
			iconImageView.setVisibility(View.GONE);
		}
		else{
			iconImageView.setImageDrawable(iconDrawable);
			iconImageView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setIconView(int resDrawableId){
		// Resources.getDrawable throws for an unknown id before anything changes.
		Drawable drawable = this.getResources().getDrawable(resDrawableId);
		setIconView(drawable);
	}
	
	public void setIconView(Drawable drawable){
		this.iconDrawable = drawable;
		updateIcon();
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Before initView inflates the overlay, clickTextView is null and the listener goes to
		// this view itself; after that it goes to the overlay that covers the view.
		if (clickTextView == null) {
			super.setOnClickListener(l);
			return;
		}
		clickTextView.setOnClickListener(l);
	}
	
	public void setText(int textId){
		this.setTextView(textId);
	}
	
	public void setText(String text){
		this.setTextView(text);
	}
	
	/**
	 * Both setText overloads end in setTextView(String), which stores the text and refreshes
	 * visibility.
	 */
	public void setTextView(int textId){
		String text = this.getResources().getString(textId);
		this.setTextView(text);
	}
	
	public void setTextView(String text){
		this.text = text;
		updateText();
	}
}
