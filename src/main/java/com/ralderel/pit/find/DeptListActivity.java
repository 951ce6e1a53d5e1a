/*
 * Lists departments page by page, filtered by the text in the query box and sorted by "PY". The
 * first load decides once whether pages come from the local store or from "CommonSvr", and later
 * pages keep that source; both return the same JSON list or error form. Tapping a department opens
 * DeptDetailActivity.
 */
package com.ralderel.pit.find;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.media2.JsonResponses;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pitcsfy.R;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 科室列表：
 * 提供拼音查询
 */
public class DeptListActivity extends BaseDataListActivity {

    /**
     * Set only when a load starts from no records, so later pages use the same source as the
     * first.
     */
    private boolean useCache;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each row item is a JSONObject; its Code and Name go out under the "DeptCode" and
            // "Name" keys that DeptDetailActivity reads.
            JSONObject object = (JSONObject) listView.getItemAtPosition(position);
            Intent intent = new Intent(DeptListActivity.this, DeptDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("DeptCode", object.optString("Code"));
            bundle.putString("Name", object.optString("Name"));
            intent.putExtras(bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
                    R.anim.nsdk_anim_rg_menu_enter);
        }
    };

    /**
     * Builds
     * {"getDeptInfo":{"FilterValue":...,"StartCount":...,"RetCount":20,"OrderField":"PY","TenantID":...}};
     * the query text is also stored in keyword.
     */
    private String buildRequest() {
        keyword = queryText.getText().toString();
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"getDeptInfo\":{");
        builder.append("\"FilterValue\":\"").append(keyword).append("\",");
        builder.append("\"StartCount\":").append(pageCount).append(",");
        // The page size of 20 matches the local search in execute2, so both sources page the same
        // way.
        builder.append("\"RetCount\":").append(20).append(",");
        builder.append("\"OrderField\":\"").append("PY").append("\",");
        builder.append("\"TenantID\":").append(ThemeHelper.tenantId).append("}");
        builder.append("}");
        return builder.toString();
    }

    private boolean isDeptCacheStale() {
        Long baseTime = ThemeHelper.minDate;
        // True when the stored last update time is above ThemeHelper.maxDate. fetchData
        // then reads from local data.
        return settings.getTenantBasicTimeAll("lastdeptupdate") > ThemeHelper.maxDate;
    }

    /**
     * Searches the local store by tenant, "PY" order, keyword, offset pageCount and 20 rows; with
     * no tenant set it writes an error instead.
     */
    protected JSONObject execute2() {
        JSONObject object = new JSONObject();
        if (ThemeHelper.isSet()) {
            keyword = queryText.getText().toString();
            JsonResponses.writeList(object, settings.searchDepts(ThemeHelper.tenantId, "PY", keyword, pageCount, 20));
        } else {
            JsonResponses.writeError(object, getString(R.string.load_tenant_error));
        }
        return object;
    }

    @Override
    protected void clearResults(View view) {
        super.clearResults(view);
        // Every clear starts a new list load task.
        new ListLoadTask().execute();
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        loadingView.showEmptyState(getString(R.string.dept_list_empty));
        loadingView.setLoadingText(getString(R.string.dept_list_loading));
        queryText.setHint(R.string.dept_qry_hint);
        listView.setOnItemClickListener(itemClickListener);
        filterPanel.setVisibility(View.VISIBLE);
        titleText.setText(R.string.dept_list);
        dateText.setText(R.string.dept_qry_lbl);
        okButton.setVisibility(View.INVISIBLE);
        // The first load is started here, once the list, filter and texts are set up.
        clearResults(null);
    }

    @Override
    protected void showList() {
        listAdapter = new JsonListAdapter(this, R.layout.nsdk_layout_tts_downloading_layout, records,
                new String[]{"Name", "Expertises", "Place"},
                new int[]{R.id.dept_list_txt_name, R.id.dept_list_txt_experties, R.id.dept_list_txt_place});
        // Only the Name column is given to HighlightFilter; Expertises and Place are not.
        Set<String> filtered = new HashSet<String>();
        filtered.add("Name");
        HighlightFilter highlight = new HighlightFilter(filtered);
        ((JsonListAdapter)listAdapter).setViewBinder(highlight);
        listView.setAdapter(listAdapter);
        pullList.setVisibility(View.VISIBLE);
    }

    @Override
    protected JSONObject fetchData() {
        // A null records means a fresh load: the offset goes back to 0 and the source is chosen;
        // otherwise the offset is the count loaded so far, for example 20 after one full page.
        if (records == null) {
            pageCount = 0;
            useCache = isDeptCacheStale();
        } else {
            pageCount = records.length();
        }
        return useCache ? execute2() : fetchDeptsFromServer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, true);
    }

    protected JSONObject fetchDeptsFromServer() {
        JSONObject object = new JSONObject();
        String request = buildRequest();
        try {
            TransDataResult output = appGlobal.getUserSession2().sendRequest("CommonSvr", request);
            // A non-zero getRet gives the DeptInfo rows, a zero one gives the server message, and
            // a null reply gives the empty-list text.
            if (output != null) {
                if (output.getRet() != 0) {
                    JsonResponses.writeList(object, output.getRows("DeptInfo"));
                } else {
                    JsonResponses.writeError(object, output.getMsg());
                }
            } else {
                JsonResponses.writeError(object, getString(R.string.dept_list_empty));
            }
        } catch (Exception e) {
            JsonResponses.writeException(object, e);
        }
        return object;
    }
}
