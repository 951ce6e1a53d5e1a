/*
 * Shows the product list through PullListFragment and opens ProductDetailActivity for a chosen
 * item. onActivityCreated requests the list with an empty qryProductList body, and onItemSelected
 * copies the item's Name, Code and Price into the extras that ProductDetailActivity reads.
 */
package com.ralderel.pit.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralderel.dp.page.PullListFragment;

import java.util.List;
import java.util.Map;

/**
 * 产品列表fragment
 */
public class ProductListFragment extends PullListFragment{
    /**
     * 创建产品列表fragment
     * @return 新的fragment
     */
    public static Fragment create() {
		ProductListFragment f = new ProductListFragment();
		
		return f;
	}
    
    @Override
    public void onItemSelected(List<Map<String,String>> itemList, int position){
        // The position indexes the list handed in; a key missing from the item puts a null value
        // into the bundle.
        Map<String, String> theItem = itemList.get(position);
        // 从选中项中获取名字、编码和价格
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Name", theItem.get("Name")); 
        bundle.putString("Code", theItem.get("Code"));
        bundle.putString("Price", theItem.get("Price"));
        intent.putExtras(bundle);
        startActivity(intent);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        StringBuilder sb = new StringBuilder("{");
		sb.append("\"qryProductList\":{")
			.append("}}");
		requestData("qryProductList", sb.toString(), false, "ProductList"); 
    }
}
