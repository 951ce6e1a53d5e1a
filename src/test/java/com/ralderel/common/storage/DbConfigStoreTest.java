package com.ralderel.common.storage;

import com.ralderel.common.ui.TestGlobal;
import static org.junit.Assert.assertEquals;

import com.ralderel.common.helper.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestGlobal.class)
public class DbConfigStoreTest {

	@Test
	public void tenantConfigIsStoredAndReadBackPerTenant() {
		TestGlobal app = (TestGlobal) RuntimeEnvironment.getApplication();
		DbConfigStore store = app.getDatabase();

		DisplayUtils.tenantId = "1001";
		store.setTenantCachedConfig("Theme", "WindowTheme_Green");
		DisplayUtils.tenantId = "1002";
		assertEquals("", store.getTenantCachedConfig("Theme"));
		store.setTenantCachedConfig("Theme", "WindowTheme_Cyan");

		// A new store has no cache, so it reads what the first one wrote to the database.
		DbConfigStore reread = new DbConfigStore(app) {
		};
		DisplayUtils.tenantId = "1001";
		assertEquals("WindowTheme_Green", reread.getTenantCachedConfig("Theme"));
		DisplayUtils.tenantId = "1002";
		assertEquals("WindowTheme_Cyan", reread.getTenantCachedConfig("Theme"));
		DisplayUtils.tenantId = "1003";
		assertEquals("默认", reread.getKeyedValue("Theme", "默认"));
	}
}
