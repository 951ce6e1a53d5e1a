/*
 * Shows a horizontally scrollable list of sheet records for one CureNo and SheetCode, filtered by
 * a date range set from a combo box, a range picker dialog or a refresh button. onCreate sets the
 * layout and calls initViews. initViews builds the date panel, reads SheetCode, CureNo and Title
 * from saved state or the launching intent, loads the column definitions and issues the first
 * query. reloadData sends a paged JSON predicate to queryDataAsync, and showData merges each
 * returned page into adapterData. Clicking a row's first cell calls openSheetWithFlags, which
 * looks the record up in the local cache and starts a detail or edit activity with its fields in a
 * Bundle.
 */
package com.ralderel.common.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.adapter.DetailRowLayout;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.model.Column;
import com.ralderel.common.view.ComboBox;
import com.ralderel.common.view.DateRangePickerDialog;
import com.ralderel.common.view.ExtHorizontalScrollView;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses can override getDetailIntent, getEditIntent and onSheetMissing to change which
 * activity a record opens in and what happens when its cached row has no ID.
 */
public abstract class HScrollDataListActivity extends AutoColumnActivity {
	/**
	 * Held at day precision; the query sends this plus one day as ToTime, so records from the
	 * whole end day are included.
	 */
	protected Date endDate;
	protected TextView dateRangeText;

	/**
	 * Sent as CureNo in every query predicate and passed as KeyValue to any sheet opened from the
	 * list.
	 */
	protected String cureNo;

	protected LinearLayout parentLayout;
	protected RelativeLayout childLayout;
	protected ExtHorizontalScrollView scrollView;
	protected LinearLayout loadingLayout;
	/**
	 * Left margin last applied to the loading footer; the scroll listener compares it with the
	 * current scrollX and skips updates of 10 px or less.
	 */
	protected int scrollOffset;

	/**
	 * Flipped by onColumnsCounted whenever it differs from isSplitLayout(), and each flip moves
	 * childLayout between parentLayout and scrollView.
	 */
	protected boolean childInScroll;

	protected DateRangePickerDialog dateRangePicker;

	protected static final String[] DATE_RANGE_OPTIONS = { "近3天", "近7天", "近14天", "全部" };

	protected Date startDate;
	protected String title;
	protected String sheetCode;

