/*
 * Base fragment that takes its helpers from the hosting activity and routes image loads, data
 * requests and messages back to overridable hooks. onActivityCreated pulls the image loader,
 * request sender, progress helper and alert dialog from whichever provider interfaces the activity
 * implements. It also registers the fragment with an EventListener activity and builds
 * messageHandler, and the other helpers depend on this having run. Request responses go through
 * messageHandler to onMessageReceived, and image callbacks set the bitmap and then call
 * onImageLoaded or onImageDone. The shared scroll listener keeps the scrolling flag current while
 * forwarding to the list hooks.
 */
package com.ralderel.doctorpatient;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.view.pull.BasePullToFreshLayout;
import com.ralderel.dp.error.AppException;
import com.ralderel.dp.helper.DataRequester;
import com.ralderel.dp.helper.ProgressHelper;
import com.ralderel.dp.message.Message2;
import com.ralderel.dp.message.MessageDispatcher;
import com.ralderel.dp.spi.DialogProvider;
import com.ralderel.dp.spi.EventCallback;
import com.ralderel.dp.spi.EventListener;
import com.ralderel.dp.spi.ProfileProvider;
import com.ralderel.dp.spi.SettingsProvider;
import com.ralderel.dp.spi.StatusProvider;
import com.ralderel.dp.spi.TitleProvider;
import com.ralderel.media.DataCache;
import com.ralderel.media.ImageLoader;
import com.ralderel.media.StringUtils2;

