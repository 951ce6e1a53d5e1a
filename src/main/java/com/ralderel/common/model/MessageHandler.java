package com.ralderel.common.model;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler on the main thread that hands each message to its listener.
 */
public class MessageHandler extends Handler {
	private final MessageListener listener;

	public MessageHandler(MessageListener listener) {
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		listener.handleMessage(msg);
	}
}
