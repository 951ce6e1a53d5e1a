package com.ralderel.common.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralderel.common.R;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.util.FileUtils;
import com.ralderel.core.util.StringUtils;

import java.io.File;

/**
 * Records an audio or video clip (RecType "Audio" or "Video") into the temp file it is given
 * (RecTmpFile) and hands that file back under "FileName". An earlier recording (RecFileName) can
 * be played until a new one is made.
 */
public class MediaRecordActivity extends BaseActivity {

	private String tmpFile;
	private String recFile;
	private boolean video;
	private boolean recorded;

	private MediaRecorder recorder;
	private MediaPlayer player;

	private SurfaceView preview;
	private TextView stateView;
	private Button recordButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mediarecordpage);

		Bundle extras = getIntent().getExtras();
		tmpFile = extras.getString("RecTmpFile");
		recFile = extras.getString("RecFileName");
		video = "Video".equals(extras.getString("RecType"));

		preview = (SurfaceView) findViewById(R.id.mediarecord_preview);
		preview.setVisibility(video ? View.VISIBLE : View.GONE);
		stateView = (TextView) findViewById(R.id.mediarecord_txt_state);
		stateView.setText(hasEarlierRecording() ? "已有录制文件，可播放或重新录制" : "");

		recordButton = (Button) findViewById(R.id.mediarecord_btn_record);
		recordButton.setText(video ? "录像" : "录音");
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder == null)
					startRecording();
				else
					stopRecording();
			}
		});
		findViewById(R.id.mediarecord_btn_play).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		findViewById(R.id.mediarecord_btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRecording();
				if (recorded) {
					Intent result = new Intent();
					result.putExtra("FileName", tmpFile);
					setResult(RESULT_OK, result);
				}
				finish();
			}
		});
	}

	private boolean hasEarlierRecording() {
		return !StringUtils.isNullOrEmpty(recFile) && new File(recFile).exists();
	}

	private void startRecording() {
		stopPlaying();
		FileUtils.checkFilePath(tmpFile);
		recorder = new MediaRecorder();
		try {
			if (video) {
				recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
				recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				recorder.setPreviewDisplay(preview.getHolder().getSurface());
			} else {
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}
			recorder.setOutputFile(tmpFile);
			recorded = false;
			recorder.prepare();
			recorder.start();
			recordButton.setText("停止");
			stateView.setText("正在录制...");
		} catch (Exception e) {
			Log.e("MediaRecordActivity", "record: " + e.getMessage());
			recorder.release();
			recorder = null;
			MessageDialogs.showAlert(this, "无法录制！\n" + e.getMessage());
		}
	}

	private void stopRecording() {
		if (recorder == null)
			return;
		try {
			recorder.stop();
			recorded = true;
			stateView.setText("录制完成");
		} catch (RuntimeException e) {
			// stop() right after start() leaves no usable file
			Log.e("MediaRecordActivity", "stop: " + e.getMessage());
			stateView.setText("录制失败");
		}
		recorder.release();
		recorder = null;
		recordButton.setText(video ? "录像" : "录音");
	}

	private void play() {
		stopRecording();
		stopPlaying();
		String file = recorded ? tmpFile : (hasEarlierRecording() ? recFile : null);
		if (file == null) {
			MessageDialogs.showToast(this, "没有可播放的录制文件");
			return;
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(file);
			if (video)
				player.setDisplay(preview.getHolder());
			player.prepare();
			player.start();
			stateView.setText("正在播放...");
		} catch (Exception e) {
			Log.e("MediaRecordActivity", "play: " + e.getMessage());
			stopPlaying();
			MessageDialogs.showAlert(this, "无法播放！\n" + e.getMessage());
		}
	}

	private void stopPlaying() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		stopPlaying();
		super.onDestroy();
	}
}
