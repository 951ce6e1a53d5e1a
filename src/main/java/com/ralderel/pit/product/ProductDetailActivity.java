/*
 * Hosts a ProductPurchaseFragment for one product as the whole content view. On first creation the
 * product's Name, Code and Price extras, as packed by ProductListFragment, are passed to the
 * fragment. After a restore the instance is taken back from the saved state under "ProductDetail",
 * the key onSaveInstanceState writes.
 */
package com.ralderel.pit.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ralderel.pit.PitBaseActivity;
import com.ralderel.pitcsfy.R;

public class ProductDetailActivity extends PitBaseActivity{
	
	protected Fragment fragment;

    @Override
    protected void onInitViews() {
        super.onInitViews();
        titleText.setText(R.string.productdetail_lbl_title); // 产品详情
        okButton.setVisibility(View.INVISIBLE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// 先向业务界面fragment传递消息
    	this.fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, true);

        if (savedInstanceState == null) {
	        Activity activity = this;
	        Intent intent = activity.getIntent();
	        // getExtras returns null when the intent carries no extras, so this path needs the
	        // extras set by the caller.
	        Bundle bundle = intent.getExtras();
	
	        String productName = bundle.getString("Name");
	        String productCode = bundle.getString("Code");
	        String productPrice = bundle.getString("Price");
	
	        // 创建业务界面fragment
	        this.fragment = ProductPurchaseFragment.newInstance(productName, productCode,
					                                    productPrice);
        } else {
			// 先取出业务界面fragment
			this.fragment = getSupportFragmentManager().getFragment(savedInstanceState, "ProductDetail");
        }
        
        // 向布局加入业务界面fragment视图容器
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, this.fragment).commit();
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		// 保持业务界面fragment实例
		getSupportFragmentManager().putFragment(outState, "ProductDetail", this.fragment);
	}
}
