/*
 * Shows a searchable, tag-filtered list of first-aid items and opens FirstAidDetailActivity for
 * the tapped row. The base class drives the flow. fetchData sends a qryMDFirstAidList request
 * built from the query text and pageCount and returns a JSON result. showList lets the base class
 * bind the records and then attaches name highlighting. When the query text changes, setQueryText
 * calls clearResults, which resets the view, searches and starts a ListLoadTask.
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
 * Class：FirstAidListActivity
 * Description：急救项目查询列表
 */
public class FirstAidListActivity extends BaseDataListActivity {
    /**
     * 初始化事件监听器
     */
    @Override
    protected void onInitListeners() {
        // 调用基类初始化事件
        super.onInitListeners();
        // 标题栏设置
        titleText.setText(R.string.firstaid_title);
        // The OK button is made invisible but keeps its layout space.
        okButton.setVisibility(View.INVISIBLE);
        // 设置提示框的高度
        View loadingContent = loadingView.getLayout();
        // The loading box gets a fixed height here. Its top margin waits until the tag bar has a
        // measured height.
        loadingContent.getLayoutParams().height = (int) getResources().getDimension(R.dimen.empty_margintoptags);
        // 载入标签
        loadTagIfEnabled("PIT/Tag", "Tag_FirstAid");
        // 构造标签页面
        initTags();
        // 标签页面完成布局后，按标签栏高度调整提示框的上边距
        if (tagHandle != null) {
            // The height of the tag bar exists only after layout, hence the listener. Without a
            // tagHandle the margin stays unchanged.
            tagHandle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Detaching first means the margin is applied once, on the first layout pass
                    // only.
                    tagHandle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loadingView.getLayout().getLayoutParams();
                    // The margin matches the bar's height; for example, a 110 px bar gives a 110
                    // px margin. The cast needs a LinearLayout parent.
                    layoutParams.topMargin = tagHandle.getHeight();
                    loadingView.getLayout().setLayoutParams(layoutParams);
                }
            });
        }
        // 设置列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row position indexes records directly. Name and Code are handed to the
                // detail screen as extras.
                JSONObject item = records.optJSONObject(position);
                String code = item.optString("Code");
                String name = item.optString("Name");
                Intent intent = new Intent(FirstAidListActivity.this,
                        FirstAidDetailActivity.class);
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
        // The base class sets up listAdapter, and only then is the highlight binder attached to
        // it.
        super.showList();
        // 在列表完成后方法
        // 完成对要显示的字段进行着色
        Set<String> fields = new HashSet<String>();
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
        // With keyword burn and pageCount 0 the body is
        // {"qryMDFirstAidList":{"FilterValue":"burn","StartPos":0}}. JSONObject.quote escapes the
        // keyword.
        sb.append("\"qryMDFirstAidList\":{").append("\"FilterValue\":")
                .append(JSONObject.quote(keyword)).append(",\"StartPos\":")
                .append(pageCount).append("}").append("}");
        // 输出的结果
        JSONObject rsp = new JSONObject();
        String qry = sb.toString();

        try {
            TransDataResult result = appGlobal.getUserSession2().request("qryMDFirstAidList", qry);
            if (result != null) {
                // A nonzero return code writes the FirstAidList rows. Zero writes the server
                // message as an error.
                if (result.getRet() != 0)
                    JsonResponses.writeList(rsp, result.getRows("FirstAidList"));
                else
                    JsonResponses.writeError(rsp, result.getMsg());
            } else {
                JsonResponses.writeError(rsp, getString(R.string.load_empty));
            }
        } catch (Exception ex) {
            // Exceptions are stored in rsp, so fetchData reports failure through its return value
            // rather than by throwing.
            JsonResponses.writeException(rsp, ex);
        }
        return rsp;
    }

    /* (non-Javadoc)
	 * @see com.ralderel.pit.BaseDataListActivity#setQueryText(java.lang.Object, android.view.View)
	 */
    @Override
    protected void setQueryText(Object src, View target) {
        // The base class records the new query first, then the list is cleared and reloaded for
        // it.
        super.setQueryText(src, target);
        // 清除原来的数据，重新开始
        clearResults(queryButton);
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
        new BaseDataListActivity.ListLoadTask().execute();
    }

    /**
     * init is used instead of super.onCreate. category is assigned only after init finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, true);
        category = "FirstAid";
    }
}
