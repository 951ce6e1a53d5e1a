/*
 * Lists the user's favorites page by page from the "BusinessSvr" service and opens a Q&A screen
 * when a doctor favorite is tapped. initData sets up the local sync service, which requestPage
 * uses to build each page request.
 */
package com.ralderel.pit.favorite;

import android.content.Intent;

import com.ralderel.dp.helper.AppConfig;
import com.ralderel.dp.helper.DataRequester;
import com.ralderel.data.LocalDataSync;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.asker.QACoreActivity;
import com.ralderel.pitcsfy.R;

import java.util.List;
import java.util.Map;

public class FavoriteFragment extends com.ralderel.dp.favorite.FavoriteListFragment {

    protected LocalDataSync dataService;
    protected DataRequester adapter2;
    protected AppGlobal appGlobal;

    public static FavoriteFragment create() {
        return new FavoriteFragment();
    }

    @Override
    protected void onItemSelected(int index, List<Map<String, String>> list) {
        Map<String, String> item = list.get(index);
        // Only items whose FavoriteType is "Doctor" react; a tap on any other type does nothing.
        if ("Doctor".equals(item.get("FavoriteType"))) {
            Intent intent = new Intent(getActivity(), QACoreActivity.class);
            intent.putExtra("OtherCode",item.get("ObjectCode"));
            intent.putExtra("Title",item.get("ObjName"));
            startActivity(intent);
        }
    }

    @Override
    protected void requestPage(int total) {
        // Loading is switched off before any request, including when no more pages remain.
        loadingEnabled = false;
        if (hasMore) {
            // The full-page progress view is shown only for the first page; later pages load
            // behind the pull gesture.
            if (loadedCount == 0) {
                showPage(R.string.dp__favorite_prog_loaddata);
            }
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            // The page offset is the count already loaded, so with a page size of 20 and 40 items
            // loaded the next request starts at 40.
            builder.append(dataService.buildFavoriteJson(loadedCount, AppConfig.pageSize));
            builder.append("}");
            requestData(total, "BusinessSvr", builder.toString(), true);
        } else {
            // With nothing left to load, only the pull gesture is ended so the pull view stops
            // waiting.
            pullLayout.finishPulling();
        }
    }

    @Override
    protected void initData() {
        super.initData();
        appGlobal = (AppGlobal) getActivity().getApplication();
        // requestPage calls dataService, so it needs this assignment to have run first.
        dataService = appGlobal.getSyncService();
        adapter2 = new DataRequester();
    }

}
