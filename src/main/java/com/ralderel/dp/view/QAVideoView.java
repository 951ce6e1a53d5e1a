/*
 * Activity that plays a downloaded QA video on a SurfaceView. Download or open starts only in
 * surfaceCreated, onDownloadFinished then builds a MediaPlayer on localPath, and surfaceDestroyed
 * releases it, so the player lives no longer than the surface. Tapping the surface toggles pause
 * and play. controlView is a play overlay that fades in on pause and out on resume. togglePlay
 * does nothing while no player exists, and playing is kept in step with the player.
 */
package com.ralderel.dp.view;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.media.FadeAnimations;
import com.ralderel.media.LogUtils;

/**
 * 问答专用视频播放界面
 */
public class QAVideoView extends DownloadActivity implements 
					MediaPlayer.OnVideoSizeChangedListener,SurfaceHolder.Callback {
	private static final String TAG = QAVideoView.class.getSimpleName();
	protected SurfaceHolder surfaceHolder;
	protected MediaPlayer mediaPlayer;
	protected SurfaceView surfaceView;
	protected TextView progressText;
	protected ImageView statusIcon;
	protected TextView controlView;
	/**
	 * True while the player is running. releasePlayer and onDownloadFailed reset it.
	 */
	protected boolean playing = false;
	/**
	 * Stay 0 until onVideoSizeChanged reports a non-zero size.
	 */
	private int videoWidth;
	private int videoHeight;
	protected Animation showAnimation = null;
	protected Animation hideAnimation = null;
	
	@Override
	protected void initViews() {
		setContentView(ResourceIds.LayoutIds.dialog_media_video);
	}
	
	@Override
	protected void updateProgress(int downloadProgress) {
		progressText.setText(downloadProgress + "%");
	}
	
	@Override
	protected void initListeners() {
		this.controlView = (TextView)findViewById(ResourceIds.ViewIds.media_video_controll);
		this.progressText = (TextView) findViewById(ResourceIds.ViewIds.media_video_progress);
		this.surfaceView = (SurfaceView) findViewById(ResourceIds.ViewIds.media_video_view);
		this.statusIcon = (ImageView) findViewById(ResourceIds.ViewIds.meaid_video_img_status);
		this.surfaceHolder = this.surfaceView.getHolder();
		this.surfaceHolder.addCallback(this);
		// Newer platform versions ignore this setting, while older ones need it for MediaPlayer
		// output.
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QAVideoView.this.togglePlay();
			}
		});
		// showAnimation fades the overlay out and hides it when it ends. hideAnimation fades it in
		// and leaves it visible.
		this.showAnimation = FadeAnimations.fadeOut();
		this.hideAnimation = FadeAnimations.fadeIn();
		this.showAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				controlView.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) { }
			@Override
			public void onAnimationStart(Animation arg0) { }
		});
		this.hideAnimation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation arg0) {
				controlView.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation arg0) { }
			@Override
			public void onAnimationStart(Animation arg0) { }
		});
		// The overlay can only resume playback, because pausing happens by tapping the surface.
		this.controlView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!QAVideoView.this.playing) {
					QAVideoView.this.togglePlay();
				}
			}
		});
   	}
	
	/**
	 * 播放完成监听器
	 */
	protected MediaPlayer.OnCompletionListener completionListener=new MediaPlayer.OnCompletionListener() {
		// Rewinds to 0 and calls togglePlay while playing is still true. That pauses playback and
		// shows the overlay, so the next tap replays from the start.
		@Override
		public void onCompletion(MediaPlayer arg0) {
			if (mediaPlayer!=null){
				mediaPlayer.seekTo(0);
			}
			QAVideoView.this.togglePlay();
		}
	};

	@Override
	protected void onDownloadFinished() {
		// startPlayback catches its own errors, so this catch only sees failures from the view
		// updates.
		try {
			this.loaded=true;
			this.progressText.setVisibility(View.GONE);
			this.statusIcon.setVisibility(View.GONE);
			this.surfaceView.setVisibility(View.VISIBLE);
			this.startPlayback();
		} catch (Exception e) {
			LogUtils.error(TAG, e.getMessage());
			onDownloadFailed();
		}
	}

	@Override
	protected void onDownloadFailed() {
		this.loaded=false;
		this.playing=false;
		this.statusIcon.setImageResource(ResourceIds.DrawableIds.icon_video_l);
		this.surfaceView.setVisibility(View.GONE);
		this.controlView.setVisibility(View.GONE);
		this.progressText.setText(ResourceIds.StringIds.dp__streammedia_video_downfail);
		this.progressText.setVisibility(View.VISIBLE);
		this.statusIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * playing is set before setup so that a failure path through onDownloadFailed resets it.
	 * setDisplay must come before prepare. setFixedSize uses the last size reported through
	 * onVideoSizeChanged, or 0 if none was reported.
	 */
	private void startPlayback() {
		try {
			this.playing=true;
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.setDataSource(this.localPath);
			this.mediaPlayer.setDisplay(surfaceHolder);
			this.mediaPlayer.prepare();
			this.mediaPlayer.setOnCompletionListener(completionListener);
			this.mediaPlayer.setOnVideoSizeChangedListener(this);
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.surfaceHolder.setFixedSize(videoWidth, videoHeight);
			this.mediaPlayer.start();
		} catch (Exception e) {
			LogUtils.error(TAG,e.getMessage());
			this.onDownloadFailed();
		}
	}

	/**
	 * The null check makes repeated calls harmless.
	 */
	private void releasePlayer() {
		if (this.mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		this.playing=false;
	}
	
	/**
	 * playing is flipped after acting. For example, while playing is true, a call pauses the
	 * player, shows the overlay and leaves playing false.
	 */
	protected void togglePlay() {
		if (this.mediaPlayer != null) {
			if (playing) {
				this.mediaPlayer.pause();
				this.controlView.setSelected(false);
				this.controlView.setVisibility(View.VISIBLE);
				this.controlView.startAnimation(this.hideAnimation);
			} else {
				this.controlView.setVisibility(View.GONE);
				this.controlView.setSelected(true);
				this.controlView.startAnimation(this.showAnimation);
				this.mediaPlayer.start();
			}
			playing=!playing;
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// A zero width or height is logged and ignored, so the previous size stays.
		if (width!=0&&height!=0){
			this.videoWidth=width;
			this.videoHeight=height;
		}else {
			LogUtils.error(TAG,"invalid video width("+width+") or height("+height+")");
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) { }

	/**
	 * Runs every time the surface is created. Because surfaceDestroyed releases the player, a
	 * returning surface opens the file again.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.startDownloadOrOpen();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.releasePlayer();
	}
}
