/*
 * Shows the order list as a full-screen fragment under the shared title bar, with the order title
 * and a hidden OK button. onCreate builds or restores the fragment, and onSaveInstanceState stores
 * it under the "OrderList" key that onCreate reads back.
 */
package com.ralderel.pit.ditorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ralderel.dp.page.OrderListFragment;
import com.ralderel.pit.PitBaseActivity;
import com.ralderel.pitcsfy.R;

public class OrderListActivity extends PitBaseActivity {

    protected Fragment fragment = null;

    @Override
    protected void onInitViews() {
        super.onInitViews();
        okButton.setVisibility(View.INVISIBLE);
        titleText.setText(R.string.order_lbl_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, true);
        // A null bundle means a first start, so a new fragment is built; after recreation the
        // instance saved by onSaveInstanceState is fetched by the same key.
        if (savedInstanceState == null) {
            fragment = OrderListFragment.newInstance();
        } else {
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, "OrderList");
        }
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one in onCreate, or the restore there returns no fragment.
        getSupportFragmentManager().putFragment(outState, "OrderList", fragment);
    }
}
