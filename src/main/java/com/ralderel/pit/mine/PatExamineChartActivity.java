/*
 * Plots the stored lab results for one test item as a trend line and shows the date and value of
 * the selected point below it. onCreate takes the item name and code from the saved state or the
 * intent, loads the results from local storage into a JSONArray and posts message 20. The handler
 * then builds the chart: createRenderer and styleRenderer configure the renderer, buildDataSet
 * adds one point per record, and the newest record is selected. Point touches reach the same
 * handler as message 51 through ChartTouchHandler. Title-bar buttons switch the screen
 * orientation, and two image buttons change the renderer's zoom.
 */
package com.ralderel.pit.mine;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.common.chart.ChartContainer;
import com.ralderel.common.chart.ChartTouchHandler;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.media2.AppLog;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import java.util.Date;

import org.a.a_2;
import org.a.b.e;
import org.a.c.d;
import org.json.JSONArray;
import org.json.JSONObject;

public class PatExamineChartActivity extends BaseActivity {

	private TextView selDateView;
	private TextView memoView;
	private FrameLayout chartContainer;

	private String itemCode;
	/**
	 * Holds one JSON object per result row, as produced by cursorToJsonArray; it is never null
	 * between loading and onDestroy.
	 */
	private JSONArray records = null;
	private boolean showZeroValues;
	private int gridSpacing;
	
	private d chartRenderer;
	private a_2 chartView = null;
	private ChartTouchHandler chartTouchHandler;
	
	/**
	 * Both stay 0, so the y maximum set by buildDataSet is the one that applies.
	 */
	private double minValue;
	private double maxValue;
	
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After onDestroy has cleared records, a late message 51 changes nothing because of
			// the records check.
			if (PatExamineChartActivity.this.isFinishing()) {
				AppLog.logDebug("PatBodyChartActivity except finish");
				return;
			}

