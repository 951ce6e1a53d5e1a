package com.ralderel.pit.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.SeedSession;
import com.ralderel.pit.asker.QACoreActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PitServer;

@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {

	@Test
	public void favouriteDoctorOpensHisQuestionsAndIsCancelled() throws Exception {
		SeedSession.loggedIn();
		FavoriteListActivity favorites = Robolectric.buildActivity(FavoriteListActivity.class).setup().get();
		final ListView list = ((PullToFreshLayoutList) favorites.findViewById(ResourceIds.ViewIds.pull_fresh_layout_list)).getRefreshListView();
		AppTests.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("李明 主任医师", ((TextView) row.findViewById(ResourceIds.ViewIds.favorite_item_title)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent qa = shadowOf(favorites).getNextStartedActivity();
		assertEquals(QACoreActivity.class.getName(), qa.getComponent().getClassName());
		assertEquals("D001", qa.getStringExtra("OtherCode"));
		assertEquals("李明", qa.getStringExtra("Title"));

		row.findViewById(ResourceIds.ViewIds.favorite_item_cancel).performClick();
		((AlertDialog) SeedSession.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTests.idleUntil(() -> list.getAdapter().getCount() == 1);
		JSONObject stored = null;
		for (JSONObject fav : PitServer.start().rows("MyFavorite"))
			if ("13800000000_D001".equals(fav.optString("ID")))
				stored = fav;
		assertEquals(0, stored.getInt("Enabled"));
	}
}
