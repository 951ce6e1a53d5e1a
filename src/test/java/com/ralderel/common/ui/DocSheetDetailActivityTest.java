package com.ralderel.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.sheet.DocSheetDetailActivity;
import com.ralderel.pit.sheet.SheetTests;
import com.ralderel.pitcsfy.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.PitServer;

@RunWith(RobolectricTestRunner.class)
public class DocSheetDetailActivityTest {

	private AppGlobal app;
	private PitServer server;

	@Before
	public void setUp() throws Exception {
		app = SheetTests.ready();
		server = PitServer.start();
	}

	@Test
	public void aNewSheetIsFilledSavedAndUploaded() throws Exception {
		final DocSheetDetailActivity editor = Robolectric.buildActivity(DocSheetDetailActivity.class,
				SheetUploadTest.newSheet(app)).setup().get();
		AppTests.idleUntil(() -> editor.items.size() > 0);
		// scripts ran: 表单名称 by loadSqlData, 上次主诉 by loadWebMethod; 每日吸烟量 hidden
		assertEquals("健康自评表", editor.items.get(5).getString("AdditionalText"));
		assertEquals("头痛三天", editor.items.get(6).getString("AdditionalText"));
		assertEquals(0, editor.items.get(4).getInt("Visible"));

		// 主诉 through the edit dialog, opened by a tap, 是否吸烟 by its option: the answer shows 每日吸烟量
		View item = ((View[]) editor.listView.getExpandableListAdapter().getGroupView(0, false, null, editor.listView).getTag())[2];
		View field = item.findViewById(R.id.sheetitem_addition);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			field.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		assertTrue(editor.alertDialog.isShowing());
		editor.firstEditText.setText("咳嗽一周");
		editor.alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		editor.detailItemListener.onValueChanged(3, "1", 3, "是", "", "0");
		assertEquals(1, editor.items.get(4).getInt("Visible"));

		Button save = (Button) editor.findViewById(R.id.title_btn_common);
		assertTrue(save.isShown());
		assertEquals("保存", save.getText().toString());
		save.performClick();
		final JSONObject id = new JSONObject().put("ID", editor.sheetId);
		AppTests.idleUntil(() -> !server.select("SheetList", id, "ID").isEmpty());
		JSONObject sheet = server.select("SheetList", id, "ID").get(0);
		assertEquals(3, sheet.getInt("TotalValue"));
		assertEquals(9, sheet.getInt("Status")); // the total rule (@Total < 3) fails
		JSONObject answer = new JSONObject().put("SheetID", editor.sheetId).put("Item", "I01");
		assertEquals("咳嗽一周", server.select("SheetDetail", answer, "SheetID", "Item").get(0).getString("AdditionalText"));
		AppTests.idleUntil(() -> !app.getSyncService().hasUnsyncedChanges());
	}

	@Test
	public void aRequiredItemLeftEmptyStopsTheSave() throws Exception {
		final DocSheetDetailActivity editor = open();
		editor.findViewById(R.id.title_btn_common).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("项目[主诉]不允许为空。", message());
		assertTrue(server.select("SheetList", new JSONObject().put("ID", editor.sheetId), "ID").isEmpty());
	}

	@Test
	public void aSignatureTakesTheUsersPasswordAndAWrongOneIsRefused() throws Exception {
		final DocSheetDetailActivity editor = open();
		sign(editor, "000000");
		AppTests.idleUntil(() -> "用户名或密码错误！".equals(message()));
		assertEquals("", editor.items.get(8).optString("Value"));
		sign(editor, "123456");
		AppTests.idleUntil(() -> SheetTests.USER.equals(editor.items.get(8).optString("Value")));
	}

	@Test
	public void anUploadTheServerRejectsStaysPending() throws Exception {
		// a sheet once downloaded, changed here, that the server no longer has
		ContentValues sheet = new ContentValues();
		sheet.put("ID", "GONE01");
		sheet.put("ParentSheetID", "-1");
		sheet.put("SheetCode", "S01");
		sheet.put("Reserved1", SheetTests.USER);
		sheet.put("Reserved2", SheetTests.USER);
		sheet.put("BizTime", System.currentTimeMillis());
		sheet.put("Canceled", 0);
		sheet.put("Status", 0);
		sheet.put("NewFlag", 1);
		app.getSyncService().getCacheHelper().saveSyncedRecords(new ArrayList<>(Arrays.asList(sheet)), new ArrayList<ContentValues>());
		sheet.put("NewFlag", 0);
		sheet.put("UpdateFlag", 2);
		app.getSyncService().getCacheHelper().saveSyncedRecords(new ArrayList<>(Arrays.asList(sheet)), new ArrayList<ContentValues>());
		final DocSheetDetailActivity editor = open();
		editor.detailItemListener.onValueChanged(1, "", 0, "", "胸闷", "0");
		editor.findViewById(R.id.title_btn_common).performClick();
		AppTests.idleUntil(() -> "表单不存在: GONE01".equals(message()));
		assertTrue(server.select("SheetList", new JSONObject().put("ID", editor.sheetId), "ID").isEmpty());
		assertTrue(app.getSyncService().hasUnsyncedChanges());
	}

	private DocSheetDetailActivity open() throws Exception {
		final DocSheetDetailActivity editor = Robolectric.buildActivity(DocSheetDetailActivity.class,
				SheetUploadTest.newSheet(app)).setup().get();
		AppTests.idleUntil(() -> editor.items.size() > 0);
		return editor;
	}

	/** 医生签名 (item 8): the user code and password in the password dialog. */
	private void sign(DocSheetDetailActivity editor, String password) {
		editor.detailItemListener.onEditTapped(8, "UserText", null);
		editor.firstEditText.setText(SheetTests.USER);
		editor.passwordEdit.setText(password);
		editor.alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
