package com.ralderel.pit.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;
import com.ralderel.pitcsfy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	@Test
	public void guideGroupsItsPagesAndDownloadsTheirFiles() throws Exception {
		AppGlobal app = AppTests.loadHospital("1001", "市第一人民医院");
		BBSListActivity guide = Robolectric.buildActivity(BBSListActivity.class).setup().get();
		ListView list = (ListView) guide.findViewById(R.id.health_guidelist_list);
		assertEquals(Arrays.asList("1.就医指南", "门诊就诊流程", "预约挂号须知", "医保报销说明", "2.住院指南", "住院须知"),
				AppTests.visibleTexts(list));
		list.getChildAt(0).findViewById(R.id.health_guidelist_item_more).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(AppTests.visibleTexts(list).contains("检查前准备"));

		AppTests.clickText(guide, "住院须知");
		Intent nested = shadowOf(guide).getNextStartedActivity();
		List<String> inpatient = AppTests.visibleTexts(Robolectric.buildActivity(BBSListActivity.class, nested).setup().get()
				.findViewById(R.id.health_guidelist_list));
		assertEquals(Arrays.asList("1.住院指南", "入院手续", "探视时间"), inpatient);

		AppTests.clickText(guide, "门诊就诊流程");
		BBSDetailActivity page = Robolectric.buildActivity(BBSDetailActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		WebView web = (WebView) page.findViewById(R.id.health_guidedetail_web);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("挂号→候诊→就诊"));
		shadowOf(web).getDownloadListener().onDownloadStart(AppTests.BASE + "DownFiles/guide.txt", "", "", "text/plain", 75);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final File file = new File(app.getCachePath() + app.getAppCode() + "/" + DisplayUtils.tenantId + "/DownFiles/guide.txt");
		AppTests.idleUntil(() -> file.exists());
		assertFalse(new File(file + ".tmp").exists());
		// once there, the file opens in a viewer, which gets it through the app's provider
		shadowOf(web).getDownloadListener().onDownloadStart(AppTests.BASE + "DownFiles/guide.txt", "", "", "text/plain", 75);
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals("content", view.getData().getScheme());
		assertEquals("text/plain", view.getType());
		// a link with a query asks for the same file
		shadowOf(web).getDownloadListener().onDownloadStart(AppTests.BASE + "DownFiles/guide.txt?v=2", "", "", "text/plain", 75);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTests.idleUntil(() -> new File(file + "?v=2").exists());
	}

	@Test
	public void withoutAGuideTheNoticesShow() throws Exception {
		AppTests.loadHospital("1002", "市中医院");
		BBSListActivity guide = Robolectric.buildActivity(BBSListActivity.class).setup().get();
		assertEquals(Arrays.asList("1.医院公告", "春节门诊安排"),
				AppTests.visibleTexts(guide.findViewById(R.id.health_guidelist_list)));
	}
}
