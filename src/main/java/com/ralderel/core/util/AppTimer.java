/*
 * Runs a repeating tick that calls the subclass's onTick on the thread that owns the Handler.
 * Category 0 drives it with a java.util.Timer, and that category is also forced when no Context is
 * given; categories 1 and 2 drive it with AlarmManager broadcasts. Running alarm timers are kept
 * in a static map keyed by request code, and one shared receiver is registered while that map is
 * non-empty. The receiver finds a timer by its ReqCode extra, checks the AlarmType extra, and
 * posts the same message the Timer path posts; start() cancels first, so calling it again restarts
 * the schedule.
 */
package com.ralderel.core.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AppTimer {
	public static int	CATEGORY_TIME			= 0;
	public static int	CATEGORY_ALARMWAKEUP	= 1;
	public static int	CATEGORY_ALARM			= 2;

	/**
	 * The cast applies before the multiply, so the base is a multiple of 10 from 0 to 990; e.g.
	 * random 0.437 gives 43, then 430, and getRequestCode then hands out 431, 432 and so on.
	 */
	private static int	requestCode	= (int) (Math.random() * 100) * 10;

	private static String	mAlarmReceiverAction	= "com.ralderel.apptimer.alarm";

	private static SparseArray<AppTimer>	registTimer	= new SparseArray<AppTimer>();
	private static void registReceiver(Context context, int req_code, AppTimer timer) {
		Log.d("AppTimer", "registReceiver:size=" + registTimer.size()+",reqCode="+req_code);
		if (registTimer.size() == 0) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(mAlarmReceiverAction);
			filter.setPriority(1000);
			try {
				context.registerReceiver(mAlarmReceiver,filter);
			} catch (Exception e) {
				Log.i("AppTimer", "register error:" + e.getMessage());
				e.printStackTrace();
			}
		}
		registTimer.put(req_code, timer);
	}
	public static void reset() {
		Log.d("AppTimer", "reset:size=" + registTimer.size());
		Context c = null;
		// Walks from the end because cancel() can remove the current entry through
		// unRegistReceiver, which would shift later indices in a forward walk.
		for (int i = registTimer.size() - 1; i >= 0; i--) {
			AppTimer t = registTimer.valueAt(i);
			c = t.mContext;
			t.cancel();
		}
		// Entries remain only for timers that cancel() did not unregister; clearing them and
		// passing -1, which is no key, just unregisters the receiver using the last visited
		// timer's Context.
		if (registTimer.size() > 0) {
			registTimer.clear();
			if (c != null) {
				unRegistReceiver(c, -1);
			}
		}
		requestCode = (int) (Math.random() * 100) * 10;
	}
	private static void unRegistReceiver(Context context, int req_code) {
		registTimer.remove(req_code);
		Log.d("AppTimer", "unregisterReceiver:size="+registTimer.size()+",reqCode="+req_code);
		if (registTimer.size() == 0) {
			try {
				context.unregisterReceiver(mAlarmReceiver);
			} catch (Exception e) {
				Log.i("AppTimer", "unregisterReceiver:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	private static BroadcastReceiver	mAlarmReceiver	= new BroadcastReceiver() {

															@Override
															public void onReceive(Context context, Intent intent) {
																if (intent.getAction().equals(mAlarmReceiverAction)) {
																	// A missing ReqCode yields -1, which has no entry,
																	// so such a broadcast takes the cancel branch below.
																	int req_code = intent.getIntExtra("ReqCode", -1);
																	String atype = intent.getStringExtra("AlarmType");
																	AppTimer timer = registTimer.get(req_code);
																	Log.d("AppTimer", "AlarmTimerReceiver:" + req_code + "," + atype+","+ (timer == null ? "is null" : "is valid"));
																	if (timer != null) {
																		if (!TextUtils.isEmpty(atype) && atype.equals(timer.getAlarmType())) {
																			//abortBroadcast()只对有序广播(sendOrderBroadcast())有效
																			abortBroadcast();
																			timer.trigerEvent();
																		} else {
																			Log.d("AppTimer", "bad action appTimer Received");
																		}
																	} else {
																		//非本进程注册的AppTimer，不执行
																		Intent myint = new Intent(mAlarmReceiverAction);
																		// PendingIntent matching ignores extras, so an
																		// intent with the same action and request code
																		// matches the one start() created, letting am.cancel
																		// stop an alarm whose timer is not in this process's
																		// map.
																		PendingIntent sender = PendingIntent.getBroadcast(context, req_code, myint, PendingIntent.FLAG_UPDATE_CURRENT);
																		if (sender != null) {
																			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
																			am.cancel(sender);
																		}
																	}
																}
															}
														};

	public static void setAlarmReceiverApp(String appName){
		// Reset runs first so the receiver, registered under the old action, is unregistered
		// before the action string changes.
		reset();
		mAlarmReceiverAction = "com.ralderel.apptimer.alarm." + appName;
	}

	synchronized protected int getRequestCode() {
		return ++requestCode;
	}

	private long	mInterval;
	private long	mDelay;
	private int		mCategory;
	private Context	mContext;
	private String	mAlarmType;

	public AppTimer(long period) {
		this(period, 0);
	}

	public AppTimer(long period, long firstDelay) {
		this(period, firstDelay, CATEGORY_TIME, null, "");
	}

	public AppTimer(long period, long firstDelay, int category, Context context, String alarmType) {
		mInterval = period;
		mDelay = firstDelay;
		mCategory = category;
		mContext = context;
		// Without a Context no alarm can be scheduled, so the timer falls back to category 0.
		if (mContext == null)
			mCategory = 0;
		mAlarmType = alarmType;
	}

	public abstract void onTick();

	private final static int		MSG	= 1;

	/**
	 * Both the TimerTask and the receiver only post MSG here; onTick runs on this Handler's thread
	 * while holding the instance lock that start() also takes.
	 */
	private Handler					mHandler	= new Handler() {
													public void handleMessage(Message msg) {
														synchronized (AppTimer.this) {
															onTick();
														}
													}
												};
	private Timer	timer;
	public boolean		IsEnabled	= false;

	private PendingIntent	mPendingIntent	= null;
	private int				mReqCode		= -1;

	protected int getTimeCategory() {
		return mCategory;
	}

	protected String getAlarmType() {
		return mAlarmType;
	}

	private void trigerEvent() {
		mHandler.sendMessage(mHandler.obtainMessage(MSG));
	}

	public final void cancel() {
		if (mCategory > 0) {
			// Alarm cleanup runs only for a started timer; start() always leaves a non-empty alarm
			// type in alarm mode.
			if (IsEnabled && !TextUtils.isEmpty(mAlarmType)) {
				try {
					unRegistReceiver(mContext, mReqCode);
					if (mPendingIntent != null) {
						AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
						alarm.cancel(mPendingIntent);
					}
					mPendingIntent = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (timer != null)
				timer.cancel();
		}
		IsEnabled = false;
		timer = null;
		mHandler.removeMessages(MSG);
	}

	public final void close() {
		if(mHandler!=null){
			mHandler.removeCallbacksAndMessages(null);
		}
		cancel();
		mContext=null;
	}

	public final synchronized AppTimer start() {
		cancel();
		if (mCategory > 0) {
			int req = getRequestCode();
			mReqCode = req;

			// The generated type is kept across restarts, so a second start reuses it with a new
			// request code, e.g. type apptimer:431 with code 432.
			if (TextUtils.isEmpty(mAlarmType)) {
				mAlarmType = "apptimer:" + req;
			}
			try {
				Intent intent = new Intent(mAlarmReceiverAction);
				intent.putExtra("AlarmType", mAlarmType);
				intent.putExtra("ReqCode", req);
				mPendingIntent = PendingIntent.getBroadcast(mContext, req, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// The first alarm fires mDelay ms from now on the elapsed-realtime clock, then
				// every mInterval ms.
				long ltime = SystemClock.elapsedRealtime() + mDelay;
				AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

				if (mCategory == CATEGORY_ALARMWAKEUP){
					alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, ltime,mInterval, mPendingIntent);
				}else{
					alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, ltime, mInterval, mPendingIntent);
				}
				registReceiver(mContext, req, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (timer == null)
				timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					mHandler.sendMessage(mHandler.obtainMessage(MSG));
				}
			}, mDelay, mInterval);
		}
		IsEnabled = true;
		return this;
	}

}
