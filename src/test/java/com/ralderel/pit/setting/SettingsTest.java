package com.ralderel.pit.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.SeedSession;
import com.ralderel.pit.SmartPitMainActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import server.PitServer;

/** The settings: feedback sent to the platform, clearing the local data. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private PitServer server;

	@Before
	public void setUp() throws Exception {
		server = AppTests.server();
		AppTests.resetSingletons();
	}

	private static long count(SQLiteDatabase db, String table) {
		return DatabaseUtils.longForQuery(db, "select count(*) from " + table, null);
	}

	@Test
	public void feedbackIsStoredByThePlatform() throws Exception {
		AppTests.chooseHospital("1001", "市第一人民医院");
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.feedback_rbreq).performClick();
		((EditText) feedback.findViewById(R.id.feedback_text)).setText("希望增加夜间门诊的查询");
		feedback.findViewById(R.id.title_btn_common).performClick();
		List<JSONObject> stored = server.rows("UserFeedback");
		AppTests.idleUntil(() -> !stored.isEmpty() && ((EditText) feedback.findViewById(R.id.feedback_text)).length() == 0);
		assertEquals("希望增加夜间门诊的查询", stored.get(0).getString("Feedback"));
		assertEquals("REQ", stored.get(0).getString("FeedbackType"));
	}

	@Test
	public void clearDataEmptiesTheLocalTablesAndGoesBackToTheHospitalList() throws Exception {
		AppGlobal app = AppTests.chooseHospital("1001", "市第一人民医院");
		HospMainActivity home = Robolectric.buildActivity(HospMainActivity.class).setup().get();
		SQLiteDatabase db = app.getTaskService().getReadableDatabase();
		AppTests.idleUntil(() -> count(db, "MD_Dept") > 0);
		home.findViewById(R.id.main_page_more).performClick();
		SettingActivity setting = SeedSession.next(home, SettingActivity.class);

		setting.findViewById(R.id.set_pnl_cleardb).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("清空本地缓存,是否确定?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTests.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		for (String table : new String[] {"MD_Dept", "MD_Doctor", "MD_Dept_Doctor", "md_deptmapping", "basicinfo"})
			assertEquals(table, 0, count(db, table));

		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SeedSession.next(home, SmartPitMainActivity.class);
	}
}
