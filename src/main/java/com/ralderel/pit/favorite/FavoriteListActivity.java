/*
 * Hosts FavoriteFragment full screen with the favorites title and a hidden OK button, rebuilding
 * it on first start and restoring it under the "FavoriteList" key after recreation.
 */
package com.ralderel.pit.favorite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ralderel.pit.PitBaseActivity;
import com.ralderel.pitcsfy.R;

public class FavoriteListActivity extends PitBaseActivity {

    protected Fragment fragment = null;

    @Override
    protected void onInitViews() {
        super.onInitViews();
        okButton.setVisibility(View.INVISIBLE);
        titleText.setText(R.string.favorite_lbl_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, true);
        // A null bundle means a first start; otherwise the fragment is taken from the state saved
        // in onSaveInstanceState.
        if (savedInstanceState == null) {
            fragment = FavoriteFragment.create();
        } else {
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, "FavoriteList");
        }
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Must use the same key that onCreate uses.
        getSupportFragmentManager().putFragment(outState, "FavoriteList", fragment);
    }
}
