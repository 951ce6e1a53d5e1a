/*
 * Hosts the product list fragment as the whole content view. A new fragment is made on first
 * creation, while after a restore the same instance is taken back from the saved state under the
 * key "Product", which onSaveInstanceState writes; the two keys must stay equal.
 */
package com.ralderel.pit.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralderel.pit.PitBaseActivity;
import com.ralderel.pitcsfy.R;

public class ProductActivity extends PitBaseActivity {
	// 业务界面
	protected Fragment fragment = null;
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
		
		okButton.setVisibility(View.INVISIBLE);
		titleText.setText(R.string.product_lbl_title);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init(savedInstanceState, true);
		
		if (savedInstanceState == null) {
			// 创建业务界面fragment
			this.fragment = ProductListFragment.create();
		} else {
			// 先取出业务界面fragment
			this.fragment = getSupportFragmentManager().getFragment(savedInstanceState, "Product");
		}
		
        // 向布局加入业务界面fragment视图容器
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, this.fragment).commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保持业务界面fragment实例
		getSupportFragmentManager().putFragment(outState, "Product", this.fragment);
	}
}
