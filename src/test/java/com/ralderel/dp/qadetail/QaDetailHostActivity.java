package com.ralderel.dp.qadetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.dp.helper.DataRequester;
import com.ralderel.dp.helper.ProgressHelper;
import com.ralderel.dp.spi.DialogProvider;
import com.ralderel.dp.spi.ProfileProvider;
import com.ralderel.dp.spi.SettingsProvider;
import com.ralderel.dp.spi.StatusProvider;
import com.ralderel.media.ImageLoader;

/**
 * A QA detail screen for the tests, standing for the app's own host: the qa_detail layout with a
 * message list and the sender bar for a new QA to doctor D001, and the helpers BaseFragment takes
 * from its activity.
 */
public class QaDetailHostActivity extends FragmentActivity
		implements ProfileProvider, StatusProvider, SettingsProvider, DialogProvider {

	QaDetailFragment list;
	QaDetailFragment3 sender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.LayoutIds.qa_detail);
		list = new MessageList();
		Bundle args = new Bundle();
		args.putString("QA_ID", "");
		args.putString("ReceiverName", "李明");
		list.setArguments(args);
		sender = QaDetailFragment3.newInstance("", "D001", "李明");
		getSupportFragmentManager().beginTransaction()
				.replace(ResourceIds.ViewIds.qa_detail_list_fragment, list)
				.replace(ResourceIds.ViewIds.qa_detail_sender_fragment, sender).commitNow();
	}

	/** The message list of the screen; a long press does nothing here. */
	public static class MessageList extends QaDetailFragment {
		@Override
		protected void onItemLongClick(View v) {
		}
	}

	@Override
	public DataRequester getProfile() {
		return new DataRequester();
	}

	@Override
	public ProgressHelper getStatus() {
		return new ProgressHelper(this);
	}

	@Override
	public ImageLoader getSettings() {
		return new ImageLoader();
	}

	@Override
	public Dialog getDialog() {
		return new AlertDialog.Builder(this).create();
	}
}
