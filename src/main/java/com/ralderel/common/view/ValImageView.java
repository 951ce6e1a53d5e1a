/*
 * An ImageView that turns a text value into an image according to imageType, which comes from the
 * imgtype XML attribute or setImgType and defaults to "doctor". setText branches on that type.
 * "None" ignores the text, and "ValShow" only toggles visibility. "Image" decodes inline Base64
 * data or uses a numeric resource id. The other types map fixed labels to drawables looked up by
 * name in the app's package. Empty input clears the image, and exceptions while setting it are
 * logged rather than thrown.
 */
package com.ralderel.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ralderel.common.ResourceIds;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

public class ValImageView
	extends ImageView
	implements TextSettable
{

    public ValImageView(Context context)
    {
        super(context);
        imageType = "doctor";
    }

    public ValImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        imageType = "doctor";
        readAttributes(context, attrs);
    }

    public ValImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        imageType = "doctor";
    }

    public void readAttributes(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ValImageView);
        // getString returns null when imgtype is absent, so the "doctor" default is kept then.
        imageType = a.hasValue(ResourceIds.Styleable.ValImageView_imgtype) ? a.getString(ResourceIds.Styleable.ValImageView_imgtype) : imageType;
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == ResourceIds.Styleable.ValImageView_imgtype) {
                imageType = a.getString(attr);
            }
        }
        a.recycle();
    }

    public void setImgType(String type) {
        this.imageType = type;
    }

    public void setText(String text) {
        // "None" leaves the view exactly as it is, whatever the text.
        if ("None".equals(this.imageType)) {
            return;
        }
       
        if ("ValShow".equals(this.imageType)) {
            // Empty text makes the view INVISIBLE, so it keeps its layout space. Any other text
            // shows it; the image itself is never changed here.
            if (StringUtils.isNullOrEmpty(text)) {
                setVisibility(View.INVISIBLE);
            } else {
                setVisibility(View.VISIBLE);
            }

            return;
        }
        
        // Null, the literal text "null" or an empty string clears the image with resource 0.
        if ((text == null) || ("null".equals(text))||("".equals(text))||text.length() == 0) {
            setImageResource(0);
            return;
        }
        Resources resource = getResources();
        String pkgName = getContext().getPackageName();
        try {
            if ("Image".equals(this.imageType)) {
                // Text with the "/Base64(" prefix is converted to bytes and then to a Bitmap. A
                // failed decode (null) clears the image.
                if (text.startsWith("/Base64(")) {
                    byte[] b = ConvertUtils.Json2Byte(text);
                    Bitmap btmap = ConvertUtils.Byte2Bitmap(b);
                    if(btmap==null){
                    	setImageResource(0);
                    }else{
                    	setImageBitmap(btmap);
                    }
                
                } else if (StringUtils.isNumber(text)) {
                    // Text that StringUtils.isNumber accepts is used as a drawable resource id. A
                    // value outside int range makes parseInt throw, which the catch below logs.
                    int res = Integer.parseInt(text);
                    setImageResource(res);
                }else{              	
                	setImageResource(0);
                } 
            } else if ("Danger".equals(this.imageType)) {
                if ("危".equals(text)) {                  
                    // getIdentifier returns 0 when no drawable has that name, so a missing
                    // resource also clears the image.
                    setImageResource(resource.getIdentifier("pic_pat_wz", "drawable", pkgName));
                } else if ("重".equals(text)) {
                    setImageResource(resource.getIdentifier("pic_pat_bz", "drawable", pkgName));
                } else {
                    setImageResource(0);
                }
            } else if ("Nurse".equals(this.imageType)) {
                // Four fixed labels each select their own drawable; anything else clears the
                // image.
                if ("Ⅰ".equals(text)) {
                    setImageResource(resource.getIdentifier("pic_pat_hl1", "drawable", pkgName));
                } else if ("Ⅱ".equals(text)) {
                    setImageResource(resource.getIdentifier("pic_pat_hl2", "drawable", pkgName));
                } else if ("Ⅲ".equals(text)) {
                    setImageResource(resource.getIdentifier("pic_pat_hl3", "drawable", pkgName));
                } else if ("特".equals(text)) {
                    setImageResource(resource.getIdentifier("pic_pat_hl0", "drawable", pkgName));
                } else {
                    setImageResource(0);
                }
            } else if ("Charge".equals(this.imageType)) {
                if ("自".equals(text)) {
                    setImageResource(resource.getIdentifier("pic_pat_fb_zf", "drawable", pkgName));
                } else {
                    setImageResource(0);
                }
            } else if ("IsCheck".equals(this.imageType)) {
                if ("1".equals(text)) {                  
                    setImageResource(resource.getIdentifier("pic_check", "drawable", pkgName));
                } else {
                    setImageResource(0);
                }
            
            } else if ("PatSex".equals(this.imageType)) {
                // Unlike the other types, an unrecognised value falls back to pic_person instead
                // of clearing.
                if ("男".equals(text)) {                
                    setImageResource(resource.getIdentifier("pic_man", "drawable", pkgName));
                } else if ("女".equals(text)) {
                    setImageResource(resource.getIdentifier("pic_female", "drawable", pkgName));
                } else {
                	setImageResource(resource.getIdentifier("pic_person", "drawable", pkgName));
                }
            
            } else if ("doctor".equals(this.imageType)) {
                // Two labels pick specific drawables, and every other value gets pic_doctorfjs.
                if ("专家".equals(text)) {
                    setImageResource(resource.getIdentifier("pic_doctorzj", "drawable", pkgName));
                }else if ("教授".equals(text)) {
                    setImageResource(resource.getIdentifier("pic_doctorjs", "drawable", pkgName));
                }else {
                    setImageResource(resource.getIdentifier("pic_doctorfjs", "drawable", pkgName));
                }              
            }
        } catch (Exception ex) {
        	// String.valueOf turns a null exception message into the text "null" for the log call.
        	Log.d("ValImageView", String.valueOf(ex.getMessage()));
        	ex.printStackTrace();
        }
    }

    /**
     * Ignored, because this view draws no text.
     */
    public void setTextSize(int unit, float size) {
        
    }

    protected String imageType;
}