			if (msg.what == 20) {
				refreshChartView();
			} else if (msg.what == 51 && records != null) {
				// msg.obj carries the index as an Integer or its text; both parse the same way.
				int i = Integer.parseInt(msg.obj.toString());
				if (chartTouchHandler != null && chartView != null && 
						chartTouchHandler instanceof ChartTouchHandler) {
					chartTouchHandler.setSelectedIndex(i);
					chartView.d();
				}
				// For an empty list the index is -1, optJSONObject returns null and the memo stays
				// blank.
				JSONObject o = records.optJSONObject(i);
				if (o != null) {
					// CheckDate holds epoch milliseconds as text; the memo reads as the formatted
					// date, six spaces, then the raw Result.
					String memo = ConvertUtils.getDate2Str(new Date(Long.parseLong(o.optString("CheckDate"))));
					memo += "      " + o.optString("Result");
					memoView.setText(memo);
				}
			}
		}
	};

	private int[] seriesColors = new int[] { 0xFF0000FF, 0xFF00FF00, 0xFFFF00FF,
			0xFFFFFF00, 0xFF00FFFF, 0xFFFF0000 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A saved bundle wins over the intent, so a recreated activity keeps the item it showed.
		Bundle b = savedInstanceState;
		if (savedInstanceState == null) {
			b = getIntent().getExtras();
		}
		
		titleText.setText(b.getString("ItemName"));
		itemCode = b.getString("ItemCode");

		// loadRecords writes to memoView, so onInitListeners must already have bound the views
		// when this runs.
		loadRecords();
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		okButton.setVisibility(View.VISIBLE);
		okButton.setText(R.string.patexamine_titlebar_btn_h);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is swapped together with the orientation, so the button always offers
				// the orientation not currently in use.
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					PatExamineChartActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					okButton.setText(R.string.patexamine_titlebar_btn_h);
				} else {
					PatExamineChartActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					okButton.setText(R.string.patexamine_titlebar_btn_v);
				}
			}
		});
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		
		minValue = 0.0f;
		maxValue = 0.0f;

		gridSpacing = 0;
		// With this true, buildDataSet keeps zero results instead of skipping them.
		showZeroValues = true;
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		addContent(inflater.inflate(R.layout.patexaminechartpage, null));
		selDateView = (TextView)findViewById(R.id.patchart_selDate);
		selDateView.setClickable(false);
		selDateView.setVisibility(View.GONE);
		memoView = (TextView)findViewById(R.id.patchart_txt_memo);
		ImageView img = (ImageView) findViewById(R.id.patchart_preDate);
		img.setVisibility(View.GONE);
		img = (ImageView) findViewById(R.id.patchart_nextDate);
		img.setVisibility(View.GONE);
		
		
		chartContainer = (FrameLayout)findViewById(R.id.patchart_pnl_chart);
		
		img = (ImageView) findViewById(R.id.patchart_img_zoomin);
		img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (chartRenderer != null) {
					// Each click reads z(), adds or subtracts 0.2 and passes the sum to c(); there
					// is no lower or upper limit here.
					chartRenderer.c(chartRenderer.z() + 0.2f);
					if (chartView != null) chartView.a();
				}
			}
		});
		
		img = (ImageView) findViewById(R.id.patchart_img_zoomout);
		img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (chartRenderer != null) {
					chartRenderer.c(chartRenderer.z() - 0.2f);
					if (chartView != null) chartView.b();
				}
			}
		});
	}
	
	@Override
	protected void onSaveInstanceState(Bundle saveInstanceState) {
		super.onSaveInstanceState(saveInstanceState);

		// The title text and item code are stored under the same keys that onCreate reads, so a
		// rebuild from the bundle matches the intent case.
		saveInstanceState.putString("ItemName", ((TextView) findViewById(R.id.title_text)).getText().toString());
		saveInstanceState.putString("ItemCode", itemCode);
	}

	@Override
	protected void onDestroy() {
		records = null;
		super.onDestroy();
	}

	private void loadRecords() {
		//加载项目数据
		memoView.setText("");
		Cursor c = settings.queryLabResults(appGlobal.getUserCode(), appGlobal.getPatAccountId(), "-1", itemCode);
		if (c != null) {
			records = settings.cursorToJsonArray(c, "");
			c.close();
		}
		// Missing data becomes an empty array, so later length() and optJSONObject calls need no
		// null checks.
		if ( records == null) {
			records = new JSONArray();
		}
		
		// The chart is built in a handler message rather than inline, so it runs after onCreate
		// has returned.
		uiHandler.obtainMessage(20).sendToTarget();
	}

	private void refreshChartView() {
		if (chartView != null) {
			// Each refresh replaces the previous chart view, so at most one is attached to the
			// container.
			chartContainer.removeView(chartView);
		}
		chartView = buildChartView(records, null, "", uiHandler);
		chartContainer.addView(chartView);
	}
	
	private a_2 buildChartView(JSONArray records,
			JSONArray renderers, String title, final Handler uiHandler) {
		int count = 0;
		if (records != null ) {
			count = records.length();
		}
		
		
		// Passed to createRenderer, which builds its single series style from fixed values
		// instead.
		org.a.a.d[] styles = new org.a.a.d[] { org.a.a.d.CIRCLE, org.a.a.d.DIAMOND };
		d renderer = createRenderer(seriesColors, renderers, styles, true);

		styleRenderer(renderer, title, getString(R.string.patexamine_chart_time), 
				getString(R.string.patexamine_chart_value), 0.0f,
				0.0f, minValue, maxValue, Color.BLACK, Color.BLACK);

		org.a.b.d dataset = buildDataSet(records, renderers, renderer);
		chartTouchHandler = new ChartTouchHandler(dataset, renderer);
		chartTouchHandler.setHandler(uiHandler);
		// The newest record, at index count-1, is selected, and message 51 shows it in the memo,
		// e.g. with 5 records index 4.
		chartTouchHandler.setSelectedIndex(count-1);
		
		// Kept so the zoom buttons can act on the renderer of the chart currently shown.
		chartRenderer = renderer;
		ChartContainer chartView = new ChartContainer(this, chartTouchHandler);
		chartView.setBackgroundColor(Color.WHITE);
		this.uiHandler.obtainMessage(51,count-1).sendToTarget();

		return chartView;
	}

	/**
	 * Builds the trend dataset from the records and sets the x labels and
	 * the y maximum on the renderer.
	 */
	protected org.a.b.d buildDataSet(JSONArray records,
			JSONArray renderers, d renderer) {
		org.a.b.d dataset = new org.a.b.d();
		int count = 0;
		if (records != null ) {
			count = records.length();
		}
		
		e series = new e(getString(R.string.patexamine_chart_tends));
		
		// max starts at 0, so if every result is negative or missing the y maximum becomes 0 and
		// the scale grows no higher.
		double max = 0.0f;
		for (int i=0; i < count; i++) {
			JSONObject o = records.optJSONObject(i);
			// optDouble gives NaN when Result is missing or not numeric; NaN never exceeds max,
			// but the point is still added.
			double v = o.optDouble("Result");
			if (showZeroValues || v != 0.0f) {
				if (max < v) max = v;
				// x positions start at 1, so with 5 records the points sit at 1 to 5 and b(count +
				// 1) receives 6, one step past the last point.
				series.a(i + 1, v);
				renderer.a(i + 1, ConvertUtils.getDate2Str(new Date(Long.parseLong(o.optString("CheckDate")))
						,"MM-dd"));
			}
		}
		dataset.a(series);
		
		// Adds 10% headroom, e.g. a highest result of 8.0 passes 8.8.
		renderer.d(max * 1.1);
		renderer.b((double) (count + 1));
				
		return dataset;
	}

	/**
	 * Builds the renderer with a single black circle-point series.
	 */
	protected d createRenderer(int[] colors,
			JSONArray renderers, org.a.a.d[] styles, boolean fill) {
		d renderer = new d();

		org.a.c.e r = new org.a.c.e();
		r.a(Color.BLACK);
		r.a(org.a.a.d.CIRCLE);
		r.b(fill);
		
		renderer.a(r);
		
		return renderer;
	}


	protected void styleRenderer(d renderer, String title,
			String xTitle, String yTitle, double xMin, double xMax,
			double yMin, double yMax, int axesColor, int labelsColor) {

		// The call from buildChartView passes 0 for all four bounds: xMin and yMin satisfy >= 0,
		// so a(0.0) and c(0.0) run, while the double b and d calls are skipped until buildDataSet
		// sets them.
		if (xMin >= 0.0f)
			renderer.a(xMin);
		if (xMax > 0.0f)
			renderer.b(xMax);
		if (yMin >= 0.0f)
			renderer.c(yMin);
		if (yMax > 0.0f)
			renderer.d(yMax);
		
		renderer.c(axesColor);   // Axes颜色（轴）
		renderer.d(labelsColor); // Label颜色（标签）
		renderer.d(13.0f);
		renderer.a(18.0f);
		renderer.a(new int[] {15, 35, 25, 5});
		renderer.d(false);
		// gridSpacing is set to 0 in onInitData, so r() is not called unless that value changes.
		if (gridSpacing > 0) renderer.r(gridSpacing);
		renderer.f(false);
		renderer.p(0);
		renderer.t(Color.argb(100, 0, 0, 0));
		
		renderer.b(Color.WHITE);
		renderer.s(Color.WHITE);
		renderer.c(true);
		
		renderer.a(true, true);
		renderer.b(true,false);
		renderer.e(false);
		renderer.a(Paint.Align.RIGHT);
	}
}
