package com.ralderel.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.sheet.DocSheetDetailActivity;
import com.ralderel.pit.sheet.DocSheetListActivity;
import com.ralderel.pit.sheet.SheetTests;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.PitServer;

@RunWith(RobolectricTestRunner.class)
public class SheetActionsTest {

	@Test
	public void theButtonsCopyBrowseAuditAndDeleteSheets() throws Exception {
		AppGlobal app = SheetTests.ready();
		PitServer server = PitServer.start();
		DocSheetListActivity list = Robolectric.buildActivity(DocSheetListActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.datalist_list);
		AppTests.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		shadowOf(rows).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivity();
		final DocSheetDetailActivity editor = Robolectric.buildActivity(DocSheetDetailActivity.class, open).setup().get();
		AppTests.idleUntil(() -> editor.items.size() > 0 && !editor.busy);
		assertEquals("头痛三天", editor.items.get(1).getString("AdditionalText"));

		// 复制: a new sheet with the answers and, on 是, a copy of its 用药记录 sub-sheet whose
		// scripts ran (来源 is set on save), saved and uploaded
		press(editor, "COPY");
		assertNotEquals("SH0001", editor.sheetId);
		final String copy = editor.sheetId;
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final String subCopy = "select b.AdditionalText from sheet a join sheetdetail b on b.SheetID = a.ID"
				+ " where a.SheetCode = 'S03' and a.ID <> 'SH0002' and b.Item = ?";
		AppTests.idleUntil(() -> "复制".equals(text(app, subCopy, "D02")));
		assertEquals("阿司匹林", text(app, subCopy, "D01"));
		editor.findViewById(R.id.title_btn_common).performClick();
		AppTests.idleUntil(() -> !server.select("SheetDetail", new JSONObject().put("SheetID", copy).put("Item", "I01"),
				"SheetID", "Item").isEmpty());

		// 上一份 / 下一份 by business time
		press(editor, "PRE");
		AppTests.idleUntil(() -> "SH0001".equals(editor.sheetId) && !editor.busy);
		press(editor, "NEXT");
		AppTests.idleUntil(() -> copy.equals(editor.sheetId) && !editor.busy);

		// 审核, then 删除 after its confirmation
		press(editor, "AUDIT");
		assertEquals(1, column(app, copy, "Status"));
		press(editor, "PRE");
		AppTests.idleUntil(() -> "SH0001".equals(editor.sheetId) && !editor.busy);
		press(editor, "DELETE");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, column(app, "SH0001", "UpdateFlag"));
	}

	private static void press(DocSheetDetailActivity editor, String action) {
		View button = editor.bottomBar.findViewWithTag(action);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(AppGlobal app, String sql, String arg) {
		Cursor c = app.getPrefStore().queryRaw(sql, new String[] {arg});
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	private static int column(AppGlobal app, String id, String column) {
		Cursor c = app.getPrefStore().queryRaw("select " + column + " from sheet where ID = ?", new String[] {id});
		c.moveToFirst();
		int value = c.getInt(0);
		c.close();
		return value;
	}
}
