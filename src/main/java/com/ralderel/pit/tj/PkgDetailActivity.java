package com.ralderel.pit.tj;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralderel.pit.BaseActivity;
import com.ralderel.pit.tj.bag.BagManager;
import com.ralderel.pit.tj.bag.BagPrimary;
import com.ralderel.pitcsfy.R;

/**
 * One exam package as PkgListActivity passes it. Adding it makes it the bag's package and opens
 * the order confirmation.
 */
public class PkgDetailActivity extends BaseActivity {

	private String price;
	private String category;
	private String code;
	private String name;
	private String describe;
	private String suitPerson;

	@Override
	protected void onInitViews() {
		super.onInitViews();
		Intent intent = getIntent();
		price = intent.getStringExtra("Price");
		category = intent.getStringExtra("Category");
		code = intent.getStringExtra("Code");
		name = intent.getStringExtra("Name");
		describe = intent.getStringExtra("Describe");
		suitPerson = intent.getStringExtra("SuitPerson");
		titleText.setText(name);
		okButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		inflater.inflate(R.layout.phyexamine_pkgdetail, contentLayout);
		((TextView) findViewById(R.id.phyexamine_pkgdetail_tv_name)).setText(name);
		((TextView) findViewById(R.id.phyexamine_pkgdetail_tv_price)).setText(price);
		((TextView) findViewById(R.id.phyexamine_pkgdetail_tv_suitperson)).setText(suitPerson);
		((TextView) findViewById(R.id.phyexamine_pkgdetail_tv_desc)).setText(describe);

		Button addButton = (Button) findViewById(R.id.phyexamine_pkgdetail_btn_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BagManager.getInstance().setPrimary(new BagPrimary(price, name, describe, code, category));
				Intent intent = new Intent(PkgDetailActivity.this, OrderConfirmationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}
}
