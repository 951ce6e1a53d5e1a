package com.ralderel.pit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralderel.common.helper.DisplayUtils;

import org.robolectric.RuntimeEnvironment;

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

	/** The app, with the platform and the given hospital of the seed chosen (as SmartPitMainActivity saves them). */
	public static AppGlobal chooseHospital(String tenantId, String tenantName) {
		AppGlobal app = (AppGlobal) RuntimeEnvironment.getApplication();
		app.getPrefStore().setCachedConfig("PlatformUrl", BASE);
		app.getUserSession2().setServiceUrls(BASE, "");
		app.getPrefStore().setCachedConfig("tenantid", tenantId);
		app.getPrefStore().setCachedConfig("tenantname", tenantName);
		app.getPrefStore().setCachedConfig("tenantaddr", BASE);
		app.getUserSession2().saveServiceUrls(BASE, "");
		DisplayUtils.tenantId = tenantId;
		DisplayUtils.channel = tenantName;
		return app;
	}
}
