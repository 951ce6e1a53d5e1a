package com.ralderel.pit.find;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.SeedSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoctorCommentJobTest {

	@Test
	public void aDoctorsScoresAndComments() throws Exception {
		SeedSession.loggedIn();
		DoctorCommentActivity comments = Robolectric.buildActivity(DoctorCommentActivity.class,
				new Intent().putExtra("DoctorId", "D002")).setup().get();
		final ListView list = ((PullToFreshLayoutList) comments.findViewById(ResourceIds.ViewIds.doctor_score_list)).getRefreshListView();
		AppTests.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals("9", ((TextView) comments.findViewById(ResourceIds.ViewIds.comment_txt_score)).getText().toString());
		assertEquals("回复很及时，很专业。", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(ResourceIds.ViewIds.commentlist_item_content)).getText().toString());
	}
}
