package com.ralderel.pit.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.SeedSession;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.PitServer;

/** The seed user's patient accounts and card bindings, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private AppGlobal app;
	private PitServer server;

	@Before
	public void logIn() throws Exception {
		SeedSession.loggedIn();
		app = (AppGlobal) RuntimeEnvironment.getApplication();
		server = AppTests.server();
	}

	@Test
	public void aPatientAccountIsAddedMadeCurrentAndTheOldOneDeleted() throws Exception {
		UserAccountListActivity list = Robolectric.buildActivity(UserAccountListActivity.class).setup().get();
		list.findViewById(R.id.title_btn_common).performClick();
		UserAccountInfoActivity add = SeedSession.next(list, UserAccountInfoActivity.class);
		((EditText) add.findViewById(R.id.accountinfo_et_name)).setText("张小明");
		add.findViewById(R.id.accountinfo_rb_male).performClick();
		add.findViewById(R.id.accountinfo_btn_save).performClick();
		AppTests.idleUntil(() -> "联系人添加成功！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("男", account("张小明").optString("Sex"));
		assertEquals(2, reload(list));

		// an account that is not the current one can be made current or deleted
		UserAccountInfoActivity other = open(list, account("张小明").optString("ID"));
		assertEquals(View.VISIBLE, other.findViewById(R.id.accountinfo_btn_del).getVisibility());
		Button setCurrent = (Button) other.findViewById(R.id.title_btn_common);
		assertEquals(View.VISIBLE, setCurrent.getVisibility());
		setCurrent.performClick();
		AppTests.idleUntil(() -> account("张小明").optInt("IsCurrent") == 1 && account("张三").optInt("IsCurrent") == 0);
		// and the app goes on with it
		AppTests.idleUntil(() -> account("张小明").optString("ID").equals(app.getPatAccountId()));

		UserAccountInfoActivity old = open(list, "PA0001");
		old.findViewById(R.id.accountinfo_btn_del).performClick();
		((AlertDialog) SeedSession.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("联系人已删除！", MineTests.alert());
		assertEquals(1, account("张三").optInt("IsDeleted"));
		assertEquals(1, reload(list));
	}

	@Test
	public void aCardIsBoundFromTheBindingList() throws Exception {
		VerificationListActivity ver = Robolectric.buildActivity(VerificationListActivity.class).setup().get();
		ver.execute();
		LinearLayout items = (LinearLayout) ver.findViewById(R.id.verification_content);
		assertEquals(3, items.getChildCount());
		items.getChildAt(0).performClick();
		PatBindActivity bind = SeedSession.next(ver, PatBindActivity.class);
		Button ok = (Button) bind.findViewById(R.id.bind_btn_ok);
		// the seed user's outpatient card is bound: change it to another card of the hospital's
		ok.performClick();
		assertEquals("张三", ((EditText) bind.findViewById(R.id.bind_et_name)).getText().toString());
		// a card scanned by the scanner app
		bind.findViewById(R.id.title_btn_common).performClick();
		Intent scan = shadowOf(bind).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(bind).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "{\"CardNo\":\"C9999\"}"));
		assertEquals("C9999", ((EditText) bind.findViewById(R.id.bind_et_cardno)).getText().toString());
		ok.performClick();
		assertEquals("未找到与所填信息相符的就诊记录，请核对后再绑定！", MineTests.alert());
		assertTrue(bind.findViewById(R.id.bind_et_cardno).isEnabled());

		((EditText) bind.findViewById(R.id.bind_et_cardno)).setText("C0001");
		ok.performClick();
		AppTests.idleUntil(() -> !bind.findViewById(R.id.bind_et_cardno).isEnabled());
		assertTrue(app.getPrefStore().isBindingActive("13800000000", "PA0001", "MJ"));
	}

	private JSONObject account(String name) throws Exception {
		return server.select("PatAccount", new JSONObject().put("Name", name), "Name").get(0);
	}

	private UserAccountInfoActivity open(UserAccountListActivity list, String id) {
		return Robolectric.buildActivity(UserAccountInfoActivity.class,
				new Intent(list, UserAccountInfoActivity.class).putExtra("PatAccountID", id)).setup().get();
	}

	/** The number of accounts the list shows once it is back from an account's screen. */
	private int reload(UserAccountListActivity list) {
		list.onActivityResult(200, -1, null);
		return ((ListView) list.findViewById(R.id.accountlist_list)).getCount();
	}
}
