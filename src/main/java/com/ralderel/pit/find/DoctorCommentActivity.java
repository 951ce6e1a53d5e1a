/*
 * Shows the comments and scores for one doctor in a full-screen fragment, keyed by the "DoctorId"
 * extra. The fragment is built on first start and restored under the "DoctorComment" key after
 * recreation.
 */
package com.ralderel.pit.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.ralderel.dp.qadetail.DoctorScoreFragment;
import com.ralderel.pit.PitBaseActivity;

public class DoctorCommentActivity extends PitBaseActivity {

    private String doctorId;
    protected Fragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, false);
        Bundle bundle = getIntent().getExtras();
        // Read on every create, including recreation, although only a first start uses it.
        doctorId = bundle.getString("DoctorId");
        if(savedInstanceState == null) {
            // Only the doctor ID is given; the four other arguments are null.
            fragment = DoctorScoreFragment.newInstance(doctorId, null, null, null, null);
        } else {
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, "DoctorComment");
        }
        // The fragment fills the tab, so it is visible: only then does it load the comments.
        fragment.setUserVisibleHint(true);
        FragmentManager manager = getSupportFragmentManager();
        manager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one onCreate reads on recreation.
        getSupportFragmentManager().putFragment(outState, "DoctorComment", fragment);
    }
}
