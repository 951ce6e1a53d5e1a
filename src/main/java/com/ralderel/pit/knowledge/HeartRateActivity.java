/*
 * Runs a camera-based heart-rate measurement screen: a HeartRateView and its preview sit stacked
 * in one frame, and two buttons start or stop measuring and switch the torch. The view posts
 * readings to heartHandler, whose arg1 picks the accuracy image in heartImage. Measuring and torch
 * state live in the view and are read back on each click, so labels and LED images follow it. The
 * torch can only be switched on while measuring, and the view is released on every pause.
 */
package com.ralderel.pit.knowledge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.model.TitleBar;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.HeartRateView;

/**
 * 心率
 */
@SuppressLint("HandlerLeak")
public class HeartRateActivity extends Activity {
	private HeartRateView heartView;
	
	private ImageView lightImage, powerImage, heartImage;
	
	private Button powerButton, lightButton;
	
	// 标题栏管理器
	private TitleBar titleBarHelper;
	/**
	 * Turns arg1 into an image index by (arg1 - 20) / 10 with integer division, then raises
	 * negatives to 1 and caps at 7. For example, arg1 = 0 gives -2 and shows pic_accuracy_01, 55
	 * gives 3, and 100 gives 8 and shows 7. Values from 11 to 29 truncate to 0 and stay 0. The
	 * drawable is looked up by name at run time.
	 */
	private Handler heartHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int acc = (msg.arg1 - 20) / 10;
			if (acc < 0)
				acc = 1;
			if (acc > 7)
				acc = 7;
			heartImage.setImageResource(getResources().getIdentifier("pic_accuracy_0"+acc, "drawable",getPackageName()));
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (view == lightButton) {
				toggleLight();
			} else if (view == powerButton) {
				togglePower();
			}
		}
	};

	/**
	 * The torch changes only while measuring. Asking for it while idle shows a hint toast instead.
	 */
	private void toggleLight() {
		boolean power = heartView.isMeasuring();
		if (heartView.isTorchOn()) {
			if (power){
				lightButton.setText(R.string.heartrate_open);
				heartView.setTorch(false);
				lightImage.setImageResource(R.drawable.pic_led_off);
			}
		} else {
			if(power){
				lightButton.setText(R.string.heartrate_close);
				heartView.setTorch(true);
				lightImage.setImageResource(R.drawable.pic_led_on);
			}else{
				MessageDialogs.showToast(this, getString(R.string.heartrate_i_hint_open));
			}
		}
	}

	/**
	 * Stopping turns the torch off before measuring ends and resets both labels and LED images.
	 * Starting sends an arg1 of 0 through heartHandler, which resets heartImage to
	 * pic_accuracy_01, and leaves the torch off.
	 */
	private void togglePower() {
		if (heartView.isMeasuring()) {
			lightButton.setText(R.string.heartrate_open);
			powerButton.setText(R.string.heartrate_btn_open);
			heartView.setTorch(false);
			heartView.setMeasuring(false);
			powerImage.setImageResource(R.drawable.pic_led_off);
			lightImage.setImageResource(R.drawable.pic_led_off);
		} else {
			Message message= heartHandler.obtainMessage();
			message.arg1 = 0;
			message.sendToTarget();//刷新图片
			powerImage.setImageResource(R.drawable.pic_led_on);
			heartView.setMeasuring(true);
			powerButton.setText(R.string.heartrage_btn_close);
		}
	}

	/*
	 * 设置标题栏
	 */
	protected void initTitleBar() {
		View backButton = titleBarHelper.getView("BTN_BACK");
		View okButton = titleBarHelper.getView("BTN_OK");
		okButton.setVisibility(View.INVISIBLE);
		View btnRef = titleBarHelper.getView("BTN_REF");
		btnRef.setVisibility(View.GONE);
		TextView titleText = (TextView) titleBarHelper.getView("TXT_TITLE");
		titleText.setText(R.string.heartrate_title);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.apptitlesize_l));

		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Must run after the content view is set, since every view is found by id. The preview is
	 * added first so the HeartRateView draws over it. The handler is handed to the view so its
	 * readings reach heartImage.
	 */
	protected void initViews() {
		FrameLayout heartFrame = (FrameLayout) findViewById(R.id.heart_rate_fy);
		
		lightButton = (Button) findViewById(R.id.heart_rate_light_btn);
		powerButton = (Button) findViewById(R.id.heart_rate_power_btn);
		
		lightImage = (ImageView) findViewById(R.id.heart_rate_light_img);
		powerImage = (ImageView) findViewById(R.id.heart_rate_power_img);
		heartImage = (ImageView) findViewById(R.id.heart_rate_heart_img);
		
		heartView = new HeartRateView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		// 采集预览窗口
		heartFrame.addView(heartView.getHeartPreView(), params);
		// 采集显示数据窗口
		heartFrame.addView(heartView, params);

		lightButton.setOnClickListener(clickListener);
		powerButton.setOnClickListener(clickListener);
		heartView.setHeartHandler(heartHandler);
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: the title bar is built with the page layout as its content, then
		// configured, and only then are the views bound.
		super.onCreate(savedInstanceState);
		// 创建标题栏
		titleBarHelper = new TitleBar(this, true, new TitleBar.ContentInitializer() {

			@Override
			public void initContent() {
				setContentView(R.layout.heartdetail_page);
			}

		});
		// 设置标题栏
		initTitleBar();
		// 初始化页面
		initViews();
	}

	// 响应物理按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/** Called When Pause */
	@Override
	protected void onPause() {
		super.onPause();
		heartView.release();
	}
}
