package com.ralderel.pit.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.ShadowSdkSandboxActivityAuthority;
import com.ralderel.pit.drugkb.DrugSearchActivity;
import com.ralderel.pit.find.DeptDetailActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import server.PitServer;

/**
 * The knowledge library of hospital 1001 (its Lib menu, disclaimer and disease tags come from its
 * config).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class LibraryJobsTest {

	private AppGlobal app;

	@Before
	public void setUp() throws Exception {
		app = AppTests.loadHospital("1001", "市第一人民医院");
	}

	/** The names of the rows a list screen shows, once it shows some. */
	static List<String> rows(Activity screen) throws Exception {
		final ListView list = listOf(screen);
		AppTests.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& list.getAdapter().getItem(0) != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof JSONObject)
				names.add(((JSONObject) list.getAdapter().getItem(i)).optString("Name"));
		return names;
	}

	static ListView listOf(Activity screen) {
		return ((PullToFreshLayoutList) screen.findViewById(R.id.datalist_list)).getRefreshListView();
	}

	/** Taps the row at position of the list screen and returns the screen it opens, shown. */
	static <T extends Activity> T tapRow(Activity screen, int position, Class<T> next) throws Exception {
		rows(screen);
		shadowOf(listOf(screen)).performItemClick(position);
		return opened(screen, next);
	}

	static <T extends Activity> T opened(Activity from, Class<T> next) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	/** The page of a TabHost tab, started in its host as the tab host starts it. */
	static Activity tab(ActivityGroup host, String tag) {
		TabHost tabs = (TabHost) host.findViewById(R.id.tabbottom_host);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabs).getSpecByTag(tag));
		View content = host.getLocalActivityManager().startActivity(tag, spec.getContentAsIntent()).getDecorView();
		tabs.getTabContentView().addView(content);
		shadowOf(Looper.getMainLooper()).idle();
		return page(host, tag);
	}

	/** A page its ActivityGroup started, with the group as its parent (Robolectric does not set it). */
	static Activity page(ActivityGroup host, String tag) {
		Activity page = host.getLocalActivityManager().getActivity(tag);
		shadowOf(page).setParent(host);
		return page;
	}

	static String html(Activity screen, int webId) throws Exception {
		final WebView web = (WebView) screen.findViewById(webId);
		AppTests.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void libraryMenuFollowsTheHospitalConfigAndItsDisclaimer() throws Exception {
		LibMainActivity lib = Robolectric.buildActivity(LibMainActivity.class).setup().get();
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		assertTrue(disclaimer.isShowing());
		((CheckBox) disclaimer.findViewById(R.id.statement_checkbox)).setChecked(true);
		disclaimer.dismiss();
		List<String> menu = AppTests.visibleTexts(lib.findViewById(R.id.pub_scrolllist_content_ly));
		assertTrue(menu.containsAll(Arrays.asList("急救常识", "药品说明书与相互作用")));
		AppTests.clickText(lib, "合理用药");
		assertEquals(DrugSearchActivity.class.getName(), shadowOf(lib).getNextStartedActivity().getComponent().getClassName());

		// ticked: the next visit shows no disclaimer
		Robolectric.buildActivity(LibMainActivity.class).setup();
		assertSame(disclaimer, ShadowDialog.getLatestDialog());
	}

	@Test
	public void diseaseFoundByTagOpensItsTabsAndRecommendations() throws Exception {
		DiseaseLibActivity lib = Robolectric.buildActivity(DiseaseLibActivity.class).setup().get();
		Activity list = tab(lib, "NAME");
		shadowOf((GridView) list.findViewById(R.id.datalist_tag_gridview)).performItemClick(1);
		assertEquals(Arrays.asList("高血压"), rows(list));
		DiseaseDetailActivity detail = tapRow(list, 0, DiseaseDetailActivity.class);
		Activity intro = page(detail, "introduce");
		assertTrue(html(intro, R.id.diseasedetail_web_introduce).contains("收缩压≥140mmHg"));
		assertEquals(Arrays.asList("头痛", "头晕"), rows(page(detail, "rlSymptom")));
		assertEquals(Arrays.asList("动态血压监测"), rows(page(detail, "rlExam")));
		assertEquals(Arrays.asList("硝苯地平缓释片"), rows(page(detail, "rlDrug")));

		AppTests.clickText(intro, "推荐科室");
		DiseRCDeptActivity depts = opened(intro, DiseRCDeptActivity.class);
		assertEquals(Arrays.asList("内科"), rows(depts));
		assertEquals("NK", tapRow(depts, 0, DeptDetailActivity.class).getIntent().getStringExtra("DeptCode"));
		AppTests.clickText(intro, "推荐医生");
		DiseRCDoctorActivity doctors = opened(intro, DiseRCDoctorActivity.class);
		assertEquals(Arrays.asList("王建国"), rows(doctors));
		shadowOf(listOf(doctors)).performItemClick(0);
		assertEquals("13900000001", shadowOf(doctors).getNextStartedActivity().getStringExtra("DoctorId"));
	}

	@Test
	public void symptomDetailShowsItsImageAndRelatedDiseases() throws Exception {
		SymptomLibActivity lib = Robolectric.buildActivity(SymptomLibActivity.class).setup().get();
		SymptomDetailActivity detail = tapRow(tab(lib, "KEY"), 0, SymptomDetailActivity.class);
		final Activity intro = page(detail, "introduce");
		final File image = new File(app.getCachePath() + "1001/SymptomImages/S001.png");
		AppTests.idleUntil(() -> image.exists() && html(intro, R.id.symptomdetail_web_introduce).contains("file://" + image));
		assertTrue(html(intro, R.id.symptomdetail_web_introduce).contains("头颅上半部的疼痛"));
		Activity related = page(detail, "rlDisease");
		assertEquals(Arrays.asList("感冒", "高血压", "偏头痛"), rows(related));
		assertEquals("D004", tapRow(related, 2, DiseaseDetailActivity.class).getIntent().getStringExtra("Code"));
	}

	@Test
	public void drugExamAndFirstAidListsOpenTheirDetails() throws Exception {
		DrugDetailActivity drug = tapRow(Robolectric.buildActivity(DrugListActivity.class).setup().get(), 3, DrugDetailActivity.class);
		assertTrue(html(drug, R.id.drugdetail_web_desc).contains("抑制胃酸分泌"));
		ExamDetailActivity exam = tapRow(Robolectric.buildActivity(ExamListActivity.class).setup().get(), 2, ExamDetailActivity.class);
		assertTrue(html(exam, R.id.examdetail_web_signicance).contains("可明确胃炎"));
		FirstAidDetailActivity aid = tapRow(Robolectric.buildActivity(FirstAidListActivity.class).setup().get(), 1, FirstAidDetailActivity.class);
		assertTrue(html(aid, R.id.firstdetail_web_action).contains("移至阴凉通风处"));
	}

	@Test
	public void vaccinationPlanFollowsTheBirthDateAndOpensTheVaccine() throws Exception {
		VaccinationLibActivity lib = Robolectric.buildActivity(VaccinationLibActivity.class).setup().get();
		Activity byDate = tab(lib, "DATE");
		rows(byDate);
		byDate.findViewById(R.id.datalist_txt_qryval).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, Calendar.MARCH, 1);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTests.idleUntil(() -> rows(byDate).size() == 11 && ((JSONObject) listOf(byDate).getAdapter().getItem(9)).optString("Date")
				.equals(PitServer.jsonDate(new GregorianCalendar(2024, Calendar.SEPTEMBER, 1).getTimeInMillis())));
		assertEquals("乙肝疫苗 第3剂", rows(byDate).get(9));

		Activity byName = tab(lib, "NAME");
		rows(byName); // the whole list loads first
		((TextView) byName.findViewById(R.id.datalist_txt_qryval)).setText("卡介");
		byName.findViewById(R.id.datalist_btn_qry).performClick();
		AppTests.idleUntil(() -> rows(byName).equals(Arrays.asList("卡介苗")));
		shadowOf(listOf(byName)).performItemClick(0);
		VaccinationDetailActivity detail = opened(byName, VaccinationDetailActivity.class);
		final TextView disease = (TextView) detail.findViewById(R.id.vaccinationdetail_txt_disease);
		AppTests.idleUntil(() -> "结核病".equals(disease.getText().toString()));
		assertTrue(AppTests.visibleTexts(detail.findViewById(R.id.vaccinationdetail_progress)).contains("出生时"));
	}

	@Test
	public void pregnancyCalculatorLoadsTheStagesOfTheKeptStartDate() throws Exception {
		long start = ConvertUtils.getNowDay().getTime() - 30 * 24 * 3600 * 1000L;
		app.getPrefStore().setCachedConfig("LIB_PregnancyTime", start + "");
		PregnancyCalcActivity calc = Robolectric.buildActivity(PregnancyCalcActivity.class).setup().get();
		assertEquals(10, rows(calc).size());
		assertEquals("30天", ((TextView) calc.findViewById(R.id.tv_d2)).getText().toString());
		assertEquals(ConvertUtils.getDate2Str(new Date(start + 280 * 24 * 3600 * 1000L), "yyyy-MM-dd"),
				((TextView) calc.findViewById(R.id.tv_d3)).getText().toString());
		// the first stage (to day 28) is past
		assertEquals(calc.getResources().getColor(R.color.skyblue),
				((ColorDrawable) listOf(calc).getAdapter().getView(0, null, listOf(calc)).getBackground()).getColor());

		shadowOf(listOf(calc)).performItemClick(1);
		PregnancyCalcMonthActivity month = opened(calc, PregnancyCalcMonthActivity.class);
		AppTests.clickText(month, ConvertUtils.getDate2Str(new Date(start + 30 * 24 * 3600 * 1000L), "MM.dd"));
		PregnancyCalcDayActivity day = opened(month, PregnancyCalcDayActivity.class);
		assertTrue(html(day, R.id.pregnancy_web_introduce).contains("少食多餐"));
		assertEquals("孕4周+2天", ((TextView) day.findViewById(R.id.pregnancy_tv_peroid)).getText().toString());
	}

	@Test
	public void aSearchThatMatchesNothingShowsTheEmptyMessage() throws Exception {
		final Activity list = tab(Robolectric.buildActivity(DiseaseLibActivity.class).setup().get(), "NAME");
		((TextView) list.findViewById(R.id.datalist_txt_qryval)).setText("不存在的病");
		list.findViewById(R.id.datalist_btn_qry).performClick();
		final TextView message = (TextView) list.findViewById(R.id.loadpage_txt);
		AppTests.idleUntil(() -> list.getString(R.string.list_empty).equals(message.getText().toString()));
		assertEquals(View.GONE, listOf(list).getVisibility());
	}
}
