/*
 * Shows a pull-to-refresh list of closed question-and-answer items, filled page by page from a
 * local SQLite cursor that subclasses supply, and from QAService when that cursor cannot fill a
 * page. Loading starts in loadIfVisible, which does anything only after onActivityCreated has run
 * and the page is visible to the user. The first load pages in older rows, and later loads put
 * newer cached rows at the top. Service results come back as messages: 1051 puts newer cached rows
 * at the top, 1052 reads older rows from the cache, and 2 shows the service error. The adapter
 * binds directly to items, which stays index-aligned with qaIds.
 */
package com.ralderel.dp.qadetail;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.view.pull.BasePullToFreshLayout;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.doctorpatient.BaseFragment;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.dp.adapter.BaseListAdapter;
import com.ralderel.dp.diagqa.FilePaths;
import com.ralderel.dp.diagqa.QaRepository;
import com.ralderel.dp.diagqa.ResponseMapper;
import com.ralderel.dp.dialog.DialogHelper;
import com.ralderel.dp.helper.AppConfig;
import com.ralderel.dp.helper.EmotionHelper;
import com.ralderel.dp.helper.JsonHelper;
import com.ralderel.dp.message.Message2;
import com.ralderel.dp.service.QAService;
import com.ralderel.media.DataCache;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply the older and newer cursors and decide what opening a row does.
 */
public abstract class QaCloseListFragment extends BaseFragment {
    protected DoctorPatientGlobal appContext;
    protected PullToFreshLayoutList pullLayout;
    protected TextView emptyView;
    protected ListView listView;
    protected BaseAdapter adapter = null;

    protected FilePaths imageUrlBuilder;
    /**
     * Set only in initData, so setUserVisibleHint uses a non-null value to tell that the views and
     * lists are ready.
     */
    protected QaRepository dataReader;
    protected Bitmap defaultAvatar = null;
    protected int avatarWidth = 0;

