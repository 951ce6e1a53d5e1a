/*
 * Declaration screen that sets its title, hides the title-bar OK button and adds an inflated
 * layout as the page content.
 */
package com.ralderel.pit.setting;

import android.view.View;

import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

public class DeclarationActivity extends BaseActivity {

	@Override
	protected void onInitData() {
		super.onInitData();
		this.titleText.setText(R.string.declar_title);
		this.okButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		this.addContent(inflater.inflate(R.layout.nsdk_layout_rg_space_search,
				null));
	}

}
