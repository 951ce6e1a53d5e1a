package com.ralderel.common.storage;

import com.ralderel.common.ui.TestGlobal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.sqlite.SQLiteDatabase;

import com.ralderel.common.data.SyncRequest;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.webservice.WebCallResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestGlobal.class)
public class SheetRepositoryTest {

	private static JSONObject sheet(String id, int status) throws Exception {
		return new JSONObject().put("ID", id).put("ParentSheetID", "-1").put("SheetCode", "TJ01")
				.put("BizTime", "/Date(1699990000000+08)/").put("TotalValue", 12.5).put("Status", status)
				.put("Reserved1", "P001").put("Reserved2", "").put("OP_Create", "doc1").put("OP_Update", "doc1")
				.put("TS_Update", "/Date(1700000000000+08)/");
	}

	@Test
	public void serverSheetsAreMergedAndLocalChangesExported() throws Exception {
		TestGlobal app = (TestGlobal) RuntimeEnvironment.getApplication();
		DisplayUtils.tenantId = "1001";
		SheetRepository repo = new SheetRepository(app);

		JSONObject table = new JSONObject().put("LastTime", "/Date(1700000000000+08)/").put("EmptyData", 0)
				.put("rows", new JSONArray().put(sheet("S1", 0)).put(sheet("S2", 0)));
		String body = new JSONObject().put("ret", 1).put("msg", "")
				.put("tables", new JSONObject().put("SheetList", table)).toString();
		TransDataResult reply = new TransDataResult(new WebCallResult(200, body));

		repo.updateSheet("Doc", reply.getRows("SheetList"), reply.getTabAttr("SheetList", "LastTime"), 0);
		// The same row sent again replaces the stored one instead of adding a second.
		repo.updateSheet("Doc", new JSONArray().put(sheet("S2", 0)), reply.getTabAttr("SheetList", "LastTime"), 0);

		SQLiteDatabase db = app.getDatabaseHelper().getWritableDatabase();
		assertEquals(2, (int) android.database.DatabaseUtils.longForQuery(db,
				"select count(*) from sheet where TenantID = ?", new String[]{"1001"}));

		// Merged rows carry no change; confirming S1 is the only local change.
		repo.confirmSheet(1, "-1", "S1", 0, "nurse1");
		repo.lockSheet(db, 1, "SYNC-0001");
		SyncRequest export = repo.exportSheetChanges("SYNC-0001");

		JSONArray changes = new JSONArray("[" + export.getSign() + "]");
		assertEquals(1, export.getCount());
		assertEquals(1, changes.length());
		JSONObject change = changes.getJSONObject(0);
		assertEquals("rsUpdate", change.getString("RowState"));
		assertEquals("S1", change.getString("@ID"));
		assertEquals(1, change.getInt("Status"));
		assertEquals("nurse1", change.getString("OP_Audit"));
		assertEquals(12.5, change.getDouble("TotalValue"), 0.001);
		assertFalse(export.getSign().contains("S2"));
	}
}
