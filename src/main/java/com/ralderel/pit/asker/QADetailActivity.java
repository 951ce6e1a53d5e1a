/*
 * Shows one question's conversation through a FavoriteFragment placed in the activity's content
 * root. A favorite button is offered when this doctor is not yet a favorite. On exit, if the tools
 * panel is shown, it is handled first. Otherwise the newest unread time is marked as read, locally
 * and in a message to the server, and RESULT_OK with the QA_ID is returned to the caller. The
 * broadcast receiver is registered on resume and unregistered on pause.
 */
package com.ralderel.pit.asker;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.broadcast.BroadcastMessageReceiver;
import com.ralderel.dp.diagqa.DiagQADataSync;
import com.ralderel.dp.diagqa.QaRepository;
import com.ralderel.dp.helper.DataRequester;
import com.ralderel.dp.message.Message2;
import com.ralderel.dp.message.MessageDispatcher;
import com.ralderel.dp.qadetail.QaDetailFragment3;
import com.ralderel.media.StringUtils2;
import com.ralderel.pit.PitBaseActivity;
import com.ralderel.pitcsfy.R;

public class QADetailActivity extends PitBaseActivity {
	protected BroadcastMessageReceiver closeReceiver;
	protected IntentFilter closeFilter;

	private FavoriteFragment detailFragment = null;

	private String qaTitle = null;
	private String otherCode = "";
	private String qaId = "";

	protected MessageDispatcher listener = null;
	protected boolean receiverRegistered = false;
	protected MessageFragment senderFragment = null;
	protected QaDetailFragment3 receiverFragment = null;

	/**
	 * The first exit while the sender fragment's tools are shown only calls openTools and stays on
	 * the screen.
	 */
	@Override
	protected void exit() {
		Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.qa_detail_sender_fragment);

		if (fragment != null) {
			QaDetailFragment3 qft = (QaDetailFragment3) fragment;
			if (qft.isToolsShown()) {
				qft.openTools();
				return;
			}
		}

		DoctorPatientGlobal dpGlobal = DoctorPatientGlobal.getInstance();
		String uid = dpGlobal.getUserName();
		QaRepository dbHelper = dpGlobal.getListService();
		// Reading is marked only when qaId is set and there is an unread time above 0; otherwise
		// no result is set.
		if (!StringUtils2.isEmpty(qaId)) {
			long lastReadTime = dbHelper.getLatestUnreadTime(uid, qaId);
			if (lastReadTime > 0) {
				DiagQADataSync service = dpGlobal.getUserService();
				service.markQADetailRead(qaId, lastReadTime);
				StringBuilder content = new StringBuilder();
				// The JSON built by the service is wrapped in braces to make a complete object
				// before it is sent to "BusinessSvr".
				content.append("{").append(service.buildUpdateQADetailReadJson(qaId, lastReadTime)).append("}");
				DataRequester requester = new DataRequester();
				requester.sendWithData(0, "BusinessSvr", content.toString(), null, null, true);
				Intent intent = new Intent();
				intent.putExtra("QA_ID", qaId);
				this.setResult(Activity.RESULT_OK, intent);
			}
		}
		super.exit();
	}

	protected void registerCloseReceiver() {
		// Unlike QACoreActivity, the filter listens for the base action and close.new only.
		if (this.closeReceiver == null) {
			this.closeReceiver = new BroadcastMessageReceiver();
			this.closeReceiver.setSender(this.listener);
			this.closeFilter = new IntentFilter("com.ralderel.dp.qa");
			this.closeFilter.addAction("com.ralderel.dp.qa.close.new");
		}

		this.receiverRegistered = true;
		this.registerReceiver(this.closeReceiver, this.closeFilter);
	}

	protected void unregisterCloseReceiver() {
		if (this.closeReceiver != null && this.receiverRegistered) {
			this.unregisterReceiver(closeReceiver);
		}

		this.receiverRegistered = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on to detailFragment, which is set in onCreate before any result can
		// arrive.
		detailFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init(savedInstanceState, true);

		Intent intent = this.getIntent();
		qaId = intent.getStringExtra("QA_ID");
		qaTitle = intent.getStringExtra("Title");
		otherCode = intent.getStringExtra("OtherCode");
		String otherName = intent.getStringExtra("OtherName");

		// A fresh start creates the fragment from the intent extras with category "Doctor"; a
		// recreation takes it back from the "QADetail" key.
		if (savedInstanceState == null) {
			detailFragment = FavoriteFragment.newInstance(otherCode, otherName, qaId, "Doctor");
		} else {
			detailFragment = (FavoriteFragment) this.getSupportFragmentManager().getFragment(savedInstanceState, "QADetail");
		}

		this.titleText.setText(qaTitle);
		this.okButton.setVisibility(View.INVISIBLE);

		DoctorPatientGlobal dpGlobal = DoctorPatientGlobal.getInstance();
		String uid = dpGlobal.getUserName();
		QaRepository dbHelper = dpGlobal.getListService();
		// The button stays invisible, as set above, when this user already has the pair as a
		// favorite.
		if (!dbHelper.isFavorite("Patient", "Doctor", uid, otherCode)) {
			this.okButton.setText(R.string.btn_favorite);
			this.okButton.setVisibility(View.VISIBLE);
			this.okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					detailFragment.addFavorite();
				}
			});
		}

		this.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, detailFragment).commit();
		// onResume runs after onCreate, so registerCloseReceiver always finds this listener
		// already assigned.
		this.listener = new MessageDispatcher(this) {
			@Override
			public void onMessage(Message2 e) {
				super.onMessage(e);
				QADetailActivity.this.notifyListeners(e);
			}
		};
	}

	@Override
	protected void onPause() {
		// Pausing unregisters the receiver and resuming registers it again, so broadcasts are
		// received only while the activity is in the foreground.
		this.unregisterCloseReceiver();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.registerCloseReceiver();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.getSupportFragmentManager().putFragment(outState, "QADetail", detailFragment);
	}
}
