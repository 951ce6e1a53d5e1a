package com.ralderel.pit.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.SeedSession;
import com.ralderel.pit.asker.QACoreActivity;
import com.ralderel.pit.ditorder.ServiceListActivity;
import com.ralderel.pit.favorite.FavoriteListActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.PitServer;

/** Register, login, forgotten and changed password, from their screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

	private AppGlobal app;
	private PitServer server;

	@Before
	public void openHospital() throws Exception {
		app = (AppGlobal) SeedSession.home().getApplication();
		server = AppTests.server();
	}

	@Test
	public void loginSyncsThePatientAccount() throws Exception {
		UserLoginActivity login = login("123456");
		AppTests.idleUntil(() -> login.isFinishing());
		assertTrue(app.isLoggedIn());
		assertEquals("PA0001", app.getPatAccountId());
		assertEquals("张三", app.getUserName());
	}

	@Test
	public void aPasswordNotToBeSavedIsNotStored() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((CheckBox) login.findViewById(R.id.ckbSavePwd)).setChecked(false);
		((EditText) login.findViewById(R.id.login_txtUserId)).setText("13800000000");
		((EditText) login.findViewById(R.id.login_txtPwd)).setText("123456");
		login.findViewById(R.id.login_btnLogin).performClick();
		AppTests.idleUntil(() -> login.isFinishing());
		assertTrue(app.isLoggedIn());
		assertEquals("", app.getPrefStore().getCachedConfig("userpwd"));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		login("654321");
		assertEquals("用户名或密码错误！", MineTests.alert());
		assertFalse(app.isLoggedIn());
	}

	@Test
	public void registerAddsTheUserAndItsPatientAccount() throws Exception {
		AppTests.startOn("+8613900000009");
		UserRegisterActivity reg = register("13900000009");
		MineTests.alert();
		assertEquals("李四", user("13900000009").optString("UserName"));
		JSONObject account = server.select("PatAccount", new JSONObject().put("UserCode", "13900000009"), "UserCode").get(0);
		assertEquals(1, account.optInt("IsCurrent"));
		// the device's number, its last 11 digits
		assertEquals("13900000009", account.optString("Phone"));
		// the success dialog's button opens the login with the new account
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		UserLoginActivity login = SeedSession.next(reg, UserLoginActivity.class);
		assertEquals("13900000009", ((EditText) login.findViewById(R.id.login_txtUserId)).getText().toString());
	}

	@Test
	public void aDuplicateRegistrationIsRefused() throws Exception {
		register("13800000000");
		assertEquals("账号13800000000已被注册！", MineTests.alert());
		assertEquals(1, server.select("PatAccount", new JSONObject().put("UserCode", "13800000000"), "UserCode").size());
	}

	@Test
	public void aForgottenPasswordIsSetAgain() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_txtUserId)).setText("13800000000");
		login.findViewById(R.id.login_lblResetPwd).performClick();
		UserResetActivity reset = SeedSession.next(login, UserResetActivity.class);
		assertEquals("13800000000", ((EditText) reset.findViewById(R.id.reset_et_account)).getText().toString());
		((EditText) reset.findViewById(R.id.reset_et_personid)).setText("330102199001011234");
		((EditText) reset.findViewById(R.id.reset_et_password)).setText("abcdef");
		((EditText) reset.findViewById(R.id.reset_et_password2)).setText("abcdef");
		reset.findViewById(R.id.reset_btn_ok).performClick();
		AppTests.idleUntil(() -> reset.isFinishing());
		assertEquals("e80b5017098950fc58aad83c8c14978e", user("13800000000").optString("Password"));
	}

	@Test
	public void aPasswordResetBySmsSetsANewOne() throws Exception {
		// the hospital that sends a new password by SMS
		AppTests.chooseHospital("1002", "市中医院");
		Robolectric.buildActivity(HospMainActivity.class).setup();
		AppTests.idleUntil(() -> "true".equals(app.getPrefStore().getTenantValue("PIT/User", "ValidPhone", "")));
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_txtUserId)).setText("13800000000");
		login.findViewById(R.id.login_lblResetPwd).performClick();
		assertEquals("密码重置成功！", MineTests.alert());
		assertTrue(server.rows("Sms").get(0).optString("Text").startsWith("您的新密码为"));
		assertFalse("e10adc3949ba59abbe56e057f20f883e".equals(user("13800000000").optString("Password")));
	}

	@Test
	public void theUserCentreOpensQuestionsFavouritesAndServices() throws Exception {
		UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		ListView menu = (ListView) ((ViewGroup) center.findViewById(R.id.pub_scrolllist_content_ly)).getChildAt(0);
		Class<?>[] screens = { QACoreActivity.class, FavoriteListActivity.class, ServiceListActivity.class };
		for (int i = 0; i < screens.length; i++) {
			menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
			assertEquals(screens[i].getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void changePasswordNeedsTheOldOne() throws Exception {
		login("123456");
		UserPassWordActivity pwd = Robolectric.buildActivity(UserPassWordActivity.class).setup().get();
		((EditText) pwd.findViewById(R.id.reset_et_olpwd)).setText("123456");
		((EditText) pwd.findViewById(R.id.reset_et_password)).setText("abcdef");
		((EditText) pwd.findViewById(R.id.reset_et_password2)).setText("abcdef");
		pwd.findViewById(R.id.reset_btn_ok).performClick();
		AppTests.idleUntil(() -> pwd.isFinishing());
		assertEquals("e80b5017098950fc58aad83c8c14978e", user("13800000000").optString("Password"));
	}

	/** The login screen with the seed user and the password typed and sent. */
	private UserLoginActivity login(String password) throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_txtUserId)).setText("13800000000");
		((EditText) login.findViewById(R.id.login_txtPwd)).setText(password);
		login.findViewById(R.id.login_btnLogin).performClick();
		if ("123456".equals(password))
			AppTests.idleUntil(() -> login.isFinishing());
		return login;
	}

	private UserRegisterActivity register(String account) {
		UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.reg_et_account)).setText(account);
		((EditText) reg.findViewById(R.id.reg_et_username)).setText("李四");
		((EditText) reg.findViewById(R.id.reg_et_personid)).setText("330102199202021234");
		((EditText) reg.findViewById(R.id.reg_et_password)).setText("123456");
		((EditText) reg.findViewById(R.id.reg_et_password2)).setText("123456");
		reg.findViewById(R.id.reg_btn_register).performClick();
		return reg;
	}

	private JSONObject user(String code) throws Exception {
		return server.select("User", new JSONObject().put("UserCode", code), "UserCode").get(0);
	}
}
