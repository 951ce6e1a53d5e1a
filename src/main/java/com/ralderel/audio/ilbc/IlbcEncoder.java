package com.ralderel.audio.ilbc;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Class IlbcEncoder 在本地端口接收对方发来的语音分块(UDP)，解码后交给AudioPlayer播放
 * 
 * 1.void start():开启接收线程
 * 2.void stop():关闭端口，接收和播放结束
 * */
public class IlbcEncoder implements Runnable {

	private String tag = IlbcEncoder.class.getSimpleName();

	private int port;

	private Thread thread;

	private volatile DatagramSocket socket;

	private volatile boolean receiving = false;

	/**
	 * Bound to the constructing thread's Looper; the player reports its end here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(tag, msg.obj + " stopped");
		}
	};

	public IlbcEncoder(int port) {
		this.port = port;
	}

	/**
	 * 开启接收线程
	 * */
	public void start() {
		if (!receiving) {
			receiving = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * 停止接收: closing the socket ends the blocking receive.
	 * */
	public void stop() {
		receiving = false;
		DatagramSocket s = socket;
		if (s != null) {
			s.close();
		}
	}

	@Override
	public void run() {
		AudioPlayer player = AudioPlayer.getInstance(handler);
		try {
			socket = new DatagramSocket(port);
			AudioCodec.audio_codec_init(30);
			player.start();
			byte[] encoded = new byte[2048];
			// iLBC expands a 50-byte frame to 480 bytes of PCM.
			byte[] pcm = new byte[encoded.length * 10];
			while (receiving) {
				DatagramPacket packet = new DatagramPacket(encoded, encoded.length);
				socket.receive(packet);
				int decoded_len = AudioCodec.audio_decode(packet.getData(), 0, packet.getLength(), pcm, 0);
				if (decoded_len > 0) {
					player.enqueue(pcm, decoded_len);
				}
			}
		} catch (IOException e) {
			// stop() closes the socket, which ends receive with an exception.
			if (receiving) {
				Log.e(tag, String.valueOf(e.getMessage()));
			}
		} finally {
			receiving = false;
			player.stop();
			if (socket != null) {
				socket.close();
			}
		}
		Log.d(tag, "接收结束...");
	}
}
