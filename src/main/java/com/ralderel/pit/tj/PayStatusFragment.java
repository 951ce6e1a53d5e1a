/*
 * Shows a row of four step labels, colouring the current one with the selected colour and the rest
 * with the normal colour. The position comes from the creation arguments or saved state. It is
 * read in onActivityCreated before the views are looked up, and can later be changed through
 * setPosition. When the theme list lacks PayTJ, the pay section is hidden and position 3 is moved
 * to 4.
 */
package com.ralderel.pit.tj;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralderel.media2.ThemeHelper;
import com.ralderel.pitcsfy.R;

public class PayStatusFragment extends Fragment {
	/**
	 * 1-based index of the highlighted label, from 1 to 4. Any other value leaves every label in
	 * the normal colour.
	 */
	private int selectedPosition;

	private int selectedColor;
	private int normalColor;
	
	private TextView tab1Text = null;
	private TextView tab2Text = null;
	private TextView tab3Text = null;
	private TextView tab4Text = null;
	private View payLayout;
	
	public static PayStatusFragment newInstance(int currPosition) {
		PayStatusFragment instance = new PayStatusFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("SelPos", currPosition);
		instance.setArguments(bundle);
		return instance;
	}
	
	private void bindViews() {
		normalColor = getResources().getColor(R.color.phyexamine_paystatus_normal);
		selectedColor = getResources().getColor(R.color.phyexamine_paystatus_select);
		this.tab1Text = (TextView) getView().findViewById(R.id.phyexamine_paystatus_position1);
		this.tab2Text = (TextView) getView().findViewById(R.id.phyexamine_paystatus_position2);
		this.tab3Text = (TextView) getView().findViewById(R.id.phyexamine_paystatus_position3);
		this.tab4Text = (TextView) getView().findViewById(R.id.phyexamine_paystatus_position4);
		this.payLayout = (View) getView().findViewById(R.id.phyexamine_paystatus_ly_pay);
		// Without the PayTJ theme the pay layout is hidden, matching adjustPosition, which skips
		// the third step.
		if (!ThemeHelper.themeNames.contains("PayTJ")) {
			payLayout.setVisibility(View.GONE);
		}
		refreshTabColors();
	}
	
	private void adjustPosition() {
		// The increment changes the stored field, so setPosition(3) without PayTJ highlights label
		// 4, and onSaveInstanceState then saves 4 rather than 3.
		if (selectedPosition == 3 && !ThemeHelper.themeNames.contains("PayTJ")) {
			selectedPosition++;
		}
	}

	protected void refreshTabColors() {
		adjustPosition();
		// Labels are null until bindViews runs. A setPosition call before that only stores the
		// position, which bindViews applies later.
		if (tab1Text != null) {
			tab1Text.setTextColor(selectedPosition == 1 ? selectedColor : normalColor);
			tab2Text.setTextColor(selectedPosition == 2 ? selectedColor : normalColor);
			tab3Text.setTextColor(selectedPosition == 3 ? selectedColor : normalColor);
			tab4Text.setTextColor(selectedPosition == 4 ? selectedColor : normalColor);
		}
	}

	protected void restorePosition(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.selectedPosition = savedInstanceState.getInt("SelPos");
		} else {
			// With no saved state, the value stored by newInstance is used.
			this.selectedPosition = getArguments().getInt("SelPos");
		}
	}

	public void setPosition(int currPosition) {
		this.selectedPosition = currPosition;
		refreshTabColors();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The position must be restored before bindViews, since bindViews ends by colouring the
		// labels from it.
		restorePosition(savedInstanceState);
		bindViews();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.phyexamine_paystatus, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("SelPos", selectedPosition);
	}	
}
