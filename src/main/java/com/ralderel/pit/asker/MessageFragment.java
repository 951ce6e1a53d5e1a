/*
 * Message list fragment for one QA_ID. newInstance stores factColor under "ReceiverName" and
 * isSelf under "IsSelf", and the empty override makes long clicks on items do nothing.
 */
package com.ralderel.pit.asker;

import android.os.Bundle;
import android.view.View;

import com.ralderel.dp.qadetail.QaDetailFragment;

public class MessageFragment extends QaDetailFragment {
	public static MessageFragment newInstance(String qaId, String factColor, boolean isSelf) {
		Bundle arguments = new Bundle();
		MessageFragment fragment = new MessageFragment();

		arguments.putString("QA_ID", qaId);
		arguments.putString("ReceiverName", factColor);
		arguments.putBoolean("IsSelf", isSelf);

		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected void onItemLongClick(View v) {
	}

}
