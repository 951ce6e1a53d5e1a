package com.ralderel.pit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import server.PitServer;

/** The start from the launcher: splash and guide, the hospital chooser, the hospital's home menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private PitServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.server();
		AppTests.resetSingletons();
	}

	private static List<String> texts(View view) {
		return AppTests.visibleTexts(view);
	}

	private static long count(SQLiteDatabase db, String table) {
		return DatabaseUtils.longForQuery(db, "select count(*) from " + table + " where TenantID = 1001", null);
	}

	@Test
	public void startGoesThroughTheHospitalListToTheHomeMenu() throws Exception {
		server.rows("AppUpdate").clear(); // the platform offers no newer build
		assertTrue(RuntimeEnvironment.getApplication() instanceof AppGlobal);
		GuideActivity guide = SeedSession.next(Robolectric.buildActivity(LoginActivity.class).setup().get(), GuideActivity.class);
		// the guide pages of the first start, once the platform's settings are in; on to the last
		AppTests.idleUntil(() -> guide.findViewById(R.id.guide_viewpager).getVisibility() == View.VISIBLE);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		AppTests.clickText(guide, "立即体验");
		SmartPitMainActivity list = SeedSession.next(guide, SmartPitMainActivity.class);
		AppTests.idleUntil(() -> texts(list.getWindow().getDecorView()).contains("本市医院"));
		AppTests.clickText(list, "本市医院");
		AppTests.idleUntil(() -> texts(list.getWindow().getDecorView()).contains("市第一人民医院"));
		AppTests.clickText(list, "市第一人民医院");

		HospMainActivity home = SeedSession.next(list, HospMainActivity.class);
		View menu = home.findViewById(R.id.main_page_slideview);
		AppTests.idleUntil(() -> !texts(menu).isEmpty());
		assertEquals(Arrays.asList("科室介绍", "专家介绍", "智能导诊", "我的就医", "健康知识", "价格查询",
				"体检预约", "健康档案", "在线咨询", "健康论坛"), texts(menu));
		assertTrue(texts(home.getWindow().getDecorView()).contains("市第一人民医院"));
		// the hospital's departments and doctors, and the department-doctor rows, kept locally
		SQLiteDatabase db = home.appGlobal.getTaskService().getReadableDatabase();
		JSONObject tenant = new JSONObject().put("TenantID", "1001");
		assertEquals(server.select("Dept", tenant, "TenantID").size(), count(db, "MD_Dept"));
		assertEquals(server.select("Doctor", tenant, "TenantID").size(), count(db, "MD_Doctor"));
		assertEquals(server.rows("DeptDoctor").size(), count(db, "MD_Dept_Doctor"));

		AppTests.clickText(home, "切换医院");
		SeedSession.next(home, SmartPitMainActivity.class);
	}

	@Test
	public void aNewerBuildOnThePlatformIsOfferedBeforeTheGuide() throws Exception {
		GuideActivity guide = SeedSession.next(Robolectric.buildActivity(LoginActivity.class).setup().get(), GuideActivity.class);
		AppTests.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "发现新版本2.0.200,是否更新?"
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppTests.idleUntil(() -> guide.findViewById(R.id.guide_viewpager).getVisibility() == View.VISIBLE);
	}

	@Test
	public void anUnreachableHospitalShowsTheFailureOnItsHome() throws Exception {
		AppGlobal app = AppTests.chooseHospital("1001", "市第一人民医院");
		// the platform's settings, as the guide saves them; then the hospital goes away
		TransDataResult platform = app.getUserSession2().transactPlatform("CommonSvr",
				"{\"getAppConfig\":{\"AppCode\":\"MobPIT\",\"LastTime\":null}}");
		app.getSyncService().updateAppConfigLocal(platform.getRows("Config"), platform.getTabAttr("Config", "LastTime"), 0);
		app.getUserSession2().saveServiceUrls("http://127.0.0.1:1/", "");
		HospMainActivity home = Robolectric.buildActivity(HospMainActivity.class).setup().get();
		AppTests.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(home.getWindow().getDecorView()).stream().anyMatch(t -> "网络不给力,请稍后再试!".equals(t.trim())));
	}

	@Test
	public void anUnreachablePlatformShowsTheFailureInsteadOfTheHospitals() throws Exception {
		AppGlobal app = (AppGlobal) RuntimeEnvironment.getApplication();
		app.getPrefStore().setCachedConfig("PlatformName", "掌上医院");
		app.getPrefStore().setCachedConfig("PlatformUrl", "http://127.0.0.1:1/");
		SmartPitMainActivity list = Robolectric.buildActivity(SmartPitMainActivity.class).setup().get();
		View loading = list.findViewById(R.id.loadpage_txt);
		AppTests.idleUntil(() -> !texts(loading).isEmpty() && !texts(loading).contains(list.getString(R.string.load_tenant)));
		assertEquals("网络不给力,请稍后再试!", texts(loading).get(0).trim());
		assertFalse(texts(list.getWindow().getDecorView()).contains("本市医院"));
	}
}
