/*
 * Shows the signed-in user's appointment bookings in the middle of three tabs, next to a tab that
 * opens ScheduleListActivity and one that opens RegQueueActivity. Settings read in initListeners
 * (whether to show slot times, whether payment is on, and the end time of each period) are kept in
 * fields that the row adapter and markExpired read later. Each load shows a spinner and then runs
 * DataLoadTask. Signed-in users get bookings synced from the server and read back from local
 * storage; others get every locally stored booking. Each booking is flagged IsExpire before the
 * rows are built, and the rows then show a status or payment label.
 */
package com.ralderel.pit.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.DataSyncManager;
import com.ralderel.media2.JsonResponses;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.model.ActionCallback;
import com.ralderel.pit.BaseTabActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.LoadingIndicator;
import com.ralderel.view.TabIndicator;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约挂号列表
 */
public class ScheduleMainActivity extends BaseTabActivity implements ActionCallback {

	/**
	 * Set from the TimePoint config value in initListeners; when true, a row's period field shows
	 * the booking's TimePire text instead.
	 */
	private boolean showTime;
	private LoadingIndicator loadingPage;
	private ListView listView;
	/**
	 * Result rows from the last load that returned a non-empty list; an empty or failed load
	 * leaves the previous array in place.
	 */
	private JSONArray bookArray;
	private PullToFreshLayoutList pullLayout;
	/**
	 * Controls whether rows that are neither cancelled nor expired add a paid or unpaid line under
	 * the booking number.
	 */
	private boolean payEnabled;
	// 段的开始时间,结束时间
	private Map<String, String> endTimeMap = null;
	// 记录上一次用的用户代码
	private String lastUserCode = "";
	/**
	 * Request code used when opening ScheduleDetailActivity; onActivityResult sends that return
	 * through execute.
	 */
	private int requestCode = 100;

	/**
	 * Looks up a themed drawable by name and sizes it for a tab indicator; any failure gives null,
	 * so the tab is shown with no icon.
	 */
	private Drawable createScaledIcon(String resKey, int width, int height) {
		Drawable d = null;
		try {
			d = getResources().getDrawable(ThemeHelper.getDrawableId(this, resKey));
			d.setBounds(0, 0, width, height);
		} catch (Exception ex) {
			// 资源不存在时不显示图标
			d = null;
		}
		return d;
	}

	/**
	 * Writes IsExpire into each booking object in place, so the flag travels with the rows to the
	 * adapter and to the detail screen.
	 */
	private void markExpired(JSONArray branchs) {
		if (branchs == null) {
			return;
		}
		int n = branchs.length();
		JSONObject branch;
		// Compared to each booking day as plain text, so the ordering is right only when both
		// strings use the yyyy-MM-dd layout.
		String today = ConvertUtils.getDate2Str(new Date(), "yyyy-MM-dd");
		String timePire, period, endTime;
		for (int i = 0; i < n; i++) {
			branch = branchs.optJSONObject(i);
			timePire = branch.optString("TimePire");
			period = branch.optString("Period");
			Date bizDate = ConvertUtils.Json2Date(branch.optString("BizDate"));
			String day = ConvertUtils.getDate2Str(bizDate);
			String slotTime = null;
			// A TimePire made only of digits and colons is used as the slot start; otherwise the
			// slot counts as starting at 00:00 on its day.
			if (!StringUtils.isNullOrEmpty(timePire) && isClockTime(timePire)) {
				slotTime = day + " " + timePire;
			} else {
				slotTime = day + " 00:00";
			}
			// A booking on an earlier day is always expired; a booking today or later can still
			// expire through its period end below.
			boolean isexp = (day.compareTo(today) < 0);
			// The period map is created in initListeners, so markExpired relies on that having run
			// first.
			if (!endTimeMap.isEmpty()) {
				endTime = endTimeMap.get(period + "_end");
				if (!StringUtils.isNullOrEmpty(endTime)) {
					// If the period ends before the slot starts, the booking is flagged: with an
					// end of 12:00:00 and a TimePire of 14:30, "D 12:00:00" sorts before "D 14:30"
					// on day D, so isexp is set to true.
					if ((day + " " + endTime).compareTo(slotTime) < 0) {
						isexp = true;
					}
				}
			}
			try {
				branch.put("IsExpire", isexp);
			} catch (JSONException e) {
				AppLog.logException(e);
			}
		}
	}

