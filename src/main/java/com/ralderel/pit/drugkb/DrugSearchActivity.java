/*
 * Hosts the drug search fragment full screen with the drug title and no OK button. The fragment is
 * this package's DrugSearchFragment on first start and is restored under the "DrugSearch" key
 * after recreation.
 */
package com.ralderel.pit.drugkb;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ralderel.pit.BaseCompatActivity;
import com.ralderel.pitcsfy.R;

public class DrugSearchActivity extends BaseCompatActivity {

    protected Fragment fragment = null;

    @Override
    protected void onInitViews() {
        super.onInitViews();
        titleText.setText(R.string.drug_title);
        okButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, true);
        // initFields returns a new DrugSearchFragment and sets up nothing else.
        if (savedInstanceState == null) {
            fragment = DrugSearchFragment.initFields();
        } else {
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, "DrugSearch");
        }
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Must use the same key that onCreate reads on recreation.
        getSupportFragmentManager().putFragment(outState, "DrugSearch", fragment);
    }
}