	/**
	 * Reads the row position and row JSON from the tags that refreshRowImages puts on the first
	 * cell, highlights that row, then opens the record with backIfMissed set.
	 */
	protected View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int pos = ((Integer) v.getTag(ResourceIds.String.view_tag_id))
					.intValue();
			adapter.setSelectedPosition(pos);
			adapter.notifyDataSetInvalidated();
			JSONObject item = (JSONObject) v.getTag(ResourceIds.String.view_tag_code);
			String sheetId = item.optString("SheetID");
			openSheetWithFlags(sheetId, sheetCode, true, false);
		}
	};

	/**
	 * Climbs the parent chain to the enclosing DetailRowLayout, because the row position is tagged
	 * there and not on the cell. The caption is the first column's value read as epoch
	 * milliseconds and formatted, followed by the column title with line breaks removed; the
	 * dialog shows the cell's full text.
	 */
	private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		   public boolean onLongClick(View v) {
			   View row = (View) v.getParent();
	           while ((row != null) && (!(row instanceof DetailRowLayout))) {
	        	   row = (View) row.getParent();
	           }
	           int pos = ((Integer) row.getTag(ResourceIds.String.view_tag_id)).intValue();
	           JSONObject item = adapter.getItemObject(pos);
	           String keyVal = item.optString(items.get(0).getKey());
	           String createTime = ConvertUtils.getDate2Str(new Date(ConvertUtils.Json2Long(keyVal) ), "yyyy-MM-dd HH:mm:ss");
	           int col = (Integer) v.getTag(ResourceIds.String.view_tag_col);
	           Column column = items.get(col);
	           String caption = createTime + "" + column.getTitle().replace("\n", "");
	           TextView t = (TextView)v;
	           String text = t.getText().toString();
	           MessageDialogs.showMessageWithTitle(HScrollDataListActivity.this, caption, text);
	           return true;
		   }

		};


	@Override
	protected LinearLayout.LayoutParams prepareRowLayoutParams(LinearLayout.LayoutParams params,
			boolean header, int row, Column cl, int colIdx) {
		// Every cell gets a 1 px right margin, except that when rows are clickable the cell whose
		// row argument equals items.size() - 2 gets none; with 5 items that is row 3.
		if (!clickable || (row != items.size() - 2))
			params.setMargins(0, 0, 1, 0);
		else
			params.setMargins(0, 0, 0, 0);

		return params;
	}

	/**
	 * Ignores the paging arguments because reloadData builds its own range from loadedCount and
	 * pageSize; nothing is returned synchronously.
	 */
	@Override protected Object fetchData(String predicate, int begin, int count) {
		reloadData();
		return null;
	}

	@Override
	protected void refreshRowImages(int pos, JSONObject data, View layout) {
		// The row layout's tag holds its cell views. The first cell is styled as a blue underlined
		// link and tagged with the row data and position for itemClickListener.
		Object v = layout.getTag();
		// 点击列表项处理
		if (((View[]) v).length != 0) {
			TextView tt = (TextView) (((View[]) v)[0]);
			tt.getPaint().setUnderlineText(true);
			tt.setTextColor(Color.BLUE);
			tt.setTag(ResourceIds.String.view_tag_code, data);
			tt.setTag(ResourceIds.String.view_tag_id, Integer.valueOf(pos));
			tt.setOnClickListener(itemClickListener);
			if (clickable) { // 设置引导图标
				// The last cell gets the arrow icon only when it is an ImageView.
				View iv = ((View[]) v)[((View[]) v).length - 1];
				if (iv instanceof ImageView)
					((ImageView) iv)
							.setImageResource(ResourceIds.Drawable2.pub_go_detail_arrow);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		// initDateRange runs before SheetCode and CureNo are read, so its first
		// updateDateRangeText only resets the list; the first query is the reloadData at the end
		// of this method.
		initDateRange();
		
		setupTitleBar();

		// On a fresh start, the launching intent's extras supply the same keys that
		// onSaveInstanceState writes.
		if (savedInstanceState == null) {
			Intent callerIntent = getIntent();
			savedInstanceState = callerIntent.getExtras();
		}

		sheetCode = savedInstanceState.getString("SheetCode");
		cureNo = savedInstanceState.getString("CureNo");
		title = savedInstanceState.getString("Title");
		setTitleText(title);

		// Narrowed by 10 before loadSheetList arranges column widths.
		screenWidth -= 10;

		scrollView = (ExtHorizontalScrollView) findViewById(ResourceIds.Id.datalist_scroll);
		parentLayout = (LinearLayout) findViewById(ResourceIds.Id.datalist_parent);
		childLayout = (RelativeLayout) findViewById(ResourceIds.Id.datalist_child);

		// Columns and header must exist before reloadData, because rows are rendered against them.
		loadSheetList(sheetCode);
		reloadData();
	}

	@Override
	protected void styleTextCell(View view, int pos, JSONObject data,
			int colIdx, Column column) {
		super.styleTextCell(view, pos, data, colIdx, column);
		// 首列支持长按查看完整内容
		if (column.getColumnType() == 0) {
			((TextView) view).setOnLongClickListener(itemLongClickListener);
		}
	}

	/**
	 * A start equal to ConvertUtils.minDateTime means the "all" option, so the text is cleared.
	 * Otherwise both ends are formatted, joined by "~~" in the extended format or by "~" as
	 * yyyy-MM-dd. Each branch ends in resetList, so changing the range also discards loaded rows.
	 */
	protected void updateDateRangeText(Date pStart, Date pEnd) {
		String startStr = "";
		if (pStart.getTime() == ConvertUtils.minDateTime) {
			startStr = "";
			dateRangeText.setText(startStr);
		} else if (DisplayUtils.useExtDateFormat) {
			startStr = ConvertUtils.getDate2StrEx(pStart);
			startStr = startStr + "~~" + ConvertUtils.getDate2StrEx(pEnd);
			dateRangeText.setText(startStr);
		} else {			
			startStr = ConvertUtils.getDate2Str(pStart, "yyyy-MM-dd");
			startStr = startStr + "~" + ConvertUtils.getDate2Str(pEnd, "yyyy-MM-dd");
			dateRangeText.setText(startStr);
		}
		resetList();
	}

	@Override
	protected void showData(JSONArray data) {
		// A null adapterData means the list was reset, so paging restarts from row 0.
		if (adapterData == null)
			loadedCount = 0;
		// Counted on the incoming page before merging, so onPageLoaded receives only the new rows.
		int cnt = countItems(data);
		adapterData = mergeData(adapterData, data);
		super.showData(adapterData == null ? null : (JSONArray) adapterData);
		this.onPageLoaded(cnt);
		// Passing -1 re-centres the loading footer at the current horizontal scroll position.
		updateScrollOffset(-1);
	}

	@Override
	protected void onColumnsCounted(int colCount) {
		splitIndex = 0;
		// When childInScroll is true here, childLayout moves from parentLayout into scrollView;
		// otherwise it moves back out and the scroll view is hidden. The flag then flips to match
		// isSplitLayout().
		if (childInScroll != isSplitLayout()) {
			if (childInScroll) {
				parentLayout.removeView(childLayout);
				scrollView.addView(childLayout);
				scrollView.setVisibility(View.VISIBLE);
			} else {
				scrollView.removeView(childLayout);
				scrollView.setVisibility(View.GONE);
				parentLayout.addView(childLayout);
			}
			childInScroll = !childInScroll;
		}
	}

	protected void openSheet(String sheetId, String vSheetCode,
			boolean backIfMissed) {
		openSheetWithFlags(sheetId, vSheetCode, backIfMissed, false);
	}

	protected void openSheetWithFlags(String sheetId, String vSheetCode,
			boolean backIfMissed, boolean addNew) {
		// An empty sheetId is accepted only when creating a new sheet.
		if (!addNew && StringUtils.isNullOrEmpty(sheetId)) {
			MessageDialogs.showAlert(this,"");
			return;
		}
		try {
			// The cache row must exist even for a new sheet, because its columns fill SheetName,
			// TotalValue, Status and the operator fields.
			Cursor cursor = appContext.getDataSync().getCacheHelper()
					.querySheetByCode(sheetId, vSheetCode);
			if (!cursor.moveToFirst()) {
				MessageDialogs.showAlert(this,
						"" + vSheetCode + "");
				cursor.close();
			} else if (addNew
					|| !StringUtils.isNullOrEmpty(cursor.getString(cursor
							.getColumnIndex("ID")))) {
				Intent intent;
				// Column 9 equal to "1" opens SubSheetActivity through getDetailIntent; any other
				// value opens the edit activity.
				if ("1".equals(cursor.getString(9)))
					intent = getDetailIntent();
				else
					intent = getEditIntent();
				Bundle bundle = new Bundle();

				bundle.putInt("AddParentNew", 0);
				bundle.putInt("AddNew", addNew ? 1 : 0);
				bundle.putString("CallFrom", "SheetSum");

				bundle.putString("KeyValue", cureNo);
				bundle.putString("ParentID", "-1");

				bundle.putString("ID", sheetId);
				bundle.putString("SheetCode", vSheetCode);

				bundle.putString("SheetName", cursor.getString(3));

				// A new sheet is stamped with the current server time instead of the cached
				// business time.
				bundle.putLong("BizTime", addNew ? DisplayUtils
						.serverTimeMillis() : cursor.getLong(4));
				bundle.putDouble("TotalValue", cursor.getDouble(5));

				bundle.putString("OP_Update", cursor.getString(7));
				bundle.putInt("Status", cursor.getInt(6));
				bundle.putString("NeedCheck", cursor.getString(10));
				bundle.putString("OP_Create", cursor.getString(11));

				intent.putExtras(bundle);
				cursor.close();
				startActivityForResult(intent, 2);
			} else {
				cursor.close();
				// The onSheetMissing hook is consulted only when backIfMissed is set, and the
				// alert is suppressed only when the hook returns true.
				if (!backIfMissed || !onSheetMissing(sheetId, vSheetCode))
					MessageDialogs.showAlert(this,
							"\u672c\u5730\u672a\u627e\u5230\u8be5\u8868\u5355\uff0c\u53ef\u80fd\u5df2\u8d85\u65f6\u88ab\u6e05\u7a7a\uff01");
			}
		} catch (Exception ex) {
			// Any failure in the cache lookup or launch is printed and the list stays as it is.
			ex.printStackTrace();
		}
	}

	protected boolean onSheetMissing(String sheetId, String sheetName) {
		// The default never handles the case, so the alert is always shown.
		return false;
	}

	protected void updateScrollOffset(int newScrollX) {
		if (this.footerView != null) {
			// Example: with a 720 px display, a 200 px loading layout and scrollX 300, the left
			// margin is 260 + 300 = 560, which keeps the footer centred in the visible part of the
			// wide row.
			int scrollX = (newScrollX == -1 ? scrollView.getScrollX()
					: newScrollX);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loadingLayout
					.getLayoutParams();
			// measure(0, 0) asks for the unconstrained size, so the width is known even before
			// layout.
			loadingLayout.measure(0, 0);
			@SuppressWarnings("deprecation")
			int loadingWidth = getWindowManager().getDefaultDisplay()
					.getWidth() - loadingLayout.getMeasuredWidth();
			params.leftMargin = loadingWidth / 2 + scrollX;
			loadingLayout.setLayoutParams(params);
			loadingLayout.invalidate();
			scrollOffset = params.leftMargin;
		}
	}

	protected void setTitleText(String title) {
		 TextView textHeader = (TextView) this.findViewById(ResourceIds.Id.title_text);
		 
		 textHeader.setText(title);
	}
	
	protected void loadSheetList(String sheetCode) {
		// Clearing first stops repeated calls from stacking header cells; a null cursor leaves the
		// header empty.
		headerLayout.removeAllViews();
		Cursor cursor = appContext.getDataSync().getCacheHelper().queryReportColumns(sheetCode);
		if (cursor != null) {
			loadCursorItems(cursor);
			cursor.close();
			arrangeColumnWidths(items);
			showHeader();
		}
	}

	@Override
	protected void addLoadingFooter() {
		super.addLoadingFooter();
		((LinearLayout) footerView).setGravity(Gravity.CENTER_VERTICAL);
		loadingLayout = (LinearLayout) footerView
				.findViewById(ResourceIds.Id.itemloading_layout);
		// This uses scrollView, which initViews assigns. Returning false lets every scroll
		// proceed; the listener only repositions the footer when the drift exceeds 10 px.
		scrollView.setOnScrollListener(new ExtHorizontalScrollView.ScrollListener() {
					public void onTouched(ExtHorizontalScrollView sv) {
					}

					public boolean interceptScroll(ExtHorizontalScrollView sv,
							int scrollX, int scrollY, int oldScrollX,
							int oldScrollY) {
						if (Math.abs(scrollOffset - sv.getScrollX()) > 10)
							updateScrollOffset(scrollView.getScrollX());
						return false;
					}

				});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(ResourceIds.Layout.pub_hscrolldatalist);
		initViews(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are the ones initViews reads back on restore.
		outState.putString("SheetCode", sheetCode);
		outState.putString("CureNo", cureNo);
		outState.putString("Title", title);
	}

	protected void initDateRange() {
		LinearLayout box = (LinearLayout) findViewById(ResourceIds.Id.datalist_pnl_qry);
		LayoutInflater inflater = (LayoutInflater) this.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ResourceIds.Layout.daterange_pnl_qry, box);
		box.setVisibility(View.VISIBLE);

		// The default range is today and the three days before it, matching combo index 0 selected
		// below.
		endDate = ConvertUtils.getDateDay(DisplayUtils.serverNow());
		startDate = DisplayUtils.addDays(endDate, -3);

		dateRangeText = (TextView) findViewById(ResourceIds.Id.daterange_txtmsg);
		dateRangeText.setVisibility(View.VISIBLE);

		dateRangeText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the picker preset with the current range. On confirm, the new range is
				// stored and shown, which resets the list, and then reloaded.
				dateRangePicker.setDateRange(startDate, endDate);
				dateRangePicker.show2();
			}

		});
		this.updateDateRangeText(startDate, endDate);
		dateRangePicker = new DateRangePickerDialog(this,
				new DateRangePickerDialog.OnRangeSelectedListener() {
					public void onCancelled(DateRangePickerDialog dialog) {
					}

					public void onConfirmed(DateRangePickerDialog dialog,
							int dateMode, Date vStartDate, Date vEndDate) {
						startDate = vStartDate;
						endDate = vEndDate;
						updateDateRangeText(startDate, endDate);
						reloadData();
					}

				});

		ComboBox range = (ComboBox) findViewById(ResourceIds.Id.daterange_cbxrange);
		range.setDropStyle("DropDownList");
		range.setThreshold(50);
		range.setHideDropdown(true);
		range.setSuggestionSource(DATE_RANGE_OPTIONS);
		range.setSelectIndex(0);
		range.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Date newStartDate = ConvertUtils
						.getDateDay(DisplayUtils.serverNow());
				Date newEndDate = ConvertUtils
						.getDateDay(DisplayUtils.serverNow());
				// Positions 0 to 2 subtract 3, 7 and 14 days from today; position 3 uses
				// minDateTime, which updateDateRangeText shows as empty text.
				if (position == 0)
					newStartDate = DisplayUtils.addDays(newEndDate, -3);
				else if (position == 1)
					newStartDate = DisplayUtils.addDays(newEndDate, -7);
				else if (position == 2)
					newStartDate = DisplayUtils.addDays(newEndDate, -14);
				else if (position == 3)
					newStartDate = new Date(ConvertUtils.minDateTime);
				// Picking the range already in effect does nothing, which avoids a redundant reset
				// and query.
				if ((newStartDate.compareTo(startDate) == 0)
						&& (newEndDate.compareTo(endDate) == 0))
					return;
				resetList();
				startDate = newStartDate;
				endDate = newEndDate;
				updateDateRangeText(startDate, endDate);
				reloadData();
			}
		});

		Button btnRefresh = (Button) findViewById(ResourceIds.Id.daterange_btnrefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reloads the same range from row 0, since resetList discards the loaded pages.
				resetList();
				reloadData();
			}

		});

		Button btnNew = (Button) findViewById(ResourceIds.Id.daterange_btnnew);
		btnNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty id with addNew set creates a new sheet; backIfMissed is off because
				// there is no existing record to go back to.
				openSheetWithFlags("", sheetCode, false, true);
			}

		});
	}

	protected Intent getDetailIntent() {
		return new Intent(this, SubSheetActivity.class);
	}

	protected Intent getEditIntent() {
		return new Intent(this, SheetDetailBase.class);
	}

	protected void reloadData() {
		StringBuilder predicate = new StringBuilder();
		predicate.append("{");
		predicate.append("\"PatSumSheet\":{");
		// Example: with loadedCount 20 and pageSize 20 the page asks for StartRow 20 to EndRow 40.
		predicate.append("\"CureNo\":\"").append(cureNo)
				.append("\",\"SheetCode\":\"").append(sheetCode).append("\",")
				.append("\"StartRow\":").append(loadedCount).append(",")
				.append("\"EndRow\":")
				.append(loadedCount + pageSize).append(",")
				.append("\"FromTime\":\"")
				.append(ConvertUtils.getDate2StrEx(startDate))
				.append("\",")
				.append("\"ToTime\":\"")
				.append(ConvertUtils
						.getDate2StrEx(DisplayUtils.addDays(endDate, 1)))
				.append("\"")
				.append("}");
		predicate.append("}");
		this.queryDataAsync(predicate.toString(), "PatSumSheet");
	}

}
