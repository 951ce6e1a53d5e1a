/*
 * Shows doctors' appointment schedules for one chosen date, filtered by an optional department and
 * doctor text, and opens a booking screen for a chosen period. onInitData fixes the start date and
 * reads the patient, and onInitListeners wires the query views before the first clearResults.
 * clearResults empties the doctorKeys/doctorInfo caches and starts a load: fetchData sends the
 * query to "BookSvr", and handleResponse merges each returned row into one entry per doctor.
 * BookingAdapter draws those entries with an AM, PM and Night button each, and a button that can
 * be booked checks login before ScheduleNewActivity starts. The department dialog pages
 * departments in through DeptLoadTask, addDepts and execute2, and a pick re-runs the query.
 */
package com.ralderel.pit.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.DataSyncManager;
import com.ralderel.media2.JsonResponses;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pit.find.DoctorDetailActivity;
import com.ralderel.pitcsfy.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约挂号
 * 
 */
public class ScheduleListActivity extends BaseDataListActivity {

	/**
	 * isDateUnavailable also uses this calendar, and its set call overwrites the date stored here.
	 */
	private Calendar calendar;
	/**
	 * The selected date uses Calendar's numbering, so the month is zero-based (0 is January).
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;
	private TextView dateView, deptView;
	private EditText doctorEdit;
	/**
	 * Holds doctorInfo keys in first-received order, giving the adapter a stable row position.
	 * handleResponse adds a key to both collections together and clearResults clears both, so they
	 * stay in step.
	 */
	private List<String> doctorKeys;
	/**
	 * Each value holds the doctor's fields plus per-period entries named by a periodNames prefix,
	 * such as "AM_type", "PM_period" or "Night_status".
	 */
	private Map<String, Map<String, String>> doctorInfo;
	private String scheduleType;
	/**
	 * Sent as DepKey, where an empty string stands for all departments.
	 */
	private String deptKey = "";
	private String patientSex, patientName;
	/**
	 * Index 0 to 2 matches button holders 1 to 3 in BookingAdapter, and each name is both a field
	 * prefix and the period tag passed on for booking.
	 */
	private static final String[] periodNames = { "AM", "PM", "Night" };
	/**
	 * Set when the Type extra starts with "0", and it hides the department column in the header
	 * and in every row.
	 */
	private boolean hideDeptName;
	/**
	 * Element 0 is the all-departments entry, followed by the departments queried so far.
	 */
	private JSONArray deptArray;
	private AlertDialog deptDialog;
	private ListView deptListView;
	/**
	 * Counts the departments received so far, and DeptLoadTask uses it as the start offset of its
	 * next page.
	 */
	private int deptCount;

