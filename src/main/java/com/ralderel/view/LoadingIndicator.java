/*
 * Drives a loading panel whose progress bar and label are looked up by id inside container.
 * showLoading starts a background thread that, every 100 ms, sends a count from 1 to 6 to a
 * handler; the handler shows loadingText followed by that many dots. When the thread is stopped,
 * stopAnimation waits for it to end and then shows emptyText with the bar hidden, and hideLoading
 * also hides the panel. The handler is created without a Looper argument, so the object must be
 * built on a thread that has one, such as the UI thread.
 */
package com.ralderel.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderel.core.util.StringUtils;
import com.ralderel.media2.AppLog;
import com.ralderel.pitcsfy.R;

/**
 * 加载进度提示组件
 */
public class LoadingIndicator {
	private Activity activity;
	private View container;
	private String loadingText;
	private String emptyText;
	private ProgressBar progressBar;
	private TextView label;
	private DotAnimationThread animator;
	/**
	 * Messages from the animation thread arrive here, on the thread that created this object,
	 * where the views can be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Updates are skipped once the host activity is finishing.
			if (activity != null && !activity.isFinishing()) {
				String loadingString = loadingText;
				// Example: arg1 3 shows loadingText followed by ". . . ".
				for (int i = 0; i < msg.arg1; i++) {
					loadingString += ". ";
				}
				// A message delivered after the thread was stopped shows emptyText instead and
				// hides the bar.
				if(animator == null || !animator.running){
					loadingString = emptyText;
					if(container != null){
						progressBar.setVisibility(View.GONE);
					}
				}
				if (container != null)
					label.setText(loadingString);
			}
		}
	};

	/**
	 * 加载进度提示组件
	 * 
	 * @param activity
	 *            宿主Activity
	 * @param container
	 *            宿主容器
	 * @param loadingText
	 *            加载提示文字
	 * @param emptyText
	 *            空结果提示文字
	 */
	public LoadingIndicator(Activity activity, View container,
			String loadingText, String emptyText) {
		this.activity = activity;
		this.container = container;
		this.loadingText = StringUtils.isNullOrEmpty(loadingText) ? "数据加载中"
				: loadingText;
		this.emptyText = StringUtils.isNullOrEmpty(emptyText) ? "数据加载为空！"
				: emptyText;
		if (this.container != null) {
			progressBar = (ProgressBar) container.findViewById(R.id.loadpage_prog);
			label = (TextView) container.findViewById(R.id.loadpage_txt);
		}
	}
	
	/**
	 * 获取加载页的Layout布局
	 */
	public RelativeLayout getLayout(){
		return (RelativeLayout) container;
	}

	/**
	 * 设置等待加载的提示文字
	 * 
	 * @param loadingText
	 *            文本内容
	 */
	public void setLoadingText(String loadingText) {
		this.loadingText = loadingText;
		if (container != null)
			label.setText(loadingText);
	}

	/**
	 * 显示等待加载动画和提示
	 */
	public void showLoading() {
		if (container != null) {
			// A new thread is started only when none is running, so repeated calls do not stack
			// animations.
			if ( animator == null || !animator.running || !animator.isAlive() ) {
				label.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				container.setVisibility(View.VISIBLE);
				animator = new DotAnimationThread();
				animator.start();
			}
		}
	}
	
	/**
	 * 显示空提示状态
	 */
	public void showEmptyState(String emptyText) {
		this.emptyText = emptyText;
		if (container != null) {
			label.setText(emptyText);
			label.setVisibility(View.VISIBLE);
			container.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏等待加载动画
	 */
	public void hideLoading() {
		stopAnimation();
		if (container != null) {
			container.setVisibility(View.GONE);
		}
	}

	/**
	 * 停止动画
	 */
	public void stopAnimation() {
		if (animator != null) {
			animator.running = false;
			// Retries join after an interrupt until the thread has ended; the calling thread
			// blocks for up to one 100 ms sleep.
			while (animator.isAlive()) {
				try {
					animator.join();
				} catch (InterruptedException e) {
					AppLog.logException(e);
				}
			}
			animator = null;
		}
		// Leaves the panel visible with emptyText and no bar; hideLoading then hides the whole
		// panel.
		if(container!=null){
			label.setText(emptyText);
			progressBar.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);
		}
	}

	protected class DotAnimationThread extends Thread {
		private int frame = 1;
		/**
		 * volatile so the thread sees the change made by stopAnimation on another thread.
		 */
		public volatile boolean running = true;

		@Override
		public void run() {
			while (running) {
				try {
					handler.obtainMessage(1, frame++, 0).sendToTarget();
					// Counts sent cycle 1, 2, ..., 6, then back to 1.
					frame = frame >= 7 ? 1 : frame;
					// An interrupted sleep is ignored, and the loop ends only when running is
					// false.
					Thread.sleep(100);
				} catch (InterruptedException ex) {
				}
			}
		}
	}
}
