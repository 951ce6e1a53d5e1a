package com.ralderel.common.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.sheet.DocSheetDetailActivity;
import com.ralderel.pit.sheet.SheetTests;
import com.ralderel.pitcsfy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PitServer;

@RunWith(RobolectricTestRunner.class)
public class SheetUploadTest {

	private AppGlobal app;
	private PitServer server;

	@Before
	public void setUp() throws Exception {
		app = SheetTests.ready();
		server = PitServer.start();
	}

	static Intent newSheet(AppGlobal app) {
		return new Intent(app, DocSheetDetailActivity.class)
				.putExtra("AddParentNew", 0).putExtra("AddNew", 1).putExtra("CallFrom", "SheetList")
				.putExtra("KeyValue", SheetTests.USER).putExtra("ParentID", "-1").putExtra("ID", "")
				.putExtra("SheetCode", "S01").putExtra("SheetName", "健康自评表")
				.putExtra("BizTime", System.currentTimeMillis()).putExtra("OP_Create", SheetTests.USER);
	}

	@Test
	public void aRecordingASignatureAndAPhotoAreUploadedWithTheSheetAndTheRecordingDownloadedAgain() throws Exception {
		final DocSheetDetailActivity editor = Robolectric.buildActivity(DocSheetDetailActivity.class, newSheet(app)).setup().get();
		AppTests.idleUntil(() -> editor.items.size() > 0);
		editor.detailItemListener.onValueChanged(1, "", 0, "", "胸闷", "0");
		// 录音 (item 9): the recorder writes its temp file and hands it back
		editor.detailItemListener.onMediaAction(new ImageView(editor), 9, "Audio", "");
		Intent record = shadowOf(editor).getNextStartedActivity();
		assertEquals(MediaRecordActivity.class.getName(), record.getComponent().getClassName());
		String tmp = record.getStringExtra("RecTmpFile");
		byte[] sound = new byte[300000];
		for (int i = 0; i < sound.length; i++)
			sound[i] = (byte) i;
		new File(tmp).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(tmp)) {
			out.write(sound);
		}
		shadowOf(editor).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("FileName", tmp));

		// 患者签字 (item 10): the signature screen hands back the image
		editor.detailItemListener.onMediaAction(new ImageView(editor), 10, "Signature", "");
		Intent sign = shadowOf(editor).getNextStartedActivity();
		assertEquals(SignatureActivity.class.getName(), sign.getComponent().getClassName());
		byte[] signature = {1, 2, 3, 4, 5};
		shadowOf(editor).receiveResult(sign, Activity.RESULT_OK, new Intent().putExtra("PatSign", signature));

		// 伤口照片 (item 13): the photo comes back to it though the section, 示意图 (item 12) among
		// its rows, is shown while the camera is open
		editor.detailItemListener.onMediaAction(new ImageView(editor), 13, "Image", "");
		Intent camera = shadowOf(editor).getNextStartedActivity();
		assertEquals(PhotographActivity.class.getName(), camera.getComponent().getClassName());
		editor.container.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		byte[] photo = {6, 7, 8};
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("Photograph", photo));

		editor.findViewById(R.id.title_btn_common).performClick();
		final String id = editor.sheetId;
		AppTests.idleUntil(() -> !server.select("SheetDetail", new JSONObject().put("SheetID", id).put("Item", "I08"), "SheetID", "Item").isEmpty());
		final String path = server.select("SheetDetail", new JSONObject().put("SheetID", id).put("Item", "I08"), "SheetID", "Item")
				.get(0).getString("AdditionalText");
		AppTests.idleUntil(() -> !server.select("File", new JSONObject().put("Path", "Upload/SheetDoc/" + path), "Path").isEmpty());
		JSONObject stored = server.select("File", new JSONObject().put("Path", "Upload/SheetDoc/" + path), "Path").get(0);
		assertArrayEquals(sound, Base64.getDecoder().decode(stored.getString("Base64")));
		assertArrayEquals(signature, image(id, "I09"));
		assertArrayEquals(photo, image(id, "I12"));

		// the local copy gone, opening the recording fetches it from the server again
		final File local = new File(SheetDetailBase.rootDir + path);
		AppTests.idleUntil(() -> local.exists());
		assertTrue(local.delete());
		editor.detailItemListener.onMediaAction(new ImageView(editor), 9, "Audio", path);
		AppTests.idleUntil(() -> local.exists() && local.length() == sound.length);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The image that the server keeps for the sheet's item. */
	private byte[] image(String sheetId, String item) throws Exception {
		String image = server.select("SheetDetail", new JSONObject().put("SheetID", sheetId).put("Item", item), "SheetID", "Item")
				.get(0).getString("Image");
		return Base64.getMimeDecoder().decode(image.replaceAll("^/Base64\\(|\\)$", ""));
	}
}
