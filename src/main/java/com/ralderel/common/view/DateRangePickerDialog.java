/*
 * Wraps an AlertDialog around two DatePicker/TimePicker pairs so a caller can pick one date, time,
 * date-time or date range, then reports the choice through OnRangeSelectedListener. The
 * constructor inflates the layout and finds the pickers' inner month, day and minute columns by
 * platform ids or reflection. It also looks up that column widget's range setters by reflection,
 * for quarter mode. Call setDate, setDateRange, setTime or setDateTime before showing, since they
 * set rangeMode, hasTime and which panels are visible. One shared Calendar serves every init and
 * confirmSelection, which builds start and end, checks the bounds and calls the listener.
 */
package com.ralderel.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.core.util.ConvertUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

/**
 * Date / time / range picker dialog
 */
public class DateRangePickerDialog {
	
	public Object tag;
	private Context context;
	private AlertDialog dialog;
	
	private DatePicker startDatePicker;
	private TimePicker startTimePicker;
	private DatePicker endDatePicker;
	private TimePicker endTimePicker;
	private TimePicker startSecondPicker;
	private TimePicker endSecondPicker;
	
	private TextView splitLabel;
	private View startTimePanel;
	private View endTimePanel;
	private View startMonthView;
	private View endMonthView;
	private View startDayView;
	private View endDayView;
	private View startMinuteView;
	private View endMinuteView;
	/**
	 * Scratch calendar shared by the init methods and confirmSelection, so fields that
	 * confirmSelection does not set from a picker keep whatever the last call left in it.
	 */
	private Calendar calendar = ConvertUtils.getCalendar();
	private OnRangeSelectedListener listener;
	/**
	 * When true, the hour-hidden second pickers are shown and their minute value is read as
	 * seconds.
	 */
	private boolean secondsEnabled;
	private boolean showCurrentButton;
	/**
	 * Set by the first show2 call so the button listeners are bound only once.
	 */
	private boolean buttonsInitialized;
	/**
	 * Decides whether confirmSelection reads the time pickers; set by the setDate/setTime family.
	 */
	private boolean hasTime;
	/**
	 * Only "Q" has meaning here: the month column then shows four quarters and month indexes are
	 * quarter indexes.
	 */
	protected  String mode;
	
	/**
	 * Null when the locale's short month names begin with a digit.
	 */
	private String[] shortMonths;
	private String[] quarterNames;
	/**
	 * 1 selects a single value and 2 a start/end range; 0 until a setter runs, which
	 * confirmSelection treats like 1.
	 */
	private int rangeMode = 0;
	/**
	 * Lowest value of the month column's own scale, so a logical range start..end maps to
	 * offset..end-start+offset.
	 */
	private int minValueOffset = 0;
	/**
	 * Bounds in milliseconds; a value of 0 or below leaves that side unbounded.
	 */
	private Long minStart;
	private Long maxStart;
	private Long minEnd;
	private Long maxEnd;
	
	/**
	 * Range setters of the month column widget, found by reflection; either setRangeMethod alone
	 * or the three separate setters are used.
	 */
	private Method setRangeMethod;
	private Method setMaxValueMethod;
	private Method setMinValueMethod;
	private Method setDisplayedValuesMethod;
	
