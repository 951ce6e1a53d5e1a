package com.ralderel.pit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.DataSyncManager;
import com.ralderel.media2.NotificationHelper;
import com.ralderel.pit.provider.AppProvider;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.PitServer;

/**
 * What the app-layer tests share: the server stand-in as seeded, the main looper run until a
 * condition holds, and a hospital chosen as the hospital chooser saves it.
 */
public final class AppTests {

	public static final String BASE = "http://127.0.0.1:" + PitServer.PORT + "/";

	/** The server stand-in with nothing saved: every table holds its seed rows. */
	public static PitServer server() throws Exception {
		PitServer server = PitServer.start();
		server.reset();
		return server;
	}

	/** The device's IMEI and the SIM's IMSI in startOn. */
	public static final String IMEI = "860000000000001", IMSI = "460001234567890";

	/** The app started from its launcher on a device whose SIM has the given number. */
	public static void startOn(String number) {
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId(IMEI);
		phone.setSubscriberId(IMSI);
		phone.setLine1Number(number);
		Robolectric.buildActivity(LoginActivity.class).setup();
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * The app, with the platform and the given hospital of the seed chosen (as SmartPitMainActivity
	 * saves them, the hospital's address from the hospital list).
	 */
	public static AppGlobal chooseHospital(String tenantId, String tenantName) throws Exception {
		String addr = PitServer.start().select("SvrList", new JSONObject().put("TenantID", tenantId), "TenantID")
				.get(0).getString("ServiceURL");
		AppGlobal app = (AppGlobal) RuntimeEnvironment.getApplication();
		app.getPrefStore().setCachedConfig("PlatformUrl", BASE);
		app.getUserSession2().setServiceUrls(BASE, "");
		app.getPrefStore().setCachedConfig("tenantid", tenantId);
		app.getPrefStore().setCachedConfig("tenantname", tenantName);
		app.getPrefStore().setCachedConfig("tenantaddr", addr);
		app.getUserSession2().saveServiceUrls(addr, "");
		DisplayUtils.tenantId = tenantId;
		DisplayUtils.channel = tenantName;
		return app;
	}

	/**
	 * Drops the singletons that an earlier test bound to its own application (the request
	 * loader, the sync manager, the notifier, the doctor-patient module) and binds the
	 * doctor-patient module to this test's application, as AppGlobal.onCreate does.
	 */
	public static void resetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] {DataLoader.class, DataSyncManager.class, NotificationHelper.class, DoctorPatientGlobal.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		DoctorPatientGlobal.init(new AppProvider((AppGlobal) RuntimeEnvironment.getApplication()));
	}

	/** The texts of the visible text views under view (buttons included), in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> found = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return found;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			found.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				found.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
		return found;
	}

	/**
	 * The hospital chosen, with what the home screen loads of it kept locally as it keeps it: config,
	 * basic data, departments, doctors and the department mapping.
	 */
	public static AppGlobal loadHospital(String tenantId, String tenantName) throws Exception {
		server();
		resetSingletons();
		AppGlobal app = chooseHospital(tenantId, tenantName);
		String tenant = "{\"AppCode\":\"MobPIT\",\"TenantID\":\"" + tenantId + "\"}";
		com.ralderel.core.entity.TransDataResult r = app.getUserSession2().transactTenant("CommonSvr", "{\"getBasicInfo\":"
				+ tenant + ",\"getAppConfig\":" + tenant + ",\"getDeptList\":" + tenant + ",\"getDoctorList\":" + tenant
				+ ",\"getMDDeptMapping\":{}}");
		com.ralderel.data.LocalDataSync sync = app.getSyncService();
		sync.updateBasicInfoRemote(r.getRows("BasicInfo"), r.getTabAttr("BasicInfo", "LastTime"), 0);
		sync.updateAppConfigRemote(r.getRows("Config"), r.getTabAttr("Config", "LastTime"), 0);
		sync.syncDepartments(r.getRows("DeptList"), r.getTabAttr("DeptList", "LastTime"));
		sync.syncDoctors(r.getRows("DoctorList"), r.getTabAttr("DoctorList", "LastTime"));
		sync.syncDeptMappings(r.getRows("MDRDeptMapping"), r.getTabAttr("MDRDeptMapping", "LastTime"), 0);
		return app;
	}

	/** The screen the given one started, created and shown. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(final Activity from) throws Exception {
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** The list of a list screen, once it shows its adapter. */
	public static ListView list(Activity screen) throws Exception {
		final ListView list = ((PullToFreshLayoutList) screen.findViewById(R.id.datalist_list)).getRefreshListView();
		idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null);
		return list;
	}

	/** The text that a row of the list (headers aside) shows in its view of the given id. */
	public static String rowText(ListView list, int row, int id) {
		View view = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps the visible text of the activity: the row of a list it is in, else its clickable view. */
	public static void clickText(Activity activity, String text) {
		View view = findText(activity.getWindow().getDecorView(), text);
		if (view == null)
			fail("no visible text " + text);
		while (!view.isClickable() && !(view.getParent() instanceof AdapterView))
			view = (View) view.getParent();
		if (view.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
	}

	private static View findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
