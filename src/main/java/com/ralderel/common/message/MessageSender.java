package com.ralderel.common.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.entity.HndMsgData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's message bus: screens register their handlers under a key, and what is sent to a key
 * reaches the handlers registered under it and no others. It also shows the unread-message
 * count as a notification that opens the launch screen.
 */
public class MessageSender {

	protected BaseGlobal app;
	/** The id of the unread-message notification. */
	protected int code = 1401;

	private final Map<String, List<Handler>> handlers = new HashMap<String, List<Handler>>();

	public MessageSender(BaseGlobal app) {
		this.app = app;
	}

	/** The screen the unread-message notification opens. */
	public Intent getLaunchIntent() {
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	//region Handlers

	public synchronized void register(String key, Handler handler) {
		List<Handler> list = handlers.get(key);
		if (list == null) {
			list = new ArrayList<Handler>();
			handlers.put(key, list);
		}
		if (!list.contains(handler))
			list.add(handler);
	}

	public synchronized void unregister(String key) {
		handlers.remove(key);
	}

	public void removeListener(String key) {
		unregister(key);
	}

	/** Removes the handler from every key it is registered under. */
	public synchronized void removeHandler(Handler handler) {
		for (List<Handler> list : handlers.values())
			list.remove(handler);
	}

	public synchronized void clear() {
		handlers.clear();
	}

	private synchronized List<Handler> handlersOf(String key) {
		List<Handler> list = key == null ? null : handlers.get(key);
		return list == null ? new ArrayList<Handler>() : new ArrayList<Handler>(list);
	}

	private synchronized List<Handler> allHandlers() {
		List<Handler> result = new ArrayList<Handler>();
		for (List<Handler> list : handlers.values())
			for (Handler handler : list)
				if (!result.contains(handler))
					result.add(handler);
		return result;
	}

	//endregion

	//region Sending

	/** Sends the message to the handlers under key; returns whether any got it. */
	public boolean sendMessage(String key, int what, int arg1, int arg2, Object obj) {
		List<Handler> list = handlersOf(key);
		for (Handler handler : list)
			handler.sendMessage(Message.obtain(handler, what, arg1, arg2, obj));
		return !list.isEmpty();
	}

	/** The event goes to the handlers under its name: what as Message.what, itself as obj. */
	public boolean send(HndMsgData data) {
		return sendMessage(data.name, data.what, 0, 0, data);
	}

	public boolean post(HndMsgData data) {
		return send(data);
	}

	public boolean sendMessage(HndMsgData data) {
		return send(data);
	}

	public boolean dispatch(String key, int what, int arg1, Object obj) {
		return sendMessage(key, what, arg1, 0, obj);
	}

	/** A notice to the handlers under key: arg1 and the text as obj. */
	public boolean sendNotice(String key, int what, int arg1, String msg) {
		return sendMessage(key, what, arg1, 0, msg);
	}

	/** A message for every registered handler, whatever its key. */
	public void sendMessage(int what, int arg1, String msg) {
		for (Handler handler : allHandlers())
			handler.sendMessage(Message.obtain(handler, what, arg1, 0, msg));
	}

	//endregion

	/**
	 * Shows the number of unread messages as a notification (when show is set), or removes the
	 * notification when there are none.
	 */
	public void updateUnreadCount(int count, boolean show) {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null)
			return;
		if (count <= 0) {
			manager.cancel(code);
			return;
		}
		if (!show)
			return;
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			String channelId = app.getPackageName() + ".messages";
			manager.createNotificationChannel(new NotificationChannel(channelId, "消息",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(app, channelId);
		} else {
			builder = new Notification.Builder(app);
		}
		builder.setSmallIcon(app.getApplicationInfo().icon)
				.setContentTitle(app.getApplicationInfo().loadLabel(app.getPackageManager()))
				.setContentText("您有" + count + "条未读消息")
				.setNumber(count)
				.setAutoCancel(true);
		Intent intent = getLaunchIntent();
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getActivity(app, code, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(code, builder.build());
	}
}