	AdapterView.OnItemClickListener deptItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long arg3) {
			JSONObject dept = (JSONObject) deptListView
					.getItemAtPosition(position);
			// The all-departments entry is named with the same resource string, so choosing it
			// resets deptKey to empty while the label still shows the text.
			deptKey = dept.optString("Name");
			deptView.setText(deptKey);
			// 如果点第一项，代表全部科室
			if (deptKey.equals(getString(R.string.schedule_list_dept))) {
				deptKey = "";
			}
			// Runs the query again at once with the new department filter.
			clearResults(null);
			// 关闭科室对话框
			deptDialog.dismiss();
		}
	};

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker dp, int year, int month, int day) {
			// An invalid pick only shows the allowed range, so the previous selection and results
			// stay in place.
			if (isDateUnavailable(year, month, day)) {
				MessageDialogs.createAlertDialogNoTitle(
						ScheduleListActivity.this, bookingRangeText()).show();
			} else {
				selectedYear = year;
				selectedMonth = month;
				selectedDay = day;
				onDateChosen();
			}
		}
	};

	private View.OnClickListener doctorDetailListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The position tag is set on the name view in getView each time the row is bound.
			int position = (Integer) v.getTag();
			Map<String, String> bookingRow = doctorInfo.get(doctorKeys
					.get(position));
			// 医生代码
			String doctorKey = bookingRow.get("doctor");

			Bundle bundle = new Bundle();
			bundle.putString("Name", bookingRow.get("name"));
			bundle.putString("DeptCode", bookingRow.get("dept"));
			bundle.putString("DoctorCode", doctorKey);
			bundle.putString("DeptName", bookingRow.get("deptName"));
			// Passes on the date that the list is currently showing.
			bundle.putString("StartDate", queryText.getText().toString());

			Intent intent = new Intent(ScheduleListActivity.this,
					DoctorDetailActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	private View.OnClickListener scheduleNewListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			final Context self = ScheduleListActivity.this;
			// 验证登陆后才可以预约
			DataSyncManager.getInstance(appGlobal).ensureLoggedIn(ScheduleListActivity.this,
					new DataSyncManager.LoginCallback() {
						@Override
						public void onLoggedIn() {
							// getView sets both tags: the row position and the period name ("AM",
							// "PM" or "Night").
							int position = (Integer) v.getTag();
							String periodName = v.getTag(
									R.string.view_tag_code).toString();
							Map<String, String> bookingRow = doctorInfo
									.get(doctorKeys.get(position));

							Bundle bundle = new Bundle();
							bundle.putString("PeriodName", periodName);
							bundle.putString("Name", bookingRow.get("name"));
							bundle.putString("DeptCode", bookingRow.get("dept"));
							bundle.putString("DoctorCode",
									bookingRow.get("doctor"));
							bundle.putString("DeptName",
									bookingRow.get("deptName"));
							bundle.putString("Price", bookingRow.get("price"));
							bundle.putString("RegistTitle",
									bookingRow.get("registTitle"));
							// Period and RequestType are read under the tapped period's prefix,
							// for example "PM_period" and "PM_type".
							bundle.putString("Period",
									bookingRow.get(periodName + "_period"));
							bundle.putString("RequestType",
									bookingRow.get(periodName + "_type"));
							// The date is parsed from the query text that updateDateText writes as
							// year-month-day.
							bundle.putLong("BizDate",
									ConvertUtils.getStr2Date(
											queryText.getText().toString())
											.getTime());
							// Both patient values stay null if loadPatientInfo found no account
							// row.
							bundle.putString("PatName", patientName);
							bundle.putString("PatSex", patientSex);

							Intent intent = new Intent(self,
									ScheduleNewActivity.class);
							intent.putExtras(bundle);

							startActivity(intent);
							overrideTransition(
									R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
									R.anim.nsdk_anim_rg_menu_enter);
						}
					});
		}
	};

	/**
	 * 先加入"全部科室"项，再追加查询到的科室
	 */
	private void addDepts(JSONArray depts) {
		// showDeptDialog sets this to null, so each opening of the dialog builds a new list.
		if (deptArray == null) {
			deptArray = new JSONArray();
		}
		int n = 0;
		if (depts != null) {
			n = depts.length();
			// Adding to the count moves the next DeptLoadTask page past the rows already received.
			deptCount += n;
		}
		JSONObject allDept = null;
		// Builds {"Name":"<all-departments text>"} so that the pseudo entry binds like a real
		// department.
		StringBuilder sb = new StringBuilder("{");
		sb.append("\"Name\":\"")
				.append(getString(R.string.schedule_list_dept)).append("\"}");
		try {
			allDept = new JSONObject(sb.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		deptArray.put(allDept);

		for (int i = 0; i < n; i++) {
			JSONObject dept = depts.optJSONObject(i);
			deptArray.put(dept);
		}
		// Binds a new adapter over the whole array, including rows added earlier.
		execute2();
	}

	private boolean isDateUnavailable(int year, int month, int day) {
		// Only the date fields are set, so the calendar keeps its time of day.
		calendar.set(year, month, day);
		// A date equal to or earlier than ConvertUtils.getNowDay() is rejected, and so is one
		// later than now plus seven days.
		boolean before = calendar.getTime().compareTo(ConvertUtils.getNowDay()) <= 0;
		java.util.Date maxDate = new java.util.Date(ConvertUtils.addFieldDate(
				Calendar.DAY_OF_MONTH, 7).longValue());
		boolean after = calendar.getTime().compareTo(maxDate) > 0;
		return before || after;
	}

	private void showFooterTip() {
		footerLayout.setVisibility(View.VISIBLE);
		// Each call adds another copy of the tip layout, and onInitListeners calls it once.
		inflater.inflate(R.layout.schedule_list_footer_tip, footerLayout);
		footerLayout.setBackgroundColor(Color.WHITE);
	}

	/**
	 * 调用页面的过渡动画
	 */
	protected void overrideTransition(int enterAnim, int exitAnim) {
		// Uses the activity the app globally records as current, and does nothing if there is
		// none.
		Activity activity = appGlobal.getCurrentActivity();
		if (activity != null) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	/**
	 * 显示可选科室对话框
	 */
	private void showDeptDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View deptListView = LayoutInflater.from(this).inflate(
				R.layout.dialog_dept_list, null);

		builder.setTitle(R.string.schedule_list_dept_select);
		builder.setView(deptListView);
		builder.setNeutralButton(R.string.dialog_btn_exit, null);

		// The local view named deptListView shadows the field, so "this." assigns the ListView
		// found inside it.
		this.deptListView = (ListView) deptListView
				.findViewById(R.id.lv_dialog_dept);

		this.deptDialog = builder.create();
		this.deptDialog.show();

		// 查找科室
		deptCount = 0;
		deptArray = null;
		new DeptLoadTask().execute();
	}

	/**
	 * 清空已有结果并重新查询
	 */
	@Override
	protected void clearResults(View clickView) {
		super.clearResults(clickView);
		// The caches are cleared before the load starts, so handleResponse sees them empty and
		// builds a new adapter through showList.
		doctorInfo.clear();
		doctorKeys.clear();
		new ListLoadTask().execute();
	}

	private String bookingRangeText() {
		// Gives the range from today to seven days ahead, as MM-dd, in the format resource used by
		// both the alert and the picker title.
		String beginDate = ConvertUtils.getDate2Str(new java.util.Date(),
				"MM-dd");
		String endDate = ConvertUtils.getDate2Str(new java.util.Date(
				ConvertUtils.addFieldDate(Calendar.DAY_OF_MONTH, 7).longValue()), "MM-dd");
		return String.format(
				getString(R.string.scheduledetail_l_booking_date_range),
				beginDate, endDate);
	}

	/**
	 * 异步调用基本查询数据成功后回调，更新视图，标识下载状态
	 */
	@Override
	protected void handleResponse(JSONObject json) {
		// rsCode 200 marks success with rows in rsDatas, and any other code leaves the caches
		// untouched before showResult runs.
		int rt = json.optInt("rsCode");
		JSONArray rows = json.optJSONArray("rsDatas");

		if (200 == rt) {
			int n = 0;
			// Checked before merging, so only the first page of a query calls showList, while
			// later pages only refresh it through showResult.
			boolean empty = doctorInfo.size() == 0;
			if (rows != null) {
				n = rows.length();
			}
			// pageCount goes out as StartPos in the next fetchData, so the next page starts after
			// these rows.
			pageCount += n;
			for (int i = 0; i < n; i++) {
				JSONObject row = rows.optJSONObject(i);
				String type = row.optString("Type");
				String period = row.optString("Period");
				String periodName = row.optString("PeriodName");
				String name = row.optString("Name");
				String dept = row.optString("Dept");
				String doctor = row.optString("Doctor");
				String deptName = row.optString("DeptName");
				String expert = row.optString("Expert");
				String price = row.optString("Price");
				String registTitle = row.optString("RegistTitle");
				// Rows for one doctor in one department share this key, so separate period rows
				// merge. For example, rows with Dept "03", Doctor "D1" and the same Name, with
				// PeriodName "AM" and then "PM", give one entry holding both AM_* and PM_* fields.
				String key = dept + doctor + name;
				if (doctorInfo.containsKey(key)) {
					Map<String, String> bookingRow = (Map<String, String>) doctorInfo
							.get(key);
					// Only the period fields are updated for a known doctor, and a repeat of the
					// same period overwrites the earlier values.
					bookingRow.put(periodName + "_type", type);
					bookingRow.put(periodName + "_period", period);
					bookingRow.put(periodName + "_status",
							row.optString("Status"));
				} else {
					Map<String, String> bookingRow = new HashMap<String, String>();
					doctorKeys.add(key);
					bookingRow.put(periodName + "_type", type);
					bookingRow.put(periodName + "_period", period);
					bookingRow.put(periodName + "_status",
							row.optString("Status"));
					bookingRow.put("name", name);
					bookingRow.put("dept", dept);
					bookingRow.put("doctor", doctor);
					bookingRow.put("deptName", deptName);
					bookingRow.put("expert", expert);
					bookingRow.put("price", price);
					bookingRow.put("registTitle", registTitle);
					doctorInfo.put(key, bookingRow);
				}
			}

			if (empty) {
				showList();
			}
		}
		showResult(json);
	}

	@Override
	protected void showResult(JSONObject json) {
		// The list is shown only when rsCode is 200 and at least one doctor is cached. The hint
		// stays the load-empty text unless code 201 supplies an AppException message.
		boolean list = false;
		String hint = getString(R.string.load_empty);
		if (json != null) {
			int rt = json.optInt("rsCode");
			if (201 == rt) {
				AppException e = (AppException) json.opt("rsMsg");
				hint = e.getMessage();
			}
			list = (200 == rt)
					&& (doctorInfo != null && doctorInfo.size() > 0);
		}
		// The empty-state hint is set every time, and it is only visible when the list is hidden.
		loadingView.stopAnimation();
		loadingView.showEmptyState(hint);

		if (list) {
			loadingView.hideLoading();
			listView.setVisibility(View.VISIBLE);
			header.setVisibility(View.VISIBLE);
			listAdapter.notifyDataSetChanged();
		} else {
			listView.setVisibility(View.GONE);
			header.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onInitData() {
		// The "Type" extra must be present, because startsWith on null would throw.
		scheduleType = getIntent().getStringExtra("Type");
		hideDeptName = scheduleType.startsWith("0");
		calendar = ConvertUtils.getCalendar();
		// 不包含当天时，顺延一天
		if (!"1".equals(settings.getTenantValue("Regist", "IncludeToday", "0"))) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		selectedYear = calendar.get(Calendar.YEAR);
		selectedMonth = calendar.get(Calendar.MONTH);
		selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
		// 对搜索出来的医生名称进行缓存
		doctorKeys = new ArrayList<String>();
		// 对搜索出来的医生信息进行缓存
		doctorInfo = new HashMap<String, Map<String, String>>();

		loadPatientInfo();
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		// 添加搜索框内容
		showFooterTip();
		// Replaces the filter panel with the layout holding the query button, the date and
		// department fields and the doctor box, so the findViewById calls after it depend on this
		// inflate.
		filterPanel.removeAllViews();
		inflater.inflate(R.layout.nsdk_layout_network_dialog, filterPanel);
		queryButton = (Button) findViewById(R.id.datalist_btn_qry);
		queryText = (AutoCompleteTextView) findViewById(R.id.datalist_txt_qryval);
		dateView = (TextView) findViewById(R.id.schedule_list_date);
		deptView = (TextView) findViewById(R.id.schedule_list_dept);
		dateView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Id 0 makes onCreateDialog build the date picker, and onPrepareDialog sets it to
				// the current selection.
				showDialog(0);
			}
		});
		deptView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDeptDialog();
			}
		});
		doctorEdit = (EditText) findViewById(R.id.datalist_et_doctor);
		doctorEdit.setHint(R.string.schedulelist_l_doctor);

		queryText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(0);
			}
		});

		queryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearResults(v);
			}
		});

		loadingView.setLoadingText(getString(R.string.load_loading));
		queryText.setClickable(true);
		// Not focusable, so the query text acts as a tappable date display and cannot be typed in.
		queryText.setFocusable(false);

		// The date text must be in place before the first query, because fetchData reads BizDate
		// from queryText.
		updateDateText();
		clearResults(null);
	}

	private void updateDateText() {
		StringBuffer buf = new StringBuffer();
		// Month and day are padded to two digits, so selectedMonth 2 and selectedDay 5 give
		// "-03-05" after the year.
		buf.append(selectedYear)
				.append("-")
				.append((selectedMonth + 1 < 10) ? "0" + (selectedMonth + 1)
						: selectedMonth + 1)
				.append("-")
				.append((selectedDay < 10) ? "0" + selectedDay : selectedDay);
		queryText.setText(buf.toString());
		dateView.setText(buf.toString());
	}

	private void onDateChosen() {
		updateDateText();
		clearResults(queryButton);
	}

	/**
	 * 调整顶部的标题栏
	 */
	private void addListHeader() {
		View headerView = inflater.inflate(
				R.layout.schedulelist_book_item_head, null);
		headerView.setBackgroundColor(Color.WHITE);

		header.setVisibility(View.VISIBLE);
		// Old header views are removed so that repeated showList calls don't stack headers.
		header.removeAllViews();
		// 调整科室的显示
		headerView.findViewById(R.id.schedulelist_book_header_deptname)
				.setVisibility(hideDeptName ? View.GONE : View.VISIBLE);
		header.addView(headerView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void showList() {
		// A new adapter is built on each first page, reading the shared caches directly.
		listAdapter = new BookingAdapter();
		addListHeader();
		listView.setAdapter(listAdapter);
		if (doctorInfo != null && doctorInfo.size() > 0) {
			pullList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 适配器类
	 * 
	 */
	private class BookingAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public BookingAdapter() {
			this.inflater = LayoutInflater.from(ScheduleListActivity.this);
		}

		public Map<String, String> getBookingRow(int position) {
			// Maps the list position to its doctor through doctorKeys, so rows keep the order in
			// which doctors first arrived.
			return doctorInfo.get(doctorKeys.get(position));
		}

		@Override
		public int getCount() {
			return doctorInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return getBookingRow(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row has id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.schedulelist_book_item,
						null);
				// Holder order: 0 is the name, 1 to 3 are the AM, PM and Night buttons, 4 is the
				// department and 5 is the expert.
				View[] holder = new View[] {
						convertView
								.findViewById(R.id.schedulelist_book_item_name),
						convertView
								.findViewById(R.id.schedulelist_book_item_am),
						convertView
								.findViewById(R.id.schedulelist_book_item_pm),
						convertView
								.findViewById(R.id.schedulelist_book_item_neight),
						convertView
								.findViewById(R.id.schedulelist_book_item_dept),
						convertView
								.findViewById(R.id.schedulelist_book_item_expert) };
				holder[0].setClickable(true);
				holder[0].setOnClickListener(doctorDetailListener);

				View deptLayout = convertView
						.findViewById(R.id.schedulelist_book_item_deptly);
				deptLayout.setVisibility(hideDeptName ? View.GONE
						: View.VISIBLE);

				convertView.setTag(holder);
			}
			View[] holder = (View[]) convertView.getTag();
			// The tag is refreshed on every bind because views are reused for other positions.
			holder[0].setTag(position);

			Map<String, String> bookingRow = getBookingRow(position);
			if (bookingRow == null)
				return convertView;

			// i runs from 1 to 3, and i - 1 picks the matching periodNames entry.
			for (int i = 1; i < 4; i++) {
				ImageButton button = (ImageButton) holder[i];
				int period = i - 1;
				int imageIndex = -1;

				button.setTag(position);
				button.setTag(R.string.view_tag_code, periodNames[period]);

				String periodStatus = bookingRow.get(periodNames[period]
						+ "_status");
				// Status "9" shows the full image and "8" the stopped image. The listener is
				// cleared so a reused view cannot book a period that is closed.
				if ("9".equals(periodStatus)) {
					button.setImageResource(R.drawable.pic_regist_full);
					button.setOnClickListener(null);
					continue;
				} else if ("8".equals(periodStatus)) {
					button.setImageResource(R.drawable.pic_regist_stop);
					button.setOnClickListener(null);
					continue;
				}

				String requestType = bookingRow.get(periodNames[period]
						+ "_type");
				// The last digit of a type that is at least two characters long picks the image:
				// "1" gives pic_regist_pt, "2" gives pic_regist_zj and "9" gives pic_regist_tx. So
				// "01" shows pic_regist_pt, while "1" or "03" show nothing.
				if (requestType != null && requestType.length() >= 2) {
					if (requestType.endsWith("1"))
						imageIndex = R.drawable.pic_regist_pt;
					else if (requestType.endsWith("2"))
						imageIndex = R.drawable.pic_regist_zj;
					else if (requestType.endsWith("9"))
						imageIndex = R.drawable.pic_regist_tx;
				}

				// A period with no type, or with a type not matched above, is left blank and
				// cannot be tapped.
				if (requestType == null || imageIndex == -1) {
					button.setImageDrawable(null);
					button.setOnClickListener(null);
					continue;
				}

				button.setOnClickListener(scheduleNewListener);
				button.setImageResource(imageIndex);
			}
			((TextView) holder[0]).setText(bookingRow.get("name"));
			((TextView) holder[4]).setText(bookingRow.get("deptName"));
			((TextView) holder[5]).setText(bookingRow.get("expert"));
			return convertView;
		}
	}

	// 异步分页查询科室，用于科室对话框
	public class DeptLoadTask extends AsyncTask<Void, Void, JSONArray> {

		protected JSONArray queryDepts(Void... params) {
			// This fetches up to 40 departments starting at deptCount.
			return settings.searchDepts(ThemeHelper.tenantId, "PY", "", deptCount, 40);
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			return queryDepts(params);
		}

		protected void onDeptsQueried(JSONArray depts) {
			addDepts(depts);
			super.onPostExecute(depts);
		}

		@Override
		protected void onPostExecute(JSONArray depts) {
			onDeptsQueried(depts);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Goes through the base class init, passing false, in place of the plain onCreate path.
		super.init(savedInstanceState, false);
	}

	// 日期选择对话框
	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored, so every managed dialog here is this date picker.
		DatePickerDialog dateDialog = new DatePickerDialog(this,
				dateSetListener, selectedYear, selectedMonth, selectedDay) {
			@Override
			public void onDateChanged(DatePicker view, int year, int month,
					int day) {
				// For an invalid date the OK button can't be clicked and gets white text, and the
				// title shows the allowed range.
				boolean inValid = isDateUnavailable(year, month, day);
				Button button = getButton(Dialog.BUTTON_POSITIVE);
				button.setClickable(!inValid);
				button.setTextColor(inValid ? Color.WHITE : Color.BLACK);
				super.onDateChanged(view, year, month, day);
				if (inValid) {
					setTitle(bookingRangeText());
				}
			}
		};
		dateDialog.setIcon(ThemeHelper.getAppIconResId(this));

		return dateDialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		((DatePickerDialog) dialog).updateDate(selectedYear, selectedMonth,
				selectedDay);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 屏蔽返回键事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns false without calling super, so the default handling of the back key is
			// skipped.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 转义字符串中的JSON特殊字符，不含两端引号
	private static String escapeJson(String value) {
		// JSONObject.quote adds outer quotes and escapes special characters. Removing the first
		// and last characters leaves only the escaped content, so a"b becomes a\"b.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	@Override
	protected JSONObject fetchData() {
		// StartPos is pageCount, the number of rows received so far. The next page therefore
		// continues after them.
		StringBuilder request = new StringBuilder("{");
		// Builds {"qryScheduleListByDate":{"BizDate", "DepKey", "DocKey", "StartPos", "Type"}},
		// with every value written as a JSON string.
		request.append("\"qryScheduleListByDate\":{")
				.append("\"BizDate\":\"")
				.append(queryText.getText().toString())
				.append("\",\"DepKey\":\"")
				.append(escapeJson(deptKey))
				.append("\",\"DocKey\":\"")
				.append(escapeJson(doctorEdit.getText().toString()))
				.append("\",\"StartPos\":\"")
				.append(pageCount)
				.append("\",\"Type\":\"")
				.append(scheduleType)
				.append("\"")

				.append("}").append("}");

		AppLog.logDebug(request.toString());

		JSONObject json = new JSONObject();
		try {
			TransDataResult datas = appGlobal.getUserSession2().transactTenant(
					"BookSvr", request.toString());

			if (datas != null) {
				// A return value of 0 counts as failure and its message becomes the error. Any
				// other value reads the rows of "GetScheduleDate".
				if ((datas.getRet() == 0)) {
					JsonResponses.writeError(json, datas.getMsg());
				} else {
					JsonResponses.writeList(json, datas.getRows("GetScheduleDate"));
				}
			} else {
				JsonResponses.writeError(json, getString(R.string.load_empty));
			}
		} catch (Exception e) {
			// Exceptions are also turned into a JSON result, so the load always receives a
			// response object.
			JsonResponses.writeException(json, e);
		}

		return json;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 重新读取患者信息并触发等待中的回调
		if (resultCode == RESULT_OK && requestCode == 1000) {
			loadPatientInfo();
			DataSyncManager.getInstance(appGlobal).invokeCallback();
		}
	}

	private void loadPatientInfo() {
		// Reads the user's first patient account, and if no row exists the patient fields keep
		// their earlier values.
		Cursor cursor = settings.queryFirstPatAccount(dataManager.getUserId());
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				this.patientSex = cursor.getString(cursor
						.getColumnIndex("Sex"));
				this.patientName = cursor.getString(cursor
						.getColumnIndex("Name"));
			}
			cursor.close();
		}
	}

	protected void execute2() {
		// A new adapter over deptArray binds each entry's "Name" to the row text view.
		deptListView.setAdapter(new DeptAdapter(this, R.layout.item_dialog_dept,
				deptArray, new String[] { "Name" },
				new int[] { R.id.tv_dlg_deptname }));
		deptListView.setOnItemClickListener(deptItemClickListener);
	}

	class DeptAdapter extends JsonListAdapter {

		public DeptAdapter(Context context, int resource, JSONArray datas,
				String[] from, int[] to) {
			super(context, resource, datas, from, to);
		}

		@Override
		public void bindView(View view, Context context, JSONObject node,
				int position) {
			// Expects the row view's tag to be a View array, with the department text view at
			// index 0.
			View[] holder = (View[]) view.getTag();
			((TextView) holder[0]).setText(node.optString(fieldNames[0]));
		}
	}
}
