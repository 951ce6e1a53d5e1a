/*
 * Base activity for a keyword search screen whose results arrive page by page and are shown in a
 * pull-up list; subclasses supply the data through fetchData. Each pull-up starts a ListLoadTask,
 * which calls fetchData off the UI thread and passes the JSON reply to onDataLoaded. onDataLoaded
 * uses handleResponse to append rsDatas items to the shared records array and pageCount, then
 * showResult switches between the list and the loading or empty view. An optional slide-down tag
 * panel, filled from settings, and voice recognition both write into the query box.
 * onInitListeners must bind the views before initTags, clearResults or the load path touch them.
 */
package com.ralderel.pit;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.view.pull.BasePullToFreshLayout;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.core.util.StringUtils;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.ActivityHelper;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.ColorPalette;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.SlideAnimations;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.media2.VoiceSearchHelper;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.LoadingIndicator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseDataListActivity extends BaseActivity
{
    /** 查询按钮 **/
    protected Button queryButton;
    /** 查询条件输入框 **/
    protected AutoCompleteTextView queryText;
    /** 日期显示 **/
    protected TextView dateText;
    /** 加载提示 **/
    protected LoadingIndicator loadingView;
    /** 语音 **/
    protected ImageButton soundButton;
    /** 过滤面板 **/
    protected LinearLayout filterPanel;
    /** 背景 **/
    protected RelativeLayout contentLayout2;
    /** 列表 **/
    protected ListView listView;
    /** 列表PullToFreshView **/
    protected PullToFreshLayoutList pullList;
    /** 列表结果 **/
    protected JSONArray records;
    /** 已加载的结果数 **/
    protected int pageCount = 0;
    /** 关键字段 **/
    protected String keyword = "";
    /** 高亮颜色 **/
    protected int highlightColor = 0xff0000FF;
    /** 类别 **/
    protected String category = "";
    /** 样本标签 **/
    protected String tags[];

    /** 语音处理 */
    protected VoiceSearchHelper speaker;
    /** 数据加载Service */
    protected DataLoader searchService;
    /** 底部 */
    protected LinearLayout footer;
    /** 标题底部 */
    protected LinearLayout header;

    // 列表适配器
    protected BaseAdapter listAdapter;
    // 标签栏
    protected BaseAdapter tagAdapter;
    /** 跨度图片 */
    protected ImageView spiderLeft;
    protected ImageView spiderRight;

    /**
     * These tag views are only looked up in initTags when tags is non-empty; toggleTags and
     * collapseTags read tagHandle and tagsPanel, so they need that branch to have run.
     */
    protected GridView tagGrid;
    protected ImageButton tagHandle;
    protected RelativeLayout tagLayout;
    /**
     * Once the first layout pass ends, tagsPanel's view tag holds the pixel distance the panel
     * moves to collapse; tagHandle's view tag holds a Boolean that is true while the panel is
     * open.
     */
    protected RelativeLayout tagsPanel;
    // 动画是否已结束
    protected boolean animationIdle = true;

    /**
     * Tracks whether a slide is running so that handle clicks are ignored mid-animation, and
     * refreshes the handle icon once the slide settles.
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation)
        {
            animationIdle = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            animationIdle = true;
            // 切换图标
            boolean b = (Boolean) tagHandle.getTag();
            // toggleTags stores the Boolean before starting the animation, so it already holds the
            // new state: true picks the open icon and false the closed one.
            String res = b ? "icon_hander_tag_open" : "icon_hander_tag_close";

            tagHandle.setImageResource(ThemeHelper
                    .getDrawableId(BaseDataListActivity.this, res));
        }
    };

    // 分页加载监听器
    protected BasePullToFreshLayout.OnPullFreshListener pullListener = new BasePullToFreshLayout.OnPullFreshListener() {

        // Each pull-up builds a fresh ListLoadTask, because an AsyncTask instance can run only
        // once; pulling down is switched off in onInitListeners, so onRefresh has nothing to do.
        @Override
        public void onLoad(BasePullToFreshLayout pullToRefreshLayout)
        {
            // 加载界面
            ListLoadTask task = new ListLoadTask();
            task.execute();
        }

        @Override
        public void onRefresh(BasePullToFreshLayout pullToRefreshLayout)
        {
        }
    };

    /**
     * Runs the subclass's fetchData on a background thread and hands the result to onDataLoaded on
     * the UI thread, where views may be touched.
     */
    public class ListLoadTask extends AsyncTask<Void, Void, JSONObject>
    {

        public ListLoadTask()
        {
            super();
            System.out.println("XXXXXXXXXXX");
        }

        protected JSONObject loadInBackground(Void... params)
        {
            return fetchData();
        }

        protected void onLoaded(JSONObject result)
        {
            onDataLoaded(result);
            super.onPostExecute(result);
        }

        @Override
        protected JSONObject doInBackground(Void... params)
        {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            onLoaded(result);
        }
    }

    /**
     * Grid adapter that shows each tag string as a bold cell 60dp high and uses the position as
     * the item id.
     */
    class TagAdapter extends BaseAdapter
    {
        private String[] tags;
        private int itemLayoutId;
        private LayoutInflater inflater;

        public TagAdapter(Context c, String[] array, int layoutId)
        {
            tags = array;
            itemLayoutId = layoutId;
            inflater = LayoutInflater.from(c);
        }

        public String getTagAt(int i)
        {
            return tags[i];
        }

        public int getCount()
        {
            return tags.length;
        }

        public Object getItem(int i)
        {
            return getTagAt(i);
        }

        public long getItemId(int i)
        {
            return i;
        }

        public View getView(int i, View view, ViewGroup viewgroup)
        {
            TextView textView = null;
            if (view == null)
            {
                textView = (TextView) inflater.inflate(itemLayoutId, null);
                AbsListView.LayoutParams lp;
                // Width -1 is MATCH_PARENT, so each cell fills its grid column; the 60dp height is
                // converted to pixels for the screen density.
                lp = new AbsListView.LayoutParams(-1, ThemeHelper.dipToPixels(BaseDataListActivity.this, 60F));

                textView.setLayoutParams(lp);
                // The palette colour is chosen by position at the moment the cell is inflated.
                textView.setBackgroundColor(colors.colorAt(i));
                textView.getPaint().setFakeBoldText(true);
            }
            else
            {
                textView = (TextView) view;
            }
            String s = getTagAt(i);
            textView.setText(s);
            return textView;
        }

        private ColorPalette colors;

        {
            // The instance initializer runs before the constructor body, so the palette exists
            // before any getView call.
            colors = new ColorPalette();
        }
    }

    @Override
    protected void init(Bundle bundle, boolean haveTitleBar)
    {
        super.init(bundle, haveTitleBar);
    }

    private void execute2()
    {
        // A null tag list is replaced with an empty array, so the adapter's getCount never
        // dereferences null.
        tags = tags != null ? tags : new String[] {};
        tagAdapter = new TagAdapter(this, tags, R.layout.item_slid_grid);
        tagGrid.setAdapter(tagAdapter);
        AppLog.logDebug("Tags-Length:" + tags.length);
    }

    protected void setQueryText(Object o, View view)
    {
        // Null becomes an empty string, and the cursor is placed after the last character so that
        // typing continues at the end.
        String str = o != null ? o.toString() : "";
        queryText.setText(str);
        // 光标移至最后
        queryText.setSelection(str.length());
    }

    /** 查找是否有样本标签 **/
    protected void loadTagIfEnabled(String dsId, String category)
    {
        // The loop body always ends in break, so only the first row of the config cursor is
        // checked: a Val of "1" there triggers loadTags, and any later rows are ignored. The
        // cursor is closed in either case.
        Cursor c = settings.queryAppConfigForTenant(dsId, category);
        if (c != null)
        {
            c.moveToFirst();
            while (!c.isAfterLast())
            {
                if ("1".equals(c.getString(c.getColumnIndex("Val"))))
                {
                    loadTags(category);
                }
                break;
            }
            c.close();
        }
    }

    protected void onDataLoaded(JSONObject result)
    {
        // handleResponse appends the page and updates visibility before the pull gesture is ended.
        handleResponse(result);
        pullList.finishPulling();

        // Paging continues unless the reply explicitly sets rsMore to false; a null reply or a
        // missing flag keeps pull-up on, and clearResults switches it back on for a new search.
        boolean rsMore = true;
        if (result != null)
        {
            rsMore = result.optBoolean("rsMore", true);
        }

        if (!rsMore)
        {
            pullList.setSupportPullUp(false);
        }
    }

    /**
     * Called on a background thread by ListLoadTask; the returned object is read for rsCode,
     * rsDatas and rsMore, and for rsMsg when the code is 201.
     */
    protected abstract JSONObject fetchData();

    /** 固定列表项目加载逻辑，如果要根据需求加载处理修改项目来源对象 **/
    protected void processItem(JSONObject j)
    {
    }

    protected void toggleTags(boolean isVisible)
    {
        // The distance comes from the layout listener in initTags. With a distance of 220px,
        // opening sets topMargin to 0 and closing sets it to -220, which leaves only the handle
        // strip on screen.
        int height = (Integer) tagsPanel.getTag();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tagsPanel.getLayoutParams();
        lp.topMargin = (isVisible ? 0 : -1) * height;

        // 动画后需要处理
        tagHandle.setTag(isVisible);
        // The final margin is applied before the animation starts, and the Boolean is stored first
        // so the end listener picks the right icon. For the same 220px distance, the signed offset
        // given to the slide is -220 when opening and 220 when closing.
        tagsPanel.setLayoutParams(lp);

        // 动画切换
        Animation animation = SlideAnimations.slideInFromOffsetY(isVisible ? -height : height);
        animation.setAnimationListener(animationListener);

        tagsPanel.startAnimation(animation);
    }

    /** 显示样本标签栏，没有标签时直接进入查询状态 **/
    protected void initTags()
    {
        // With no tags the panel stays hidden, and the screen goes straight to the cleared loading
        // state.
        if (tags != null && tags.length != 0)
        {
            findViewById(R.id.datalist_tags_spiter).setVisibility(View.VISIBLE);
            tagsPanel = (RelativeLayout) findViewById(R.id.datalist_tags);
            tagsPanel.setVisibility(View.VISIBLE);
            tagGrid = (GridView) findViewById(R.id.datalist_tag_gridview);
            tagHandle = (ImageButton) findViewById(R.id.datalist_tag_hander);
            tagLayout = (RelativeLayout) findViewById(R.id.datalist_tag_ly);

            tagsPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout()
                {
                    // The listener is removed at once, so this measurement runs only on the first
                    // layout pass.
                    tagsPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int layoutHeight = tagLayout.getHeight();
                    // Example: a 300px panel on a density-2 screen loses 20px, which gives 280;
                    // with a 60px handle row, the stored collapse distance is 220. The panel is
                    // then fixed at the 280px height.
                    int panelHeight = tagsPanel.getHeight() - ThemeHelper.dipToPixels(BaseDataListActivity.this, 10F);
                    // 记录收起时需要移动的距离
                    tagsPanel.setTag(panelHeight - layoutHeight);
                    tagsPanel.setLayoutParams(new RelativeLayout.LayoutParams(-1, panelHeight));
                }
            });

            // The panel starts out open.
            tagHandle.setTag(true);

            tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                {
                    setQueryText(tagGrid.getItemAtPosition(position), view);
                }
            });

            tagLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view)
                {
                    // Clicks during a running slide are dropped, so the stored Boolean and the
                    // margin stay in step.
                    if (animationIdle)
                    {
                        boolean isVisible = (Boolean) tagHandle.getTag();
                        toggleTags(!isVisible);
                    }
                }
            });

            execute2();
        }
        else
        {
            clearResults(null);
        }
    }

    /** 收起标签页 **/
    protected void collapseTags()
    {
        // Only an open panel is toggled, so calling this while the panel is closed starts no
        // animation.
        boolean isVisible = (Boolean) tagHandle.getTag();
        if (isVisible)
        {
            toggleTags(false);
        }
    }

    protected void clearResults(View view)
    {
        // Hides the keyboard for the given view, then resets paging. Setting records to null makes
        // the next handleResponse treat its data as the first page and bind a new adapter, and
        // pull-up is re-enabled in case an earlier reply ended paging.
        ActivityHelper.setSoftInputVisible(this, view, false);
        pageCount = 0;
        records = null;
        listView.setVisibility(View.GONE);
        loadingView.stopAnimation();
        pullList.setSupportPullUp(true);
        loadingView.showLoading();
    }

    protected void handleResponse(JSONObject response)
    {
        // A null reply gives code 0 and no data, so nothing is appended and showResult falls
        // through to the empty state.
        int rsCode = response != null ? response.optInt("rsCode") : 0;
        JSONArray jsonResults = response != null ? response.optJSONArray("rsDatas") : null;
        if (200 == rsCode)
        {
            boolean firstTime = false;
            if (records == null)
            {
                records = new JSONArray();
                firstTime = true;
            }

            // 记录结果的位数
            int rsLen = 0;
            // pageCount grows by the size of each page, so pages of 20 and 7 items make it 27;
            // only clearResults resets it to 0.
            if (jsonResults != null)
            {
                rsLen = jsonResults.length();
                pageCount += rsLen;
            }

            // 加载每条结果
            JSONObject j;
            for (int i = 0; i < rsLen; i++)
            {
                j = jsonResults.optJSONObject(i);
                // Each item passes through processItem before it is stored, which lets subclasses
                // change it in place.
                processItem(j);
                records.put(j);
            }

            // 第一次加载，需要绑定按钮显示列表。
            if (firstTime)
            {
                showList();
            }
        }
        showResult(response);
    }

    protected void showResult(JSONObject response)
    {
        // Does nothing once the activity is finishing.
        if (this.isFinishing())
        {
            return;
        }
        String rsMsg = getEmptyMessage();

        loadingView.stopAnimation();

        if (response != null)
        {
            int rsCode = response.optInt("rsCode");
            // The list is shown only for code 200 with at least one record. Code 201 carries an
            // AppException object under rsMsg, whose message replaces the default empty text.
            // Every other case shows the empty state.
            if (200 == rsCode && records != null && records.length() > 0)
            {
                listView.setVisibility(View.VISIBLE);

                loadingView.hideLoading();

                if (listAdapter != null)
                {
                    listAdapter.notifyDataSetChanged();
                }
                return;
            }
            else if (201 == rsCode)
            {
                AppException ae = (AppException) response.opt("rsMsg");
                rsMsg = ae.getMessage();
            }
        }

        listView.setVisibility(View.GONE);
        loadingView.showEmptyState(rsMsg);
    }

    protected void showList()
    {
        if (records != null)
        {
            // Binds the record fields Name and Qty to the two text views of each row.
            listAdapter = new JsonListAdapter(activity, R.layout.nsdk_layout_rg_hud_dialog, records,
                    new String[] { "Name", "Qty" }, new int[] { R.id.comm_nbo_ward,
                            R.id.comm_nbo_qty });
            // 滚动条
            listView.setVerticalScrollBarEnabled(false);
            listView.setAdapter(listAdapter);
            // The pull container is made visible only when the first page has items.
            if (records.length() > 0)
            {
                pullList.setVisibility(View.VISIBLE);
            }
        }
    }

    protected SpannableStringBuilder highlightKeyword(String str)
    {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        // Matching is case-sensitive and only the first occurrence is coloured: with keyword "ab"
        // and text "xabyab", the span covers indexes 1 to 3.
        if (!StringUtils.isNullOrEmpty(keyword) && !StringUtils.isNullOrEmpty(str))
        {
            int fr = str.indexOf(keyword);
            int idx = str.indexOf(keyword);
            if (idx != -1)
            {
                int toidx = idx + keyword.length();
                ssb.setSpan(new ForegroundColorSpan(highlightColor), idx, toidx,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return ssb;
    }

    protected void loadTags(String category)
    {
        // Reads the tag text from column 1 of every row; an empty result leaves tags as it was.
        Cursor c = settings.queryTenantList(category, "1");
        if (c != null)
        {
            if (c.getCount() == 0)
            {
                c.close();
            }
            else
            {
                tags = new String[c.getCount()];
                int i = 0;
                c.moveToFirst();
                while (!c.isAfterLast())
                {
                    String s = c.getString(1);
                    tags[i++] = s;
                    c.moveToNext();
                }
                c.close();
            }
        }
    }

    @Override
    protected void onInitListeners()
    {
        super.onInitListeners();

        // The list layout is inflated into contentLayout before any findViewById below, and every
        // lookup depends on that order.
        inflater.inflate(R.layout.nsdk_layout_rg_route_desc_window, contentLayout);

        // 获取组件
        filterPanel = (LinearLayout) findViewById(R.id.datalist_pnl_filter);

        queryButton = (Button) findViewById(R.id.datalist_btn_qry);

        dateText = (TextView) findViewById(R.id.datalist_txt_date);

        queryText = (AutoCompleteTextView) findViewById(R.id.datalist_txt_qryval);
        soundButton = (ImageButton) findViewById(R.id.datalist_sound);
        spiderLeft = (ImageView) findViewById(R.id.datalist_spider_1);
        spiderRight = (ImageView) findViewById(R.id.datalist_spider_2);

        header = (LinearLayout) findViewById(R.id.datalist_header);

        // 列表
        pullList = (PullToFreshLayoutList) findViewById(R.id.datalist_list);

        // 背景
        contentLayout2 = (RelativeLayout) findViewById(R.id.datalist_content_rl);

        loadingView = new LoadingIndicator(activity, (RelativeLayout) findViewById(R.id.loadpage_ry), getString(R.string.load_loading), getString(R.string.baseqry_input_keyword));

        footer = (LinearLayout) findViewById(R.id.datalist_footer);

        // 调整图标
        Drawable[] comps = queryButton.getCompoundDrawables();
        // Index 1 of getCompoundDrawables is the top drawable; it is resized to a square of
        // btn_img_fullsize pixels and set back as the button's only drawable.
        Drawable icon = comps.length > 1 ? comps[1] : null;
        if (icon != null)
        {
            int size = getResources().getDimensionPixelSize(R.dimen.btn_img_fullsize);
            icon.setBounds(0, 0, size, size);
            queryButton.setCompoundDrawables(null, icon, null, null);
        }

        queryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                // The query button resets paging and shows the loading state.
                clearResults(view);
            }
        });

        soundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
            {
                startSpeech();
            }
        });

        // 列表
        loadingView.stopAnimation();
        // The inner ListView starts hidden and is shown by showResult once records arrive.
        listView = pullList.getRefreshListView();
        listView.setVerticalScrollBarEnabled(false);
        listView.setVisibility(View.GONE);
        pullList.setOnPullFreshListener(pullListener);

        // The theme colour replaces the default highlight colour used by highlightKeyword.
        highlightColor = getResources().getColor(R.color.flat_keycolor);

        // 关闭下拉功能
        pullList.setSupportPullDown(false);
    }

    // 语音
    protected void speak(String hint)
    {
        // The voice helper is created on first use and reused after that.
        if (speaker == null)
        {
            speaker = new VoiceSearchHelper(activity);
        }
        speaker.startVoiceRecognition(hint);
    }

    // 异步获取结果
    protected void search()
    {
        // The keyword is kept so that highlightKeyword can mark matches later; an empty query
        // sends nothing.
        keyword = queryText.getText().toString();
        if (!StringUtils.isNullOrEmpty(keyword))
        {
            if (searchService == null)
            {
                searchService = DataLoader.getInstance(appGlobal);
            }
            searchService.fetchData(0, "CommonSvr", buildQueryJson(), null, null, true);
        }
    }

    protected String buildQueryJson()
    {
        // Example: keyword tea and category A produce
        // {"addTagToTabs":{"Tag":"tea","Category":"A"}}; JSONObject.quote escapes quotes and
        // backslashes in both values.
        StringBuilder x = new StringBuilder("{");
        x.append("\"addTagToTabs\":{").append("\"Tag\":").append(JSONObject.quote(keyword));
        x.append(",\"Category\":").append(JSONObject.quote(category)).append("}");
        x.append("}");
        return x.toString();
    }

    protected void startSpeech()
    {
        String hint = getString(R.string.baseqry_tts_speak);
        speak(hint);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 100 with RESULT_OK is handled. The first recognition candidate goes
        // into the query box with the cursor at its end, and an empty list or empty string leaves
        // the box untouched.
        if (requestCode == 100 && resultCode == RESULT_OK)
        {
            // 识别提取
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String str = null != thingsYouSaid && !thingsYouSaid.isEmpty() ? thingsYouSaid.get(0) : "";

            if (!StringUtils.isNullOrEmpty(str))
            {
                int len = str.length();
                if (queryText != null)
                {
                    queryText.setText(str);
                    queryText.setSelection(len);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Delegates all setup to init, with a title bar.
        init(savedInstanceState, true);
    }

    @Override
    protected void onDestroy()
    {
        // loadingView exists only after onInitListeners has run, which is why it is checked for
        // null.
        if (loadingView != null)
        {
            loadingView.hideLoading();
        }
        super.onDestroy();
    }

    /**
     * 全文检索时高亮处理类
     */
    public class HighlightFilter implements JsonListAdapter.ViewBinder
    {

        /**
         * Names of the JSON fields whose text gets the keyword highlight. The constructor copies
         * the given set, and a null or empty set leaves this empty, so no field is handled.
         */
        protected Set<String> keywords = new HashSet<String>();

        public HighlightFilter(Set<String> keySet)
        {
            if (keySet != null && !keySet.isEmpty())
            {
                keywords.addAll(keySet);
            }
        }

        @Override
        public boolean onBindField(View view, Object data, String jsonField, String valString)
        {
            // Returning false leaves the field to the adapter's own binding. Returning true means
            // the text was already set here through highlightKeyword, with a null or empty value
            // shown as an empty string.
            if (keywords.isEmpty())
            {
                return false;
            }
            // 查询名称
            if (keywords.contains(jsonField) && (view instanceof TextView))
            {
                TextView tv = (TextView) view;

                tv.setText(highlightKeyword(StringUtils.isNullOrEmpty(valString) ? "" : valString));

                return true;
            }
            else
            {
                return false;
            }
        }
    }

    protected String getEmptyMessage()
    {
        // Default text for an empty result; subclasses may override it.
        return getString(R.string.list_empty);
    }
}
