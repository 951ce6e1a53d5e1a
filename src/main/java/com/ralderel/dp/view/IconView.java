/*
 * Vertical, centered LinearLayout holding one ImageView icon whose drawable, size and padding come
 * from XML attributes or setters. initView creates the child with a launcher image as a
 * placeholder. The XML constructor then reads attributes into the fields, and updateIcon applies
 * them. The fields keep their values, so each setter reapplies the same width, height and padding
 * to a new drawable.
 */
package com.ralderel.dp.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.media.AndroidUtils;

public class IconView extends LinearLayout{

	protected ImageView iconImage;
	protected Drawable  iconDrawable;
	protected int iconWidth=LinearLayout.LayoutParams.WRAP_CONTENT;
	protected int iconHeight=LinearLayout.LayoutParams.WRAP_CONTENT;
	protected int iconPadding=0;
	
	/**
	 * With no attributes, iconPadding is computed but not applied until a setter calls updateIcon.
	 */
	public IconView(Context context) {
		super(context);
		initView();
	}

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		setDataResource(attrs);
		updateIcon();
	}
	
	protected void initView(){
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		// Default 2dp padding in pixels, used unless IconPadding overrides it.
		iconPadding=AndroidUtils.dipToPx(getContext(), 2f);
		//初始化ImageView
		this.iconImage=new ImageView(getContext());
		this.iconImage.setImageResource(ResourceIds.DrawableIds.ic_launcher);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.CENTER;
		this.addView(iconImage,params);
	}
	
	protected void updateIcon(){
		// Width and height are applied only when a drawable is set. Without IconVW or IconVH they
		// stay WRAP_CONTENT.
		if(iconDrawable!=null){
			this.iconImage.setImageDrawable(iconDrawable);
			this.iconImage.getLayoutParams().width=iconWidth;
			this.iconImage.getLayoutParams().height=iconHeight;
			this.invalidate();
		}
		// Padding is applied even when no drawable is set.
		this.iconImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
	}
	
	/**
	 * getIndexCount iterates only the attributes actually present in XML. Each dimension falls
	 * back to the field's current value, which is WRAP_CONTENT or the 2dp padding.
	 */
	protected void setDataResource(AttributeSet attrs){
		Resources resource=getResources();
		TypedArray a = resource.obtainAttributes(attrs, ResourceIds.StyleableIds.dp__IconView);
		int count=a.getIndexCount();
		int attrId;
		for (int i=0;i<count;i++){
			attrId=a.getIndex(i);
			if (attrId==ResourceIds.StyleableIds.dp__IconView_IconVD){
				iconDrawable=a.getDrawable(attrId);
			}else if(attrId==ResourceIds.StyleableIds.dp__IconView_IconVH){
				iconHeight=a.getDimensionPixelSize(attrId, iconHeight);
			}else if(attrId==ResourceIds.StyleableIds.dp__IconView_IconVW){
				iconWidth=a.getDimensionPixelSize(attrId, iconWidth);
			}else if(attrId==ResourceIds.StyleableIds.dp__IconView_IconPadding){
				iconPadding=a.getDimensionPixelSize(attrId, iconPadding);
			}
		}
		// Returns the TypedArray to the framework's pool, so it must not be read after this.
		a.recycle();
	}
	
	public void setImageDrawable(Drawable drawable){
		this.iconDrawable=drawable;
		updateIcon();
	}
	
	/**
	 * getDrawable throws Resources.NotFoundException for an unknown id.
	 */
	public void setImageRes(int id){
		this.iconDrawable=getResources().getDrawable(id);
		updateIcon();
	}
}
