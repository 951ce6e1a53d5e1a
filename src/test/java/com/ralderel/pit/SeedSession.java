package com.ralderel.pit;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.xmpp.XmppManager;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.DataSyncManager;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.mine.UserLoginActivity;
import com.ralderel.pit.provider.AppProvider;
import com.ralderel.pit.tj.bag.BagManager;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

import server.PitServer;
import server.PushServer;

/**
 * The seed user's session as the app builds it: hospital 1001 chosen, its data loaded by the home
 * screen, the user logged in through the login screen and the sync that follows it.
 */
public final class SeedSession {

	public static final String USER = "13800000000";

	/**
	 * The home screen of hospital 1001 once it has loaded the hospital's data (the platform's
	 * settings saved before, as the guide screen saves them).
	 */
	public static HospMainActivity home() throws Exception {
		AppTests.server();
		// singletons an earlier test left behind, bound to its application
		for (Class<?> c : new Class<?>[] {DataLoader.class, DataSyncManager.class, DoctorPatientGlobal.class, BagManager.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// and the push connection with its manager, which a new start has neither
		Field xmpp = XmppManager.class.getDeclaredField("sXmppManager");
		xmpp.setAccessible(true);
		if (xmpp.get(null) != null)
			((XmppManager) xmpp.get(null)).xmppRequestStateChange(XmppManager.DISCONNECTED);
		xmpp.set(null, null);
		ThemeHelper.themeNames.clear();
		AppGlobal app = AppTests.chooseHospital("1001", "市第一人民医院");
		DoctorPatientGlobal.init(new AppProvider(app));
		// the platform's settings, as the guide screen saves them
		TransDataResult platform = app.getUserSession2().transactPlatform("CommonSvr",
				"{\"getAppConfig\":{\"AppCode\":\"MobPIT\",\"LastTime\":null}}");
		app.getSyncService().updateAppConfigLocal(platform.getRows("Config"), platform.getTabAttr("Config", "LastTime"), 0);
		final HospMainActivity home = Robolectric.buildActivity(HospMainActivity.class).setup().get();
		AppTests.idleUntil(() -> ThemeHelper.themeNames.contains("PayTJ"));
		return home;
	}

	/** home(), then the seed user logged in from it. */
	public static HospMainActivity loggedIn() throws Exception {
		return logIn(home());
	}

	/**
	 * home(), then the seed user logged in from it, holding for a month the paid permission that
	 * this call adds to the server (the seed grants none; the app fetches them at login).
	 */
	public static HospMainActivity loggedIn(String permissionCode, String permissionName) throws Exception {
		HospMainActivity home = home();
		long now = System.currentTimeMillis();
		PitServer.start().rows("UserPermission").add(new JSONObject().put("ID", "UP-" + permissionCode).put("UserCode", USER)
				.put("PermissionCode", permissionCode).put("PermissionName", permissionName)
				.put("DT_Invalid", PitServer.jsonDate(now + 30 * 86400000L)).put("TS_Update", PitServer.jsonDate(now)));
		return logIn(home);
	}

	private static HospMainActivity logIn(HospMainActivity home) throws Exception {
		DataSyncManager.getInstance(home.appGlobal).ensureLoggedIn(home, () -> { });
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertNotNull(intent);
		final UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_txtUserId)).setText(USER);
		((EditText) login.findViewById(R.id.login_txtPwd)).setText("123456");
		login.findViewById(R.id.login_btnLogin).performClick();
		AppTests.idleUntil(() -> login.isFinishing());
		return home;
	}

	/**
	 * loggedIn(), once the app's push connection is up as the user and stays up: after a change of
	 * user the app drops its connection and connects again 2 s later, so the clock runs meanwhile.
	 */
	public static HospMainActivity online(PushServer push) throws Exception {
		HospMainActivity home = loggedIn();
		XmppManager xmpp = XmppManager.getInstance(RuntimeEnvironment.getApplication(), false);
		long end = System.currentTimeMillis() + 20000;
		for (int steady = 0; steady < 30; steady = push.isOnline(USER) && xmpp.isConnected() ? steady + 1 : 0) {
			if (System.currentTimeMillis() > end)
				fail("the push connection did not settle");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return home;
	}

	/**
	 * The next screen of the given type that the app starts (screens started before it, such as
	 * the CLEAR_TOP returns, are passed over), created and shown.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		final Intent[] found = new Intent[1];
		AppTests.idleUntil(() -> {
			Intent intent;
			while (found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null)
				if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName()))
					found[0] = intent;
			return found[0] != null;
		});
		return Robolectric.buildActivity(type, found[0]).setup().get();
	}

	/**
	 * The activity's managed dialog, created (Dialog.onCreate run) as Android creates it on the
	 * first showDialog, before it is prepared. Robolectric prepares it before creating it, and only
	 * the first time: a test creates it with this before it is shown, and prepares it with
	 * prepareManagedDialog once it shows.
	 */
	@SuppressWarnings("unchecked")
	public static Dialog managedDialog(Activity activity, int id) throws Exception {
		Field dialogs = ShadowActivity.class.getDeclaredField("dialogForId");
		dialogs.setAccessible(true);
		Map<Integer, Dialog> created = (Map<Integer, Dialog>) dialogs.get(shadowOf(activity));
		if (!created.containsKey(id)) {
			Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class);
			create.setAccessible(true);
			Dialog dialog = (Dialog) create.invoke(activity, id);
			dialog.create();
			created.put(id, dialog);
		}
		return created.get(id);
	}

	/** Prepares the managed dialog, as Android does each time showDialog shows it. */
	public static void prepareManagedDialog(Activity activity, int id, Dialog dialog) throws Exception {
		Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class);
		prepare.setAccessible(true);
		prepare.invoke(activity, id, dialog);
	}

	/** The dialog shown last, once one (other than a progress dialog) is showing. */
	public static Dialog dialog() throws Exception {
		AppTests.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return ShadowDialog.getLatestDialog();
	}
}
