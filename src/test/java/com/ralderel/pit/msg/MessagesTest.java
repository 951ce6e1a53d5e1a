package com.ralderel.pit.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.ralderel.core.entity.HndMsgData;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.SeedSession;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PitServer;

/** A hospital message from its arrival on the home screen to being read and deleted. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Before
	public void setUp() throws Exception {
		AppTests.server();
		AppTests.resetSingletons();
	}

	private static long unread(AppGlobal app) {
		return app.getPrefStore().countUnreadMessages("");
	}

	@Test
	public void aNewNoticeIsStoredCountedListedReadAndDeleted() throws Exception {
		AppGlobal app = AppTests.chooseHospital("1001", "市第一人民医院");
		HospMainActivity home = Robolectric.buildActivity(HospMainActivity.class).setup().get();
		AppTests.idleUntil(() -> !AppTests.visibleTexts(home.findViewById(R.id.main_page_slideview)).isEmpty());
		// what the app sends once the user's data is synced after login
		app.getMessageCenter().send(new HndMsgData(183, "HospMain_ExitApp", ""));
		TextView badge = (TextView) home.findViewById(R.id.title_bag);
		AppTests.idleUntil(() -> "1".equals(badge.getText().toString()));
		assertEquals(1, unread(app));

		home.findViewById(R.id.title_msg).performClick();
		MsgListActivity list = SeedSession.next(home, MsgListActivity.class);
		assertTrue(AppTests.visibleTexts(list.findViewById(R.id.msg_list)).contains("门诊时间调整"));
		// the date it was sent, as a date
		assertTrue(AppTests.visibleTexts(list.findViewById(R.id.msg_list)).contains("2024-01-01 08:00:00"));
		AppTests.clickText(list, "门诊时间调整");
		MsgDetailActivity detail = SeedSession.next(list, MsgDetailActivity.class);
		assertTrue(AppTests.visibleTexts(detail.getWindow().getDecorView()).contains("自下周一起，门诊上午7:30开诊。"));
		assertTrue(AppTests.visibleTexts(detail.getWindow().getDecorView()).contains("2024-01-01 08:00:00"));
		assertEquals(0, unread(app));
		AppTests.idleUntil(() -> "0".equals(badge.getText().toString()));

		detail.findViewById(R.id.title_btn_common).performClick();
		SQLiteDatabase db = app.getTaskService().getReadableDatabase();
		assertEquals(0, DatabaseUtils.longForQuery(db, "select count(*) from msgdata", null));

		// a second notice: each notification opens its own
		JSONObject second = new JSONObject(PitServer.start().rows("MsgGet").get(0).toString()).put("ID", "M1003")
				.put("Msg", "停车场改造").put("TS_Create", PitServer.jsonDate(System.currentTimeMillis()));
		PitServer.start().rows("MsgGet").add(second);
		app.getMessageCenter().send(new HndMsgData(183, "HospMain_ExitApp", ""));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppTests.idleUntil(() -> shadowOf(manager).size() == 2);
		for (Notification shown : shadowOf(manager).getAllNotifications())
			assertEquals("停车场改造".equals(shown.extras.getString(Notification.EXTRA_TITLE)) ? "M1003" : "M1001",
					shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("ID"));
	}
}
