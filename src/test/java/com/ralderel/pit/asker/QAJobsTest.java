package com.ralderel.pit.asker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.diagqa.FilePaths;
import com.ralderel.dp.error.ContentType;
import com.ralderel.dp.qadetail.QaDetailFragment3;
import com.ralderel.dp.service.QAService;
import com.ralderel.dp.view.QAImgView;
import com.ralderel.dp.view.QAVideoView;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.SeedSession;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import server.PitServer;
import server.PushServer;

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

	/** The rows the fragment's list shows (0 before it has any). */
	static int rows(Fragment fragment) {
		ListAdapter adapter = fragment.getView() == null ? null : listOf(fragment).getAdapter();
		return adapter == null ? 0 : ((HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
	}

	/** The emoticon panel's first page of cells in the view, or null. */
	static GridView grid(View view) {
		if (view instanceof GridView && ((GridView) view).getAdapter() != null
				&& ((GridView) view).getAdapter().getClass().getName().endsWith("EmotionGridAdapter"))
			return (GridView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				GridView found = grid(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** The message the server holds with that content, or null. */
	static JSONObject sent(String content) throws Exception {
		for (JSONObject row : PitServer.start().rows("DiagQADetail"))
			if (content.equals(row.optString("QAContent")))
				return row;
		return null;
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
		AppTests.idleUntil(() -> rows(core.closedFragment) == 1);
		final ListView asking = listOf(core.closedFragment);
		assertEquals("李明", text(asking, 0, ResourceIds.ViewIds.qa_ing_sendername));
		assertEquals("您好，睡眠怎么样？有没有量过血压？", text(asking, 0, ResourceIds.ViewIds.qa_ing_content));

		// the closed ones, on the second page
		((ViewPager) core.findViewById(R.id.qa_pager)).setCurrentItem(1);
		AppTests.idleUntil(() -> {
			runStartedServices();
			return rows(core.openFragment) == 2;
		});
		ListView closed = listOf(core.openFragment);
		assertEquals("王芳", text(closed, 0, ResourceIds.ViewIds.qa_close_sendername));

		// the open one: its thread, answered
		asking.performItemClick(null, 0, 0);
		QADetailActivity detail = SeedSession.next(core, QADetailActivity.class);
		assertEquals("QA1001", detail.getIntent().getStringExtra("QA_ID"));
		final ListView thread = (ListView) detail.findViewById(ResourceIds.ViewIds.pull__fresh_list);
		AppTests.idleUntil(() -> thread.getAdapter() != null && ((HeaderViewListAdapter) thread.getAdapter()).getWrappedAdapter().getCount() == 2);
		EditText input = (EditText) detail.findViewById(ResourceIds.ViewIds.qa_detail_sender_write);
		input.setText("血压140/90，需要吃药吗？");
		// with an emoticon from the panel
		detail.findViewById(ResourceIds.ViewIds.qa_detail_sender_experssion_ly).performClick();
		AppTests.idleUntil(() -> grid(detail.getWindow().getDecorView()) != null);
		GridView emoticons = grid(detail.getWindow().getDecorView());
		((View[]) emoticons.getAdapter().getView(0, null, emoticons).getTag())[0].performClick();
		final String text = input.getText().toString();
		assertTrue(text, text.length() > "血压140/90，需要吃药吗？".length());
		detail.findViewById(ResourceIds.ViewIds.qa_detail_sender_send).performClick();
		AppTests.idleUntil(() -> sent(text) != null);
		assertEquals("QA1001", sent(text).getString("QA_ID"));
		assertEquals(SeedSession.USER, sent(text).getString("Speaker"));
	}

	@Test
	public void aPushNoticeRefreshesTheQuestions() throws Exception {
		final PushServer push = PushServer.start();
		SeedSession.online(push);
		QACoreActivity core = Robolectric.buildActivity(QACoreActivity.class).setup().get();
		runStartedServices();
		AppTests.idleUntil(() -> rows(core.closedFragment) == 1);

		// the doctor answers, and the push server tells the app
		JSONObject answer = new JSONObject(sent("您好，睡眠怎么样？有没有量过血压？").toString())
				.put("ID", "QD1001-3").put("QAContent", "先监测一周血压再说。")
				.put("TS_Create", PitServer.jsonDate(System.currentTimeMillis()))
				.put("TS_Update", PitServer.jsonDate(System.currentTimeMillis()));
		PitServer.start().rows("DiagQADetail").add(answer);
		assertTrue(push.push(SeedSession.USER, "MobPIT", "MSG_DiagQADetail_1001", "李明:新回复", "QA1001") > 0);
		final ListView asking = listOf(core.closedFragment);
		AppTests.idleUntil(() -> {
			runStartedServices();
			return "先监测一周血压再说。".equals(text(asking, 0, ResourceIds.ViewIds.qa_ing_content));
		});
	}

	@Test
	public void aThreadsDoctorAddedToFavourites() throws Exception {
		SeedSession.loggedIn();
		runStartedServices();
		QADetailActivity detail = Robolectric.buildActivity(QADetailActivity.class, new Intent().putExtra("QA_ID", "QA1002")
				.putExtra("Title", "王芳").putExtra("OtherCode", "D002").putExtra("OtherName", "王芳")).setup().get();
		View favourite = detail.findViewById(R.id.title_btn_common);
		assertEquals(View.VISIBLE, favourite.getVisibility());
		favourite.performClick();
		AppTests.idleUntil(() -> {
			for (JSONObject row : PitServer.start().rows("MyFavorite"))
				if ("D002".equals(row.optString("ObjectCode")) && SeedSession.USER.equals(row.optString("FavoritorCode")))
					return row.optInt("Enabled") == 1;
			return false;
		});
	}

	@Test
	public void aPhotoSentThenViewedFromTheServer() throws Exception {
		SeedSession.loggedIn();
		runStartedServices();
		QADetailActivity detail = Robolectric.buildActivity(QADetailActivity.class, new Intent().putExtra("QA_ID", "QA1001")
				.putExtra("Title", "李明").putExtra("OtherCode", "D001").putExtra("OtherName", "李明")).setup().get();
		FilePaths paths = DoctorPatientGlobal.getInstance().getMainService();
		File photo = new File(paths.getUploadDir(ContentType.PHOTO), "tongue.png");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		QaDetailFragment3 sender = (QaDetailFragment3) detail.getSupportFragmentManager().findFragmentById(R.id.qa_detail_sender_fragment);
		sender.sendMessage(ContentType.PHOTO, photo.getPath(), "");

		final JSONObject[] message = new JSONObject[1];
		AppTests.idleUntil(() -> {
			for (JSONObject row : PitServer.start().rows("DiagQADetail"))
				if ("Image".equals(row.optString("FmtType")))
					message[0] = row;
			return message[0] != null;
		});
		assertEquals("QA1001", message[0].getString("QA_ID"));

		// opened again, the thread shows it and the viewer fetches it from the server
		QADetailActivity again = Robolectric.buildActivity(QADetailActivity.class, detail.getIntent()).setup().get();
		final ListView thread = (ListView) again.findViewById(ResourceIds.ViewIds.pull__fresh_list);
		AppTests.idleUntil(() -> thread.getAdapter() != null && ((HeaderViewListAdapter) thread.getAdapter()).getWrappedAdapter().getCount() == 3);
		ListAdapter rows = ((HeaderViewListAdapter) thread.getAdapter()).getWrappedAdapter();
		rows.getView(2, null, thread).findViewById(ResourceIds.ViewIds.qa_detail_rightly).performClick();
		QAImgView viewer = SeedSession.next(again, QAImgView.class);
		AppTests.idleUntil(() -> viewer.findViewById(ResourceIds.ViewIds.media_img_view).getVisibility() == View.VISIBLE);

		// a video the same way
		File video = new File(paths.getUploadDir(ContentType.VIDEO), "cough.mp4");
		video.getParentFile().mkdirs();
		out = new FileOutputStream(video);
		out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
		out.close();
		sender.sendMessage(ContentType.VIDEO, video.getPath(), "");
		AppTests.idleUntil(() -> {
			for (JSONObject row : PitServer.start().rows("DiagQADetail"))
				if ("Video".equals(row.optString("FmtType")))
					return true;
			return false;
		});
		QADetailActivity third = Robolectric.buildActivity(QADetailActivity.class, detail.getIntent()).setup().get();
		final ListView thread3 = (ListView) third.findViewById(ResourceIds.ViewIds.pull__fresh_list);
		AppTests.idleUntil(() -> thread3.getAdapter() != null && ((HeaderViewListAdapter) thread3.getAdapter()).getWrappedAdapter().getCount() == 4);
		((HeaderViewListAdapter) thread3.getAdapter()).getWrappedAdapter().getView(3, null, thread3)
				.findViewById(ResourceIds.ViewIds.qa_detail_rightly).performClick();
		final QAVideoView player = SeedSession.next(third, QAVideoView.class);
		AppTests.idleUntil(() -> player.findViewById(ResourceIds.ViewIds.media_video_view).getVisibility() == View.VISIBLE);
		assertEquals(12, new File(player.getIntent().getStringExtra("LocalPath")).length());
	}
}
