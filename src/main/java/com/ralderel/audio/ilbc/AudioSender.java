/*
 * Last stage of the pipeline: the encoder thread copies encoded chunks in through enqueue, and a
 * worker thread from start() takes them in order under this object's monitor and sends each as one
 * UDP datagram to the host and port resolved in the constructor. stop() clears sending and wakes
 * the worker, which leaves queued chunks unsent and posts "Sender" to the handler.
 */
package com.ralderel.audio.ilbc;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Class AudioSender 通过UDP将编码后的音频数据发送到指定服务，采用缓存队列，每次启动时开启新线程发送
 * */
public class AudioSender implements Runnable {

	// 发送线程
	private Thread thread;
	// 缓存队列
	private List<AudioChunk> queue;
	// TAG
	private String tag = AudioSender.class.getSimpleName();
	// 是否正在发送
	private boolean sending = false;

	// UDP Socket
	private DatagramSocket socket;
	private DatagramPacket packet;
	private InetAddress address;
	private int port;

	private Handler handler;
	
	// 构造
	public AudioSender(Handler handler,String host_net, int port_net) {
		this.handler = handler;
		queue = Collections
				.synchronizedList(new LinkedList<AudioChunk>());
		// A failed host lookup or socket creation is only logged, leaving address or socket null,
		// so sendPacket drops each packet instead of throwing.
		try {
			address = InetAddress.getByName(host_net);
			port = port_net;
			// The no-argument DatagramSocket binds to any free local port.
			socket = new DatagramSocket();
		} catch (UnknownHostException e) {
			Log.e(tag, e.getMessage());
		} catch (SocketException e) {
			Log.e(tag, e.getMessage());
		}
	}

	/**
	 * 发送指定数据到设定服务:由发送线程
	 * */
	private void sendPacket(byte[] buffer, int size) {

		if (address == null || socket == null) {
			Log.e(tag, "socket not ready, packet dropped");
			return;
		}
		try {
			// Each chunk array is exactly length bytes long, so the setData call below keeps the
			// datagram at size bytes.
			packet = new DatagramPacket(buffer, size, address, port);
			packet.setData(buffer);
			// Send failures are logged, the chunk is lost, and the worker goes on.
			socket.send(packet);

		} catch (IOException e) {
			Log.e(tag, e.getMessage());
		}
	}

	/**
	 * 开启独立线程
	 * */
	public void start() {

		if (!sending) {
			Log.d(tag, "发送线程启动...");
			sending = true;
			thread = new Thread(this);
			thread.start();
		}

	}

	/**
	 * 编码数据压入待发送队列
	 * 由编码线程执行
	 * */
	public void enqueue(byte[] src, int length) {
		synchronized (this) {
			AudioChunk chunk = new AudioChunk();
			chunk.setLength(length);
			byte[] _buffer = new byte[length];
			System.arraycopy(src, 0, _buffer, 0, length);
			chunk.setData(_buffer);
			queue.add(chunk);

			notifyAll();
		}

	}

	/**
	 * 停止发送
	 * */
	public void stop() {
		synchronized (this) {
			sending = false;
			// 唤醒等待数据的发送线程
			notifyAll();
		}
	}

	/**
	 * 开启独立线程
	 * */
	@Override
	public void run() {
		Log.d(tag, "发送数据...");
		while (sending) {
			/*
			 * 检测是否有数据需要发送
			 */
			synchronized (this) {
				while (sending && queue.isEmpty()) {
					try {
						wait();
					} catch (InterruptedException e) {
						Log.e(tag, e.getMessage());
					}
				}
				// 有数据则发送
				if (sending) {
					// 取出队列头部的数据
					AudioChunk chunk = queue.remove(0);
					// The send runs while holding the monitor, so enqueue on the encoder thread
					// waits until it returns.
					sendPacket(chunk.getData(), chunk.getLength());
				}
			}
		}
		handler.obtainMessage(0, "Sender").sendToTarget();
		Log.i(tag, "发送结束...");
	}
}
