package com.ralderel.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.storage.ServerListDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestGlobal.class)
public class ChoiceTenantActivityTest {

	/** The screen lists the servers kept in svrlist and hands back the one ticked. */
	@Test
	public void listsStoredServersAndReturnsTheChosenOne() throws Exception {
		TestGlobal app = (TestGlobal) RuntimeEnvironment.getApplication();
		ServerListDao dao = new ServerListDao(app);
		dao.addServer("第一医院", "http://10.0.0.1/pit/", "http://10.0.0.2/pit/");
		dao.addServer("第二医院", "http://10.0.1.1/pit/", "http://10.0.1.2/pit/");

		Intent intent = new Intent(app, ChoiceTenantActivity.class);
		intent.putExtra("platformsvr", "1");
		ActivityController<ChoiceTenantActivity> controller = Robolectric.buildActivity(ChoiceTenantActivity.class, intent);
		controller.get().setTheme(android.R.style.Theme_Light);
		ChoiceTenantActivity activity = controller.setup().get();

		ListView list = (ListView) activity.findViewById(ResourceIds.Id.svrlist_listSvr);
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("the server list is shown", list.getAdapter());
		assertEquals(2, list.getAdapter().getCount());
		shadowOf(list).populateItems();

		View second = list.getChildAt(1);
		assertEquals("第二医院", ((TextView) second.findViewById(ResourceIds.Id.listsvritem_svrname)).getText().toString());
		second.findViewById(ResourceIds.Id.listsvritem_rbtnInput).performClick();
		Button ok = (Button) activity.findViewById(ResourceIds.Id.title_btn_common);
		assertTrue(ok.isShown());
		assertEquals("确定", ok.getText().toString());
		ok.performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bundle result = shadowOf(activity).getResultIntent().getExtras();
		assertEquals("1", result.getString("platformsvr"));
		assertEquals("第二医院", result.getString("svrname"));
		assertEquals("http://10.0.1.1/pit/", result.getString("svraddr"));
		assertEquals("http://10.0.1.2/pit/", result.getString("svraddr2"));
	}
}
