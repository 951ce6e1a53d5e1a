package com.ralderel.audio.ilbc;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Class AudioPlayer 音频回放播放器，使用默认帧率 采用缓存队列，每次启动时开启新线程播放队列中的数据
 * */
public class AudioPlayer implements Runnable {
	// 唯一实例
	private static AudioPlayer instance;
	// Handler medium
	private Handler handler;
	// 播放线程
	private Thread thread;
	// 缓存队列
	private List<AudioChunk> queue = null;
	// TAG
	private final static String tag = AudioPlayer.class.getSimpleName();
	// track used to handle playing music
	private AudioTrack track;
	// 是否正在播放
	private boolean playing = false;
	// 当前分块对象
	private AudioChunk currentChunk;

	// 私有构造方法，遵循单例模式
	private AudioPlayer(Handler handler) {
		this.handler = handler;
		queue = Collections
				.synchronizedList(new LinkedList<AudioChunk>());
	}

	public static AudioPlayer getInstance(Handler handler) {
		// Only the first call's handler is kept; later calls return the same instance.
		if (instance == null) {
			instance = new AudioPlayer(handler);
		}
		return instance;
	}

	/**
	 * 初始化AudioTrack并开始播放
	 * */
	private boolean initTrack() {
		/*
		 * 根据采样率、声道和位宽计算最小所需缓冲区大小
		 */
		int size = AudioTrack
				.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
		/*
		 * 检测是否能够获取缓冲区
		 */
		if (size < 0) {
			Log.e(tag, "initialize error!");
			return false;
		}
		/*
		 * @param streamType: the type of the audio stream. See
		 * #STREAM_VOICE_CALL, #STREAM_SYSTEM, #STREAM_RING, #STREAM_MUSIC and
		 * #STREAM_ALARM 音频流类型:语音呼叫、系统、ring、音乐和警报 (标准音频流的类型) : STREAM_MUSIC
		 * 
		 * @param sampleRateInHz: the sample rate expressed in Hertz.
		 * 采样率的音频流(赫兹) : 8000
		 * 
		 * @param channelConfig: describes the configuration of the audio
		 * channels. See #CHANNEL_OUT_MONO and #CHANNEL_OUT_STEREO
		 * 输出声道的音频设置(单词MONO和STEREO的音频渠道) : CHANNEL_OUT_MONO
		 * 
		 * @param audioFormat: the format in which the audio data is represented.
		 * See #ENCODING_PCM_16BIT and #ENCODING_PCM_8BIT 这个音频源的格式(8位和16位的音频数据编码) :
		 * ENCODING_PCM_16BIT
		 * 
		 * @param bufferSizeInBytes: the total size (in bytes) of the buffer
		 * where audio data is written to during the streaming mode.
		 * 流模式的总大小(字节)的缓冲区
		 * 
		 * @param mode: streaming or static buffer. See #MODE_STATIC and
		 * #MODE_STREAM 流或表态缓冲模式(静态和意流动模式)
		 */
		track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				size * 4, AudioTrack.MODE_STREAM);// 使用实时流AudioTrack.MODE_STREAM，缓冲区为最小值的4倍
		track.setStereoVolume(1, 1);
		track.play();

		return true;
	}

	/**
	 * Caller must hold the lock and have seen a non-empty queue; in stream mode the write waits
	 * until the track accepts the data.
	 */
	private void writeNext() {

		currentChunk = queue.remove(0);
		track.write(currentChunk.getData(), 0, currentChunk.getLength());

	}

	/**
	 * 启动播放线程
	 * **/
	public void start() {
		if (!playing) {
			playing = true;
			thread = new Thread(this);
			thread.start();
		}

	}

	/**
	 * 待播放的数据进入队列
	 * */
	public void enqueue(byte[] src, int length) {
		synchronized (this) {
			// 数据转化为音频分块入队
			AudioChunk chunk = new AudioChunk();
			chunk.setLength(length);

			byte[] buffer = new byte[length];
			// Copy because the caller may reuse src for its next packet.
			System.arraycopy(src, 0, buffer, 0, length);
			chunk.setData(buffer);
			queue.add(chunk);

			notifyAll();
		}
	}

	/**
	 * 停止播放
	 * */
	public void stop() {
		synchronized (this) {
			playing = false;
			// 唤醒等待数据的播放线程
			notifyAll();
		}
	}

	/**
	 * 开启独立线程
	 * */
	@Override
	public void run() {
		// 初始化成功，则进入循环读入播放队列，否则返回
		if (initTrack()) {
			
			while (playing) {
				
				synchronized (this) {
					// Re-check after every wake, since both stop() and enqueue() notify; chunks
					// still queued at stop are not played.
					while (playing && queue.isEmpty()) {
						try {

							wait();
							// queue没有数据时wait让出线程CPU，等待notify

						} catch (InterruptedException e) {
							Log.e(tag, e.getMessage());
						}
					}
					// 有数据写到track
					if (playing) {
						// Each wake plays one chunk, then the lock is released so enqueue() can
						// add more.
						writeNext();
					}
				}
			}
			// stop player
			if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
				track.stop();
				track.release();
			}

			// Sent only when the track was initialised; if initTrack() fails, no "Player" message
			// is sent.
			handler.obtainMessage(0, "Player").sendToTarget();
			Log.i(tag, "end playing");

		} else {
			Log.e(tag, "initialized player error!");
		}

	}
}
