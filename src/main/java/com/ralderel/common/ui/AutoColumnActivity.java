/*
 * Builds a table-like list screen whose columns are read from a cursor of column definitions,
 * grouped by the int in cursor column 5, and whose rows are JSON objects fetched on a worker
 * thread. Call initViews first, since it creates the items and scrollViews lists and finds the
 * header and no-data views the rest relies on. Next loadCursorItems fills items and adds a header
 * row for every group except the last, which showHeader adds. queryDataAsync posts message 20, and
 * handleMessage2 passes the rows to showData, which binds a ColumnAdapter whose ColumnRow views
 * lay out cells. In split layout every row has a fixed left part and a horizontal scroller, and
 * all registered scrollers follow the one being touched.
 */
package com.ralderel.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.adapter.JsonItemView;
import com.ralderel.common.adapter.JsonRowAdapter;
import com.ralderel.common.model.Column;
import com.ralderel.common.data.DataService;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.model.ColumnConfig;
import com.ralderel.common.helper.WorkThread;
import com.ralderel.common.view.ExtHorizontalScrollView;
import com.ralderel.core.entity.TransDataResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AutoColumnActivity extends DataListActivity2 {

	protected BaseGlobal appContext;
	protected DataService dataService;
	protected Resources resources;
	protected LinearLayout headerLayout;
	protected TextView noDataView;

	protected int bigTextSize;
	protected int mediumTextSize;
	protected int maxLines;
	protected int listItemMinHeight;
	protected int headerMinHeight;
	protected int screenWidth;
	/**
	 * A value below zero turns split layout off; otherwise columns with index up to and including
	 * this value go to the fixed left part.
	 */
	protected int splitIndex = -1;
	protected boolean clickable;

	protected List<Column> items;
	protected JsonRowAdapter adapter;

	protected List<HorizontalScrollView> scrollViews;
	protected HorizontalScrollView activeScrollView;
	protected HorizontalScrollView headerScrollView;
	/**
	 * Number of column groups found by the first pass of loadCursorItems; split layout is used
	 * only when this is at most one.
	 */
	protected int columnCount = 0;

	private int backgroundColor = Color.parseColor("#888888");

	// Keeps every registered scroll view in step with the one being touched.
	private ExtHorizontalScrollView.ScrollListener scrollListener = new ExtHorizontalScrollView.ScrollListener() {

		@Override
		public void onTouched(ExtHorizontalScrollView view) {
			activeScrollView = view;
		}

		@Override
		public boolean interceptScroll(ExtHorizontalScrollView view, int scrollX, int scrollY, int x, int y) {
			// Only the touched view pushes its position to the others; their own scroll callbacks
			// return false, so the smoothScrollTo calls do not echo back.
			if (view == activeScrollView) {
				for (HorizontalScrollView scrollView : scrollViews) {
					if (scrollView != activeScrollView) {
						scrollView.smoothScrollTo(scrollX, scrollY);
					}
				}
				return true;
			}
			return false;
		}

	};

	protected LinearLayout.LayoutParams prepareLayoutParams(LinearLayout.LayoutParams layoutParams) {
		return layoutParams;
	}

	protected LinearLayout.LayoutParams prepareRowLayoutParams(LinearLayout.LayoutParams layoutParams,
			boolean rowSelected, int position, Column column, int columnIndex) {
		return layoutParams;
	}

	/**
	 * Reads cursor columns 2, 0 and 4 in that order for the constructor; columns 1 and 3 are
	 * applied afterwards in loadCursorItems.
	 */
	protected ColumnConfig createItem(int id, Cursor c) {
		return new ColumnConfig(c.getString(2), c.getString(0), c.getInt(4));
	}

	@Override
	protected Object fetchData(String name, int pageNo, int pageSize) {
		return null;
	}

	protected abstract Drawable createCellBackground();

	@Override
	protected void setupListView() {
		super.setupListView();
		listView.setClickable(clickable);
		// The divider is replaced before its height is set, so the new one-pixel split line takes
		// effect.
		listView.setDivider(new ColorDrawable(getResources().getColor(ResourceIds.Color2.splitline)));
		listView.setDividerHeight(1);
	}

	protected void selectItem(int position) {
		adapter.setSelectedPosition(position);
		// Invalidating rather than just notifying makes the list rebuild its rows, so the new
		// selected position is drawn.
		adapter.notifyDataSetInvalidated();
		JSONObject item = (JSONObject) listView.getItemAtPosition(position);
		// A position with no item gives null, and then no selection callback fires.
		if (item != null) {
			this.onRowSelected(position, item);
		}
	}

	protected void onRowSelected(int position, JSONObject jo) {

	}

	protected void refreshRowImages(int position, JSONObject jo, View convertView) {
		// The row's tag is expected to hold one view per column, indexed like items; only type-1
		// columns whose view is an ImageView get their image set.
		View[] img = (View[]) convertView.getTag();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getType() == 1) {
				View view = img[i];
				if (view instanceof ImageView) {
					((ImageView) view).setImageResource(items.get(i).getImageResId());
				}
			}
		}
	}

	// The first pass counts the column groups, the second builds one header per group.
	protected void loadCursorItems(Cursor c) {
		// Example with groups 1,1,2: the first pass counts 2; the second adds the two group-1
		// columns, then at group 2 closes group 1 (trailing column, widths, header) and clears
		// items. The group-2 columns stay in items for showHeader and the adapter.
		int group = -1;
		int lastGroup = -1;

		columnCount = 0;
		c.moveToFirst();
		while (!c.isAfterLast()) {
			group = c.getInt(5);
			if (group != lastGroup) {
				columnCount++;
				lastGroup = group;
			}
			c.moveToNext();
		}
		// Called before any header is built, so a subclass can adjust settings such as splitIndex
		// before isSplitLayout is first consulted.
		this.onColumnsCounted(columnCount);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			group = c.getInt(5);
			// The size check keeps the first row from closing a group that was never filled, since
			// lastGroup still holds the last group of the first pass.
			if (group != lastGroup && items.size() > 0) {
				this.appendTrailingRow(lastGroup);
				this.arrangeColumnWidths(items);
				this.addHeaderView(items);
				items.clear();
			}
			ColumnConfig item = createItem(group, c);
			items.add(item);
			item.setKindByCode(c.getString(1));
			item.setModeByCode(c.getString(3));
			c.moveToNext();
			lastGroup = group;
		}
		// The last group only gets its trailing column here; its widths are not arranged and its
		// header is left to showHeader.
		this.appendTrailingRow(-1);
	}

	protected void onColumnsCounted(int colCount) {

	}

	protected void initViews(Bundle savedInstanceState) {

		appContext = (BaseGlobal) this.getApplication();
		dataService = appContext.getUserSession();

		// Creates the shared MessageHandler now, so the worker thread later posts to a handler
		// built on this thread.
		getHandler();
		resources = this.getResources();
		bigTextSize = resources.getDimensionPixelSize(ResourceIds.Dimen.pub_textSize_b);
		mediumTextSize = resources.getDimensionPixelSize(ResourceIds.Dimen.pub_textSize_m);
		listItemMinHeight = resources.getDimensionPixelSize(ResourceIds.Dimen.pub_listitem_minheight);
		headerMinHeight = resources.getDimensionPixelSize(ResourceIds.Dimen.pub_listheader_minheight);
		// Raw display width in pixels; arrangeColumnWidths spreads whatever the columns leave of
		// it.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		maxLines = 5;
		items = new ArrayList<Column>();
		scrollViews = new ArrayList<HorizontalScrollView>();

		headerLayout = (LinearLayout) findViewById(ResourceIds.Id.datalist_header);
		headerLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

		headerLayout.setOrientation(LinearLayout.VERTICAL);

		noDataView = (TextView) findViewById(ResourceIds.Id.datalist_nodata);

		this.setupListView();
	}

	@Override
	public void handleMessage2(Message msg) {
		if (this.isFinishing()) {
			Log.d(appContext.getAppCode(), "AutoColumnActivity except finish");
		} else {
			// Message 20 comes from queryDataAsync; its obj is null when the query threw, and then
			// only the loading indicator is hidden.
			if (msg.what == 20) {
				TransDataResult result = (TransDataResult) msg.obj;
				if (result != null) {
					// A return code of 0 is shown as an alert with the result's message and no
					// rows are loaded.
					if (result.getRet() == 0) {
						MessageDialogs.showAlert(this, result.getMsg());
						this.hideLoading();
						return;
					}

					// The row set is looked up by the key the worker stored in result.obj from its
					// payload.
					JSONArray tb = result.getRows((String) result.obj);
					showData(tb);
					result.close();
				}

				// Balances the showLoading call made in queryDataAsync.
				this.hideLoading();
			} else {
				super.handleMessage2(msg);
			}
		}
	}

	@Override
	public void clearAdapter() {
		this.adapterData = null;
	}

	protected void styleCell(View view, int columnIndex, Column column) {
		TextView textView = (TextView) view;
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setMaxLines(maxLines);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bigTextSize);
		// Each cell gets its own drawable from createCellBackground, so one instance is never
		// shared between views.
		textView.setBackgroundDrawable(this.createCellBackground());
	}

	protected void styleTextCell(View view, int position, JSONObject jo, int columnIndex, Column column) {
		// Only type-0 (text) columns get the smaller value font; other types keep the styling they
		// were created with.
		if (column.getType() == 0) {
			TextView textView = (TextView) view;
			textView.setMaxLines(maxLines);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumTextSize);
		}
	}

	@Override
	protected void showData(Object data, int flags) {
	}

	@Override
	protected boolean hasMore() {
		return false;
	}

	@Override
	protected void onQueryChanged() {
	}

	@Override
	protected void onItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
		super.onItemClicked(adapterView, view, position, id);
		this.selectItem(position);
	}

	protected void addRowView(ColumnRow row, ViewGroup rowLayout, View view, LinearLayout.LayoutParams params,
			int columnIndex, boolean isNew) {
		// When the view is the row layout itself it is not added to itself.
		if (rowLayout != view) {
			if (!this.isSplitLayout()) {
				rowLayout.addView(view, params);
			} else if (columnIndex <= splitIndex) {
				row.leftLayout.addView(view, params);
			} else {
				row.rightLayout.addView(view, params);
			}
		}
	}

	protected void registerScrollView(final ExtHorizontalScrollView view) {
		if (!scrollViews.isEmpty()) {
			// A new scroller starts at the offset of the most recently registered one, so rows
			// created mid-scroll line up with the rest.
			int count = scrollViews.size();
			final int scrollX = scrollViews.get(count - 1).getScrollX();
			if (scrollX != 0) {
				// Deferred through the list view's queue: at registration time the scroller has
				// not yet been added to its row nor given its content layout.
				this.listView.post(new Runnable() {

					@Override
					public void run() {
						view.scrollTo(scrollX, 0);
					}

				});
			}
		}
		scrollViews.add(view);
	}

	@Override
	protected void onDestroy() {
		// References are dropped before the base class tears down dialogs and handlers, so the
		// listener cannot reach destroyed views.
		activeScrollView = null;
		headerScrollView = null;
		scrollViews.clear();
		super.onDestroy();
	}

	/**
	 * One row or header built from the column list, with split-layout hooks that route cell
	 * placement and styling back to the activity.
	 */
	private class ColumnRow extends JsonItemView {

		public LinearLayout leftLayout;
		public LinearLayout rightLayout;

		public ColumnRow(Context context, int itemLayoutId, int itemLayoutAltId, List<Column> columns) {
			super(context, itemLayoutId, itemLayoutAltId, columns);
		}

		public ColumnRow(Context context, int position, JSONObject jo, int itemLayoutId, int itemLayoutAltId,
				List<Column> columns) {
			super(context, position, jo, itemLayoutId, itemLayoutAltId, columns);
		}

		@Override
		protected LinearLayout.LayoutParams createLayoutParams() {
			return prepareLayoutParams(super.createLayoutParams());
		}

		@Override
		protected LinearLayout.LayoutParams createCellLayoutParams(boolean rowSelected, int position, Column column,
				int columnIndex) {
			return AutoColumnActivity.this.prepareRowLayoutParams(
					super.createCellLayoutParams(rowSelected, position, column, columnIndex), rowSelected, position,
					column, columnIndex);
		}

		@Override
		protected LinearLayout createRowLayout(Context context, List<Column> columns, boolean rowSelected) {
			// In split layout the row itself is the row layout and the left and right parts were
			// set up by buildScrollColumn; otherwise the default layout becomes rightLayout.
			LinearLayout rowLayout = buildScrollColumn(context, this, columns, rowSelected);
			if (rowLayout == null) {
				rowLayout = super.createRowLayout(context, columns, rowSelected);
				rightLayout = rowLayout;
			}
			return rowLayout;
		}

		@Override
		protected void prepareCell(View view, int columnIndex, Column column) {
			styleCell(view, columnIndex, column);
		}

		@Override
		protected void prepareValueCell(View view, int position, JSONObject jo, int columnIndex, Column column) {
			styleTextCell(view, position, jo, columnIndex, column);
		}

		@Override
		protected void addCell(ViewGroup rowLayout, View view, LinearLayout.LayoutParams params, int columnIndex,
				boolean rowSelected) {
			addRowView(this, rowLayout, view, params, columnIndex, rowSelected);
		}

	}

	/**
	 * Adapter that creates ColumnRow views and refreshes image columns each time a row is handed
	 * out.
	 */
	private class ColumnAdapter extends JsonRowAdapter {

		public ColumnAdapter(Context context, JSONArray items, int itemLayoutId, int itemLayoutAltId,
				List<Column> columns) {
			super(context, items, itemLayoutId, itemLayoutAltId, columns);
		}

		@Override
		public View createCustomView(Context context, int position, JSONObject jo, ViewGroup parent) {
			return new ColumnRow(context, position, jo, itemLayoutId, itemLayoutAltId, columns);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Runs on every getView, so a recycled row also gets its images reset for the new
			// position.
			refreshRowImages(position, this.getItemObject(position), view);
			return view;
		}

	}

	// In split layout the row gets a fixed left part and a horizontally scrolling right part;
	// returns the row itself then, otherwise null.
	protected LinearLayout buildScrollColumn(Context context, ColumnRow row,
			List<Column> columns, boolean rowSelected) {
		if (!this.isSplitLayout()) {
			row = null;
		} else {

			LinearLayout newLayout = new LinearLayout(context);
			newLayout.setOrientation(LinearLayout.HORIZONTAL);
			newLayout.setBackgroundColor(backgroundColor);
			// The left part wraps its content, so its width is set by the fixed columns it
			// receives.
			row.addView(newLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			row.leftLayout = newLayout;

			ExtHorizontalScrollView scrollView = new ExtHorizontalScrollView(context);
			scrollView.setHorizontalScrollBarEnabled(false);
			scrollView.setOnScrollListener(scrollListener);
			if (rowSelected) {
				// The scroller of a row built with rowSelected set is kept so showData can
				// register it again after clearing the list.
				this.headerScrollView = scrollView;
			}
			this.registerScrollView(scrollView);
			row.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));

			newLayout = new LinearLayout(context);
			newLayout.setOrientation(LinearLayout.HORIZONTAL);
			newLayout.setBackgroundColor(backgroundColor);
			scrollView.addView(newLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			row.rightLayout = newLayout;
		}

		return row;
	}

	protected boolean isSplitLayout() {
		// Needs both a split index and a single column group; with several groups each header is a
		// plain row.
		return splitIndex >= 0 && columnCount <= 1;
	}

	// Spreads the space left on screen evenly over the columns; the last one takes the remainder.
	protected void arrangeColumnWidths(List<Column> columns) {
		int windowWidth = screenWidth;
		int n = columns.size();
		int colWidth = 0;
		for (int i = 0; i < n; i++) {
			colWidth += columns.get(i).getWidth();
		}
		// Only applied when the columns are narrower than the screen and have some width. Example:
		// screen 1000, widths 300,200,100 gives 400 spare and 133 each, making 433,333,233; the
		// last then gets the 1 lost to division, ending at 234.
		if (colWidth < windowWidth && colWidth > 0) {
			int addWidth = windowWidth - colWidth;
			for (int i = 0; i < n; i++) {
				Column item = columns.get(i);
				item.setWidth(item.getWidth() + addWidth / n);
			}
			Column lastItem = columns.get(n - 1);
			lastItem.setWidth(lastItem.getWidth() + addWidth - addWidth / n * n);
		}

	}

	protected void showData(JSONArray tb) {
		// Old scrollers belong to rows that are about to be replaced, so they are scrolled home
		// and forgotten before the new adapter is bound.
		this.activeScrollView = null;
		if (scrollViews.size() > 0) {
			for (HorizontalScrollView scrollView : scrollViews) {
				scrollView.scrollTo(0, 0);
			}
			scrollViews.clear();
		}

		if (this.isSplitLayout()) {
			// The header scroller is re-registered first so the header keeps following the new
			// rows.
			scrollViews.add(headerScrollView);
		}

		if (tb == null || tb.length() == 0) {
			Log.d("AutoColumn", "RefreshData Size: 0");
			// INVISIBLE rather than GONE, so the list keeps its space while the no-data text
			// shows.
			listView.setVisibility(View.INVISIBLE);
			noDataView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.INVISIBLE);
			Log.d("AutoColumn", "RefreshData Size: " + tb.length());
			// The adapter shares the items list, so columns added after this call also appear in
			// rows built later.
			adapter = new ColumnAdapter(this, tb, listItemMinHeight, -1, items);
			listView.setAdapter(adapter);
		}
	}

	protected void addHeaderView(List<Column> columns) {
		int splitWidth = LinearLayout.LayoutParams.MATCH_PARENT;
		// In split layout the header is fixed to the display width, so its scroller has a bounded
		// viewport.
		if (this.isSplitLayout()) {
			Display display = getWindowManager().getDefaultDisplay();
			splitWidth = display.getWidth();
		}
		ColumnRow colHeader = new ColumnRow(this, headerMinHeight, -1, columns);
		View page = colHeader;
		headerLayout.addView(page, new LinearLayout.LayoutParams(splitWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	protected void addDetailRow() {
		// Extra column of type 1 that shows the detail arrow image; kind -1 separates it from
		// columns built from the cursor.
		ColumnConfig item = new ColumnConfig("", "", 14);
		items.add(item);
		item.setType(1);
		item.setImageResId(ResourceIds.Drawable2.pub_go_detail_arrow);
		item.setKind(-1);
	}

	protected void appendTrailingRow(int lastGroup) {
		// The group argument is not used here; a trailing arrow column is added only when rows are
		// clickable.
		if (clickable) {
			this.addDetailRow();
		}
	}

	protected void showHeader() {
		this.addHeaderView(items);
		headerLayout.setVisibility(View.VISIBLE);
	}

	protected String getTaskName() {
		return "Download";
	}

	/**
	 * The query runs on a worker thread and its result returns through message 20 to
	 * handleMessage2; the loading indicator shown here is hidden there.
	 */
	protected void queryDataAsync(String id, final String sql) {
		this.showLoading("");
		noDataView.setVisibility(View.INVISIBLE);

		new WorkThread(id, 0, 0, sql) {
			@Override
			public void run() {
				try {
					TransDataResult result = AutoColumnActivity.this.dataService
							.query(AutoColumnActivity.this.getTaskName(), name);
					result.obj = this.payload;
					AutoColumnActivity.this.getHandler().obtainMessage(20, result).sendToTarget();
					// Released on both the success and the failure path, after the message has
					// been sent.
					this.release();
				} catch (Exception e) {
					Log.e(AutoColumnActivity.this.appContext.getAppCode(), "AutoColumnActivity QryData" + e.getMessage());
					// An empty message has a null obj, which handleMessage2 treats as "no result".
					AutoColumnActivity.this.getHandler().sendEmptyMessage(20);
					this.release();
				}

			}

		}.start();

	}

	protected void setupTitleBar() {
		Window window = getWindow();
		// Setting a custom title only works if FEATURE_CUSTOM_TITLE was requested before the
		// content view was set.
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, ResourceIds.Layout.titlebar_app);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		View btnBack = findViewById(ResourceIds.Id.title_btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View btnTitle = findViewById(ResourceIds.Id.title_btn_common);
		btnTitle.setVisibility(View.VISIBLE);

		if (this.getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setTitleText(btnTitle, "");
		} else {
			setTitleText(btnTitle, "");
		}

		// Each tap switches the requested orientation between landscape and portrait; any value
		// other than landscape counts as portrait.
		btnTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AutoColumnActivity.this.getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					AutoColumnActivity.this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					AutoColumnActivity.this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}

		});

	}

}
