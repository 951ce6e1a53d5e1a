package com.ralderel.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.sheet.DocSheetDetailActivity;
import com.ralderel.pit.sheet.DocSubSheetActivity;
import com.ralderel.pit.sheet.SheetTests;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.PitServer;

@RunWith(RobolectricTestRunner.class)
public class DocSubSheetActivityTest {

	@Test
	public void aSubSheetIsFilledFromTheGridAndUploadedUnderItsParent() throws Exception {
		AppGlobal app = SheetTests.ready();
		PitServer server = PitServer.start();
		Intent intent = new Intent(app, DocSubSheetActivity.class).putExtra("AddNew", 1).putExtra("CallFrom", "SheetList")
				.putExtra("KeyValue", SheetTests.USER).putExtra("ID", "").putExtra("SheetCode", "S02")
				.putExtra("SheetName", "随访记录").putExtra("BizTime", System.currentTimeMillis()).putExtra("Status", 0);
		final DocSubSheetActivity grid = Robolectric.buildActivity(DocSubSheetActivity.class, intent).setup().get();
		AppTests.idleUntil(() -> grid.sheetCursor != null && grid.itemGrid.getAdapter() != null);
		assertEquals(2, grid.itemGrid.getAdapter().getCount()); // 健康自评表, 用药记录

		// 用药记录: a new sheet under the new parent
		shadowOf(grid.itemGrid).performItemClick(1);
		Intent open = shadowOf(grid).getNextStartedActivity();
		assertEquals("S03", open.getStringExtra("SheetCode"));
		assertEquals(grid.sheetId, open.getStringExtra("ParentID"));
		final DocSheetDetailActivity editor = Robolectric.buildActivity(DocSheetDetailActivity.class, open).setup().get();
		AppTests.idleUntil(() -> editor.items.size() > 0 && !editor.busy);
		editor.detailItemListener.onValueChanged(0, "", 0, "", "阿司匹林", "0");
		editor.findViewById(R.id.title_btn_common).performClick();
		final JSONObject child = new JSONObject().put("ID", editor.sheetId);
		AppTests.idleUntil(() -> !server.select("SheetList", child, "ID").isEmpty());
		assertEquals(grid.sheetId, server.select("SheetList", child, "ID").get(0).getString("ParentSheetID"));
		assertEquals("S02", server.select("SheetList", new JSONObject().put("ID", grid.sheetId), "ID").get(0).getString("SheetCode"));

		editor.findViewById(R.id.title_btn_back).performClick();
		shadowOf(grid).receiveResult(open, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		AppTests.idleUntil(() -> !grid.loading);
		Cursor row = (Cursor) grid.itemGrid.getAdapter().getItem(1);
		assertEquals(editor.sheetId, row.getString(1));

		// 新增 on the toolbar starts another parent sheet with an empty grid
		String parent = grid.sheetId;
		grid.auditPanel.findViewWithTag("ADDNEW").performClick();
		AppTests.idleUntil(() -> !grid.loading);
		assertNotEquals(parent, grid.sheetId);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
