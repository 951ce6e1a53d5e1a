package com.ralderel.pit.asker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.dp.service.QAService;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.SeedSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QAJobsTest {

	/** Runs the QAService commands the app has started. */
	static void runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			if (QAService.class.getName().equals(intent.getComponent().getClassName()))
				Robolectric.buildService(QAService.class, intent).create().startCommand(0, 1);
	}

	static ListView listOf(Fragment fragment) {
		return ((PullToFreshLayoutList) fragment.getView().findViewById(ResourceIds.ViewIds.pull_fresh_layout_list)).getRefreshListView();
	}

	static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void questionsSyncedByTheServiceThenOpened() throws Exception {
		SeedSession.loggedIn();
		QACoreActivity core = Robolectric.buildActivity(QACoreActivity.class,
				new Intent().putExtra("Title", "在线咨询")).setup().get();
		runStartedServices();
		AppTests.idleUntil(() -> core.closedFragment.getView() != null && listOf(core.closedFragment).getAdapter() != null);
		final ListView asking = listOf(core.closedFragment);
		assertEquals("李明", text(asking, 0, ResourceIds.ViewIds.qa_ing_sendername));
		assertEquals("您好，睡眠怎么样？有没有量过血压？", text(asking, 0, ResourceIds.ViewIds.qa_ing_content));
	}
}
