package com.ralderel.dp.call;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.ralderel.audio.ilbc.AudioRecorder;
import com.ralderel.audio.ilbc.IlbcEncoder;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.R;
import com.ralderel.dp.broadcast.BroadcastRegistrar;
import com.ralderel.dp.diagqa.FilePaths;
import com.ralderel.dp.message.MessageDispatcher;
import com.ralderel.media.ImageLoader;
import com.ralderel.media.LogUtils;

import java.net.DatagramSocket;

/**
 * What the calling and the answering screen share: the voice link (a free local UDP port, the
 * iLBC receiver on it, the recorder that sends to the other side), the call timer that posts
 * message 2 to eventHandler each second, the other side's picture, and the listening for the
 * other side's commands on the com.ralderel.dp.phone broadcast while shown.
 */
abstract class CallActivity extends FragmentActivity {

	private final static String TAG = CallActivity.class.getSimpleName();

	protected MessageDispatcher eventHandler;

	protected BroadcastRegistrar actionRegistry;

	/** 本地接收语音 **/
	protected IlbcEncoder localAudio;

	/** 向对方发送语音 **/
	protected AudioRecorder remoteAudio;

	/** 本地端口号 **/
	protected int localPort = -1;

	private CallTimer callTimer;

	private ImageLoader imageLoader;

	private Bitmap defaultAvatar;

	/**
	 * 显示对方头像: the photo of userId, of the role opposite the user's; the default picture until
	 * it has loaded.
	 */
	protected void showAvatar(ImageView avatarView, String userId) {
		DoctorPatientGlobal sessionManager = DoctorPatientGlobal.getInstance();
		FilePaths avatarUrls = sessionManager.getMainService();
		defaultAvatar = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_user_default);
		imageLoader = new ImageLoader();
		imageLoader.displayImage(avatarView, this,
				avatarUrls.getImagePath(sessionManager.getOppositeRole(), userId),
				avatarUrls.resolvePath(userId), avatarView.getWidth(),
				avatarView.getHeight(), true, false,
				new ImageLoader.ImageLoadCallback() {
					@Override
					public void onBitmapLoaded(ImageView imageView, Bitmap bmp) {
						if (imageView != null && bmp != null) {
							imageView.setImageBitmap(bmp);
						}
					}
				}, null, defaultAvatar);
	}

	/**
	 * 开始通话: the timer, and the voice both ways with the other side at address (ip:port).
	 */
	protected void startCall(String address) {
		if (callTimer == null) {
			callTimer = new CallTimer();
		}
		eventHandler.post(callTimer);

		if (localAudio == null) {
			localAudio = new IlbcEncoder(localPort);
			localAudio.start();
		}

		if (remoteAudio == null) {
			String[] address_ = address.split(":");
			remoteAudio = new AudioRecorder(address_[0],
					Integer.parseInt(address_[1]));
			remoteAudio.start();
		}
	}

	/**
	 * 停止通话计时
	 */
	protected void stopTimer() {
		if (callTimer != null) {
			eventHandler.removeCallbacks(callTimer);
			callTimer = null;
		}
	}

	/**
	 * 关闭port
	 * 
	 * @param socket
	 */
	protected void closeSocket(DatagramSocket socket) {
		if (socket != null) {
			if (!socket.isClosed()) {
				socket.close();
			}
		}
	}

	/**
	 * 分配port
	 */
	protected void allocatePort() {
		DatagramSocket socket = null;
		localPort = 9000;
		while (socket == null && localPort < (9000 + 20)) {
			try {
				socket = new DatagramSocket(localPort);
			} catch (Exception ex) {
				localPort++;
				closeSocket(socket);
				LogUtils.error(TAG, ex.getMessage());
				socket = null;
			}
		}

		if (socket != null) {
			closeSocket(socket);
		} else {
			localPort = -1;
		}
	}

	/**
	 * 开始命令监听
	 */
	protected void startReceiver() {
		if (actionRegistry == null) {
			actionRegistry = new BroadcastRegistrar(this, eventHandler,
					new String[] { "com.ralderel.dp.phone" });
		}
		actionRegistry.register();
	}

	protected void stopReceiver() {
		if (actionRegistry != null) {
			actionRegistry.unregister();
		}
	}

	/**
	 * 释放语音设备
	 */
	protected void releaseAudio() {
		if (localAudio != null) {
			localAudio.stop();
			localAudio = null;
		}
		if (remoteAudio != null) {
			remoteAudio.stop();
			remoteAudio = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		startReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopReceiver();
		stopTimer();
		releaseAudio();

		if (defaultAvatar != null && !defaultAvatar.isRecycled()) {
			defaultAvatar.recycle();
		}

		if (imageLoader != null) {
			imageLoader.release();
		}
	}

	/**
	 * Call timer
	 */
	private class CallTimer implements Runnable {
		private StringBuilder tmp = new StringBuilder();

		private int seconds;

		@Override
		public void run() {
			tmp.setLength(0);

			int h = seconds / 3600;
			int m = seconds % 3600 / 60;
			int s = seconds % 3600 % 60;

			tmp.append(h > 0 ? h + " " : "")
					.append(m > 0 ? m < 10 ? "0" + m : m : "00").append(" :")
					.append(s < 10 ? "0" + s : s);

			eventHandler.obtainMessage(2, tmp.toString()).sendToTarget();
			eventHandler.postDelayed(this, 1000);
			seconds++;
		}

	}
}
