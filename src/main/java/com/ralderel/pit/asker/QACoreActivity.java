/*
 * Shows two question list fragments in a ViewPager with a title indicator. The first page holds
 * closedFragment under the asking title and the second holds openFragment under the close title.
 * Both fragments are created for the intent's OtherCode, or restored from saved state under
 * "QAIng" and "QAClose". While the activity is resumed, a broadcast receiver forwards question
 * broadcasts to a MessageDispatcher, which passes them on to notifyListeners.
 */
package com.ralderel.pit.asker;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralderel.dp.broadcast.BroadcastMessageReceiver;
import com.ralderel.dp.helper.JsonHelper;
import com.ralderel.dp.message.Message2;
import com.ralderel.dp.message.MessageDispatcher;
import com.ralderel.dp.qa.pager.TabFragmentPagerAdapter;
import com.ralderel.media.DataCache;
import com.ralderel.pit.PitBaseActivity;
import com.ralderel.pit.adapter.FragmentListAdapter;
import com.ralderel.pitcsfy.R;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QACoreActivity extends PitBaseActivity {
	protected TabFragmentPagerAdapter listAdapter;
	protected BroadcastMessageReceiver closeReceiver;
	protected IntentFilter closeFilter;
	private ViewPager pager;
	private TitlePageIndicator pagerIndicator;
	private String qaTitle = "";
	private String otherCode = "";

	protected List<Map<String, Object>> pages = null;

	protected Fragment openFragment = null;
	protected Fragment closedFragment = null;

	protected MessageDispatcher listener = null;
	protected boolean receiverRegistered = false;

	/**
	 * The fragments must already be created, because the page maps hold references to them as they
	 * are at this moment.
	 */
	protected void buildPages(Bundle savedInstanceState) {
		pages = DataCache.newPageList();

		Map<String, Object> pageItem = null;

		pageItem = new HashMap<String, Object>();
		pageItem.put("Fragment", closedFragment);
		pageItem.put("Title", this.getString(R.string.dp__qa_txt_tab_asking));
		pages.add(pageItem);

		pageItem = new HashMap<String, Object>();
		pageItem.put("Fragment", openFragment);
		pageItem.put("Title", this.getString(R.string.dp__qa_txt_tab_close));
		pages.add(pageItem);

		// The dispatcher forwards broadcast messages to notifyListeners. registerCloseReceiver
		// reads it, so buildPages must run first.
		this.listener = new MessageDispatcher(this) {
			@Override
			public void onMessage(Message2 e) {
				super.onMessage(e);
				QACoreActivity.this.notifyListeners(e);
			}
		};
	}

	protected void bindViews() {
		pager = (ViewPager) findViewById(R.id.qa_pager);
		pagerIndicator = (TitlePageIndicator) findViewById(R.id.qa_indicator);
	}

	/**
	 * The adapter is built only once, from pages, and the indicator is attached after the pager
	 * has its adapter.
	 */
	protected void setupPager() {
		if (this.listAdapter == null) {
			this.listAdapter = new FragmentListAdapter(getSupportFragmentManager(), pages);
			pager.setAdapter(listAdapter);
			pagerIndicator.setViewPager(pager);
		}
	}

	protected void registerCloseReceiver() {
		// The receiver and its filter are built once and reused, with three actions: the base
		// action plus close.new and close.old.
		if (this.closeReceiver == null) {
			this.closeReceiver = new BroadcastMessageReceiver();
			this.closeReceiver.setSender(this.listener);
			this.closeFilter = new IntentFilter("com.ralderel.dp.qa");
			this.closeFilter.addAction("com.ralderel.dp.qa.close.new");
			this.closeFilter.addAction("com.ralderel.dp.qa.close.old");
		}

		this.receiverRegistered = true;
		this.registerReceiver(this.closeReceiver, this.closeFilter);
	}

	protected void unregisterCloseReceiver() {
		// The flag check skips unregistering a receiver that is not registered, which would make
		// unregisterReceiver throw.
		if (this.closeReceiver != null && this.receiverRegistered) {
			this.unregisterReceiver(closeReceiver);
		}

		this.receiverRegistered = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// okButton and titleText, used below, are set up by the base class's init.
		super.init(savedInstanceState, true);
		setContentView(R.layout.qa_core);

		Intent intent = this.getIntent();
		if (intent != null) {
			qaTitle = intent.getStringExtra("Title");
			otherCode = intent.getStringExtra("OtherCode");
			// A missing or empty title becomes the default qa_txt_title string, and a missing code
			// becomes "".
			qaTitle = JsonHelper.isEmpty(qaTitle) ? this.getString(R.string.qa_txt_title) : qaTitle;
			otherCode = JsonHelper.isEmpty(otherCode) ? "" : otherCode;
		}

		// On a fresh start both fragments are created new; after recreation they are taken back
		// from the fragment manager using the keys written in onSaveInstanceState.
		if (savedInstanceState == null) {
			openFragment = OpenQuestionsFragment.newInstance(otherCode);
			closedFragment = ClosedQuestionsFragment.newInstance(otherCode);
		} else {
			openFragment = this.getSupportFragmentManager().getFragment(savedInstanceState, "QAClose");
			closedFragment = this.getSupportFragmentManager().getFragment(savedInstanceState, "QAIng");
		}

		okButton.setVisibility(View.INVISIBLE);
		titleText.setText(qaTitle);
		this.bindViews();
		this.buildPages(savedInstanceState);
		this.bindViews();
		this.setupPager();
	}

	@Override
	protected void onDestroy() {
		// The page maps are cleared so they no longer hold the fragments.
		pages.clear();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onStop clears the flag, so the receiver is registered again on every resume that follows
		// a stop, and is not registered twice after a pause alone.
		if (!this.receiverRegistered) {
			this.registerCloseReceiver();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The keys must match the ones read in onCreate: "QAIng" for closedFragment and "QAClose"
		// for openFragment.
		this.getSupportFragmentManager().putFragment(outState, "QAIng", closedFragment);
		this.getSupportFragmentManager().putFragment(outState, "QAClose", openFragment);
	}

	@Override
	protected void onStop() {
		this.unregisterCloseReceiver();
		super.onStop();
	}
}
