/*
 * Activity that shows a downloaded QA picture full screen, with buttons to rotate it. It overrides
 * DownloadActivity's callbacks: initViews sets the layout, initListeners binds views, and
 * updateProgress shows a percentage. onDownloadFinished and onDownloadFailed switch between the
 * decoded image and a placeholder with error text. The loaded flag decides whether touches reach
 * SeeImgView for zooming and panning.
 */
package com.ralderel.dp.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.common.view.SeeImgView;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.media.BitmapUtils;
import com.ralderel.media.LogUtils;

/**
 * 问答专用查看大图界面
 */
public class QAImgView extends DownloadActivity {

	private static final String TAG = QAImgView.class.getSimpleName();
	protected SeeImgView imageView;
	protected LinearLayout controlsLayout;
	protected LinearLayout turnLeftButton;
	protected LinearLayout turnRightButton;
	protected TextView progressText;
	protected ImageView defaultView;

	/**
	 * The right button rotates by -90 degrees and the left by +90, following SeeImgView's sign
	 * convention.
	 */
	protected View.OnClickListener rotateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == turnRightButton) {
				imageView.rotate(-90f);
			} else if (v == turnLeftButton) {
				imageView.rotate(90f);
			}
		}
	};

	@Override
	protected void initViews() {
		setContentView(ResourceIds.LayoutIds.dialog_media_img);
	}

	@Override
	protected void updateProgress(int downloadProgress) {
		progressText.setText(downloadProgress + "%");
	}

	@Override
	protected void initListeners() {
		this.controlsLayout = (LinearLayout)findViewById(ResourceIds.ViewIds.dialog_img_controll);
		this.defaultView = (ImageView) findViewById(ResourceIds.ViewIds.media_img_defview);
		this.imageView = (SeeImgView) findViewById(ResourceIds.ViewIds.media_img_view);
		this.progressText = (TextView) findViewById(ResourceIds.ViewIds.media_img_progress);

		this.turnLeftButton = (LinearLayout) findViewById(ResourceIds.ViewIds.media_img_turn_left);
		this.turnRightButton = (LinearLayout) findViewById(ResourceIds.ViewIds.media_img_turn_right);
		this.turnRightButton.setOnClickListener(this.rotateListener);
		this.turnLeftButton.setOnClickListener(this.rotateListener);
		
		// The rotate controls stay hidden until a bitmap decodes successfully.
		controlsLayout.setVisibility(View.GONE);
		defaultView.setImageResource(ResourceIds.DrawableIds.icon_picture_r);
   	}

	@Override
	protected void onDownloadFinished() {
		// loaded is set before decoding, and onDownloadFailed resets it. A null bitmap and any
		// exception both end in the failure state.
		try {
			this.loaded=true;
			int[] sizes = this.appConfig.getConfig().getThemeIds(this);
			this.progressText.setVisibility(View.GONE);
			defaultView.setVisibility(View.GONE);
			// The first two values from getThemeIds are the target width and height for the
			// sampled decode of localPath.
			Bitmap bmp = BitmapUtils.decodeSampledFile(this.localPath,
					sizes[0], sizes[1]);
			if (bmp != null) {
				this.imageView.setImageBitmap(bmp);
				this.imageView.setVisibility(View.VISIBLE);
				controlsLayout.setVisibility(View.VISIBLE);
			} else {
				this.onDownloadFailed();
			}
		} catch (Exception e) {
			LogUtils.error(TAG, e.getMessage());
			onDownloadFailed();
		}
	}

	@Override
	protected void onDownloadFailed() {
		// Shows the placeholder and the failure text and hides the image. The rotate controls'
		// visibility is left unchanged.
		this.loaded=false;
		this.progressText.setText(ResourceIds.StringIds.dp__streammedia_img_downfail);
		defaultView.setVisibility(View.VISIBLE);
		this.progressText.setVisibility(View.VISIBLE);
		this.imageView.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.startDownloadOrOpen();
	}

	@Override
	protected void onDestroy() {
		// Recycles the viewer's bitmap before the activity is torn down.
		this.imageView.recycle();
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches are forwarded only after a successful load, and the superclass still receives
		// every event.
		if (loaded) {
			this.imageView.handleTouch(ev);
		}
		return super.onTouchEvent(ev);
	}
}
