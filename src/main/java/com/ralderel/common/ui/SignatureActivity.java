/*
 * Shows a drawing pad for a signature and returns it, scaled by the ImageScale setting, as a byte
 * array under "PatSign". A signature passed in under the same key is decoded, doubled in size and
 * set as the pad background, and hasBackground then tells renderBitmap to include it. onCreate
 * must request the custom title feature before setContentView, and initViews then wires the back,
 * confirm and clear buttons and reads pen and scale settings from the app database.
 */
package com.ralderel.common.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.view.GraffitiView;
import com.ralderel.core.util.ConvertUtils;

public class SignatureActivity extends BaseActivity {

	/**
	 * hasBackground is true only when a passed-in signature decoded; retainBackground is true
	 * unless the "Retain" extra is "1".
	 */
	private boolean hasBackground, retainBackground;
	private GraffitiView graffitiView;
	private BaseGlobal app;
	/**
	 * Factor applied to each side of the rendered bitmap before it is returned; 0.3 is also used
	 * when the setting is not a number.
	 */
	private float imageScale = 0.3F;
	private void initViews() {
		app = (BaseGlobal)getApplication();
		Window window = getWindow();	
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, ResourceIds.Layout.titlebar_app);
  		if (DisplayUtils.enabled)
  			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
  					WindowManager.LayoutParams.FLAG_FULLSCREEN);
  		
		TextView titleText = (TextView) findViewById(ResourceIds.Id.title_text);
  		titleText.setText("签名");  	
  		findViewById(ResourceIds.Id.title_btn_back).setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  				finish();
  			}
  		});
  		
  		View view = findViewById(ResourceIds.Id.title_btn_common);
  		setTitleText(view, "确定");  	
  		view.setVisibility(View.VISIBLE);
  		view.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
				// An empty pad and a null render both show the same alert and keep the activity
				// open.
				if (graffitiView.isEmpty())
					MessageDialogs
							.showAlert(SignatureActivity.this, "无效的签名，请重新签名!");
				else {
					Intent result = new Intent();
					Bundle bundle = new Bundle();
					Bitmap bmp = graffitiView
							.renderBitmap(hasBackground, 0);
					if (null == bmp)
						MessageDialogs.showAlert(SignatureActivity.this,
								"无效的签名，请重新签名!");
					else {
						 // For example, a 1000 by 500 render at 0.3 becomes 300 by 150, with
						 // filtering on.
						 final Matrix matrix =new Matrix();
						 matrix.postScale(imageScale, imageScale);
						 bmp = Bitmap.createBitmap(bmp, 0, 0, 
								 bmp.getWidth(),
								 bmp.getHeight(),
								 matrix,true);
						bundle.putByteArray("PatSign", ConvertUtils.Bitmap2Byte(bmp));
						result.putExtras(bundle);
						setResult(RESULT_OK, result);
						 finish();
					}
				}
			}
		});

  		View btn = findViewById(ResourceIds.Id.title_btn_refresh);
  		setTitleText(btn, "清除");  	
  		btn.setVisibility(View.VISIBLE);
  		btn.setOnClickListener(new OnClickListener() {
  			public void onClick(View view) {
  				graffitiView.clear();
  				// Clearing removes the strokes, and when retainBackground is true it also sets the
  				// background to transparent.
  				if (retainBackground)
  					graffitiView.setBackground(Color.TRANSPARENT);
  			}
  		});
		graffitiView = (GraffitiView) findViewById(ResourceIds.Id.sign_view);
		float strokeWidth;
		try
  		{
  			// PenWidth setting; a value that is missing or not a number falls back to 6.
  			strokeWidth = Float.parseFloat(app.getDatabase().getGlobalValue("Signature", "PenWidth","6"));
  		}
  		catch (Exception e)
  		{
  			strokeWidth = 6;
  		}
  		try
  		{
  			imageScale = Float.parseFloat(app.getDatabase().getGlobalValue("Signature", "ImageScale","0.3"));
  		}
  		catch (Exception e)
  		{
  			imageScale = 0.3F;
  		}
		graffitiView.setStrokeWidth(strokeWidth);
  		byte[] data = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("PatSign")){
			data = extras.getByteArray("PatSign");
		}
		// An existing signature is shown enlarged as the drawing background
		if (data != null && data.length != 0) { 
        	Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
        	if(null != bmp)
        	{
        		final Matrix matrix =new Matrix();
           	 	// Each side is doubled, so a 300 by 150 signature becomes 600 by 300 on the pad.
           	 	matrix.postScale(2, 2);
           	 	bmp = Bitmap.createBitmap(bmp,0,0,bmp.getWidth(),bmp.getHeight(),matrix,true);
           	 	graffitiView.setBackgroundBmp(bmp);
           	 	this.hasBackground = true;
           	 	// "Retain" is read only when a background was actually set.
           	 	retainBackground = "1".equals(extras.getString("Retain"))?false:true;
        	}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, or the setFeatureInt call in
		// initViews cannot apply the title layout.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(ResourceIds.Layout.signaturepage);
		initViews();
	}
	
}
