package com.ralderel.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.view.ComboBox;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.sheet.DocSheetDetailActivity;
import com.ralderel.pit.sheet.DocSumSheetDetailActivity;
import com.ralderel.pit.sheet.SheetTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DocSumSheetDetailActivityTest {

	@Test
	public void theSummaryPagesTheServersSheetsByDateAndFetchesOneMissingHere() throws Exception {
		AppGlobal app = SheetTests.ready();
		Intent intent = new Intent(app, DocSumSheetDetailActivity.class).putExtra("CureNo", SheetTests.USER)
				.putExtra("SheetCode", "S01").putExtra("SheetName", "健康自评表").putExtra("Title", "【健康自评表】");
		final DocSumSheetDetailActivity sum = Robolectric.buildActivity(DocSumSheetDetailActivity.class, intent).setup().get();
		// the last 3 days: the seed sheet is older
		AppTests.idleUntil(() -> sum.noDataView.getVisibility() == View.VISIBLE);

		ComboBox range = (ComboBox) sum.findViewById(ResourceIds.Id.daterange_cbxrange);
		range.getEditText().getOnItemClickListener().onItemClick(null, null, 3, 0); // 全部
		AppTests.idleUntil(() -> sum.adapter != null && sum.adapter.getCount() == 1);
		assertEquals("头痛三天", sum.adapter.getItemObject(0).getString("I01"));
		// the title bar's button turns the table
		View turn = sum.findViewById(ResourceIds.Id.title_btn_common);
		assertTrue(turn.isShown());
		turn.performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, sum.getRequestedOrientation());

		// a long press on the date shows it whole, and opens nothing
		View cell = ((View[]) sum.listView.getChildAt(0).getTag())[0];
		long down = SystemClock.uptimeMillis();
		cell.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		cell.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// the sheet was never downloaded here: it is fetched, then opened
		View row = sum.adapter.getView(0, null, sum.listView);
		((View[]) row.getTag())[0].performClick();
		AppTests.idleUntil(() -> shadowOf(sum).peekNextStartedActivity() != null);
		Intent next = shadowOf(sum).getNextStartedActivity();
		assertEquals(DocSheetDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SH0001", next.getStringExtra("ID"));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