	/**
	 * Construct
	 * @param context
	 * @param listener
	 */
	public DateRangePickerDialog(Context context, OnRangeSelectedListener listener){
		// Every picker value is read and written in the app time zone, not the device one.
		this.calendar.setTimeZone(ConvertUtils.AppTimeZone);
		this.context = context;
		this.listener = listener;
		this.minStart = 0L;
		this.maxStart = 0L;
		this.minEnd = 0L;
		this.maxEnd = 0L;
		this.secondsEnabled = false;
		
		// Create View
		View view = LayoutInflater.from(context).inflate(ResourceIds.Layout.selectdatepage, null);
		
		// Create Dialog
		this.dialog = new AlertDialog.Builder(context).setTitle("请选择范围").setIcon(DisplayUtils.getDefaultIcon(context)).setView(view)		
				.setNeutralButton("确定", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {						
						confirmSelection();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						DateRangePickerDialog.this.listener.onCancelled(DateRangePickerDialog.this);
					}
				})
				.setPositiveButton("", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {						
					}
				})
				.create();
		// Keeps taps outside from closing the dialog without a listener call.
		this.dialog.setCanceledOnTouchOutside(false);
		
		// Initial DatePickers
		this.startDatePicker = (DatePicker) view.findViewById(ResourceIds.Id.sel_date_start);
		this.startTimePicker = (TimePicker) view.findViewById(ResourceIds.Id.sel_time_start);
		this.endDatePicker = (DatePicker) view.findViewById(ResourceIds.Id.sel_date_end);
		this.endTimePicker = (TimePicker) view.findViewById(ResourceIds.Id.sel_time_end);
		// Second pickers are TimePickers whose hour column is hidden later; their minute column
		// holds seconds 0 to 59.
		this.startSecondPicker = (TimePicker) view.findViewById(ResourceIds.Id.sel_second_start);
		this.endSecondPicker = (TimePicker) view.findViewById(ResourceIds.Id.sel_second_end);
		this.splitLabel = (TextView) view.findViewById(ResourceIds.Id.sel_date_split);
		
		// 24-hour view makes getCurrentHour return 0 to 23, which Calendar.HOUR_OF_DAY expects.
		this.startTimePicker.setIs24HourView(true);
		this.endTimePicker.setIs24HourView(true);
		this.startSecondPicker.setIs24HourView(true);
		this.endSecondPicker.setIs24HourView(true);
		
		startTimePanel = view.findViewById(ResourceIds.Id.pnl_time_start);
		endTimePanel = view.findViewById(ResourceIds.Id.pnl_time_end);
		
		// Names like "1月" begin with a digit, and the array is then dropped.
		this.shortMonths = new DateFormatSymbols().getShortMonths();
		if(shortMonths[0].startsWith("1"))
			shortMonths = null;
		this.quarterNames = new String[]{"1季","2季","3季","4季"};
		
		// find Picker Views
		findPickerViews();
		// Widens the month column by 20% only when the result exceeds 100 px: a measured 90
		// becomes 108 and is applied, a measured 80 gives 96 and is left as it is.
		if(this.startMonthView != null){
			startMonthView.measure(0, 0);
			int width = (int) Math.round(startMonthView.getMeasuredWidth() * 1.2);
			if(width > 100){
				startMonthView.getLayoutParams().width = width;
				if(endMonthView != null)
					endMonthView.getLayoutParams().width = width;
			}
		}
		
		// find methods
		try{
			// A widget with setRange uses 1 as its lowest value; if the lookup fails the separate
			// setters below are tried.
			this.setRangeMethod = this.startMonthView.getClass().getMethod("setRange", int.class, int.class, String[].class);
			this.setRangeMethod.setAccessible(true);
			minValueOffset = 1;
		}catch(Exception ex){
		}
		
		// no setRange: fall back to separate max/min/displayed-values setters
		if (this.setRangeMethod == null) {
			// first, set max value
			try{
				this.setMaxValueMethod = this.startMonthView.getClass().getMethod("setMaxValue", int.class);
				this.setMaxValueMethod.setAccessible(true);
			}catch(Exception ex){				
			}

			// second, set min value
			try{
				this.setMinValueMethod = this.startMonthView.getClass().getMethod("setMinValue", int.class);
				this.setMinValueMethod.setAccessible(true);
				Method method = this.startMonthView.getClass().getMethod("getMinValue");
				method.setAccessible(true);
				// The widget's current minimum becomes the offset that applyPickerRange adds to
				// every logical value.
				minValueOffset = (Integer)method.invoke(this.startMonthView);
			}catch(Exception ex){
				ex.printStackTrace();
			}

			// set display
			try{
				this.setDisplayedValuesMethod = this.startMonthView.getClass().getMethod("setDisplayedValues", String[].class);
				this.setDisplayedValuesMethod.setAccessible(true);
			}catch(Exception ex){				
			}
		}

	}

	/**
	 * 设置选择器的范围
	 * @param picker
	 * @param start
	 * @param end
	 * @param displayedValues
	 */
	private void applyPickerRange(View picker, int start, int end, String[] displayedValues){
		// Example: quarters 1 to 4 with offset 1 map to values 1..4; with offset 0 to 0..3.
		try {
			if(setRangeMethod != null){
				setRangeMethod.invoke(picker, this.minValueOffset, end - start + this.minValueOffset, displayedValues);
				return;
			}
			// Labels are cleared first and set last, because NumberPicker rejects a label array
			// shorter than its current value range, such as four labels on a twelve-month column.
			if(setDisplayedValuesMethod != null)
				setDisplayedValuesMethod.invoke(picker, (Object) null);
			if(setMaxValueMethod != null)
				setMaxValueMethod.invoke(picker, end - start + this.minValueOffset);
			if(setMinValueMethod != null)
				setMinValueMethod.invoke(picker, this.minValueOffset);
			if(setDisplayedValuesMethod != null)
				setDisplayedValuesMethod.invoke(picker, (Object)displayedValues);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d("RaldeRel", "setPikcerRange Error:" + ex.getLocalizedMessage());
		}
	}
	
	/**
	 * OnDateChanged listener
	 */
	private DatePicker.OnDateChangedListener dateChangedListener = new DatePicker.OnDateChangedListener(){
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			// Only the separate-setter path needs this, and only in quarter mode: after each date
			// change the month column of the changed picker is set back to four quarter labels.
			if(DateRangePickerDialog.this.setRangeMethod != null || !"Q".equals(DateRangePickerDialog.this.mode))
				return;
			applyPickerRange(view == startDatePicker ? startMonthView : endMonthView, 1, 4, quarterNames);
		}
	};
	
	/**
	 * 初始化DatePicker
	 * @param picker
	 * @param dateTime
	 */
	private void initDatePicker(DatePicker picker, Long dateTime){
		// Month goes in as Calendar's 0-based value, which DatePicker also uses.
		this.calendar.setTimeInMillis(dateTime);
		picker.init(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH),
				this.calendar.get(Calendar.DAY_OF_MONTH), dateChangedListener);
	}
	
	/**
	 * 初始化TimePicker
	 * @param picker
	 * @param dateTime
	 */
	private void initTimePicker(TimePicker picker, Long dateTime){
		this.calendar.setTimeInMillis(dateTime);
		picker.setCurrentHour(this.calendar.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(this.calendar.get(Calendar.MINUTE));
		// Seconds go into the minute column of the matching second picker.
		if(picker == startTimePicker){
			startSecondPicker.setCurrentMinute(this.calendar.get(Calendar.SECOND));
		}else if(picker == endTimePicker){
			endSecondPicker.setCurrentMinute(this.calendar.get(Calendar.SECOND));
		}
	}
	
	/**
	 * 数值是否在范围内
	 * @param start
	 * @param end
	 * @return
	 */
	private boolean isInRange(long start, long end){
		// Start must lie within minStart..maxStart; in range mode 2 end must also be at or after
		// start and within minEnd..maxEnd. Example: maxStart 1000 and start 1500 gives false.
		return (this.minStart <= 0L || start >= this.minStart) && (this.maxStart <= 0L || start <= this.maxStart)
			&& (rangeMode != 2 || (start <= end && (this.minEnd <= 0L || end >= this.minEnd) && (this.maxEnd <= 0L || end <= this.maxEnd)));
	}

	/**
	 * Find month/day textbox view
	 */
	private void findPickerViews(){
		int monthId = 0, dayId = 0, hourId = 0, minuteId = 0;
		try{
			// Reads the platform's internal view ids; a failed lookup leaves dayId at 0, which
			// selects the field-based search.
			Class<?> clazz = Class.forName("com.android.internal.R$id");
			Object obj = clazz.newInstance(); 
			dayId = Integer.parseInt(clazz.getField("day").get(obj).toString());
			monthId = Integer.parseInt(clazz.getField("month").get(obj).toString());
			Integer.parseInt(clazz.getField("year").get(obj).toString());
			hourId = Integer.parseInt(clazz.getField("hour").get(obj).toString());
			minuteId = Integer.parseInt(clazz.getField("minute").get(obj).toString());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		if (dayId == 0){
			findPickerViewsByReflection();
		}else{
			startMonthView = startDatePicker.findViewById(monthId);
			startDayView = startDatePicker.findViewById(dayId);
			endMonthView = endDatePicker.findViewById(monthId);
			endDayView = endDatePicker.findViewById(dayId);
			startMinuteView = startTimePicker.findViewById(minuteId);
			endMinuteView = endTimePicker.findViewById(minuteId);
			
			// Hides the hour column so each second picker shows a single column used for seconds.
			startSecondPicker.findViewById(hourId).setVisibility(View.GONE);
			endSecondPicker.findViewById(hourId).setVisibility(View.GONE);
		}
	}

	/**
	 * Find picker views by reflection
	 */
	private void findPickerViewsByReflection(){
		try {
			// Field names cover the picker, spinner and wheel variants of the DatePicker
			// internals; both dialogs' pickers share a class, so one field list serves start and
			// end.
			for (Field field : startDatePicker.getClass().getDeclaredFields()) {
				String name = field.getName();
				if (name.equals("mDayPicker") || name.equals("mDaySpinner") || name.equals("mDayWheel")){
					field.setAccessible(true);
					startDayView = (View) field.get(startDatePicker);
					endDayView = (View) field.get(endDatePicker);
				}else if (name.equals("mMonthPicker") || name.equals("mMonthSpinner") || name.equals("mMonthWheel")){
					field.setAccessible(true);
					startMonthView = (View) field.get(startDatePicker);
					endMonthView = (View) field.get(endDatePicker);
				}
			}
			for (Field field : startTimePicker.getClass().getDeclaredFields()) {
				String name = field.getName();
				if (name.equals("mMinutePicker") || name.equals("mMinuteSpinner") || name.equals("mMinuteWheel")){
					field.setAccessible(true);
					startMinuteView = (View) field.get(startTimePicker);
					endMinuteView = (View) field.get(endTimePicker);
				}else if (name.equals("mHourPicker") || name.equals("mHourSpinner") || name.equals("mHourWheel")){
					field.setAccessible(true);
					((View) field.get(startSecondPicker)).setVisibility(View.GONE);
					((View) field.get(endSecondPicker)).setVisibility(View.GONE);
				}
			}
		} catch (SecurityException ex) {
			Log.d("RaldeRel", ex.getMessage());
		} catch (IllegalArgumentException ex) {
			Log.d("RaldeRel", ex.getMessage());
		} catch (IllegalAccessException ex) {
			Log.d("RaldeRel", ex.getMessage());
		}
	}

	/**
	 * Confirm selection
	 * @return
	 */
	private boolean confirmSelection(){
		// Clearing focus first lets a value still being typed into a picker field be taken in
		// before it is read.
		if(startDatePicker.hasFocus())
			startDatePicker.clearFocus();
		calendar.set(Calendar.YEAR, startDatePicker.getYear());
		calendar.set(Calendar.MONTH, startDatePicker.getMonth());
		calendar.set(Calendar.DAY_OF_MONTH, startDatePicker.getDayOfMonth());
		// Without hasTime the calendar keeps the hour, minute and second of its last use.
		if(hasTime){
			if(startTimePicker.hasFocus())
				startTimePicker.clearFocus();
			calendar.set(Calendar.HOUR_OF_DAY, startTimePicker.getCurrentHour());
			calendar.set(Calendar.MINUTE, startTimePicker.getCurrentMinute());
			if(secondsEnabled){
				if(startSecondPicker.hasFocus())
					startSecondPicker.clearFocus();
				calendar.set(Calendar.SECOND, startSecondPicker.getCurrentMinute());
			}
		}
		// 处理季度
		if("Q".equals(mode))
			calendar.set(Calendar.MONTH, startDatePicker.getMonth() * 3);
		// In quarter mode the month was replaced by quarter index times 3, so the third quarter
		// (index 2) becomes month 6, July.
		Date start = calendar.getTime();
		Date end = start;
		
		// For single selections end equals start, so isInRange and the listener get the same Date
		// twice.
		if( rangeMode == 2){
			// 截止日期
			if(endDatePicker.hasFocus())
				endDatePicker.clearFocus();
			calendar.set(Calendar.YEAR, endDatePicker.getYear());
			calendar.set(Calendar.MONTH, endDatePicker.getMonth());
			calendar.set(Calendar.DAY_OF_MONTH, endDatePicker.getDayOfMonth());
			if(hasTime){
				if(endTimePicker.hasFocus())
					endTimePicker.clearFocus();
				calendar.set(Calendar.HOUR_OF_DAY, endTimePicker.getCurrentHour());
				calendar.set(Calendar.MINUTE, endTimePicker.getCurrentMinute());
				if(secondsEnabled){
					if(endSecondPicker.hasFocus())
						endSecondPicker.clearFocus();
					calendar.set(Calendar.SECOND, endSecondPicker.getCurrentMinute());
				}
			}
			// 处理季度
			if("Q".equals(mode))
				calendar.set(Calendar.MONTH, endDatePicker.getMonth() * 3);
			end = calendar.getTime();
		}
		// On failure the error is shown and the dialog re-shown, since the builder's button
		// handler closes it after returning.
		if(!isInRange(start.getTime(), end.getTime())){
			MessageDialogs.createAlertDialogNoTitle(context, "选择的日期不在范围内，请重新选择！").show();
			dialog.show();
			return false;
		}
		// Passes rangeMode so one listener can tell single picks from ranges.
		listener.onConfirmed(this, rangeMode, start, end);
		return true;
	}

	/**
	 * Show Date Pickers
	 */
	private void showDatePickers(){
		// These views must have been found by findPickerViews, or this throws.
		startDayView.setVisibility(View.VISIBLE);
		startMonthView.setVisibility(View.VISIBLE);
		endDayView.setVisibility(View.VISIBLE);
		endMonthView.setVisibility(View.VISIBLE);
		if ("Q".equals(mode)){
			applyPickerRange(startMonthView, 1, 4, quarterNames);
			applyPickerRange(endMonthView, 1, 4, quarterNames);
		}
	}

	/**
	 * Show Time Pickers
	 */
	private void showTimePickers(){
		startMinuteView.setVisibility(View.VISIBLE);
		endMinuteView.setVisibility(View.VISIBLE);
		// Seconds follow secondsEnabled as it is when this runs, so setSecondsEnabled must come
		// before setTime or setDateTime.
		if(secondsEnabled){
			startSecondPicker.setVisibility(View.VISIBLE);
			endSecondPicker.setVisibility(View.VISIBLE);
		}else{
			startSecondPicker.setVisibility(View.GONE);
			endSecondPicker.setVisibility(View.GONE);
		}
	}

	/**
	 * Show All Pickers
	 */
	private void showAllPickers(){
		showDatePickers();
		showTimePickers();
	}

	// Properties
	public AlertDialog getDialog(){
		return this.dialog;
	}

	/**
	 * Leaves rangeMode and visibility unchanged; it only moves the pickers' values.
	 */
	public void setTimeRange(long start, long end){
		initDatePicker(startDatePicker, start);
		initTimePicker(startTimePicker, start);
		initDatePicker(endDatePicker, end);
		initTimePicker(endTimePicker, end);
		if("Q".equals(mode)){
			// Turns months into quarter indexes with day 1: August (month 7) becomes 7/3 = 2, the
			// third quarter.
			startDatePicker.init(startDatePicker.getYear(), startDatePicker.getMonth() / 3, 1, this.dateChangedListener);
			endDatePicker.init(endDatePicker.getYear(), endDatePicker.getMonth()/3, 1, this.dateChangedListener);
		}
	}
	
	public void setDate(Long start){
		showDatePickers();
		// Single-date mode: only the start date picker is visible and time is ignored.
		this.rangeMode = 1;
		this.hasTime = false;
		initDatePicker(startDatePicker, start);
		startDatePicker.setVisibility(View.VISIBLE);
		startTimePanel.setVisibility(View.GONE);
		splitLabel.setVisibility(View.GONE);
		endDatePicker.setVisibility(View.GONE);
		endTimePanel.setVisibility(View.GONE);
		dialog.setTitle("请选择日期");
	}
	
	public void setDateRange(Long start, Long end){
		showDatePickers();
		// Range mode: both date pickers and the separator label show, and isInRange also checks
		// the end.
		this.rangeMode = 2;
		this.hasTime = false;
		initDatePicker(startDatePicker, start);
		initDatePicker(endDatePicker, end);
		startDatePicker.setVisibility(View.VISIBLE);
		startTimePanel.setVisibility(View.GONE);
		splitLabel.setVisibility(View.VISIBLE);
		endDatePicker.setVisibility(View.VISIBLE);
		endTimePanel.setVisibility(View.GONE);
		dialog.setTitle("请选择范围");
	}
	
	public void setDate(Date start){
		setDate(start.getTime());
	}
	
	public void setDateRange(Date start, Date end){
		setDateRange(start.getTime(), end.getTime());
	}
	
	public void setSecondsEnabled(boolean enabled){
		this.secondsEnabled = enabled;
	}
	
	/**
	 * Use this instead of getDialog().show() to get the current-time button and a confirm button
	 * that closes the dialog only when confirmSelection succeeds.
	 */
	public void show2(){
		dialog.show();
		if(!buttonsInitialized){
			buttonsInitialized = true;
			// BUTTON1 is the positive button, relabelled as a current-time button and shown only
			// when showCurrentButton is set.
			Button button = dialog.getButton(AlertDialog.BUTTON1);
			if(button != null){
				button.setText("当前");
				button.setVisibility(showCurrentButton ? View.VISIBLE : View.GONE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Moves both start and end pickers to the server time.
						DateRangePickerDialog.this.setTimeRange(DisplayUtils.serverTimeMillis(), DisplayUtils.serverTimeMillis());
					}
				});
			}
			// BUTTON3 is the neutral confirm button; replacing its click listener means a failed
			// range check leaves the dialog open.
			dialog.getButton(AlertDialog.BUTTON3).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(DateRangePickerDialog.this.confirmSelection())
						DateRangePickerDialog.this.dismiss();
				}
			});
		}
	}
	
	
	/**
	 * Set time
	 * @param time
	 */
	public void setTime(Long time){
		// Time-only mode hides the date pickers, yet confirmSelection still takes the date part
		// from the hidden start date picker.
		showTimePickers();
		this.rangeMode = 1;
		this.hasTime = true;
		initTimePicker(startTimePicker, time);
		startDatePicker.setVisibility(View.GONE);
		startTimePanel.setVisibility(View.VISIBLE);
		splitLabel.setVisibility(View.GONE);
		endDatePicker.setVisibility(View.GONE);
		endTimePanel.setVisibility(View.GONE);
		dialog.setTitle("请选择时间");
	}
	
	public void setTime(Date time){
		setTime(time.getTime());
	}
	
	
	public interface OnRangeSelectedListener{
		/**
		 * 已选择日期范围
		 * @param rangeMode
		 * @param start
		 * @param end
		 */
		void onConfirmed(DateRangePickerDialog dialog, int rangeMode, Date start, Date end);
		/**
		 * 取消选择
		 */
		void onCancelled(DateRangePickerDialog dialog);
	}

	/**
	 * dismiss
	 */
	public void dismiss(){
		// cancel closes the dialog; onCancelled is called only from the cancel button.
		this.dialog.cancel();
	}
	
	/**
	 * Single date-time mode: start date and time pickers are both shown and read.
	 */
	public void setDateTime(Long time){
		showAllPickers();
		this.rangeMode = 1;
		this.hasTime = true;
		initDatePicker(startDatePicker, time);
		initTimePicker(startTimePicker, time);
		startDatePicker.setVisibility(View.VISIBLE);
		startTimePanel.setVisibility(View.VISIBLE);
		splitLabel.setVisibility(View.GONE);
		endDatePicker.setVisibility(View.GONE);
		endTimePanel.setVisibility(View.GONE);
		dialog.setTitle("请选择时间");
	}
	
	public void setDateTime(Date date){
		setDateTime(date.getTime());
	}
}
