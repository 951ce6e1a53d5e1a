package com.ralderel.pit.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;
import android.widget.TabHost;

import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.ShadowTabActivity;
import com.ralderel.pitcsfy.R;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

/** What the tests of the user's screens share. */
final class MineTests {

	/** TabHost as it is, starting its tabs' activities (Robolectric's shadow starts none). */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** ActivityGroup as it is: its current activity is the tab's (Robolectric's shadow keeps its own). */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowTabActivity {
	}

	/** The message of the alert shown next. */
	static String alert() throws Exception {
		ShadowDialog.reset();
		AppTests.idleUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
		});
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** The list of a data list screen. */
	static ListView list(Activity a) {
		return ((PullToFreshLayoutList) a.findViewById(R.id.datalist_list)).getRefreshListView();
	}

	/** The rows a list shows, without its header and footer. */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The list's screen, once the list shows that many rows. */
	static ListView rows(Activity a, int count) throws Exception {
		ListView list = list(a);
		AppTests.idleUntil(() -> rows(list) == count);
		return list;
	}

	/** A tap on a row of a list. */
	static void click(ListView list, int row) {
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static Object item(ListView list, int row) {
		return list.getItemAtPosition(row + list.getHeaderViewsCount());
	}
}
