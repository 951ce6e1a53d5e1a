package com.ralderel.pit.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.ralderel.pit.AppTests.list;
import static com.ralderel.pit.AppTests.next;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.SeedSession;
import com.ralderel.pit.ShadowTabActivity;
import com.ralderel.pit.product.ProductActivity;
import com.ralderel.pit.schedule.ScheduleActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import server.PitServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTabActivity.class)
public class FindJobsTest {

	@Before
	public void setUp() {
		ShadowTabActivity.allowTabs();
	}

	private static int clickableCells(View view) {
		int n = view instanceof ImageView && view.hasOnClickListeners() ? 1 : 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			n += clickableCells(((ViewGroup) view).getChildAt(i));
		return n;
	}

	@Test
	public void deptListOpensTheDepartmentWithItsIntroductionAndWeek() throws Exception {
		SeedSession.home();
		DeptListActivity depts = Robolectric.buildActivity(DeptListActivity.class).setup().get();
		ListView list = list(depts);
		assertEquals("儿科", ((JSONObject) list.getItemAtPosition(0)).optString("Name"));
		assertEquals("内科", ((JSONObject) list.getItemAtPosition(1)).optString("Name"));
		list.performItemClick(null, 1, 0);
		DeptDetailActivity detail = next(depts);
		assertEquals("NK", detail.getIntent().getStringExtra("DeptCode"));

		final DeptIntroduceActivity intro = (DeptIntroduceActivity) detail.getLocalActivityManager().getActivity("introduce");
		final WebView text = (WebView) intro.findViewById(R.id.deptdetail_web_introduce);
		AppTests.idleUntil(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("呼吸、消化"));
		final ScheduleActivity week = (ScheduleActivity) detail.getLocalActivityManager().getActivity("schedule");
		// the department's clinic and its two doctors' clinics, every morning and some afternoons
		AppTests.idleUntil(() -> clickableCells(week.findViewById(R.id.schedule_content)) >= 7);

		// the department's doctors, with their photos
		detail.findViewById(R.id.title_btn_common).performClick();
		photoShown(list(next(detail)), "王建国");
	}

	/** Waits until the doctor's row of the list shows the photo loaded from the hospital's server. */
	private static View photoShown(ListView list, String name) throws Exception {
		int row = 0;
		while (!name.equals(((JSONObject) list.getItemAtPosition(row)).optString("Name")))
			row++;
		final View view = list.getChildAt(row - list.getFirstVisiblePosition());
		AppTests.idleUntil(() -> ((ImageView) view.findViewById(R.id.doctorlist_item_photo)).getDrawable() instanceof BitmapDrawable);
		return view;
	}

	@Test
	public void deptListAsksTheServerBeforeTheHospitalIsLoaded() throws Exception {
		AppTests.server();
		AppTests.resetSingletons();
		AppTests.chooseHospital("1001", "市第一人民医院");
		DeptListActivity depts = Robolectric.buildActivity(DeptListActivity.class).setup().get();
		list(depts);
		((TextView) depts.findViewById(R.id.datalist_txt_qryval)).setText("wk");
		depts.findViewById(R.id.datalist_btn_qry).performClick();
		ListView list = list(depts);
		AppTests.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		assertEquals("外科", ((JSONObject) list.getItemAtPosition(list.getHeaderViewsCount())).optString("Name"));
	}

	@Test
	public void doctorListShowsStatusScoreAndOpensTheDoctor() throws Exception {
		PitServer server = AppTests.server();
		HospMainActivity home = SeedSession.loggedIn("P001", "图文咨询");
		DoctorListActivity doctors = Robolectric.buildActivity(DoctorListActivity.class).setup().get();
		ListView list = list(doctors);
		final View view = photoShown(list, "王建国");
		int row = list.getPositionForView(view);
		AppTests.idleUntil(() -> ((TextView) view.findViewById(R.id.doctorlist_item_score)).getText().toString().startsWith("8.5"));
		assertEquals(View.VISIBLE, view.findViewById(R.id.doctorlist_item_ask).getVisibility());

		list.performItemClick(view, row, 0);
		final DoctorDetailActivity detail = next(doctors);
		final TextView title = (TextView) detail.findViewById(R.id.title_text);
		AppTests.idleUntil(() -> title.getText().toString().equals("王建国" + detail.getString(R.string.doctor_status_online)));
		Activity comments = detail.getLocalActivityManager().getActivity("comment");
		final ListView commentList = ((PullToFreshLayoutList) comments.findViewById(R.id.doctor_score_list)).getRefreshListView();
		AppTests.idleUntil(() -> commentList.getAdapter() != null && commentList.getAdapter().getCount() >= 2);
		DoctorIntroduceActivity intro = (DoctorIntroduceActivity) detail.getLocalActivityManager().getActivity("introduce");
		final ImageView photo = (ImageView) intro.findViewById(R.id.doctordetail_img);
		AppTests.idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable);

		// follow: the favourite reaches the server
		intro.findViewById(R.id.doctordetail_txt_attention).performClick();
		AppTests.idleUntil(() -> !server.select("MyFavorite", new JSONObject().put("ObjectCode", "13900000001")
				.put("FavoritorCode", SeedSession.USER), "ObjectCode", "FavoritorCode").isEmpty());
		// ask: the user holds the consulting permission, so the Q&A screen opens on the doctor
		TextView ask = (TextView) detail.findViewById(R.id.title_btn_common);
		assertTrue(ask.isShown());
		assertEquals("咨询", ask.getText().toString());
		ask.performClick();
		Activity qa = next(detail);
		assertEquals("13900000001", qa.getIntent().getStringExtra("OtherCode"));
	}

	@Test
	public void askingWithoutTheConsultingPermissionOffersTheProducts() throws Exception {
		SeedSession.loggedIn();
		DoctorDetailActivity detail = Robolectric.buildActivity(DoctorDetailActivity.class, new Intent()
				.putExtra("DoctorCode", "1001001").putExtra("DoctorId", "13900000001").putExtra("Name", "王建国")).setup().get();
		detail.findViewById(R.id.title_btn_common).performClick();
		AlertDialog prompt = (AlertDialog) SeedSession.dialog();
		assertEquals("您还没有开通图文咨询服务，是否现在购买？", shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SeedSession.next(detail, ProductActivity.class);
	}
}
