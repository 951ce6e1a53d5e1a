/*
 * Shows a searchable, tag-filtered list of drugs and opens a detail screen for the tapped row. The
 * base class drives the flow. fetchData turns the query box text and the page position into a
 * qryMDDrugList request and returns the outcome as a JSON object. showList binds the loaded
 * records to the list. setQueryText clears the old results and starts a new load through
 * clearResults. records, keyword, pageCount and listAdapter are base-class state that these steps
 * share.
 */
package com.ralderel.pit.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.media2.JsonResponses;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pitcsfy.R;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 药品列表窗口
 */
public class DrugListActivity extends BaseDataListActivity {

    /**
     * 初始化事件监听器
     */
    @Override
    protected void onInitListeners() {
        // 调用基类初始化事件
        super.onInitListeners();
        // 标题栏设置
        titleText.setText(R.string.drug_title);
        // INVISIBLE hides the button but keeps its space in the title bar layout.
        okButton.setVisibility(View.INVISIBLE);
        // 设置提示框的高度
        View loadingContent = loadingView.getLayout();
        // The loading box gets a fixed height from a dimension resource here. Its top margin is
        // set later, after the tag bar has been measured.
        loadingContent.getLayoutParams().height = (int) getResources().getDimension(R.dimen.empty_margintoptags);
        // 载入标签
        loadTagIfEnabled("PIT/Tag", "Tag_Drug");
        // 构造标签页面
        initTags();
        // 标签页面完成布局后，按标签栏高度调整提示框的上边距
        if (tagHandle != null) {
            // The tag bar's height is known only after layout, so the margin is set in a global
            // layout listener. tagHandle is null when no tag bar was built, and then the margin is
            // left alone.
            tagHandle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so that the margin is set once, not on
                    // every later layout pass.
                    tagHandle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loadingView.getLayout().getLayoutParams();
                    // The loading box is pushed below the tag bar. For example, a 96 px tall bar
                    // gives a 96 px top margin. The cast assumes the box sits inside a
                    // LinearLayout.
                    layoutParams.topMargin = tagHandle.getHeight();
                    loadingView.getLayout().setLayoutParams(layoutParams);
                }
            });
        }
        // 设置列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The click position is used directly as an index into records, so list rows must
                // match records one to one. Code and Name are passed to the detail screen as
                // extras under those keys.
                JSONObject item = records.optJSONObject(position);
                String code = item.optString("Code");
                String name = item.optString("Name");
                Intent intent = new Intent(DrugListActivity.this,
                        DrugDetailActivity.class);
                intent.putExtra("Name", name);
                intent.putExtra("Code", code);
                startActivity(intent);
                overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
                        R.anim.nsdk_anim_rg_menu_enter);
            }
        });
    }

    /* (non-Javadoc)
     * @see com.ralderel.pit.BaseDataListActivity#showList()
     */
    @Override
    protected void showList() {
        // 装配数据列表
        if (records != null) {
            // This screen builds its adapter itself instead of calling the base version. Each
            // record's Name is bound to the row's name text view.
            listAdapter = new JsonListAdapter(this, R.layout.druglist_item, records,
                    new String[]{"Name"},
                    new int[]{R.id.druglist_item_txt_name});
            listView.setVerticalScrollBarEnabled(false);
            listView.setAdapter(listAdapter);
            // 显示下拉显示条
            if (records.length() > 0) {
                // The pull bar is made visible only when at least one record came back.
                pullList.setVisibility(View.VISIBLE);
            }
        }
        // 在列表完成后方法
        // 完成对要显示的字段进行着色
        Set<String> fields = new HashSet<String>();
        // Name is the only field passed to the highlight binder.
        fields.add("Name");
        ((JsonListAdapter) listAdapter).setViewBinder(new BaseDataListActivity.HighlightFilter(fields));
    }

    /* (non-Javadoc)
     * @see com.ralderel.pit.BaseDataListActivity#fetchData()
     */
    @Override
    protected JSONObject fetchData() {
        // 使用查询服务进行数据查询
        keyword = queryText.getText().toString();
        // 获取数据
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // With keyword ab and pageCount 0 the body is
        // {"qryMDDrugList":{"FilterValue":"ab","StartPos":0}}. JSONObject.quote adds the
        // surrounding quotes and escapes quotes and backslashes in the keyword.
        sb.append("\"qryMDDrugList\":{").append("\"FilterValue\":")
                .append(JSONObject.quote(keyword)).append(",\"StartPos\":")
                .append(pageCount).append("}").append("}");
        // 输出的结果
        JSONObject rsp = new JSONObject();
        try {
            TransDataResult result = appGlobal.getUserSession2().request("qryMDDrugList", sb.toString());
            if (result != null) {
                // A nonzero return code counts as success, and its DrugList rows are written as
                // the list. Zero counts as failure, and the server message is written as the
                // error.
                if (result.getRet() != 0)
                    JsonResponses.writeList(rsp, result.getRows("DrugList"));
                else
                    JsonResponses.writeError(rsp, result.getMsg());
            } else {
                JsonResponses.writeError(rsp, getString(R.string.load_empty));
            }
        } catch (Exception ex) {
            // Errors and exceptions are written into rsp instead of being thrown, so callers get a
            // JSON object on every path that reaches the return.
            JsonResponses.writeException(rsp, ex);
        }
        return rsp;
    }

    /* (non-Javadoc)
     * @see com.ralderel.pit.BaseDataListActivity#clearResults(android.view.View)
     */
    protected void clearResults(View view) {
        // 调整提示框的文字
        loadingView.setLoadingText(getString(R.string.load_loading));
        // 收起标签
        if (tagsPanel != null)
            collapseTags();
        // 调用父类清除函数
        super.clearResults(view);
        // 重新搜索
        search();
        // 启动列表读取任务
        new ListLoadTask().execute();
    }

    /* (non-Javadoc)
     * @see com.ralderel.pit.BaseDataListActivity#setQueryText(java.lang.Object, android.view.View)
     */
    @Override
    protected void setQueryText(Object src, View target) {
        // After the base class has applied the new query text, the old results are cleared and a
        // fresh load starts.
        super.setQueryText(src, target);
        // 清除原来的数据，重新开始
        clearResults(queryButton);
    }

    /**
     * init is called in place of super.onCreate. category is assigned only after init returns, so
     * anything init reads from category sees its earlier value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, true);
        category = "Drug";
    }
}
