/*
 * Builds a calendar of pregnancy weeks. Each row is one week number from Start to End; column 0
 * holds the week and columns 1 to 7 hold the millisecond start of each day, counted from
 * PregnancyTime. The header row names the weekdays starting from the weekday of PregnancyTime, and
 * DayCellAdapter shades days before today. Tapping a day or week turns it back into a count and
 * opens PregnancyCalcDayActivity, or shows a birth or delivery notice once the count reaches week
 * 42 or 41. No server call is made: fetchData returns null and onInitListeners builds the rows
 * locally.
 */
package com.ralderel.pit.knowledge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pitcsfy.R;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PregnancyCalcMonthActivity extends BaseDataListActivity {

	private long pregnancyTime;//孕周（星期）开始时间
	/**
	 * Start and End are inclusive week numbers; if Start is above End, records stays empty.
	 */
	private int startDay;
	private int endDay;

	@Override
	protected JSONObject fetchData() {
		return null;
	}

	private String weekdayName(int weekday) {
		String weekdayName = "";
		// Callers pass DAY_OF_WEEK (1 Sunday to 7 Saturday) plus an offset of up to 6, so values 8
		// to 13 wrap once; for example, 9 becomes 2, Monday. Values outside 1 to 14 fall through
		// to an empty name.
		if (weekday > 7) {
			weekday -= 7;
		}
		switch (weekday) {
		case 1:
			weekdayName = getString(R.string.sunday);
			break;
		case 2:
			weekdayName = getString(R.string.monday);
			break;
		case 3:
			weekdayName = getString(R.string.tuesday);
			break;
		case 4:
			weekdayName = getString(R.string.wednesday);
			break;
		case 5:
			weekdayName = getString(R.string.thursday);
			break;
		case 6:
			weekdayName = getString(R.string.friday);
			break;
		case 7:
			weekdayName = getString(R.string.saturday);
			break;
		}
		return weekdayName;
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		Bundle bundle = getIntent().getExtras();

		pregnancyTime = bundle.getLong("PregnancyTime");
		startDay = bundle.getInt("Start");
		endDay = bundle.getInt("End");

		titleText.setText(getIntent().getStringExtra("Name"));

		okButton.setVisibility(View.INVISIBLE);

		footer.removeAllViews();
		footer.setVisibility(View.VISIBLE);

		// The tip layout is inflated into the filter panel, which is then hidden.
		inflater.inflate(R.layout.pregnancycalc_tip, filterPanel);
		filterPanel.setVisibility(View.GONE);

		header.removeAllViews();
		loadingView.hideLoading();
		// The header reuses the list row layout so its eight cells line up with the data columns.
		View headerLine = inflater.inflate(R.layout.pregnancycalcmonth_list_item, null);
		headerLine.setBackgroundColor(getResources().getColor(R.color.skyblue));
		header.addView(headerLine);
		header.setVisibility(View.VISIBLE);

		TextView[] txtViews = new TextView[8];
		txtViews[0] = (TextView) headerLine.findViewById(R.id.txt_0);
		txtViews[1] = (TextView) headerLine.findViewById(R.id.txt_1);
		txtViews[2] = (TextView) headerLine.findViewById(R.id.txt_2);
		txtViews[3] = (TextView) headerLine.findViewById(R.id.txt_3);
		txtViews[4] = (TextView) headerLine.findViewById(R.id.txt_4);
		txtViews[5] = (TextView) headerLine.findViewById(R.id.txt_5);
		txtViews[6] = (TextView) headerLine.findViewById(R.id.txt_6);
		txtViews[7] = (TextView) headerLine.findViewById(R.id.txt_7);

		Calendar calendar = ConvertUtils.getCalendar();
		calendar.setTimeInMillis(pregnancyTime);

		int weekday = calendar.get(Calendar.DAY_OF_WEEK);
		txtViews[0].setText(R.string.week);
		txtViews[0].setTextColor(Color.WHITE);
		float size = (float) getResources().getDimensionPixelSize(R.dimen.textsize_medium);
		txtViews[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		for (int i = 1; i <= 7; i++) {
			// Header column i is the weekday of day i-1 of the week. If PregnancyTime falls on a
			// Thursday (5), the columns read Thursday, Friday, Saturday, then 8 becomes Sunday,
			// and so on to Wednesday.
			txtViews[i].setText(weekdayName(weekday + i - 1));
			txtViews[i].setTextColor(Color.WHITE);
			txtViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

		records = new JSONArray();
		for (int i = startDay; i <= endDay; i++) {
			JSONObject object = new JSONObject();
			try {
				object.put("Day0", "" + i);
				for (int j = 1; j <= 7; j++) {
					// Day j of week i is ((i-1)*7 + j-1) days after PregnancyTime, so week 3,
					// column 2 is 15 days on. The 24L keeps the product in long arithmetic so
					// later weeks don't overflow int.
					object.put("Day" + j, pregnancyTime + ((i - 1) * 7 + (j - 1)) * 24L * 3600 * 1000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			records.put(object);
		}
		// showList replaces the adapter, so the rows must already be in records when it runs.
		showList();
	}

	private class DayCellAdapter extends JsonListAdapter {
		/**
		 * Captured once when the adapter is built; days before it are shaded skyblue.
		 */
		private long nowDay = ConvertUtils.getNowDay().getTime();

		public DayCellAdapter(Context context, int layoutId, JSONArray data, String[] fromCols, int[] toIds) {
			super(context, layoutId, data, fromCols, toIds);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void bindView(View view, Context context, JSONObject object, int position) {
			// The cells come from the row view's tag as an array in column order, matching
			// fieldNames index by index.
			View[] cells = (View[]) view.getTag();
			TextView zeroCell = (TextView) cells[0];
			zeroCell.setText(object.optString(fieldNames[0]));
			zeroCell.setOnClickListener(weekClickListener);
			zeroCell.setBackgroundColor(Color.WHITE);
			for (int i = 1; i <= 7; i++) {
				TextView cell = (TextView) cells[i];
				long tag = object.optLong(fieldNames[i]);
				cell.setText(ConvertUtils.getDate2Str(new Date(tag), "MM.dd"));
				// The millisecond value is stored as a string tag so dayClickListener can turn it
				// back into a day count.
				cell.setTag("" + tag);
				if (tag < nowDay) {
					cell.setBackgroundColor(getResources().getColor(R.color.skyblue));
				} else {
					cell.setBackgroundColor(Color.WHITE);
				}
				cell.setOnClickListener(dayClickListener);
			}
			view.setBackgroundColor(Color.WHITE);
		}
	}

	private View.OnClickListener dayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Integer division by one day's 86,400,000 ms gives whole days since PregnancyTime;
			// the 15-day cell above yields 15.
			int date = (int) ((Long.parseLong("" + v.getTag()) - pregnancyTime) / (1000 * 3600 * 24));

			// 294 days is 42 weeks and 287 days is 41 weeks, matching the thresholds in
			// weekClickListener.
			if (date >= 42 * 7) {// 分娩天数/孕周（周）超过临界值则提醒
				MessageDialogs.createMessageDialogNoTitle(PregnancyCalcMonthActivity.this, getString(R.string.pregnancycalc_p_birth)).show();
			} else if (date >= 41 * 7) {
				MessageDialogs.createMessageDialogNoTitle(PregnancyCalcMonthActivity.this, getString(R.string.pregnancycalc_p_delivery)).show();
			} else {
				Intent intent = new Intent(PregnancyCalcMonthActivity.this, PregnancyCalcDayActivity.class);
				intent.putExtra("Name", String.format(getString(R.string.pregnancycalc_l_preday), date));
				intent.putExtra("Code", "" + date);
				intent.putExtra("Type", "0");
				startActivity(intent);
			}
		}
	};

	private View.OnClickListener weekClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The week cell's text is the Day0 week number, so parsing it gives the week directly.
			int week = Integer.parseInt(((TextView) v).getText().toString());

			if (week >= 42) {
				MessageDialogs.createMessageDialogNoTitle(PregnancyCalcMonthActivity.this, getString(R.string.pregnancycalc_p_birth)).show();
			} else if (week >= 41) {
				MessageDialogs.createMessageDialogNoTitle(PregnancyCalcMonthActivity.this, getString(R.string.pregnancycalc_p_delivery)).show();
			} else {
				Intent intent = new Intent(PregnancyCalcMonthActivity.this, PregnancyCalcDayActivity.class);
				intent.putExtra("Name", String.format(getString(R.string.pregnancycalc_l_preweek), week));
				intent.putExtra("Code", "" + week);
				intent.putExtra("Type", "1");
				startActivity(intent);
			}
		}
	};

	@Override
	protected void showList() {
		if (records != null) {
			String[] from = new String[] { "Day0", "Day1", "Day2", "Day3", "Day4", "Day5", "Day6", "Day7" };
			int[] to = new int[] { R.id.txt_0, R.id.txt_1, R.id.txt_2, R.id.txt_3, R.id.txt_4, R.id.txt_5, R.id.txt_6, R.id.txt_7 };

			listAdapter = new DayCellAdapter(this, R.layout.pregnancycalcmonth_list_item, records, from, to);
			listView.setVerticalScrollBarEnabled(false);
			listView.setAdapter(listAdapter);
			listView.setVisibility(View.VISIBLE);

			// The pull list is hidden when Start is above End and no rows exist.
			if (records.length() > 0) {
				pullList.setVisibility(View.VISIBLE);
			} else {
				pullList.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
