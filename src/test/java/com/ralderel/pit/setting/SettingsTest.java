package com.ralderel.pit.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralderel.common.view.ComboBox;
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
import java.util.Map;

import server.PitServer;

/** The settings: the style, text size and message choices, about, feedback sent to the platform, clearing the local data. */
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

	/** Picks the choice of the drop-down as the user does: from what it offers, once what it filters is done. */
	private static void pick(Activity screen, int comboId, String choice) throws Exception {
		AutoCompleteTextView box = ((ComboBox) screen.findViewById(comboId)).getEditText();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListAdapter offered = box.getAdapter();
		for (int i = 0; i < offered.getCount(); i++) {
			Object item = offered.getItem(i);
			if (choice.equals(item instanceof Map ? ((Map<?, ?>) item).get("Name") : item)) {
				box.getOnItemClickListener().onItemClick(null, box, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(choice + " is not offered");
	}

	private static TextView aboutLabel(Activity setting) {
		return (TextView) ((ViewGroup) setting.findViewById(R.id.set_pnl_about)).getChildAt(0);
	}

	@Test
	public void theSettingsDropDownsOfferEveryChoiceAndStoreThePickedOne() throws Exception {
		AppGlobal app = AppTests.chooseHospital("1001", "市第一人民医院");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// the screen has no use for the title bar's button
		assertEquals(View.INVISIBLE, setting.findViewById(R.id.title_btn_common).getVisibility());
		pick(setting, R.id.msgsvr_cbxtype, "开启");
		assertEquals("1", app.getPrefStore().getValueOrDefault("MsgSwitch", "1"));
		pick(setting, R.id.msgsvr_cbxtype, "关闭");
		assertEquals("0", app.getPrefStore().getValueOrDefault("MsgSwitch", "1"));
		pick(setting, R.id.msgpoll_cbxtype, "15分钟");
		assertEquals("15", app.getPrefStore().getCachedConfig("down_msg_interval"));

		// a text size and a style: the screen opens again in them
		pick(setting, R.id.config_textsize_cbx, "大");
		assertEquals("WindowTheme_Flat_Big", app.getPrefStore().getCachedConfig("Theme"));
		SettingActivity big = SeedSession.next(setting, SettingActivity.class);
		pick(big, R.id.config_style_cbx, "健康绿");
		assertEquals("WindowTheme_Green_Big", app.getPrefStore().getCachedConfig("Theme"));
		SettingActivity green = SeedSession.next(big, SettingActivity.class);
		assertTrue(aboutLabel(green).getTextSize() > aboutLabel(setting).getTextSize());
		TypedValue background = new TypedValue();
		green.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
		assertEquals(green.getResources().getColor(R.color.theme_green), background.data);
	}

	@Test
	public void aboutShowsTheDeviceValuesReadAtTheStart() throws Exception {
		AppTests.startOn("+8613900000009");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String device = ((TextView) about.findViewById(R.id.about_app_device)).getText().toString();
		assertTrue(device, device.startsWith("DEV_ID:" + AppTests.IMEI + "_and\nDEV_TEL:+8613900000009\nDEV_IMEI:" + AppTests.IMEI
				+ "\nDEV_IMSI:" + AppTests.IMSI + "\n"));
	}

	@Test
	public void feedbackIsStoredByThePlatform() throws Exception {
		AppTests.startOn("+8613900000009");
		AppTests.chooseHospital("1001", "市第一人民医院");
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		feedback.findViewById(R.id.feedback_rbreq).performClick();
		((EditText) feedback.findViewById(R.id.feedback_text)).setText("希望增加夜间门诊的查询");
		feedback.findViewById(R.id.title_btn_common).performClick();
		List<JSONObject> stored = server.rows("UserFeedback");
		AppTests.idleUntil(() -> !stored.isEmpty() && ((EditText) feedback.findViewById(R.id.feedback_text)).length() == 0);
		assertEquals("希望增加夜间门诊的查询", stored.get(0).getString("Feedback"));
		assertEquals("REQ", stored.get(0).getString("FeedbackType"));
		assertEquals("+8613900000009", stored.get(0).getString("ContactInfo"));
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
