/*
 * Detail fragment that fills the QaDetailFragment2 hooks: MessageFragment for the message list,
 * QaDetailFragment3 for the sender panel, and a Patient-to-Doctor favorite record for otherCode
 * and otherName. isFavorited decides whether adding a favorite may go ahead.
 */
package com.ralderel.pit.asker;

import android.content.ContentValues;
import android.os.Bundle;

import com.ralderel.dp.dialog.DialogHelper;
import com.ralderel.dp.helper.JsonHelper;
import com.ralderel.dp.qadetail.QaDetailFragment;
import com.ralderel.dp.qadetail.QaDetailFragment2;
import com.ralderel.dp.qadetail.QaDetailFragment3;
import com.ralderel.pitcsfy.R;

public class FavoriteFragment extends QaDetailFragment2 {
	/**
	 * Every value is passed to the base class through the arguments bundle under the keys shown.
	 */
	public static FavoriteFragment newInstance(String otherCode, String otherName, String qaId, String fromCategory) {
		FavoriteFragment fragment = new FavoriteFragment();
		Bundle arguments = new Bundle();
		arguments.putString("OtherCode", otherCode);
		arguments.putString("OtherName", otherName);
		arguments.putString("QA_ID", qaId);
		arguments.putString("Category", fromCategory);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected QaDetailFragment createListFragment(String qaId, String factColor, boolean isReceiver) {
		return MessageFragment.newInstance(qaId, factColor, isReceiver);
	}

	@Override
	protected QaDetailFragment3 createSenderFragment(String qaId, String otherName, String category) {
		return QaDetailFragment3.newInstance(qaId, otherName, category);
	}

	@Override
	protected ContentValues buildFavoriteValues() {
		String uid = dataManager.getUserName();
		return favoriteDao.buildMyFavoriteValues("Patient", "Doctor", uid, otherCode, otherName);
	}

	/**
	 * Returns true, after a toast, when otherCode is empty or this user already has the pair as a
	 * favorite. It returns false only when neither holds.
	 */
	@Override
	protected boolean isFavorited() {
		boolean isFavorited = true;

		if (JsonHelper.isEmpty(otherCode)) {
			DialogHelper.showToast(getActivity(), this.getString(R.string.favorite_hint_objecode_empty));
		} else if (dbHelper.isFavorite("Patient", "Doctor", dataManager.getUserName(), otherCode)) {
			DialogHelper.showToast(getActivity(), this.getString(R.string.favorite_hint_objecode_already));
		} else {
			isFavorited = false;
		}

		return isFavorited;
	}
}
