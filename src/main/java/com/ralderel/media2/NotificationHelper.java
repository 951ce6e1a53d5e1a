/*
 * Builds notifications and posts them through the system NotificationManager from one process-wide
 * instance. createNotification uses the Builder path on API 11 and up, decoding the same icon
 * resource again as the large icon, and the legacy constructor below that. show then posts the
 * result under a new id.
 */
package com.ralderel.media2;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

public class NotificationHelper {
	/**
	 * volatile, together with the double check in getInstance, keeps other threads from seeing a
	 * half-built instance; the Context from the first call is the one kept.
	 */
	private static volatile NotificationHelper instance = null;
	
	public static NotificationHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (NotificationHelper.class) {
				if (instance == null) {
					instance = new NotificationHelper(context);
				}
			}
		}
		return instance;
	}

	private NotificationManager notificationManager;
	private int notificationId = 0;
	private Context context;

	private NotificationHelper(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public int show(Notification notification) {
		// Pre-increment gives ids 1, 2, 3 and so on, so each call adds a new notification instead
		// of replacing the last one; the returned id is the one just used.
		notificationManager.notify(++notificationId, notification);
		return notificationId;
	}

	/**
	 * 构建高版本的通知，在Android 3.0以上
	 */
	@SuppressLint("NewApi")
	protected Notification buildLargeNotification(int smallIconId,
			Bitmap largeIcon, String title, String content, String tickerText,
			long when, PendingIntent pendingIntent) {
		Notification.Builder builder = new Notification.Builder(context)
				.setContentTitle(title).setContentText(content)
				.setTicker(tickerText).setWhen(when).setAutoCancel(true)
				.setOnlyAlertOnce(true).setSmallIcon(smallIconId)
				.setLargeIcon(largeIcon).setContentIntent(pendingIntent);
		Notification notification = builder.getNotification();
		// Sound and lights use the system defaults; auto-cancel removes the notification on tap,
		// and only-alert-once keeps updates silent.
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		return notification;
	}

	/**
	 * 构建低版本的通知，在Android 3.0以前
	 */
	public Notification buildLegacyNotification(int iconId, String title,
			String text, long when, PendingIntent pendingIntent) {
		Notification notification = new Notification(iconId, text, when);
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;  
		notification.setLatestEventInfo(context, title, text, pendingIntent);
		return notification;
	}
	
	public Notification createNotification(int iconId, String title,
			String content, String tickerText, long when, PendingIntent pendingIntent) {
		// Build.VERSION.SDK is the API level as text, so "10" takes the legacy branch and "11" the
		// Builder branch. The legacy branch passes tickerText as the body text, so content is not
		// shown there.
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			Bitmap largeIconBitmap = BitmapFactory.decodeResource(
					context.getResources(), iconId);
			return buildLargeNotification(iconId, largeIconBitmap, title,
					content, tickerText, when, pendingIntent);
		} else {
			return buildLegacyNotification(iconId, title, tickerText,
					when, pendingIntent);
		}
	}
}
