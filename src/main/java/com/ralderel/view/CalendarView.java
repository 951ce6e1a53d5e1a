/*
 * Month calendar widget: a header with a title and previous/next buttons, a row of week labels,
 * and a GridView of square day cells. populateMonth turns a list of dates into DayInfo entries,
 * enabling each by the SelectMode and range dates or, without them, by being in the shown month.
 * It also marks the entry equal to the selected date, then refreshes the title, headers and grid.
 * DayAdapter binds each DayInfo to a cell, and a cell click moves the selection and tells the
 * listener. The buttons go through shiftMonth, which leaves the reload to the listener when one is
 * set.
 */
package com.ralderel.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderel.common.view.IconTextView;
import com.ralderel.media.DateUtils;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.pitcsfy.R;
import com.ralderel.res.Resources2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarView extends LinearLayout {

	/**
	 * How populateMonth enables days against rangeDates: AFTER and BEFORE test the first date,
	 * BETWEEN passes the whole array to isInRange, RANGE uses containsDate.
	 */
	public enum SelectMode {
		BEFORE, AFTER, BETWEEN, RANGE
	}
	
	/**
	 * Caches its two text views in a keyed tag so bindView reaches them without findViewById.
	 */
	private class DayCell extends RelativeLayout {
		
		public DayCell(Context context) {
			super(context);
			setClickable(true);
			LayoutInflater.from(context).inflate(R.layout.view_calendar_item, this, true);
			setTag(R.string.view_tag_code, new View[] {
				findViewById(R.id.view_calendar_item_txt),
				findViewById(R.id.view_calendar_item_subtxt)
			});
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec,
				int heightMeasureSpec) {
			// Takes the width offered by the grid column and passes it as an exact spec for both
			// sides, so each cell is square.
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),  
		            getDefaultSize(0, heightMeasureSpec)); 
			int childSize = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),  
		            MeasureSpec.EXACTLY);  
		    super.onMeasure(childSize, childSize);  
		}
	}
	
	/*
	 * 数据适配器
	 */
	private class DayAdapter extends BaseAdapter {

		private View createView(ViewGroup parent) {
			return new DayCell(getContext());
		}
	
		/**
		 * Stores the position as the plain tag for the click listener, and picks one background
		 * for disabled cells and two others for enabled ones by selection.
		 */
		private void bindView(final int position, View convertView) {
			DayCell dayCell = (DayCell)convertView;
			View[] itemViews = (View[])dayCell.getTag(R.string.view_tag_code);
			TextView txtView = (TextView)itemViews[0],
					txtSubText = (TextView)itemViews[1];
			dayCell.setTag(position);
			DayInfo day = getDay(position);
			txtView.setText(day.text);
			txtSubText.setText(day.subText);
			txtView.setTextColor(day.getTextColor());
			if (day.enabled) {
				if (day.selected) {
					dayCell.setBackgroundResource(R.drawable.nsdk_drawable_common_btn_blue_normal);
				} else {
					dayCell.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_joint_right);
				}
			} else {
				dayCell.setBackgroundResource(R.drawable.nsdk_drawable_rg_btn_zoom_out_normal_night);
			}
			// Setting null matters because a recycled cell would otherwise keep the listener of an
			// earlier clickable day.
			dayCell.setOnClickListener(day.clickable ? clickListener : null);
		}
		
		public DayInfo getDay(int position) {
			return days.get(position);
		}

		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public Object getItem(int position) {
			return getDay(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) { 
				convertView = createView(parent);
			}
			bindView(position, convertView);
			return convertView;
		}
		
		/**
		 * Clears the old selection flag when there is one (-1 means none), marks the clicked day,
		 * records its date and redraws the grid before calling the listener.
		 */
		private OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				int curSelectedIndex = (Integer)(v.getTag());
				if (selectedIndex != -1) {
					days.get(selectedIndex).selected = false;
				} 
				selectedIndex = curSelectedIndex;
				DayInfo day = days.get(selectedIndex);
				day.selected = true;
				selectedDate = day.date;
				adapter.notifyDataSetChanged();
				if (listener != null) {
					listener.onDayClick(v, days.get(selectedIndex));
				}
			}
			
		};
		
	}
	
	/**
	 * When a listener is set, shiftMonth does not reload the view, so onMonthChanged must
	 * repopulate it for the month to change; month there runs 1 to 12.
	 */
	public interface OnCalendarViewListener {
		
		public void onMonthChanged(CalendarView calendar, int year, int month, SelectMode mode, Date[] rangeDates, Date selectDate);
		
		public void onDayClick(View v, DayInfo day);
	}

	private void shiftMonth(int shift) {
		int nyear = year;
		// From month 12, shift 1 gives 13, so the year goes up and month becomes 1; from month 1,
		// shift -1 gives 0, so the year goes down and month becomes 12.
		int nmonth = month + shift;
		
		if (nmonth > 12) {
			++nyear;
			nmonth = 1;
		} else if (nmonth < 1) {
			--nyear;
			nmonth = 12;
		}
		if (listener != null) {
			listener.onMonthChanged(this, nyear, nmonth, selectMode, rangeDates, selectedDate);
		} else {
			setYearMonthMode(nyear, nmonth, selectMode, rangeDates, selectedDate);
		}
	}
	
	/**
	 * clickable always mirrors enabled; disabled is set by populateMonth for enabled days that are
	 * the first of a month or today.
	 */
	public class DayInfo {
		
		public String text;
		public String subText = "";
		public boolean enabled;
		public boolean disabled;
		public boolean clickable;
		public Date date;
		public boolean selected;

		public DayInfo(Date date, String text, boolean enabled, boolean disabled) {
			this.enabled = enabled;
			this.date = date;
			this.disabled = disabled;
			this.text = text;
			if (enabled)
				clickable = true;
			else 
				clickable = false;
		}
		
		public ColorStateList getTextColor() {
			// Selected or disabled days use the selected color, other enabled days the normal one,
			// the rest the disabled color.
			return (selected || disabled) ? 
					colorSelected : (enabled ? colorNormal : colorDisabled);
		}
		
	}
	
	private BaseAdapter adapter;
	private List<DayInfo> days = new ArrayList<DayInfo>();
	/**
	 * selectedIndex is -1 when no shown day matches selectedDate; month runs 1 to 12.
	 */
	private int selectedIndex = -1, 
			year, month ;
	/**
	 * Kept so month shifts pass the same range and selection on to the new month.
	 */
	private Date selectedDate, rangeDates[];
	private RelativeLayout headerView;
	private LinearLayout weekHeader;
	private IconTextView leftButton, rightButton;
	private TextView titleText;
	private ColorStateList colorNormal, colorSelected, colorDisabled;
	private SelectMode selectMode;
	private GridView gridView;
	private OnCalendarViewListener listener;
	
	/**
	 * Exactly seven labels are expected, since addWeekLabels reads child 6 as the last column.
	 */
	private static final String[] weekNames = new String[] {
		"一", "二", "三", "四", "五", "六", "日"
	};
	
	private boolean showWeekHeader = true, showHeader = true;
	
	public CalendarView(Context context) {
		super(context);
		// Colors come first so cells can use them; initViews must precede addWeekLabels and
		// initCurrentMonth, which use the header, title and grid views.
		initColors();
		initViews();
		addWeekLabels();
		initCurrentMonth();
	}
	
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		initViews();
		addWeekLabels();
		initCurrentMonth();
	}
	
	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
		initViews();
		addWeekLabels();
		initCurrentMonth();
	}

	private void initColors() {
		colorNormal = createColorStateList(Color.parseColor("#4d4d4d"), Color.parseColor("#4d4d4d"));
		colorDisabled = createColorStateList(Color.parseColor("#d7d7d7"), Color.parseColor("#d7d7d7"));
		colorSelected = createColorStateList(Color.parseColor("#52ade7"), Color.parseColor("#52ade7"));
	}
	
	/**
	 * ColorStateList takes the first matching state set, so the pressed entry precedes the empty
	 * set that matches every state.
	 */
	private static ColorStateList createColorStateList(int normal, int pressed) {
		return new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, new int[0] },
				new int[] { pressed, normal });
	}
	
	protected void initCurrentMonth() {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Calendar.MONTH counts from 0, so adding 1 gives the 1 to 12 month this view uses.
		setYearMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
	}
	
	public void setYearMonth(int year, int month) {
		// Keeps the current selected date but clears mode and range, so days are enabled by month
		// only.
		setYearMonthSelected(year, month, selectedDate);
	}
	
	public void setYearMonthMode(int year, int month, final SelectMode mode, final Date[] rangeDates, Date selectedDate) {
		List<Date> grids = DateUtils.getMonthGrid(year, month);
		populateMonth(year, month, grids, mode, rangeDates, selectedDate, true, true);
	}
	
	public void setYearMonthSelected(int year, int month, Date selectedDate) {
		setYearMonthMode(year, month, null, null, selectedDate);
	}
	
	public void populateMonth(int year, int month, List<Date> daysInMonth, 
			final SelectMode mode, final Date[] rangeDates, Date selectedDate,
			boolean showWeekHeader, boolean showHeader) {
		// State is reset first because selectedIndex must index the new day list.
		days.clear();
		selectedIndex = -1;
		this.year = year;
		this.month = month;
		this.selectMode = mode;
		this.rangeDates = rangeDates;
		this.selectedDate = selectedDate;
		this.showHeader = showHeader;
		this.showWeekHeader = showWeekHeader;
		Calendar now = Calendar.getInstance(Locale.CHINA);
		// First of the shown month, used only for the same-month test when no mode or range is
		// given.
		now.set(year, month - 1, 1, 0, 0, 0);
		now.set(Calendar.MILLISECOND, 0);
		int pos = 0;
		boolean isDay;
		int dayMonth;
		for(Date date : daysInMonth) {
			String text = "";
			int day = DateUtils.getCalendarField(date, Calendar.DAY_OF_MONTH);
			text += day;
			// isDay marks the first of a month, labelled with its month number followed by 月, and
			// today, labelled 今天; today's label wins.
			isDay = (day == 1);
			if (isDay) {
				text = DateUtils.getCalendarField(date, Calendar.MONTH) + 1 + "月";
			}
			if (DateUtils.isToday(date)) {
				isDay = true;
				text = "今天";
			}
			boolean enabled = true;
			// For AFTER, BEFORE and BETWEEN an empty range leaves every day enabled; without a
			// mode or range, grid days from neighbouring months are disabled.
			if ((mode != null) && (rangeDates != null)) {
				if (mode == SelectMode.AFTER) {
					if ( rangeDates.length > 0 ) {
						enabled = DateUtils.isAfter(date, rangeDates[0]);
					} 
				} else if (mode == SelectMode.BEFORE) {
					if ( rangeDates.length > 0) {
						enabled = DateUtils.isBefore(date, rangeDates[0]);
					} 
				} else if (mode == SelectMode.BETWEEN) {
					if ( rangeDates.length > 0 ) {
						enabled = DateUtils.isInRange(date, rangeDates);
					}
				} else if (mode == SelectMode.RANGE) {

					enabled = DateUtils.containsDate(date, rangeDates);

				}
			}else {
				enabled = DateUtils.isSameMonth(date, now.getTime());
			}
			// The fourth argument sets the disabled flag on enabled first-of-month or today cells,
			// which colours their text like a selection.
			DayInfo dayInfo = new DayInfo(
					date, 
					text,
					enabled,
					enabled & isDay
					);
			// compareTo needs exact millisecond equality, so selectedDate must carry the same time
			// of day as the grid dates.
			if ((this.selectedDate != null) && (date.compareTo(this.selectedDate) == 0)) { 
				selectedIndex = pos;
				dayInfo.selected = true;
			} 
			days.add(dayInfo);
			++pos;
		}
		updateTitle();
		updateWeekHeader();
		updateHeader();
		refreshGrid();
	}

	protected void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, Resources2.Styleable.CalendarView);
		initColors();
		// recycle returns the array obtained above, as TypedArray requires; colors come only from
		// initColors.
		a.recycle();
	}
	
	protected void updateWeekHeader() {
		weekHeader.setVisibility( showWeekHeader ? View.VISIBLE : View.GONE );
	}
	
	protected void updateHeader() {
		headerView.setVisibility(showHeader ? View.VISIBLE : View.GONE);
	}
	
	protected void updateTitle() {
		// Month is zero-padded: 3 gives "03", 11 stays "11".
		String title = year + "年" + (month < 10 ? "0" + month : month) + "月";
		titleText.setText(title);
	}
	
	protected void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_calendar, this, true);
		headerView = (RelativeLayout)findViewById(R.id.view_calendar_cpx_rl_header);
		weekHeader = (LinearLayout)findViewById(R.id.view_calendar_ly_sv_header);
		titleText = (TextView)findViewById(R.id.view_calendar_cpx_tv_title);
		leftButton = (IconTextView)findViewById(R.id.view_calendar_cpx_btn_left);
		rightButton = (IconTextView)findViewById(R.id.view_calendar_cpx_btn_right);
		gridView = (GridView)findViewById(R.id.view_calendar_sv_view);
		// Clicks are handled by each cell, not by the grid.
		gridView.setClickable(false);
		leftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shiftMonth(-1);
			}
			
		});
		rightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shiftMonth(1);
			}
			
		});
		
	}
	
	protected void addWeekLabels() {
		// Width is zero until layout, so labels are added on the first global layout and the
		// listener removes itself so this runs once.
		weekHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				weekHeader.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int col = 7;
				int shadowColor = Color.parseColor("#8d99a6");
				int paddingLeft = DisplayUtils.dpToPx(getContext(), 10f);
				// one margin left of every column plus one on the right
				int width = weekHeader.getWidth() - paddingLeft * (col + 1); 
				int colWidth = width / col;
				LinearLayout.LayoutParams params = null, lastParams = null;
				for (String name : weekNames) {
					TextView text = new TextView(getContext());
					text.setTextSize(16f);
					text.setTextColor(shadowColor);
					text.setText(name);
					text.setGravity(Gravity.CENTER);
					params = new LinearLayout.LayoutParams(colWidth, DisplayUtils.dpToPx(getContext(), 30f));
					params.leftMargin = paddingLeft;
					weekHeader.addView(text, params);
				}
				lastParams = (LinearLayout.LayoutParams)weekHeader.getChildAt(6).getLayoutParams();
				// If the header is 713 pixels and margins come to 10, width is 713 - 80 = 633,
				// colWidth is 90, and the last column gets 633 - 540 = 93 to absorb the remainder.
				lastParams.width = width - colWidth * 6 ;
				lastParams.rightMargin = paddingLeft;
			}
			
		});
	}
	
	protected void refreshGrid() {
		// The adapter is made once and reused; later calls only notify it.
		if (adapter == null) {
			adapter = new DayAdapter();
			gridView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	public Date getCurrentSelectDay() {
		// Survives month shifts, so it may lie outside the shown month.
		return selectedDate;
	}

	public void setOnCalendarViewListener(OnCalendarViewListener listener) {
		this.listener = listener;
	}
	
}
