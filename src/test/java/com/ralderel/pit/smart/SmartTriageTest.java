package com.ralderel.pit.smart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.ShadowSdkSandboxActivityAuthority;
import com.ralderel.pit.knowledge.DiseaseDetailActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class SmartTriageTest {

	@Before
	public void setUp() throws Exception {
		AppTests.loadHospital("1001", "市第一人民医院");
	}

	private static <T extends Activity> T opened(Activity from, Class<T> next) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(next, intent).setup().get();
	}

	private static ListView list(Activity screen) throws Exception {
		final ListView list = ((PullToFreshLayoutList) screen.findViewById(R.id.datalist_list)).getRefreshListView();
		AppTests.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0);
		return list;
	}

	/** The names of the rows the list shows. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof JSONObject)
				names.add(((JSONObject) list.getAdapter().getItem(i)).optString("Name"));
		return names;
	}

	@Test
	public void bodyPartSymptomsLeadToTheMatchingDiseases() throws Exception {
		SmartMainActivity main = Robolectric.buildActivity(SmartMainActivity.class).setup().get();
		Activity parts = main.getLocalActivityManager().getActivity("list");
		AppTests.clickText(parts, "胸部");
		SympotmBodyPartListActivity chest = opened(parts, SympotmBodyPartListActivity.class);
		ListView symptoms = list(chest);
		assertEquals(Arrays.asList("咳嗽", "胸闷"), names(symptoms));
		symptoms.getChildAt(0).findViewById(R.id.comm_nbo_cbx).performClick();
		AppTests.clickText(chest, "确定");

		SmartSymptomExistActivity chosen = opened(chest, SmartSymptomExistActivity.class);
		assertEquals("咳嗽", ((TextView) chosen.findViewById(R.id.comm_nbo_ward)).getText().toString());
		AppTests.clickText(chosen, "查看可能的疾病");
		SmartDiseaseListActivity diseases = opened(chosen, SmartDiseaseListActivity.class);
		assertEquals(Arrays.asList("感冒", "急性支气管炎"), names(list(diseases)));
		AppTests.clickText(diseases, "急性支气管炎");
		assertEquals("D005", opened(diseases, DiseaseDetailActivity.class).getIntent().getStringExtra("Code"));
	}

	@Test
	public void aTapOnTheBodyPictureOpensThatPartsSymptoms() throws Exception {
		SmartMainActivity main = Robolectric.buildActivity(SmartMainActivity.class).setup().get();
		Activity body = main.getLocalActivityManager().getActivity("body");
		View picture = body.findViewById(R.id.smart_body_view1);
		picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, picture.getWidth() / 2f, picture.getHeight() * 0.45f, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("腹痛", "恶心"), names(list(opened(body, SympotmBodyPartListActivity.class))));
	}
}
