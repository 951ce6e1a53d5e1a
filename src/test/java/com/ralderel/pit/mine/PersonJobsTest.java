package com.ralderel.pit.mine;

import static com.ralderel.pit.mine.MineTests.click;
import static com.ralderel.pit.mine.MineTests.item;
import static com.ralderel.pit.mine.MineTests.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralderel.common.ui.BrowsePictureActivity;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.SeedSession;
import com.ralderel.pit.ShadowTabActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** The personal centre: the seed user's visits, their details, reports and a result's trend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MineTests.RealTabHost.class, MineTests.RealTabSpec.class, MineTests.RealActivityGroup.class })
public class PersonJobsTest {

	private PersonClinicActivity clinic;
	private ListView visits;

	@Before
	public void openTheVisits() throws Exception {
		ShadowTabActivity.allowTabs();
		SeedSession.loggedIn();
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		clinic = (PersonClinicActivity) person.getCurrentActivity();
		// the exam of May, the outpatient visits of March and February, the stay of January
		visits = rows(clinic, 4);
	}

	@Test
	public void anOutpatientVisitShowsItsChargesReportsAndATrend() throws Exception {
		click(visits, 1);
		PersonDetailActivity detail = SeedSession.next(clinic, PersonDetailActivity.class);
		ListView recipes = rows(detail, 2);
		click(recipes, 0);
		DataListActivity recipe = SeedSession.next(detail, DataListActivity.class);
		assertEquals("阿莫西林胶囊", ((JSONObject) item(rows(recipe, 2), 0)).optString("Name"));

		((TabHost) detail.findViewById(R.id.person_tab_host)).setCurrentTabByTag("Report");
		ListView reports = rows(detail, 2);
		assertEquals("2024-03-01", AppTests.rowText(reports, 0, R.id.person_report_time));
		click(reports, 0);
		ReportDetailActivity report = SeedSession.next(detail, ReportDetailActivity.class);
		ListView results = rows(report, 2);
		assertEquals("白细胞计数", ((JSONObject) item(results, 0)).optString("Name"));
		click(results, 0);
		PatExamineChartActivity chart = SeedSession.next(report, PatExamineChartActivity.class);
		TextView memo = (TextView) chart.findViewById(R.id.patchart_txt_memo);
		// the latest of the two results is selected; a tap on the chart's first third, over the
		// first result, selects that one
		AppTests.idleUntil(() -> memo.getText().toString().endsWith("6.5"));
		View plot = ((ViewGroup) chart.findViewById(R.id.patchart_pnl_chart)).getChildAt(0);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			plot.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, plot.getWidth() / 3f, plot.getHeight() / 2f, 0));
		AppTests.idleUntil(() -> memo.getText().toString().endsWith("11.2"));
	}

	@Test
	public void aStayShowsItsOutlineChargesAndDayFees() throws Exception {
		click(visits, 3);
		PersonDetailActivity detail = SeedSession.next(clinic, PersonDetailActivity.class);
		assertEquals("入院日期", ((JSONObject) item(rows(detail, 3), 0)).optString("Name"));

		TabHost tabs = (TabHost) detail.findViewById(R.id.person_tab_host);
		tabs.setCurrentTabByTag("Charge");
		ListView categories = rows(detail, 2);
		assertEquals(140.0, ((JSONObject) item(categories, 0)).optDouble("Amount"), 0.001);
		click(categories, 0);
		DataListActivity sums = SeedSession.next(detail, DataListActivity.class);
		click(rows(sums, 1), 0);
		DataListActivity charges = SeedSession.next(sums, DataListActivity.class);
		assertEquals("2024-01-11 10:00:00", AppTests.rowText(rows(charges, 2), 0, R.id.person_chargedetail_time));

		// day fees: the day shown is the day of discharge; three days back is a day with a fee
		tabs.setCurrentTabByTag("Dayfee");
		assertEquals("2024-01-15", ((TextView) detail.findViewById(R.id.datalist_txt_selDate)).getText().toString());
		for (int i = 0; i < 3; i++) {
			loaded(detail);
			detail.findViewById(R.id.datalist_img_PreDate).performClick();
		}
		assertEquals("头孢呋辛注射液", ((JSONObject) item(rows(detail, 1), 0)).optString("Name"));
	}

	/** Waits until the screen has its page (the dates it sends are read while it loads). */
	private static void loaded(PersonDetailActivity detail) throws Exception {
		TextView state = (TextView) detail.findViewById(R.id.loadpage_txt);
		AppTests.idleUntil(() -> !detail.getString(R.string.load_loading).contentEquals(state.getText()));
	}

	@Test
	public void anExamShowsItsResultItemsAndAllReports() throws Exception {
		assertEquals("2024-05-20", AppTests.rowText(visits, 0, R.id.person_recitem_time));
		click(visits, 0);
		PersonDetailActivity detail = SeedSession.next(clinic, PersonDetailActivity.class);
		ListView results = rows(detail, 2);
		assertTrue(((JSONObject) item(results, 0)).optString("Value2").startsWith("总检结论"));
		// the exam's report file, downloaded and shown
		results.getAdapter().getView(results.getHeaderViewsCount() + 1, null, results).findViewById(R.id.person_tjresult_btn).performClick();
		BrowsePictureActivity picture = SeedSession.next(detail, BrowsePictureActivity.class);
		assertTrue(new File(picture.getIntent().getStringExtra("FileName")).length() > 0);
		TabHost tabs = (TabHost) detail.findViewById(R.id.person_tab_host);
		tabs.setCurrentTabByTag("ItemList");
		rows(detail, 2);
		tabs.setCurrentTabByTag("Report");
		detail.findViewById(R.id.datalist_btn_qry).performClick();
		DataListActivity all = SeedSession.next(detail, DataListActivity.class);
		rows(all, 3);
	}
}
