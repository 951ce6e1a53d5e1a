/*
 * Shows the confirmation screen for a just-booked group order. onInitData takes the group number
 * from the intent, reads the date, fee and patient name from the first row of queryOrderByGroup,
 * and builds one map per person from queryOrderAccounts. onInitListeners inflates the layout and
 * fills the fields, and onCreate attaches PayStatusFragment and lists the persons. The button
 * opens the order list, and exit returns to PkgCategoryListActivity instead of simply finishing.
 */
package com.ralderel.pit.tj;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.core.util.ConvertUtils;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.BaseCompatActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.media.DataCache;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderSuccessActivity extends BaseCompatActivity {
	private AppGlobal app;
	private HospitalDataAccess orderDao;

	private String groupNo;
	private String bookDate;
	private String priceText;
	private String patientName;
	private List<Map<String, String>> persons;

	private TextView timeView;
	private TextView nameView;
	private TextView priceView;
	private TextView noticeView;
	private LinearLayout personsLayout;
	private Button bookedButton;

	private View.OnClickListener openListListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(OrderSuccessActivity.this, OrderListActivity.class);
			startActivity(intent);
		}
	};

	@SuppressLint("InflateParams")
	private void showPersons() {
		personsLayout.removeAllViews();
		// After the loop, splitView holds only the last row's separator. Hiding it leaves
		// separators between rows only, and with no persons nothing is hidden.
		View splitView = null;
		for (Map<String, String> person : persons) {
			View v = inflater.inflate(R.layout.phyexamine_orderpay_item_people, null);
			TextView nameView = (TextView) v.findViewById(R.id.phyexamine_orderpay_item_people_tv_name);
			TextView orderNoView = (TextView) v.findViewById(R.id.phyexamine_orderpay_item_people_tv_orderno);
			splitView = v.findViewById(R.id.phyexamine_orderpay_item_people_v_split);
			nameView.setText(person.get("Name"));
			orderNoView.setText(person.get("OrderNo"));
			personsLayout.addView(v);
		}
		if (splitView != null) {
			splitView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		titleText.setText("预约完成");
		okButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		app = (AppGlobal) getApplication();
		orderDao = app.getPrefStore();

		persons = DataCache.newList();
		groupNo = getIntent().getStringExtra("GroupNo");
		Cursor c = orderDao.queryOrderByGroup(groupNo);
		if (c != null) {
			// If the cursor has no rows, these zeros are formatted instead, so the date shows as
			// the epoch day.
			long dateTime = 0;
			float fee = 0;
			if (c.moveToFirst()) {
				dateTime = c.getLong(1);
				fee = c.getFloat(3);
				patientName = c.getString(4);
			}
			c.close();
			Date bookDate = new Date(dateTime);
			this.bookDate = ConvertUtils.getDate2Str(bookDate, "yyyy-MM-dd");
			// The pattern keeps one fixed decimal place.
			priceText = ConvertUtils.getNum2Str(fee, "####.0");
		}

		// Column 0 is the order number and column 1 the name, giving one map per row in cursor
		// order.
		c = orderDao.queryOrderAccounts(groupNo);
		if (c != null) {
			Map<String, String> person = null;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				person = new HashMap<String, String>();
				person.put("OrderNo", c.getString(0));
				person.put("Name", c.getString(1));
				persons.add(person);

				c.moveToNext();
			}
			c.close();
		}
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		inflater.inflate(R.layout.phyexamine_orderpay_success, contentLayout);
		timeView = (TextView) findViewById(R.id.phyexamine_orderpay_success_tv_time);
		nameView = (TextView) findViewById(R.id.phyexamine_orderpay_success_tv_name);
		priceView = (TextView) findViewById(R.id.phyexamine_orderpay_success_tv_price);
		noticeView = (TextView) findViewById(R.id.phyexamine_orderpay_success_tv_notice);
		personsLayout = (LinearLayout) findViewById(R.id.phyexamine_orderpay_success_ly_person);
		bookedButton = (Button) findViewById(R.id.phyexamine_orderpay_success_btn_booked);
		bookedButton.setOnClickListener(openListListener);

		timeView.setText(bookDate);
		priceView.setText(priceText);
		noticeView.setText("");
		nameView.setText(patientName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the fragment manager restores the fragment itself, so it is added only
		// on a fresh start to avoid a duplicate.
		if (savedInstanceState == null) {
			PayStatusFragment fragment = PayStatusFragment.newInstance(4);
			getSupportFragmentManager().beginTransaction().add(R.id.phyexamine_orderpay_success_ly_footer, fragment).commit();
		}

		// Needs personsLayout and persons, which must already be set by the init callbacks.
		showPersons();
	}

	@Override
	protected void exit() {
		Intent homeIntent = new Intent(this, PkgCategoryListActivity.class);
		// CLEAR_TOP finishes any activities above an existing PkgCategoryListActivity in the task,
		// so this screen is left behind.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeIntent);
	}
}
