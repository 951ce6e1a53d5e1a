/*
 * Abstract favorites list, loaded a page at a time through a pull-to-load list. onActivityCreated
 * wires the views, takes dataList from DataCache and the services from DoctorPatientGlobal, then
 * asks the subclass for the first page with transaction 2050. Replies reach onMessageReceived:
 * 2050 appends rows, 2051 removes the selected row, and 2 shows an error. Each row's cancel icon
 * opens a confirm dialog that sends a 2051 request for that row's ID. Subclasses supply
 * requestPage and onItemSelected.
 */
package com.ralderel.dp.favorite;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.view.pull.BasePullToFreshLayout;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.common.view.pull.PullToRefreshListView;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.doctorpatient.BaseFragment;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.R;
import com.ralderel.dp.adapter.BaseListAdapter;
import com.ralderel.dp.diagqa.DiagQADataSync;
import com.ralderel.dp.diagqa.FilePaths;
import com.ralderel.dp.diagqa.ResponseMapper;
import com.ralderel.dp.helper.AppConfig;
import com.ralderel.dp.helper.EmotionHelper;
import com.ralderel.dp.helper.JsonHelper;
import com.ralderel.dp.message.Message2;
import com.ralderel.dp.view.IconView;
import com.ralderel.media.DataCache;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class FavoriteListFragment extends BaseFragment {
    protected PullToFreshLayoutList pullLayout;
    protected PullToRefreshListView listView;
    protected TextView emptyView;
    /**
     * loadedCount grows by each page's row count and drops by one per delete. selectedPosition is
     * the row whose cancel icon was tapped last, and it stays -1 until one is.
     */
    protected int loadedCount, selectedPosition = -1;
    /**
     * hasMore goes false when a page is shorter than AppConfig.pageSize or a load fails, and
     * showResult then shows the no-more-data footer.
     */
    protected boolean loadingEnabled = true, hasMore = true;
    protected FilePaths dataManager;
    protected DoctorPatientGlobal appContext = null;
    protected DiagQADataSync dbStore = null;
    /**
     * Set in initData and cleared in onDestroy; the adapter and all callbacks index into it by
     * list position.
     */
    protected List<Map<String, String>> dataList = null;
    protected BaseAdapter adapter = null;
    /**
     * Built on the first cancel tap and reused after that.
     */
    protected Dialog cancelDialog = null;
    protected Bitmap defaultIcon;
    protected int avatarWidth;
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //位置要先设置
            selectedPosition = (Integer) view.getTag();
            if (cancelDialog == null) {
                String msg = getString(R.string.dp__favorite_confirm_msg_cancel);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The dialog is built once, so this reads selectedPosition when OK is
                        // pressed. For example, tapping row 3 and then row 5 means OK cancels row
                        // 5's ID.
                        Map<String, String> map = dataList.get(selectedPosition);
                        cancelFavorite(map.get("ID"));
                    }
                };
                cancelDialog = MessageDialogs.createConfirmDialog(getActivity(), msg, okListener, null);
            }
            cancelDialog.show();
        }
    };

    private void cancelFavorite(final String id) {
        // With an empty ID no request is sent, and a failure toast is shown instead.
        if (!JsonHelper.isEmpty(id)) {
            showPage(R.string.dp__favorite_prog_canceling);
            // The row is removed locally only when the 2051 reply arrives and deleteSelected runs.
            requestData(2051, "SyncLocalData", dbStore.buildDelteMyFavoriteJson(id));
        } else {
            String text = getString(R.string.dp__favorite_hint_cancel_fail);
            MessageDialogs.showToast(getActivity(), text);
        }
    }

    protected abstract void onItemSelected(int position, List<Map<String, String>> data);

    @Override
    protected void onImageLoaded(ImageView imageView, Bitmap bitmap) {
        if (imageView != null) {
            // 记录该位置的图片加载失败
            Integer pos = (Integer) imageView.getTag(R.string.dp__app_key1);
            if (pos != null && getActivity() != null && !getActivity().isFinishing()) {
                Map<String, String> view = dataList.get(pos);
                view.put("LoadError", "true");
            }
        }
    }

    @Override
    protected void onMessageReceived(Message2 message) {
        super.onMessageReceived(message);
        refresh();
        // Codes other than 2050, 2051 and 2 get only the super call and refresh above.
        if (message.what == 2050) {
            // handle the transaction result
            handleResult(message);
        } else if (message.what == 2051) {
            // handle the transaction result
            this.deleteSelected();
            // An empty result keeps the list, or shows the no-data text if the delete emptied it.
            this.showResult("");
        } else if (message.what == 2) {
            // handle the transaction failure
            this.showResult(message.getErrorInfo().getMessage());
        }
    }

    /**
     * With no rows, shows result as the empty text, or the default no-data text when result is
     * empty, and hides the list. With rows, shows the list and toasts a non-empty result. Either
     * way the pull is finished.
     */
    protected void showResult(String result) {
        if (dataList.isEmpty()) {
            String msg = JsonHelper.isEmpty(result) ? getString(R.string.dp__favorite_txt_nodata) : result;
            emptyView.setText(msg);
            emptyView.setVisibility(View.VISIBLE);
            pullLayout.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            pullLayout.setVisibility(View.VISIBLE);
            if (!JsonHelper.isEmpty(result)) {
                MessageDialogs.showToast(getActivity(), result);
            }
        }
        pullLayout.finishPulling();
        if (!hasMore) {
            pullLayout.showNoMoreData();
        }
    }

    protected void appendRows(JSONArray dataArr) {
        int dataLen = dataArr.length();
        loadedCount += dataLen;
        // A full page means more may follow. With a pageSize of 20, 20 rows keep hasMore true and
        // 7 rows set it false. If the last page is exactly full, hasMore stays true until a later
        // reply is shorter.
        hasMore = AppConfig.pageSize == dataLen;
        this.addItems(dataArr);
    }

    protected abstract void requestPage(int transId);

    /**
     * Rows come from the qryFavorite set only when getRet is positive. A non-positive ret or a
     * missing set ends paging and shows the reply's message. On success appendRows ends in
     * showResult(""), so that message is not shown.
     */
    protected void handleResult(final Message2 message) {
        final TransDataResult response = (TransDataResult) message.getSendData();
        String result = response.getMsg();
        if (response.getRet() > 0) {
            JSONArray dataArr = response.getRows("qryFavorite");
            if (dataArr != null) {
                this.appendRows(dataArr);
                return;
            }
        }
        hasMore = false;
        //结果显示
        this.showResult(result);
    }

    /**
     * Each object goes, with dataList, to ResponseMapper.addFavoriteMap. The adapter is refreshed
     * even for a null or empty array, which still updates the empty view and footer.
     */
    protected void addItems(final JSONArray dataArr) {
        if (dataArr != null) {
            int dataLen = dataArr.length();
            if (dataLen > 0) {
                for (int i = 0; i < dataLen; i++) {
                    JSONObject obj = dataArr.optJSONObject(i);
                    ResponseMapper.addFavoriteMap(getActivity(), obj, dataList);
                }
            }
        }
        //刷新
        this.refreshAdapter();
    }

    protected void initViews() {
        emptyView = (TextView) getView().findViewById(R.id.tv_empty);
        // 操作响应
        pullLayout = (PullToFreshLayoutList) getView().findViewById(R.id.pull_fresh_layout_list);
        listView = pullLayout.getRefreshListView();
        // A cache color hint of 0 is transparent, so the list background is not painted over while
        // scrolling.
        listView.setCacheColorHint(0);
        // Only pull-up loading is used, which is why onRefresh is empty. Each pull-up requests the
        // next page with 2050.
        pullLayout.setSupportPullDown(false);
        listView.setOnScrollListener(this.scrollListener);
        pullLayout.setOnPullFreshListener(new BasePullToFreshLayout.OnPullFreshListener() {
            @Override
            public void onLoad(BasePullToFreshLayout pullFreshLayout) {
                requestPage(2050);
            }

            @Override
            public void onRefresh(BasePullToFreshLayout pullFreshLayout) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                onItemSelected(position, dataList);
            }
        });
    }

    protected void initData() {
        defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_user_default);
        avatarWidth = (int) getResources().getDimension(R.dimen.dp__width_user);
        dataList = DataCache.getDataList();
        appContext = DoctorPatientGlobal.getInstance();
        dataManager = appContext.getMainService();
        dbStore = appContext.getUserService();
    }

    /**
     * Creates the adapter on first use, mapping ItemTitle and ItemData to the two text views.
     * Every call runs showResult(""), so the empty view, pull state and footer follow the list
     * size.
     */
    protected void refreshAdapter() {
        if (adapter == null) {
            adapter = new FavoriteAdapter(getActivity(), dataList, R.layout.favorite_list_item,
                    new String[]{"ItemTitle", "ItemData"}, new int[]{R.id.favorite_item_title, R.id.favorite_item_data});
            listView.setAdapter(adapter);
        }
        this.showResult("");
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes from the local store by ID, then from dataList, which relies on selectedPosition
     * still pointing at the row that was confirmed.
     */
    protected void deleteSelected() {
        if (selectedPosition >= 0) {
            Map<String, String> selected = dataList.get(selectedPosition);
            String where = "ID = ?";
            String[] params = new String[]{selected.get("ID")};
            dbStore.deleteMyFavorite(where, params);
            dataList.remove(selectedPosition);
            loadedCount--;
            this.refreshAdapter();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews must run before initData, and initData before requestPage, so the list,
        // dataList and services all exist when the first reply is handled.
        super.onActivityCreated(savedInstanceState);
        // 页面控件初始化
        this.initViews();
        //数据初始化
        this.initData();
        //加载数据
        this.requestPage(2050);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.x_pulllist, container, false);
    }

    @Override
    public void onDestroy() {
        // Clears dataList and closes the cancel dialog if one was built. The isRecycled check
        // stops the avatar bitmap from being recycled twice.
        dataList.clear();
        if (cancelDialog != null) {
            cancelDialog.dismiss();
        }
        if (defaultIcon != null && !defaultIcon.isRecycled()) {
            defaultIcon.recycle();
        }
        super.onDestroy();
    }

    /**
     * Stores each row's cancel, content and avatar views as an array tag under dp__app_key2 in
     * newView and reads them back in getView.
     */
    protected class FavoriteAdapter extends BaseListAdapter {
        private Map<String, Object> extraInfo = null;

        public FavoriteAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            // This emotion map is passed to replaceEmoticons for each row's Msg text.
            extraInfo = EmotionHelper.getEmotionMap(context);
        }

        @Override
        public View newView(int position, int itemType, Map<String, ?> dataMap, ViewGroup parent) {
            View view = super.newView(position, itemType, dataMap, parent);
            View[] tagView = {
                    view.findViewById(R.id.favorite_item_cancel),
                    view.findViewById(R.id.favorite_item_content),
                    view.findViewById(R.id.favorite_item_user),
            };
            //为View设置一个Holder
            view.setTag(R.string.dp__app_key2, tagView);
            // The cancel icon must not take focus, or the row would stop getting item clicks.
            // Every row shares cancelClickListener, which finds its row from the position tag set
            // in getView.
            tagView[0].setClickable(true);
            tagView[0].setFocusable(false);
            tagView[0].setFocusableInTouchMode(false);
            tagView[0].setOnClickListener(cancelClickListener);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // Paths are worked out once per row and stored back in the row map, so later redraws
            // skip getImagePath and resolvePath.
            Map<String, String> dataMap = dataList.get(position);
            String objCode = dataMap.get("ObjectCode");
            //获取本地文件名
            String localPath = dataMap.get("LocalPath");
            String urlPath = dataMap.get("UrlPath");
            if (JsonHelper.isEmpty(localPath)) {
                localPath = dataManager.getImagePath(appContext.getOppositeRole(), objCode);
                dataMap.put("LocalPath", localPath);
            }
            if (JsonHelper.isEmpty(urlPath)) {
                urlPath = dataManager.resolvePath(objCode);
                dataMap.put("UrlPath", urlPath);
            }
            //获取UI组件
            View[] tagView = (View[]) view.getTag(R.string.dp__app_key2);
            IconView cancelView = (IconView) tagView[0];
            TextView textView = (TextView) tagView[1];
            ImageView userView = (ImageView) tagView[2];
            //为UI组件打上标签
            userView.setTag(R.string.dp__app_key1, position);
            userView.setTag(urlPath);
            // cancelClickListener reads this position tag.
            cancelView.setTag(position);

            // 显示消息内容
            textView.setText(EmotionHelper.replaceEmoticons(getActivity(), dataMap.get("Msg"), this.extraInfo));
            // 刷新图片
            boolean isLoadError = "true".equals(dataMap.get("LoadError"));
            // isLoadError reflects the flag set in onImageLoaded; avatarWidth and defaultIcon come
            // from initData.
            setImageFromCache(userView, localPath, urlPath, avatarWidth, true, scrolling, isLoadError, defaultIcon);
            // 返回View对象
            return view;
        }

    }
}
