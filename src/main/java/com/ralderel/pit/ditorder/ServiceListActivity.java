/*
 * Shows the user's service list as a full-screen fragment and turns the title-bar OK button into a
 * link to the order list. The fragment is ServiceListFragment from this package, built on first
 * start and restored under the "ServiceList" key afterwards.
 */
package com.ralderel.pit.ditorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ralderel.pit.PitBaseActivity;
import com.ralderel.pitcsfy.R;

public class ServiceListActivity extends PitBaseActivity {

    protected Fragment fragment = null;

    @Override
    protected void onInitViews() {
        super.onInitViews();
        // The OK button is reused as a navigation button: it is made visible, labelled with the
        // order title and opens OrderListActivity on each click.
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(R.string.order_lbl_title);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ServiceListActivity.this, OrderListActivity.class));
            }
        });
        titleText.setText(R.string.service_lbl_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, true);
        // ServiceListFragment here resolves to this package's subclass, whose create() returns a
        // new instance.
        if (savedInstanceState == null) {
            fragment = ServiceListFragment.create();
        } else {
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, "ServiceList");
        }
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "ServiceList" key that onCreate uses to fetch the fragment on
        // recreation.
        getSupportFragmentManager().putFragment(outState, "ServiceList", fragment);
    }
}
