/*
 * Wraps an Android Handler so that payloads travel as Message2 objects in Message.obj and are
 * delivered back to this class's onMessage methods. Every obtainMessage overload ends in the
 * four-argument one, which wraps the given object by its runtime type. The handler drops messages
 * once its activity is gone or finishing. The handler is created in the constructor, so a
 * dispatcher has to be built on a thread that has a Looper.
 */
package com.ralderel.dp.message;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.dp.error.AppException;

import java.lang.ref.WeakReference;

public class MessageDispatcher  {
	private ActivityHandler handler = null;

	public MessageDispatcher(Activity activity) {
		handler = new ActivityHandler(activity, this);
	}
	
	public Message obtainMessage(int what, int arg1, int arg2) {
		return obtainMessage(what, arg1, arg2, null);
	}
	
	public Message obtainMessage(int what, int arg1, int arg2, Object obj) {
		// The order of the tests matters. A Message2 is used as it is. An AppException gets what
		// 2, with the caller's what moved into arg1 and the caller's arg1 dropped. For example,
		// (7, 1, 3, error) gives Message2 what 2, arg1 7 and arg2 3, while the Android Message
		// what stays 7. Anything else keeps what, arg1 and arg2 and goes into the matching
		// payload.
		Message2 msg = obj == null ? new Message2.MessageBuilder(what).setArg1(arg1).setArg2(arg2).build()
			: obj instanceof Message2 ?
			(Message2)obj
			: obj instanceof AppException ? 
			new Message2.MessageBuilder(2, (AppException) obj).setArg1(what).setArg2(arg2).build()
			: obj instanceof String ? new Message2.MessageBuilder(what, obj.toString()).setArg1(arg1).setArg2(arg2).build() 
			: obj instanceof TransDataResult ? new Message2.MessageBuilder(what, (TransDataResult)obj).setArg1(arg1).setArg2(arg2).build()
			: new Message2.MessageBuilder(what, obj).setArg1(arg1).setArg2(arg2).build();
		// a passed-in Message2 keeps its own what
		return handler.obtainMessage(obj instanceof Message2 ? msg.what : what, msg);
	}

	/***
	 * 获取Message
	 */
	public Message obtainMessage(Object obj) {
		// Uses what 0 unless obj is a Message2, which brings its own what.
		return obtainMessage(0, obj);
	}

	public Message obtainMessage(int what, Object obj) {
		return obtainMessage(what, 0, 0, obj);
	}

	public Message obtainMessage(int what) {
		return obtainMessage(what, null);
	}

	public MessageDispatcher.ActivityHandler getHandler() {
		return handler;
	}

	/**
	 * Both onMessage methods are empty. Delivered messages have no effect unless a subclass
	 * overrides them. handleMessage calls the Message2 version when obj is a Message2 and this one
	 * for any other non-null obj.
	 */
	public void onMessage(Message msg) {
	}

	public void onMessage(Message2 msg2) {

	}
	public void removeCallbacksAndMessages(Object token) {
		handler.removeCallbacksAndMessages(token);
	}

	public void removeCallbacks(Runnable r) {
		handler.removeCallbacks(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		handler.postDelayed(r, delayMillis);
	}

	public void post(Runnable r) {
		handler.post(r);
	}

	public boolean sendMessageDelayed(Message msg, long delayMillis) {
		return handler.sendMessageDelayed(msg, delayMillis);
	}

	public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
		// Attaching an empty Message2 matters because handleMessage ignores messages whose obj is
		// null. Without it, this message would never reach onMessage.
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = new Message2.MessageBuilder(what).build();
		return sendMessageDelayed(msg, delayMillis);
	}

	public boolean sendEmptyMessage(int what) {
		return sendEmptyMessageDelayed(what, 0);
	}

	/**
	 * A static nested class with a weak reference, so queued messages do not hold the activity
	 * strongly. The dispatcher reference is strong.
	 */
	private static class ActivityHandler extends Handler {

		private WeakReference<Activity> activityRef;
		private MessageDispatcher dispatcher;

		public ActivityHandler(Activity activity, MessageDispatcher dispatcher) {
			activityRef = activity == null ? null : new WeakReference<Activity>(activity);
			this.dispatcher = dispatcher;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If no activity was given, there is no lifecycle check and every non-null message is
			// dispatched.
			if (activityRef != null) {
				Activity activity = activityRef.get();
				if (activity == null || activity.isFinishing()) {
					return;
				}
			}
			if (msg.obj == null) { //不处理空消息
				return;
			}else if (msg.obj instanceof Message2)
				dispatcher.onMessage((Message2) msg.obj);
			else
				dispatcher.onMessage(msg);
		}
	}
}
