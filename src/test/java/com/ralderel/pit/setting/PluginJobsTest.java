package com.ralderel.pit.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.ralderel.common.ui.HtmlPluginActivity;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.SeedSession;
import com.ralderel.pit.TechDetailActivity;
import com.ralderel.pit.hospital.HospInfoActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.PitServer;

/** The hospital's plugins (BasicInfo rows with a PropCount type) in the home menu and the settings. */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {

	private PitServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.server();
		AppTests.loadHospital("1002", "市中医院");
	}

	@Test
	public void homeMenuOpensAWebPageAClassAndAnHttpCall() throws Exception {
		HospMainActivity home = Robolectric.buildActivity(HospMainActivity.class).setup().get();
		AppTests.idleUntil(() -> AppTests.visibleTexts(home.findViewById(R.id.main_page_slideview)).contains("候诊报到"));

		AppTests.clickText(home, "就诊须知");
		PITHtmlPluginActivity page = SeedSession.next(home, PITHtmlPluginActivity.class);
		assertEquals(AppTests.BASE + "Images/Maps/notice.html",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

		AppTests.clickText(home, "特色技术");
		TechDetailActivity tech = SeedSession.next(home, TechDetailActivity.class);
		assertEquals("T01", tech.getIntent().getStringExtra("ID"));
		assertTrue(AppTests.visibleTexts(tech.getWindow().getDecorView()).contains("针灸推拿"));

		AppTests.clickText(home, "候诊报到");
		List<JSONObject> posted = server.rows("SignIn");
		AppTests.idleUntil(() -> !posted.isEmpty());
		assertEquals("1002", posted.get(0).getString("TenantID"));
		AlertDialog done = (AlertDialog) SeedSession.dialog();
		assertEquals("提交成功", shadowOf(done).getMessage().toString());
	}

	@Test
	public void settingsListThePluginsAndOpenThem() throws Exception {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ListView plugins = (ListView) setting.findViewById(R.id.datalist_list);
		assertEquals(2, plugins.getCount());
		AppTests.clickText(setting, "满意度调查");
		HtmlPluginActivity survey = SeedSession.next(setting, HtmlPluginActivity.class);
		assertEquals("满意度调查", survey.getIntent().getStringExtra("Title"));
		AppTests.clickText(setting, "医院简介");
		SeedSession.next(setting, HospInfoActivity.class);
	}
}
