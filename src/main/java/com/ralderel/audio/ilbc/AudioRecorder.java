package com.ralderel.audio.ilbc;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Class AudioRecorder
 * 
 * 1.void start():录音机启动，默认帧率 
 * 2.void stop():录音和进程结束,录音机关闭
 * 
 * */
public class AudioRecorder implements Runnable {

	public interface StopCallback {
		void onFinished();
	}

	// recorder
	private AudioRecord recorder;
	// 录音线程
	private Thread thread;
	// 接收缓冲区
	private byte[] buffer;
	// 录音机状态flag
	private volatile boolean recording = false;
	// 缓存区大小
	private int bufferSize = 0;

	// log tag
	private String tag = AudioRecorder.class.getSimpleName();
	// readSize
	private int readSize = 0;
	// 帧大小:(读缓冲区的大小)
	private int frameSize = 0;
	
	private String host;
	
	private int port;
	
	/**
	 * Bound to the thread that constructs the recorder, which needs a Looper; each thread's finish
	 * message removes its name there.
	 */
	private Handler handler = new Handler() {  
		  
        @Override  
        public void handleMessage(Message msg) {  
            pendingTasks.remove(msg.obj.toString());  
            // The callback fires once all three threads have reported, and only if a listener is
            // set.
            if (pendingTasks.isEmpty() && listener != null) {  
                listener.onFinished();  
            }  
        };  
    };  
  
    // 尚未结束的线程名称，全部结束后回调listener
    private List<String> pendingTasks = new ArrayList<String>();
	private StopCallback listener;  
    
	/**
	 * 构造函数
	 * */
	public AudioRecorder(String host,int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * 录音器启动
	 * */
	public void start() {
		/*
		 * 初始化录音器相关参数
		 */
		frameSize = 960;
		// 3个参数
		// int sampleRateInHz 设置采样率
		// int channelConfig Android采样立体声时的声道为：
		// CHANNEL_IN_STEREO:立体声
		// CHANNEL_IN_MONO:单声道
		// int audioFormat 音频位宽
		// ENCODING_PCM_16BIT:16位
		// ENCODING_PCM_8BIT: 8位
		bufferSize = AudioRecord.getMinBufferSize(8000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize == AudioRecord.ERROR_BAD_VALUE
				|| bufferSize == AudioRecord.ERROR) {
			Log.e(tag, "audioBufSize error");
			return;
		}
		// 初始化相关缓冲
		buffer = new byte[Math.max(bufferSize, frameSize)];

		/*
		 * 初始化AudioRecord
		 */
		// 5个参数
		// int audioSource 音频获取源
		// int sampleRateInHz 设置采样率
		// int channelConfig Android采样立体声时的声道为：
		// CHANNEL_IN_STEREO:立体声
		// CHANNEL_IN_MONO:单声道
		// int audioFormat 音频位宽
		// ENCODING_PCM_16BIT:16位
		// ENCODING_PCM_8BIT: 8位
		// int bufferSizeInBytes 缓存区大小
		if (recorder == null) {
			// Created once and reused on later start() calls.
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
					bufferSize);
		}
		/*
		 * 启动录音线程
		 */
		pendingTasks.clear();  
        // These names must match the strings the three threads send, or the list never empties and
        // the callback never fires.
        pendingTasks.add("Encode");  
        pendingTasks.add("Record");  
        pendingTasks.add("Sender"); 
		recording = true;
		thread = new Thread(this);
		thread.start();

	}

	/**
	 * 录音和进程结束,录音机关闭
	 * */
	public void stop() {
		// 关闭录音和进程
		recording = false;
	}

	/**
	 * 进行录音动作
	 * 调用编码器对原始块进行编码，编码后的数据放入发送队列
	 * */
	@Override
	public void run() {

		AudioEncoder encoder = AudioEncoder.getInstance(handler, host, port);
		encoder.start();
		Log.d(tag, "audioRecord startRecording()");
		recorder.startRecording();
		/*
		 * 启动录音机
		 */
		while (recording) {
			// recording
			readSize = recorder.read(buffer, 0, frameSize);
			// Each read asks for frameSize (960) bytes, i.e. 480 16-bit mono samples or 60 ms at
			// 8000 Hz; zero or negative results are not queued.
			if (readSize > 0) {
				/*
				 * 编码器入队
				 */
				encoder.enqueue(buffer, readSize);
			}
		}
		Log.d(tag, "录制结束...");
		// Stopping the encoder starts the shutdown chain: the encoder then stops the sender once
		// its own loop ends.
		recorder.stop();
		encoder.stop();

		handler.obtainMessage(0, "Record").sendToTarget();
	}
}
