/*
 * Opens the drug detail screen when a drug is picked from the search results.
 */
package com.ralderel.pit.drugkb;

import android.content.Intent;

public class DrugSearchFragment extends com.ralderel.drug.DrugSearchFragment {

    public static DrugSearchFragment initFields() {
        return new DrugSearchFragment();
    }

    @Override
    protected void onDrugSelected(String drugId, String drugName) {
        Intent intent = new Intent(activity, DrugDetailActivity.class);
        // These extra keys are the ones DrugDetailActivity.onInitData reads.
        intent.putExtra("DrugID", drugId);
        intent.putExtra("DrugName", drugName);
        activity.startActivity(intent);
    }
}