import java.lang.ref.SoftReference;
import java.util.Map;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment implements EventCallback {
    /**
     * Random per-instance id; setPayload accepts a keyed message only when its key equals this
     * value, and getErrorMessage exposes it.
     */
    private String uniqueId = StringUtils2.randomUuid();
    private AlertDialog alertDialog;
    /**
     * Maps a page id to a soft reference of its TitleProvider; it is created in onActivityCreated,
     * so registerItem and onDestroy need that to have run first.
     */
    private Map<String, SoftReference<TitleProvider>> cachedItems;
    private ProgressHelper dataLoader;
    private DataRequester requestSender;
    private ImageLoader imageLoader;
    /**
     * Assigned in onActivityCreated; requests should not be sent before then, because
     * requestListener posts every response through it.
     */
    protected MessageDispatcher messageHandler = null;

    protected Bitmap loadImage(ImageView tag1, String url, String defaultThumb,
                               int maxSize, int radius, boolean defaultImage, boolean nodeNext, Bitmap defaultBitmap) {
        // Both callbacks set the bitmap on a non-null view before calling their hook:
        // imageLoadedListener leads to onImageDone and imageLoadedHook to onImageLoaded.
        return this.getImageLoader().displayBitmapWithListener(
                tag1, getActivity(), url, defaultThumb, maxSize, radius,
                defaultImage, nodeNext, imageLoadedListener, imageLoadedHook, defaultBitmap);
    }

    /**
     * 隐藏进度条
     */
    protected void refresh() {
        // Requires a StatusProvider activity, since dataLoader is only assigned from one in
        // onActivityCreated.
        getDataLoader().hideProgress();
    }

    /**
     * 显示进度条
     */
    protected void showPage(int processId) {
        getDataLoader().showProgress(processId);
    }

    protected void requestData(int msgCode, String function, String flag) {
        // Same request with the last argument defaulted to true.
        requestData(msgCode, function, flag, true);
    }

    /**
     * 提交消息
     *
     * @param msgCode  消息ID
     * @param function 功能码
     * @param flag
     * @param status
     */
    protected void requestData(int msgCode, String function, String flag, boolean status) {
        // Requires a ProfileProvider activity, the only source of requestSender; the response
        // comes back through requestListener.
        getRequestSender().sendRequest(msgCode, function, flag, requestListener, status);
    }

    /**
     * 列表滑动时
     *
     * @param sender
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    protected void onListScrolled(AbsListView sender, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * 加载完成
     *
     * @param sender
     * @param resp
     */
    protected void onImageLoaded(ImageView sender, Bitmap resp) {
    }

    /**
     * 图片下载完成回调
     */
    protected void onImageDone(ImageView sender, Bitmap resp) {
    }

    /**
     * 接收到消息时回调
     */
    protected void onMessageReceived(Message2 msgObj) {
    }

    /**
     * 显示提示对话框
     */
    protected void showDialog(String title, String msg) {
        // An empty message shows nothing at all, so the title is not applied either.
        if (!StringUtils2.isEmpty(msg)) {
            // There is one shared dialog from the activity's DialogProvider, so each call
            // overwrites the previous title and text.
            alertDialog.setTitle(title);
            alertDialog.setMessage(msg);
            alertDialog.show();
        }
    }

    protected void showResult(AppException errMsg) {
        // Three cases: no exception gives a generic dialog, ALERT level puts the exception text in
        // the dialog, and any other level shows only a toast.
        if (errMsg == null) {
            // Only the message is set, so the dialog keeps whatever title the last showDialog gave
            // it.
            alertDialog.setMessage("未知的错误...");
            alertDialog.show();
        } else if (errMsg.getLevel() == AppException.ErrorLevel.ALERT) {
            alertDialog.setMessage(errMsg.getMessage());
            alertDialog.show();
        } else {
            Context c = getActivity();
            MessageDialogs.showToast(c, errMsg.getMessage());
        }
    }

    /**
     * 滑动状态改变
     *
     * @param sender
     * @param scrollState
     */
    protected void onListScrollStateChanged(AbsListView sender, int scrollState) {
    }

    /**
     * 按标题缓存对象的软引用
     *
     * @param item
     */
    public void registerItem(TitleProvider item) {
        String title = item.getPageId();
        // The first item registered under a page id is kept; later items with the same id are
        // ignored rather than replacing it.
        if (!cachedItems.containsKey(title)) {
            // A soft reference lets the garbage collector reclaim the provider under memory
            // pressure, which leaves a cleared reference in the map.
            SoftReference<TitleProvider> ref = new SoftReference<TitleProvider>(item);
            cachedItems.put(title, ref);
        }
    }

    protected BasePullToFreshLayout getPullView() {
        // With no pull view, setImage and setImageFromCache always go ahead; a subclass returns
        // its pull-to-refresh layout to pause image binding while pulling.
        return null;
    }

    /**
     * Both image callbacks accept a null view and still pass the bitmap on to their hook.
     */
    private final ImageLoader.ViewLoadCallback imageLoadedHook = new ImageLoader.ViewLoadCallback() {
        @Override
        public void onBitmapLoaded(ImageView sender, Bitmap info) {
            if (sender != null)
                sender.setImageBitmap(info);
            onImageLoaded(sender, info);
        }
    };
    private final ImageLoader.ImageLoadCallback imageLoadedListener = new ImageLoader.ImageLoadCallback() {
        @Override
        public void onBitmapLoaded(ImageView sender, Bitmap resp) {
            if (sender != null)
                sender.setImageBitmap(resp);
            onImageDone(sender, resp);
        }
    };
    private final DataRequester.ResponseCallback requestListener = new DataRequester.ResponseCallback() {
        @Override
        public void onResponse(Message2 resp) {
            messageHandler.obtainMessage(resp).sendToTarget();
        }
    };
    /**
     * True while a list using scrollListener is moving; it is only updated through that listener.
     */
    protected boolean scrolling = false;
    protected AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // On idle, the rows are redrawn with invalidateViews now that scrolling is false; any
            // other state stops the image loader.
            if (scrollState == SCROLL_STATE_IDLE) {
                scrolling = false;
                view.invalidateViews();
            } else {
                scrolling = true;
                ImageLoader.shutdown();
            }
            onListScrollStateChanged(view, scrollState);
        }
    };

    protected ProgressHelper getDataLoader() {
        return dataLoader;
    }

    protected DataRequester getRequestSender() {
        return requestSender;
    }

    protected ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * 设置ImageView的图片，下拉刷新时不处理
     *
     * @param item
     * @param url
     * @param vServer
     * @param maxSize
     * @param msgCode
     * @param needRes
     * @param maxWidth
     * @param resp
     */
    protected void setImage(ImageView item, String url, String vServer, int maxSize,
                            boolean msgCode, boolean needRes, boolean maxWidth, Bitmap resp) {
        BasePullToFreshLayout pullView = this.getPullView();
        // The whole update is skipped while the pull view is pulling; for example, with a null
        // pull view the image is always set.
        if (pullView == null || !pullView.isPulling()) {
            // When the maxWidth flag is true, the given bitmap is used as is and no load starts;
            // otherwise maxSize fills both the size and radius slots of loadImage.
            if (maxWidth)
                item.setImageBitmap(resp);
            else
                item.setImageBitmap(loadImage(item, url, vServer, maxSize, maxSize, msgCode, needRes, resp));
        }
    }

    /**
     * 从缓存设置图片
     *
     * @param item
     * @param url
     * @param vServer
     * @param maxSize
     * @param msgCode
     * @param needRes
     * @param maxWidth
     * @param resp
     */
    protected void setImageFromCache(ImageView item, String url, String vServer, int maxSize,
                                     boolean msgCode, boolean needRes, boolean maxWidth, Bitmap resp) {
        BasePullToFreshLayout pullView = this.getPullView();
        if (pullView == null || !pullView.isPulling()) {
            // Same rules as setImage, but through loadImageFromCache, with maxSize passed as both
            // maxSize and minSize.
            if (maxWidth)
                item.setImageBitmap(resp);
            else
                item.setImageBitmap(
                        loadImageFromCache(item, url, vServer, maxSize, maxSize, msgCode, needRes, resp));
        }
    }

    protected Bitmap loadImageFromCache(ImageView sender, String owner, String token, int maxSize,
                                        int minSize, boolean maxWidth, boolean isRounded, Bitmap resp) {
        // Uses the loader's displayImage instead of displayBitmapWithListener, with the same two
        // callbacks.
        return getImageLoader().displayImage(
                sender, getActivity(), owner, token, maxSize, minSize, maxWidth, isRounded, imageLoadedListener, imageLoadedHook, resp);
    }

    @Override
    public String getErrorMessage() {
        // Returns uniqueId, the same value setPayload matches message keys against.
        return uniqueId;
    }

    @Override
    public void setPayload(Object payload) {
        // Null and non-Message2 payloads are dropped silently.
        if (payload != null && (payload instanceof Message2)) {
            Message2 msg = (Message2) payload;
            String key = msg.getMsgKey();
            // 只处理无key或发给本Fragment的消息
            if (StringUtils2.isEmpty(key) || uniqueId.equals(key)) {
                onMessageReceived(msg);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // 获得当前Activity的对象
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // A new map is made each time the activity is created, so earlier registrations are
        // discarded.
        cachedItems = DataCache.newMap();
        if (activity != null) {
            // The fragment is handed to the activity before the providers below are read.
            if (activity instanceof EventListener) {
                ((EventListener) activity).onEvent(this);
            }
            if (activity instanceof TitleProvider) {
                this.registerItem((TitleProvider) activity);
            }
        }
        // Each helper stays null if the activity lacks the matching interface; a null activity
        // fails every instanceof test.
        if (activity instanceof SettingsProvider) {
            this.imageLoader = ((SettingsProvider) activity).getSettings();
        }
        if (activity instanceof ProfileProvider) {
            this.requestSender = ((ProfileProvider) activity).getProfile();
        }
        if (activity instanceof StatusProvider) {
            this.dataLoader = ((StatusProvider) activity).getStatus();
        }
        if (activity instanceof DialogProvider) {
            // Cast to AlertDialog, which showDialog and showResult rely on.
            this.alertDialog = (AlertDialog) ((DialogProvider) activity).getDialog();
        }
        // Built on the activity; its onMessage runs the base handling first and then
        // onMessageReceived.
        messageHandler = new MessageDispatcher(getActivity()) {
            @Override
            public void onMessage(Message2 item) {
                super.onMessage(item);
                BaseFragment.this.onMessageReceived(item);
            }
        };
    }

    /**
     * 销毁一些资源
     */
    @Override
    public void onDestroy() {
        // Empties the map only; the providers the references point to are left alone.
        this.cachedItems.clear();
        super.onDestroy();
    }
}
