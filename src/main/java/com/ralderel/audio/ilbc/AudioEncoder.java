/*
 * Runs the middle stage of the capture pipeline: the recording thread copies raw chunks in through
 * enqueue, and a worker thread started by start() waits on this object's monitor, encodes the
 * chunks in arrival order and passes nonempty results to an AudioSender it creates. stop() clears
 * running and wakes the worker, which then leaves queued chunks unencoded, stops its sender and
 * posts "Encode" to the handler.
 */
package com.ralderel.audio.ilbc;

import android.os.Handler;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Class AudioEncoder 实例化音频编码器，并启动音频发送线程，编码后的分块添加到发送线程
 * */
public class AudioEncoder implements Runnable {
	// 线程实例
	private Thread thread;

	private Handler handler;

	private String host;

	private int port;

	// Log类的提示标签
	private String tag = AudioEncoder.class.getSimpleName();
	// 编码器是否正在运行
	private boolean running = false;
	// 编码前的分块队列，分块是琐碎的原始音频长度
	private List<AudioChunk> queue = null;

	// 编码后的音频添加到网络发送队列
	private AudioEncoder(Handler handler, String host, int port) {
		this.handler = handler;
		this.host = host;
		this.port = port;
		queue = Collections
				.synchronizedList(new LinkedList<AudioChunk>());
	}

	private static AudioEncoder instance;

	// 单例模式
	public static AudioEncoder getInstance(Handler handler, String host, int port) {
		// The instance is kept for one recorder (its handler); a new call's recorder gets a new
		// encoder, which sends to that call's host and port.
		if (instance == null || instance.handler != handler) {
			instance = new AudioEncoder(handler, host, port);
		}
		return instance;
	}

	// 启动线程
	public void start() {
		Log.d(tag, "编码器启动...");
		// Repeated start() calls while running never create a second worker.
		if (running) {
			Log.d(tag, "编码器已启动...");
		} else {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * 原始数据入队
	 * 由录音线程执行
	 * */
	public void enqueue(byte[] src, int length) {
		synchronized (this) {
			AudioChunk chunk = new AudioChunk();
			chunk.setLength(length);
			// The chunk gets its own copy so that later writes to src by the caller do not change
			// audio already queued.
			byte[] _buffer = new byte[length];
			System.arraycopy(src, 0, _buffer, 0, length);
			chunk.setData(_buffer);
			queue.add(chunk);

			notifyAll();
		}

	}

	// 停止编码器
	public void stop() {
		synchronized (this) {
			running = false;
			// 唤醒等待数据的编码线程
			notifyAll();
		}
	}

	@Override
	public void run() {
		/*
		 * 初始化发送线程
		 * 每次创建一条新线程
		 */
		AudioSender sender = new AudioSender(handler,host,port);
		sender.start();
		/*
		 * 初始化编码器核心
		 * 此处设定帧率
		 */
		AudioCodec.audio_codec_init(30);
		/*
		 * 编码器正在运行
		 */
		while (running) {
			synchronized (this) {
				// The condition is rechecked after each wake-up, so a notify from stop() ends the
				// wait even with an empty queue, and a wake-up with nothing queued waits again.
				while (running && queue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						Log.d(tag, e.getMessage());
					}
				}
				if (running) {
					/*
					 * 取出队列第一个待编码的数据
					 */
					AudioChunk chunk = queue.remove(0);
					byte[] buffer = new byte[chunk.getLength()];
					/*
					 * 进行编码，返回编码后的数据直接填充到buffer，并返回长度
					 */
					// 编码后数据的长度
					int encoded_len = AudioCodec.audio_encode(chunk.getData(), 0,
							chunk.getLength(), buffer, 0);
					// A zero or negative encode result drops the chunk unsent.
					if (encoded_len > 0) {
						/*
						 * 编码后的数据压入发送队列，立即返回
						 */
						sender.enqueue(buffer, encoded_len);
						byte[] buffers2 = new byte[buffer.length];
					}
				}
			}
		}
		Log.d(tag, "编码结束...");
		// The sender posts its own "Sender" message when its worker ends; the "Encode" message
		// below tells the recorder's handler that this stage is done.
		sender.stop();

		handler.obtainMessage(0, "Encode").sendToTarget();
	}

}
