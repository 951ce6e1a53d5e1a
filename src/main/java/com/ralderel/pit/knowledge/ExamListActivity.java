/*
 * Shows a searchable, tag-filtered list of examinations and opens ExamDetailActivity for the
 * tapped row. The base class drives the flow. fetchData builds a qryMDExamineList request from the
 * query text and the page position and returns a JSON result. showList lets the base class build
 * the list and then adds name highlighting. A new query goes through setQueryText, which clears
 * and reloads via clearResults.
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
 * Class: ExamListActivity
 * Description: 健康宣教的检查列表窗口
 */
public class ExamListActivity extends BaseDataListActivity {
    /**
     * 初始化事件监听器
     */
    @Override
    protected void onInitListeners() {
        // 调用基类初始化事件
        super.onInitListeners();
        // 标题栏设置
        titleText.setText(R.string.exam_title);
        // The OK button is hidden but still takes up its space in the title bar.
        okButton.setVisibility(View.INVISIBLE);
        // 设置提示框的高度
        View loadingContent = loadingView.getLayout();
        // The loading box height comes from a dimension resource. Its top margin is set only after
        // the tag bar has been laid out.
        loadingContent.getLayoutParams().height = (int) getResources().getDimension(R.dimen.empty_margintoptags);
        // 载入标签
        loadTagIfEnabled("PIT/Tag", "Tag_Examine");
        // 构造标签列表
        initTags();
        // 标签页面完成布局后，按标签栏高度调整提示框的上边距
        if (tagHandle != null) {
            // tagHandle is null when no tags were built, and then the loading box keeps its
            // default margin.
            tagHandle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener detaches on its first call, so the margin is set once and not
                    // on every relayout.
                    tagHandle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loadingView.getLayout().getLayoutParams();
                    // The top margin equals the tag bar's measured height; for example, an 80 px
                    // bar gives an 80 px margin. The cast requires the loading box's parent to be
                    // a LinearLayout.
                    layoutParams.topMargin = tagHandle.getHeight();
                    loadingView.getLayout().setLayoutParams(layoutParams);
                }
            });
        }
        // 设置列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position is used directly as an index into records, so list rows must map one to
                // one onto records.
                JSONObject item = records.optJSONObject(position);
                String code = item.optString("Code");
                String name = item.optString("Name");
                Intent intent = new Intent(ExamListActivity.this,
                        ExamDetailActivity.class);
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
        // The base class binds the records first, so listAdapter exists before the binder below is
        // attached to it.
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
        // With keyword ct and pageCount 20 the body is
        // {"qryMDExamineList":{"FilterValue":"ct","StartPos":20}}.
        sb.append("\"qryMDExamineList\":{").append("\"FilterValue\":")
                .append(JSONObject.quote(keyword)).append(",\"StartPos\":")
                .append(pageCount).append("}").append("}");
        // 输出的结果
        JSONObject rsp = new JSONObject();
        try {
            TransDataResult result = appGlobal.getUserSession2().request("qryMDExamineList", sb.toString());
            if (result != null) {
                // Any nonzero return code is taken as success and writes the ExamineList rows.
                // Zero writes the server message as an error.
                if (result.getRet() != 0)
                    JsonResponses.writeList(rsp, result.getRows("ExamineList"));
                else
                    JsonResponses.writeError(rsp, result.getMsg());
            } else {
                JsonResponses.writeError(rsp, getString(R.string.load_empty));
            }
        } catch (Exception ex) {
            // Exceptions end up in rsp as well, so the caller reads a failure from the returned
            // object instead of catching it.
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
        // A newly set query discards the current results and restarts the search and the load.
        super.setQueryText(src, target);
        // 清除原来的数据，重新开始
        clearResults(queryButton);
    }

    /**
     * super.init replaces the usual super.onCreate call. category is set only after init has
     * returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, true);
        category = "Examine";
    }

}
