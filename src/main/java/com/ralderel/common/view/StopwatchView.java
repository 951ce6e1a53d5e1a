/*
 * Shows elapsed time as nine single-digit text views for hours, minutes, seconds and milliseconds,
 * inflated from a layout. The view is also a Runnable: after setStartMilli, running it on a thread
 * repeatedly stores the time since that start in offsetMilliSecond and posts message 1 through a
 * MessageHandler. handleMessage then turns the offset into digits through the two setWatch
 * overloads and setDisplay. setOffsetMilliSecond sets and shows an offset directly.
 * offsetMilliSecond is written by the timer loop and read when the message is handled.
 */
package com.ralderel.common.view;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.model.MessageHandler;
import com.ralderel.common.model.MessageListener;
import com.ralderel.core.util.ConvertUtils;

import java.lang.ref.WeakReference;

public class StopwatchView extends LinearLayout implements MessageListener,Runnable{

	private long offsetMilliSecond = 0;//距离起始时间的偏移毫秒数
	private long startMilliSecond = -1;//起始时间毫秒数
	private boolean running = false;//计时器开关标识
	private View view;
	private WeakReference<Context> contextRef;
	/**
	 * Calls back into this view's handleMessage; the timer loop only posts empty messages through
	 * it.
	 */
	private MessageHandler handler = new MessageHandler(this);
	
	private TextView hourTens;//时十位
	private TextView hourOnes;//时个位
	private TextView minuteTens;//分十位
	private TextView minuteOnes;//分个位
	private TextView secondTens;//秒十位
	private TextView secondOnes;//秒个位
	private TextView millisecondHundreds;//毫秒的百位
	private TextView millisecondTens;//毫秒的十位
	private TextView millisecondOnes;//毫秒的个位
	
	public StopwatchView(Context context){
		this(context, null);
	}
	
	public StopwatchView(Context context,AttributeSet attrs) {
		super(context, attrs);
		contextRef = new WeakReference<Context>(context);
		view = LayoutInflater.from(context).inflate(ResourceIds.Layout.stopwatch, null);
		// The layout is inflated without a parent, then added with width -1 (MATCH_PARENT) and
		// height -2 (WRAP_CONTENT).
		addView(view,new LinearLayout.LayoutParams(-1, -2));
		hourTens = (TextView)view.findViewById(ResourceIds.Id.hour_a);
		hourOnes = (TextView)view.findViewById(ResourceIds.Id.hour_b);
		minuteTens = (TextView)view.findViewById(ResourceIds.Id.minute_a);
		minuteOnes = (TextView)view.findViewById(ResourceIds.Id.minute_b);
		secondTens = (TextView)view.findViewById(ResourceIds.Id.second_a);
		secondOnes = (TextView)view.findViewById(ResourceIds.Id.second_b);
		millisecondHundreds = (TextView)view.findViewById(ResourceIds.Id.millisecond_a);
		millisecondTens = (TextView)view.findViewById(ResourceIds.Id.millisecond_b);
		millisecondOnes = (TextView)view.findViewById(ResourceIds.Id.millisecond_c);
	}
	
	
	
	/**
	 * Each argument is expected to be one decimal digit and is shown as its text.
	 */
	private void setDisplay(int hTens,int hOnes,int mTens,int mOnes,int sTens,int sOnes,int msHundreds,int msTens,int msOnes){
		hourTens.setText(hTens+"");
		hourOnes.setText(hOnes+"");
		minuteTens.setText(mTens+"");
		minuteOnes.setText(mOnes+"");
		secondTens.setText(sTens+"");
		secondOnes.setText(sOnes+"");
		millisecondHundreds.setText(msHundreds+"");
		millisecondTens.setText(msTens+"");
		millisecondOnes.setText(msOnes+"");
	}
	
	/**
	 * 
	 * @param watchMilli 毫秒数
	 */
	private void setWatch(long watchMilli){
		// Peels off whole hours, then minutes, then seconds, keeping the remainder each time. For
		// example, 3,725,042 ms gives h=1 with 125,042 left, m=2 with 5,042 left, s=5, and ms=42.
		int h = (int)(watchMilli / 1000 / 60 / 60);
		watchMilli = watchMilli - (h * 60 * 60 * 1000);
		int m = (int)(watchMilli / 1000 / 60);
		watchMilli = watchMilli - (m * 60 * 1000);
		int s = (int)(watchMilli / 1000);
		watchMilli = watchMilli - (s * 1000);
		int ms = (int)watchMilli;
		setWatch(h,m,s,ms);
	}
	
	/**
	 * 用于设置显示的数字的方法(手动设置)
	 * @param hour 时
	 * @param minute 分
	 * @param second 秒
	 * @param millisecond 毫秒
	 */
	private void setWatch(int hour,int minute,int second,int millisecond){
		// Values that cannot fit the two-digit hour or the fixed minute, second and millisecond
		// fields are logged and the display is left unchanged. From 100 hours (360,000,000 ms) on,
		// the watch stops updating.
		if(hour > 99 || minute > 59 || second > 59 || millisecond > 999){
			Log.e("Stopwatch - setWatch", "ERROR: h=="+hour+" m=="+minute+" s=="+second+" ms=="+millisecond+" may be wrong! watch did not be set!");
			return;
		}
		// Splits each part into digits with / and %. For example, ms=42 gives 0,4,2 and h=1 gives
		// 0,1.
		int ms_c = millisecond % 10;
		int ms_b =(millisecond / 10) % 10;
		int ms_a =(millisecond / 100) % 10;
		int s_b = second % 10;
		int s_a = (second / 10) % 10;
		int m_b = minute % 10;
		int m_a = (minute / 10) % 10;
		int h_b = hour % 10;
		int h_a = (hour / 10) % 10;
		setDisplay(h_a,h_b,m_a,m_b,s_a,s_b,ms_a,ms_b,ms_c);
	}
	
	/**
	 * 消息处理方法
	 */
	@Override
	public void handleMessage(Message msg) {
		// Only message code 1 is handled, which the timer loop sends.
		switch(msg.what){
			case 1 :
			setWatch(offsetMilliSecond);
			break;
		}
	}

	public long getOffsetMilliSecond() {
		return offsetMilliSecond;
	}

	/**
	 * 获取起始时间戳
	 */
	public long getStartMilliSecond() {
		return startMilliSecond;
	}

	//计时器线程
	@Override
	public void run() {
		running = true;
		while(running){
			// startMilliSecond must already be set by setStartMilli. Until then it is -1, and the
			// offset counts from that value.
			offsetMilliSecond = ConvertUtils.getCalendar().getTimeInMillis() - startMilliSecond;//计算毫秒数
			handler.sendEmptyMessage(1);//发送消息
			try {
				// A 41 ms pause gives about 24 refreshes per second. An interrupt is only printed,
				// and the loop keeps running while running is true.
				Thread.sleep(41);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置当前时间偏移毫秒
	 */
	public void setOffsetMilliSecond(long offsetMilliSecond) {
		// Negative offsets are ignored, leaving the current value and display as they were.
		if(offsetMilliSecond >= 0){
			this.offsetMilliSecond = offsetMilliSecond;
			setWatch(this.offsetMilliSecond);
		}
	}

	/**
	 * 设置开始时间戳
	 */
	public void setStartMilli(long startMilli) {
		// Negative timestamps are ignored, so the start keeps its previous value (initially -1).
		if(startMilli >= 0){
			this.startMilliSecond = startMilli;
		}
	}
	
}
