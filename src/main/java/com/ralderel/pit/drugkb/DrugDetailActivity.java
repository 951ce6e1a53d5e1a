/*
 * Shows details of one drug, chosen by the ID and name that DrugSearchFragment puts in the
 * launching intent. onInitData reads the extras, onInitViews titles the bar with the name, and
 * onCreate builds the detail fragment from both or restores it under the "DrugDetail" key.
 */
package com.ralderel.pit.drugkb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ralderel.drug.detail.DrugDetailFragment;
import com.ralderel.pit.BaseCompatActivity;

public class DrugDetailActivity extends BaseCompatActivity {

    /**
     * Filled by onInitData from the "DrugID" and "DrugName" extras; either stays null if its extra
     * is missing.
     */
    private String drugId, drugName;
    protected Fragment fragment = null;

    @Override
    protected void onInitViews() {
        super.onInitViews();
        titleText.setText(drugName);
        okButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onInitData() {
        Intent intent = getIntent();
        drugId = intent.getStringExtra("DrugID");
        drugName = intent.getStringExtra("DrugName");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, true);
        // Only a first start passes drugId and drugName to the fragment; on recreation the
        // fragment is restored from the bundle.
        if (savedInstanceState == null) {
            fragment = DrugDetailFragment.newInstance(drugId, drugName);
        } else {
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, "DrugDetail");
        }
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        getSupportFragmentManager().putFragment(outState, "DrugDetail", fragment);
    }
}
