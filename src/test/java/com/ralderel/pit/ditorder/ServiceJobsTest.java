package com.ralderel.pit.ditorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.SeedSession;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

	@Test
	public void servicesThenPaidOrdersWithTheirReceipt() throws Exception {
		SeedSession.loggedIn("DIT_ASK", "图文问诊");
		ServiceListActivity services = Robolectric.buildActivity(ServiceListActivity.class).setup().get();
		final ListView list = (ListView) services.findViewById(ResourceIds.ViewIds.service_list_view);
		AppTests.idleUntil(() -> list.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(ResourceIds.ViewIds.service_item_name)).getText().toString());
		assertTrue(names.toString(), names.contains("图文问诊"));

		services.findViewById(com.ralderel.pitcsfy.R.id.title_btn_common).performClick();
		OrderListActivity orders = SeedSession.next(services, OrderListActivity.class);
		final ExpandableListView orderList = (ExpandableListView) orders.findViewById(ResourceIds.ViewIds.order_list_view);
		AppTests.idleUntil(() -> orderList.getExpandableListAdapter() != null);
		assertEquals(1, orderList.getExpandableListAdapter().getGroupCount());
		TextView body = (TextView) orderList.getExpandableListAdapter().getGroupView(0, false, null, orderList)
				.findViewById(ResourceIds.ViewIds.order_list_name);
		assertEquals("图文问诊月卡", body.getText().toString());

		orderList.performItemClick(null, 0, 0);
		AppTests.idleUntil(() -> orderList.isGroupExpanded(0));
		TextView receipt = (TextView) orderList.getExpandableListAdapter().getChildView(0, 0, true, null, orderList)
				.findViewById(ResourceIds.ViewIds.order_detail_valid);
		assertEquals("图文问诊:2024-01-01~2024-01-31", receipt.getText().toString());
	}
}
