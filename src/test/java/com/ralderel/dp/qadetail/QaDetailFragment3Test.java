package com.ralderel.dp.qadetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;

import com.ralderel.common.ui.TestGlobal;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.R;
import com.ralderel.dp.DpTestEnvironment;
import com.ralderel.dp.error.ContentType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.PitServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestGlobal.class)
public class QaDetailFragment3Test {

	@Test
	public void aSentTextIsSavedThenSyncedAndMarkedSent() throws Exception {
		DpTestEnvironment.install();
		QaDetailHostActivity host = Robolectric.buildActivity(QaDetailHostActivity.class).setup().get();
		DoctorPatientGlobal dp = DoctorPatientGlobal.getInstance();

		host.sender.sendMessage(ContentType.WORD, "", "医生您好，孩子发烧两天了");

		// saved at once as a new QA to D001 with its first message, not yet sent
		String qaId = host.sender.qaId;
		assertEquals("医生您好，孩子发烧两天了", dp.getListService().getTitle(qaId));
		assertEquals(1, status(dp, qaId));

		// the sync reply marks it sent
		DpTestEnvironment.idleUntil(() -> status(dp, qaId) == 3);
		JSONObject qa = find(PitServer.start(), "DiagQA", "ID", qaId);
		assertNotNull(qa);
		assertEquals("D001", qa.optString("Receiver"));
		JSONObject detail = find(PitServer.start(), "DiagQADetail", "QA_ID", qaId);
		assertNotNull(detail);
		assertEquals("医生您好，孩子发烧两天了", detail.optString("QAContent"));
		assertEquals(DpTestEnvironment.USER, detail.optString("Speaker"));
	}

	@Test
	public void aTextWithQuotesAndALineBreakReachesTheServer() throws Exception {
		DpTestEnvironment.install();
		QaDetailHostActivity host = Robolectric.buildActivity(QaDetailHostActivity.class).setup().get();
		String text = "医生说\"多喝水\"\n还要吃药吗？";

		host.sender.sendMessage(ContentType.WORD, "", text);

		String qaId = host.sender.qaId;
		DpTestEnvironment.idleUntil(() -> find(PitServer.start(), "DiagQADetail", "QA_ID", qaId) != null);
		assertEquals(text, find(PitServer.start(), "DiagQA", "ID", qaId).optString("Title"));
		assertEquals(text, find(PitServer.start(), "DiagQADetail", "QA_ID", qaId).optString("QAContent"));
	}

	@Test
	public void aVoiceMessageWhoseUploadFailsSaysSo() throws Exception {
		DpTestEnvironment.install();
		QaDetailHostActivity host = Robolectric.buildActivity(QaDetailHostActivity.class).setup().get();

		host.sender.sendMessage(ContentType.AUDIO, "/no/such/clip.amr", "");

		assertEquals(host.getString(R.string.dp__qadetail_hint_sendfail), ShadowToast.getTextOfLatestToast());
	}

	private static int status(DoctorPatientGlobal dp, String qaId) {
		Cursor c = dp.getListService().queryQaDetails(qaId, "", -99, "");
		int status = c.moveToFirst() ? c.getInt(c.getColumnIndex("Status")) : -1;
		c.close();
		return status;
	}

	private static JSONObject find(PitServer server, String table, String column, String value) {
		for (JSONObject row : server.rows(table))
			if (value.equals(row.optString(column)))
				return row;
		return null;
	}
}