	// 仅由数字和冒号组成
	private boolean isClockTime(String time) {
		// An empty or null string returns false here, so markExpired falls back to midnight.
		boolean b = true;
		int iLen = time == null ? 0 : time.length();
		if (iLen == 0) {
			return false;
		}
		String validChar = "0123456789:";
		for (int i = 0; i < time.length(); i++) {
			if (validChar.indexOf(time.charAt(i)) == -1) {
				b = false;
				break;
			}
		}
		return b;
	}

	/**
	 * Code 201 shows the error text carried in rsMsg; code 200 with at least one row binds the
	 * list; any other code, a null result or an empty list shows the default empty text.
	 */
	private void showBookResult(JSONObject retObj) {
		loadingPage.stopAnimation();
		String emptyStr = getString(R.string.load_empty);
		boolean success = false;
		if (retObj != null) {
			int ret = retObj.optInt("rsCode");
			if (ret == 201) {
				// Relies on the 201 result holding an AppException under rsMsg; any other type
				// there would throw a ClassCastException.
				emptyStr = ((AppException) retObj.opt("rsMsg")).getMessage();
			} else {
				JSONArray retArr = retObj.optJSONArray("rsDatas");
				if ((200 == ret) && (retArr != null) && (retArr.length() > 0)) {
					bookArray = retArr;
					bindBookList();
					success = true;
				}
			}
		}
		if (success) {
			listView.setVisibility(View.VISIBLE);
			loadingPage.hideLoading();
		} else {
			loadingPage.showEmptyState(emptyStr);
			listView.setVisibility(View.GONE);
		}
	}

