package com.ralderel.pit.price;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.pit.AppTests;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceListTest {

	@Test
	public void thePricesOfTheHospitalAreListedAndSearched() throws Exception {
		AppTests.loadHospital("1002", "市中医院");
		PriceListActivity prices = Robolectric.buildActivity(PriceListActivity.class).setup().get();
		final ListView list = ((PullToFreshLayoutList) prices.findViewById(R.id.datalist_list)).getRefreshListView();
		// the hospital's three prices, and the list's footer
		AppTests.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		((TextView) prices.findViewById(R.id.datalist_txt_qryval)).setText("针刺");
		prices.findViewById(R.id.datalist_btn_qry).performClick();
		AppTests.idleUntil(() -> list.getAdapter().getCount() == 2);
		JSONObject item = (JSONObject) list.getAdapter().getItem(0);
		assertEquals("针刺治疗 30.00", item.optString("Name") + " " + item.optString("Price"));
	}
}
