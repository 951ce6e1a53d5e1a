package com.ralderel.pit.sheet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralderel.common.dialog.BaseDataListDialog;
import com.ralderel.common.view.ComboBox;
import com.ralderel.pit.AppTests;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DocSheetListActivityTest {

	private DocSheetListActivity list;
	private ListView rows;

	@Before
	public void setUp() throws Exception {
		SheetTests.ready();
		list = Robolectric.buildActivity(DocSheetListActivity.class).setup().get();
		rows = (ListView) list.findViewById(R.id.datalist_list);
		AppTests.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
	}

	@Test
	public void theListSyncsThePatientsSheetsAndOpensOne() throws Exception {
		assertEquals("2024-01-01 10:00:00", AppTests.rowText(rows, 0, R.id.sheet_item_time));
		shadowOf(rows).performItemClick(0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(DocSheetDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SH0001", next.getStringExtra("ID"));
		assertEquals("S01", next.getStringExtra("SheetCode"));
	}

	@Test
	public void newOpensThePickedSheetTypeInItsScreen() throws Exception {
		list.findViewById(R.id.title_btn_common).performClick(); // 新增
		BaseDataListDialog picker = (BaseDataListDialog) ShadowDialog.getLatestDialog();
		ListView types = (ListView) picker.findViewById(R.id.datalist_list);
		assertEquals(3, types.getAdapter().getCount());
		shadowOf(types).performItemClick(1); // 随访记录, with sub-sheets
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(DocSubSheetActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("AddNew", 0));
		assertEquals("S02", next.getStringExtra("SheetCode"));
	}

	@Test
	public void theFiltersNarrowByCategoryAndSheetAndTheSummaryCountsPerSheet() throws Exception {
		pick(R.id.sheet_cbxcategory, 2); // 用药管理: no sheet of it was filled
		assertEquals(0, rows.getAdapter().getCount());
		pick(R.id.sheet_cbxcategory, 1); // 健康评估
		pick(R.id.sheet_cbxsheet, 1); // 健康自评表
		assertEquals(1, rows.getAdapter().getCount());

		pick(R.id.sheet_cbxsum, 1); // 汇总
		AppTests.idleUntil(() -> rows.getAdapter().getItem(0) instanceof JSONObject);
		JSONObject sum = (JSONObject) rows.getAdapter().getItem(0);
		assertEquals("健康自评表", sum.getString("Name"));
		assertEquals(1, sum.getInt("Count"));
		shadowOf(rows).performItemClick(0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(DocSumSheetDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("S01", next.getStringExtra("SheetCode"));
	}

	private void pick(int comboId, int position) {
		ComboBox combo = (ComboBox) list.findViewById(comboId);
		combo.getEditText().getOnItemClickListener().onItemClick(null, null, position, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