	private void bindBookList() {
		// The keys are bound in array order to the view ids, so the Type icon, booking number,
		// department and period are at positions 0, 2, 4 and 5.
		JsonListAdapter adapter = new BookListAdapter(this, bookArray, R.layout.schedulelist_book_item_me, new String[] { "Type", "BizDate", "BookNo", "Desc", "DeptName",
				"PeriodName", "PatName" }, new int[] { R.id.schedulelist_book_item_me_type, R.id.schedulelist_book_item_me_date, R.id.schedulelist_book_item_me_no,
				R.id.schedulelist_book_item_me_doctor, R.id.schedulelist_book_item_me_dept, R.id.schedulelist_book_item_me_period, R.id.schedulelist_book_item_me_name });

		adapter.setViewBinder(new JsonListAdapter.ViewBinder() {

			@Override
			public boolean onBindField(View v, Object vData, String cName, String cData) {
				// Only the Type field is handled here; returning false leaves the adapter's own
				// binding for every other field.
				if (!"Type".equals(cName)) {
					return false;
				}
				if (vData == null) {
					return false;
				}
				ImageView imgv = (ImageView) v;
				int rid = -1;
				// The last character of Type picks the icon: 1, 2 or 9 each have their own
				// picture, and any other ending keeps whatever image the view already shows.
				if (cData.endsWith("1")) {
					rid = R.drawable.pic_regist_pt;
				} else if (cData.endsWith("2")) {
					rid = R.drawable.pic_regist_zj;
				} else if (cData.endsWith("9")) {
					rid = R.drawable.pic_regist_tx;
				}
				if (rid != -1) {
					imgv.setImageResource(rid);
				}
				return true;
			}
		});
		listView.setAdapter(adapter);

		listView.setDivider(null);
		listView.setDividerHeight(ThemeHelper.dipToPixels(this, 5.0F));

		if ((bookArray != null) && (bookArray.length() > 0)) {
			pullLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Adds dynamic styling per row on top of the plain key-to-view binding: period time,
	 * department emphasis and a status label.
	 */
	private class BookListAdapter extends JsonListAdapter {
		/**
		 * Read once when the adapter is created and used for department names on rows whose Type
		 * starts with 0.
		 */
		private int textColor = getResources().getColor(R.color.culexgreen);

		public BookListAdapter(Context ctx, JSONArray dt, int rId, String[] keys, int[] fIds) {
			super(ctx, dt, rId, keys, fIds);
		}

		@Override
		public void bindView(View view, Context context, JSONObject pStat, int pPosition) {
			super.bindView(view, context, pStat, pPosition);
			// The tag is read as the row's views in key order, so vs[2], vs[4] and vs[5] are the
			// booking number, department and period views.
			View[] vs = (View[]) view.getTag();
			String regtno = pStat.optString("BookNo");
			String regtci = pStat.optString("Type");
			int status = pStat.optInt("Status", 0);
			String timePire = pStat.optString("TimePire");
			TextView timeView = (TextView) vs[5];
			if (showTime && !StringUtils.isNullOrEmpty(timePire)) {
				timeView.setText(timePire);
			}
			// Only two-character types change the department style; a 0 prefix enlarges it and
			// hides the department block and divider, a 1 prefix restores both, since recycled
			// rows keep earlier changes.
			if (regtci != null && regtci.length() == 2) {
				char c0 = regtci.charAt(0);
				switch (c0) {
				case '0':
					((TextView) vs[4]).setTextSize(ThemeHelper.toPixels(ScheduleMainActivity.this, 18.0F));
					((TextView) vs[4]).setTextColor(textColor);
					view.findViewById(R.id.schedulelist_book_item_me_deptly).setVisibility(View.GONE);
					view.findViewById(R.id.schedulelist_book_item_me_spliter).setVisibility(View.GONE);
					break;
				case '1':
					((TextView) vs[4]).setTextColor(Color.BLACK);
					((TextView) vs[4]).setTextSize(ThemeHelper.toPixels(ScheduleMainActivity.this, 14.0F));
					view.findViewById(R.id.schedulelist_book_item_me_deptly).setVisibility(View.VISIBLE);
					view.findViewById(R.id.schedulelist_book_item_me_spliter).setVisibility(View.VISIBLE);
					break;
				}
			}

			boolean isexp = pStat.optBoolean("IsExpire", false);
			TextView stateLbl = (TextView) vs[2];
			// Cleared first so a recycled row does not keep the badge from the booking it showed
			// before.
			stateLbl.setBackgroundDrawable(null);
			// Branch order sets priority: the cancel states 3, 9 and 4 win over expiry, and expiry
			// applies only to status 0 or 1; all other cases show the booking number, plus a paid
			// line for status 2 when payment is on.
			if (status == 3) {
				stateLbl.setText(getString(R.string.schedulemain_l_reqcancel));
			} else if (status == 9) {
				stateLbl.setText(getString(R.string.schedulemain_l_cancelfail));
			} else if (status == 4) {
				stateLbl.setText(getString(R.string.schedulemain_l_cancel));
				stateLbl.setBackgroundResource(R.drawable.nsdk_drawable_common_ic_set_point_white);
			} else if ((status < 2) && isexp) {
				stateLbl.setText(getString(R.string.schedulemain_l_expire));
				stateLbl.setBackgroundResource(R.drawable.nsdk_drawable_common_ic_set_point_blue);
			} else if (payEnabled) {
				stateLbl.setText(regtno + "#\n" + getString(status == 2 ? R.string.scheduledetail_l_pay_pay : R.string.scheduledetail_l_pay_unpay));
			} else {
				stateLbl.setText(regtno + "#");
			}
		}

		/**
		 * Recycled views are bound again every time so styling resets, but custom rows return
		 * right after creation and skip bindView and the row background.
		 */
		@Override
		public View getView(int pPosition, View convertView, ViewGroup parent) {
			View view = convertView;
			JSONObject record = getItemObject(pPosition);
			if (convertView == null) {
				if (customRows) {
					view = createCustomView(contextRef.get(), pPosition, record, parent);
					return view;
				} else {
					view = createRow(contextRef.get(), record, parent);
				}
			}
			view.setTag(R.string.view_tag_code, pPosition);
			bindView(view, contextRef.get(), record, pPosition);
			applyRowBackground(pPosition, view);
			return view;
		}
	}

	@Override
	public void execute() {
		// Reloads when the user code differs from the last load, when another screen has set the
		// BOOK flag, or whenever nobody is signed in.
		if (!app.getUserCode().equals(lastUserCode) || app.getFlag("BOOK") || !app.isLoggedIn()) {
			lastUserCode = app.getUserCode();
			// The flag is cleared before the load starts, so one request to refresh triggers a
			// single reload.
			app.putFlag("BOOK", false);
			loadBookData();
		}
	}

	/**
	 * Hides the list and shows the spinner first; showBookResult later reveals either the list or
	 * the empty message.
	 */
	private void loadBookData() {
		loadingPage.setLoadingText(getString(R.string.load_loading));
		listView.setVisibility(View.GONE);
		loadingPage.showLoading();
		new DataLoadTask().execute();
	}

	@Override
	protected void onDataLoaded(final JSONObject pData) {
		showBookResult(pData);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// 取段的开始时间,结束时间
		endTimeMap = new HashMap<String, String>();
		Cursor dictCur = settings.queryAppConfig("Reservation", "TimePoint", ThemeHelper.tenantId);
		if (dictCur != null) {
			dictCur.moveToFirst();
			if (!dictCur.isAfterLast()) {
				// Only the first config row is read; Val equal to "1" turns slot times on.
				showTime = "1".equals(dictCur.getString(dictCur.getColumnIndex("Val")));
			}
			dictCur.close();
		}
		// Payment
		payEnabled = settings.needsConfigRefresh("Payment", false);
		if (!payEnabled) {
			String payStr = settings.getTenantValue("MenuPIT/Phone", "Payment", "false");
			if (StringUtils.isNumber(payStr)) {
				payEnabled = (Integer.parseInt(payStr) > 0);
			}
		}
		loadPeriods();
	}

	@Override
	protected void initTabs() {
		super.initTabs();
		TabHost.TabSpec tSpec;
		okButton.setVisibility(View.INVISIBLE);
		titleText.setText(R.string.schedulenew_title);
		this.addTabView(inflater.inflate(R.layout.nsdk_layout_rg_route_desc_window, null));

		// Loading
		loadingPage = new LoadingIndicator(this, findViewById(R.id.loadpage_ry), getString(R.string.load_loading), getString(R.string.load_empty));
		loadingPage.setLoadingText(getString(R.string.load_loading));
		String hintStr = settings.getTenantValue("PIT/AppHint", "PatBooked", "");
		if (!TextUtils.isEmpty(hintStr)) {
			LinearLayout panel = (LinearLayout) findViewById(R.id.datalist_pnl_filter);
			panel.setVisibility(View.VISIBLE);
			panel.setBackgroundColor(Color.WHITE);
			View view = inflater.inflate(R.layout.user_pnl_tip, panel);
			if (!TextUtils.isEmpty(hintStr)) {
				((TextView) view.findViewById(R.id.tip_txt)).setText(hintStr);
			}
		}
		// 隐藏无用的面板
		findViewById(R.id.datalist_pnl_qry).setVisibility(View.GONE);
		findViewById(R.id.datalist_spider_1).setVisibility(View.GONE);
		int imgSize = getResources().getDimensionPixelSize(R.dimen.tab_img_size);
		Drawable img11 = createScaledIcon("bg_selector_img_bookschedule", imgSize, imgSize);
		Intent intent = new Intent(this, ScheduleListActivity.class);
		intent.putExtra("Type", "11");
		// Tabs are added in the order EXP, BOOK, RegQueue, so TabIndex values 0, 1 and 2 pick them
		// in that order.
		tSpec = tabHost.newTabSpec("EXP").setIndicator(new TabIndicator(this, getString(R.string.schedulemain_tab_exp), img11, R.layout.tab_layout_h)).setContent(intent);
		tabHost.addTab(tSpec);

		// 预约
		img11 = createScaledIcon("bg_selector_img_bookexists", imgSize, imgSize);
		// The BOOK tab shows the list in this layout instead of starting a child activity, so its
		// data is loaded by execute.
		tSpec = tabHost.newTabSpec("BOOK").setIndicator(new TabIndicator(this, getString(R.string.schedulemain_tab_book), img11, R.layout.tab_layout_h)).setContent(R.id.datalist);
		tabHost.addTab(tSpec);
		// 排队信息
		Drawable img12 = createScaledIcon("bg_selector_img_bookqueue", imgSize, imgSize);
		Intent intent1 = new Intent(this, RegQueueActivity.class);
		Bundle bundle1 = new Bundle();
		bundle1.putString("Category", "-1");
		intent1.putExtras(bundle1);
		TabHost.TabSpec ts = tabHost.newTabSpec("RegQueue").setIndicator(new TabIndicator(this, getString(R.string.schedulemain_tab_queue), img12, R.layout.tab_layout_h)).setContent(intent1);
		tabHost.addTab(ts);

		pullLayout = (PullToFreshLayoutList) findViewById(R.id.datalist_list);
		// Pulling is turned off both ways; reloads come only from tab changes and results from
		// other screens.
		pullLayout.setSupportPullDown(false);
		pullLayout.setSupportPullUp(false);
		listView = pullLayout.getRefreshListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// Opening a booking needs a signed-in user; the detail screen starts only after
				// the login callback runs.
				DataSyncManager.getInstance(app).ensureLoggedIn(ScheduleMainActivity.this, new DataSyncManager.LoginCallback() {

					@Override
					public void onLoggedIn() {
						// Fetched when the callback runs, so it uses the row now at that position
						// in the list.
						JSONObject ms = (JSONObject) listView.getItemAtPosition(position);
						Intent intent = new Intent(ScheduleMainActivity.this, ScheduleDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("ID", ms.optString("ID"));
						bundle.putBoolean("IsExpire", ms.optBoolean("IsExpire", false));
						intent.putExtras(bundle);
						startActivityForResult(intent, requestCode);
					}
				});
			}
		});

		// Added before setCurrentTab, so starting with TabIndex 1 changes the tab from EXP to BOOK
		// and runs execute; switching back to BOOK later reloads only if execute's conditions
		// hold.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if ("BOOK".equals(tabId)) {
					execute();
				}
			}
		});

		// 根据TabIndex选择初始标签页
		Intent it = getIntent();
		int tIndex = it != null ? it.getIntExtra("TabIndex", 0) : 0;
		tabHost.setCurrentTab(tIndex);
	}

	@Override
	protected JSONObject loadData() {
		// Signed-in users get server data merged into the local store; anyone else gets the stored
		// bookings without a user filter.
		return app.isLoggedIn() ? fetchRemoteBooks() : fetchLocalBooks();
	}

	/**
	 * For each period code, stores start and end times under "<code>_start" and "<code>_end", each
	 * being the stored column value followed by ":00".
	 */
	protected void loadPeriods() {
		Cursor dictCur = settings.queryBasicInfo(ThemeHelper.tenantId, "Regist_Period", "-1", "1");
		if (dictCur != null) {
			dictCur.moveToFirst();
			while (!dictCur.isAfterLast()) {
				String code = dictCur.getString(dictCur.getColumnIndex("Code"));
				String stime = dictCur.getString(dictCur.getColumnIndex("Reserved1"));
				String etime = dictCur.getString(dictCur.getColumnIndex("Reserved2"));
				String searchCode = dictCur.getString(dictCur.getColumnIndex("SearchCode"));
				String val = "";
				// Empty times fall back by the SearchCode: AM periods run 07:00 to 12:00, and all
				// others run 14:00 to 18:00.
				if (StringUtils.isNullOrEmpty(stime)) {
					if ("AM".equals(searchCode)) {
						val = "07:00";
					} else {
						val = "14:00";
					}
				} else {
					val = stime + ":00";
				}
				endTimeMap.put(code + "_start", val);

				if (StringUtils.isNullOrEmpty(etime)) {
					if ("AM".equals(searchCode)) {
						val = "12:00";
					} else {
						val = "18:00";
					}
				} else {
					val = etime + ":00";
				}
				endTimeMap.put(code + "_end", val);

				dictCur.moveToNext();
			}
			dictCur.close();
		}
	}

	protected JSONObject fetchRemoteBooks() {
		StringBuilder reqParam = new StringBuilder();
		// Builds the request JSON by hand from the user code and the time of the last booking
		// sync, so the server can send only the bookings changed since then.
		reqParam.append("{").append("\"getBookList\":{").append("\"UserCode\":\"").append(app.getUserCode()).append("\",\"LastTime\":")
				.append(ConvertUtils.Date2Json(settings.getTenantTime(database.getUserKey(), "lastbookregist").longValue())).append("}").append("}");
		JSONObject resultObj = new JSONObject();
		try {
			TransDataResult transData = app.getUserSession2().transactTenant("BookSvr", reqParam.toString());
			if (transData != null) {
				// A non-zero return counts as success here; the server rows and their new LastTime
				// are synced into local storage.
				if (transData.getRet() != 0) {
					JSONArray arrBookSvr = transData.getRows("BookList");
					String lastBook = transData.getTabAttr("BookList", "LastTime");
					app.getSyncService().syncBooklist(arrBookSvr, lastBook);
					// The list shown is read back from local storage after the sync, not taken
					// from the server reply, so local bookings for this user are included.
					JSONArray retArr = app.getPrefStore().queryBookings(app.getUserCode(), null);
					markExpired(retArr);
					JsonResponses.writeList(resultObj, retArr);
				} else {
					JsonResponses.writeError(resultObj, transData.getMsg());
				}
			} else {
				JsonResponses.writeError(resultObj, getString(R.string.load_empty));
			}
		} catch (Exception ex) {
			JsonResponses.writeException(resultObj, ex);
		}
		return resultObj;
	}

	protected JSONObject fetchLocalBooks() {
		JSONObject resultObj = new JSONObject();
		JSONArray retArr = app.getPrefStore().queryBookings(null, null);
		markExpired(retArr);
		JsonResponses.writeList(resultObj, retArr);
		return resultObj;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 1000 with RESULT_OK resumes the pending login callback. Every other result,
		// including a return from the detail screen started with 100, goes through execute, which
		// reloads only when its conditions hold.
		if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
			DataSyncManager.getInstance(app).invokeCallback();
		} else {
			execute();
		}
	}
}