    /**
     * items and qaIds hold the same QA at the same index; prependItems checks qaIds for duplicates
     * before inserting.
     */
    protected List<Map<String, String>> items;
    protected List<String> qaIds;
    /**
     * Adds the full length of each appended table plus one for each row that prependItems inserts.
     */
    protected int count = 0;
    /**
     * Turns false once a page shorter than AppConfig.pageSize arrives; after that loadItems only
     * calls refresh.
     */
    protected boolean hasMore = true;
    /**
     * Stays true until a page is read from SQLite; while true, loadIfVisible pages in older rows
     * and requestOlderItems shows the loading page.
     */
    protected boolean firstLoad = true;
    protected long lastSyncTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceIds.LayoutIds.x_pulllist, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
        // a new page that the pager made visible before it was created loads now; a restored
        // one loads when the pager shows it again
        if (savedInstanceState == null) {
            loadIfVisible();
        }
    }

    @Override
    public void onDestroy() {
        qaIds.clear();
        items.clear();

        // Recycles the bitmap only if it was decoded and not already recycled.
        if (defaultAvatar != null && !defaultAvatar.isRecycled()) {
            defaultAvatar.recycle();
        }
        super.onDestroy();
    }

    @Override
    protected void onImageLoaded(ImageView imageView, Bitmap bitmap) {
        if (imageView != null) {
            // The icon's position tag is set in getView; marking the row with LoadError makes its
            // next bind pass true to setImageFromCache.
            Integer position = (Integer) imageView.getTag(ResourceIds.StringIds.dp__app_key1);
            if (position != null) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    items.get(position).put("LoadError", "true");
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // before onActivityCreated there is nothing to load into
        if (dataReader != null) {
            loadIfVisible();
        }
    }

    @Override
    protected void onMessageReceived(Message2 msg) {
        super.onMessageReceived(msg);

        // refresh runs before the branches, for every message whatever its code.
        refresh();
        if (msg.what == 1051) {
            //先查询缓存
            refreshFromCache();
        } else if (msg.what == 1052) {
            loadItems(true);
        } else if (msg.what == 2) {
            //显示从服务返回的错误
            showStatus(msg.getErrorInfo().getMessage());
        }
    }

    //改变空显示信息
    protected void showStatus(String message) {
        // An empty list hides the pull layout and shows the message, or the default empty text
        // when the message is empty; otherwise any non-empty message becomes a toast.
        if (items.isEmpty()) {
            pullLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            if (JsonHelper.isEmpty(message)){
                message = getString(ResourceIds.StringIds.dp__qa_txt_close_empty);
            }
            emptyView.setText(message);
        } else {
            if (!JsonHelper.isEmpty(message)){
                DialogHelper.showToast(getActivity(), message);
            }

            pullLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

        // The pull animation always stops here, and the no-more-data footer appears once hasMore
        // is false.
        pullLayout.finishPulling();
        if (!hasMore) {
            pullLayout.showNoMoreData();
        }
    }

    //获取第一次或更多的数据
    protected void requestOlderItems() {
        if (firstLoad) {
            showPage(ResourceIds.StringIds.dp__qa_prog_loading);
        }

        Intent intent = new Intent(getActivity(), QAService.class);
        intent.putExtra("action", "QA_CLOSE_OLDREFRESH");
        // Both service requests pass the value of getErrorMessage as sendKey.
        intent.putExtra("sendKey", getErrorMessage());
        getActivity().startService(intent);
    }

    //获取最新的数据
    protected void requestNewerItems() {
        Intent intent = new Intent(getActivity(), QAService.class);
        intent.putExtra("action", "QA_CLOSE_NEWREFRESH");
        intent.putExtra("sendKey", getErrorMessage());
        getActivity().startService(intent);
    }

    //从最旧往最后添加一页数据
    protected void appendItems(JSONArray table) {
        if (table != null && table.length() > 0) {
            //同步新增数据时间
            lastSyncTime = dataReader.getLongConfig(dataReader.getLastQaTime());

            int length = table.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = table.optJSONObject(i);
                Map<String, String> map = ResponseMapper.toQASummaryMap(getActivity(), item);
                if (map != null) {
                    String qaId = map.get("QA_ID");
                    qaIds.add(qaId);
                    items.add(map);
                }
            }
        }

        //计算是否还有更多数据
        count += (table == null) ? 0 : table.length();
        hasMore = (table != null && table.length() == AppConfig.pageSize);
        bindAdapter();
    }

    //从最新往最先添加列表数据
    protected void prependItems(JSONArray table) {
        if (table != null && table.length() > 0) {
            //同步新增数据时间
            lastSyncTime = dataReader.getLongConfig(dataReader.getLastQaTime());

            //将新数据列表后，按时间顺序插入最前面
            int length = table.length();
            // Walking backwards and inserting each row at index 0 keeps the table order at the
            // head of the list: for a table of A, B, C, C goes in first, then B above it, then A,
            // which leaves A, B, C at the top.
            for (int i = length - 1; i >= 0; i--) {
                JSONObject item = table.optJSONObject(i);
                Map<String, String> map = ResponseMapper.toQASummaryMap(getActivity(), item);
                if (map != null) {
                    String qaId = map.get("QA_ID");
                    String isClose = map.get("IsClose");
                    // Only rows whose IsClose is "1" and whose QA_ID is not already listed are
                    // inserted, so rows that overlap earlier reads are skipped.
                    boolean inserted = "1".equals(isClose);
                    inserted &= (qaIds.indexOf(qaId) == -1);
                    if (inserted) {
                        qaIds.add(0, qaId);
                        items.add(0, map);
                        count++;
                    }
                }
            }
            bindAdapter();
        } else {
            // With nothing to add, the pull animation only stops and the adapter is left
            // untouched.
            pullLayout.finishPulling();
        }
    }

    protected abstract Cursor queryOlderCursor();

    protected abstract Cursor queryNewerCursor();

    protected abstract void openItem(int position, List<Map<String, String>> items);

    @Override
    protected BasePullToFreshLayout getPullView() {
        return pullLayout.getBasePullToFreshLayout();
    }

    /**
     * Must run before loadIfVisible, because loading reads dataReader and the two lists created
     * here.
     */
    protected void initData() {
        defaultAvatar = BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.icon_user_default);
        avatarWidth = (int) getResources().getDimension(ResourceIds.DimenIds.dp__width_user);

        appContext = DoctorPatientGlobal.getInstance();

        imageUrlBuilder = appContext.getMainService();
        dataReader = appContext.getListService();
        qaIds = DataCache.newList();
        items = DataCache.newList();
    }

    protected void initViews() {
        emptyView = (TextView) getView().findViewById(ResourceIds.ViewIds.tv_empty);
        pullLayout = (PullToFreshLayoutList) getView().findViewById(ResourceIds.ViewIds.pull_fresh_layout_list);

        //获取ListView
        listView = pullLayout.getRefreshListView();

        listView.setOnScrollListener(scrollListener);

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the end of items are ignored.
                if (position < items.size()) {
                    openItem(position, items);
                }
            }

        });

        pullLayout.setOnPullFreshListener(new BasePullToFreshLayout.OnPullFreshListener() {
            @Override
            public void onRefresh(BasePullToFreshLayout pullToFreshLayout) {
                // Pulling down asks the service for newer rows, and pulling up pages in older rows
                // through loadItems.
                requestNewerItems();
            }

            @Override
            public void onLoad(BasePullToFreshLayout pullToFreshLayout) {
                loadItems(false);
            }
        });
    }

    protected void refreshFromCache() {
        Cursor cursor = queryNewerCursor();
        if (cursor != null) {
            JSONArray table = dataReader.cursorToJson(cursor, "");
            prependItems(table);
            cursor.close();

        } else {
            //UI状态
            pullLayout.finishPulling();
        }
    }

    //加载某一个范围内的数据,加载数据完成后刷新列表
    protected void loadItems(boolean queryCache) {
        //若还有更早的记录
        if (hasMore) {
            //能从sqlite拿满一页,或由于最新数据而读取旧数据,则直接从sqlite取数据
            Cursor cursor = queryOlderCursor();
            // With pageSize 20, a cursor of 20 rows is read straight from SQLite, while a cursor
            // of 5 rows is closed and the service is asked instead. A queryCache value of true, as
            // after message 1052, reads the cursor whatever its row count.
            if ((cursor != null && cursor.getCount() >= AppConfig.pageSize) || queryCache) {
                firstLoad = false;

                JSONArray table = dataReader.cursorToJson(cursor, "");
                appendItems(table);
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }

                //若sqlite无法拿满一页,则从服务器PULL
                requestOlderItems();
            }
        }

        // Runs whether or not a page was loaded.
        refresh();
    }

    protected void bindAdapter() {
        // The adapter is built only once, on top of the shared items list; later calls only redraw
        // the list through showStatus.
        if (adapter == null) {
            adapter = new CloseListAdapter(getActivity(), items,
                    ResourceIds.LayoutIds.qa_close,
                    new String[]{"OtherName", "Content", "Score", "DateStr"},
                    new int[]{ResourceIds.ViewIds.qa_close_sendername, ResourceIds.ViewIds.qa_close_content, ResourceIds.ViewIds.qa_close_score, ResourceIds.ViewIds.qa_close_datetime});

            listView.setAdapter(adapter);
        }

        showStatus("");
    }

    public void loadIfVisible(){
        if (getUserVisibleHint()){
            // The first visible load pages in older rows; each later one puts newer cached rows at
            // the top.
            if (firstLoad){
                loadItems(false);
            }else{
                refreshFromCache();
            }
        }
    }

    private class CloseListAdapter extends BaseListAdapter {
        /**
         * The emotion map is loaded once per adapter and reused for every row.
         */
        private Map<String, Object> userInfo = EmotionHelper.getEmotionMap(getActivity());

        public CloseListAdapter(Context context, List<Map<String, String>> items, int resource, String[] from, int[] to) {
            super(context, items, resource, from, to);
        }

        @Override
        public View newView(int position, int layoutResource, Map<String, ?> holder, ViewGroup parent) {
            View v = super.newView(position, layoutResource, holder, parent);

            View iconView = v.findViewById(ResourceIds.ViewIds.qa_close_usericon);
            // Storing the icon view on the row under key2 lets getView reach it without another
            // findViewById.
            v.setTag(ResourceIds.StringIds.dp__app_key2, iconView);

            return v;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            //通过tag借助与holder把每行的图标关联起来
            ImageView iconView = (ImageView) v.getTag(ResourceIds.StringIds.dp__app_key2);
            // onImageLoaded reads this position back to mark the matching item.
            iconView.setTag(ResourceIds.StringIds.dp__app_key1, position);

            Map<String, String> item = items.get(position);

            // The row's key1 tag holds an array of views; its second entry is the text view that
            // shows the content.
            View[] holder = (View[])v.getTag(ResourceIds.StringIds.dp__app_key1);

            String content = item.get("Title");
            String id = item.get("OtherCode");
            String localPath = item.get("LocalPath");
            String urlPath = item.get("UrlPath");
            // Both image paths are built on the first bind and stored in the item map, so later
            // binds of the same row reuse them.
            if (JsonHelper.isEmpty(localPath)) {
                localPath = imageUrlBuilder.getImagePath(appContext.getOppositeRole(), id);
                item.put("LocalPath", localPath);
            }

            if (JsonHelper.isEmpty(urlPath)) {
                urlPath = imageUrlBuilder.resolvePath(id);
                item.put("UrlPath", urlPath);
            }

            TextView contentView = (TextView)holder[1];
            // Shows Title, with emoticons replaced, in the content view.
            contentView.setText(EmotionHelper.replaceEmoticons(getActivity(), content, userInfo));

            //获取影像
            setImageFromCache(iconView, localPath, urlPath, avatarWidth, true, scrolling, "true".equals(item.get("LoadError")), defaultAvatar);

            return v;
        }
    }
}
