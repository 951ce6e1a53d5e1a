package com.ralderel.common.model;

import android.os.Message;

/**
 * Receives the messages of its {@link MessageHandler}.
 */
public interface MessageListener {
	void handleMessage(Message msg);
}
