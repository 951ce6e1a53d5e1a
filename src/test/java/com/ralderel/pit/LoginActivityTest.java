package com.ralderel.pit;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void theLauncherStartsUnderTheApplication() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).create().get();
		assertTrue(activity.getApplication() instanceof AppGlobal);
	}
}
