/*
 * Shows one question-and-answer conversation as a list of chat rows (text, audio, video or
 * picture) read from a local message store for the QA id passed in the arguments.
 * onActivityCreated runs initData, which sets up services, the placeholder bitmaps and
 * messageList, and then initViews, which wires the list. onResume and visibility changes call
 * loadData, which fills messageList with the latest page or with rows past lastLoadTime.
 * refreshAdapter builds the adapter on first use and redraws it. seenIds keeps a message from
 * being appended twice, and newMessageCount drives a floating counter above the send button that
 * hidePopup clears.
 */
package com.ralderel.dp.qadetail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralderel.common.adapter.MapListAdapter;
import com.ralderel.common.view.pull.BasePullToFreshLayout;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.common.view.pull.PullToRefreshListView;
import com.ralderel.doctorpatient.BaseFragment;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.R;
import com.ralderel.dp.diagqa.DiagQADataSync;
import com.ralderel.dp.diagqa.FilePaths;
import com.ralderel.dp.diagqa.QaRepository;
import com.ralderel.dp.diagqa.ResponseMapper;
import com.ralderel.dp.error.ContentType;
import com.ralderel.dp.helper.EmotionHelper;
import com.ralderel.dp.helper.MediaLoader;
import com.ralderel.dp.message.Message2;
import com.ralderel.media.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply onItemLongClick for text bubbles; the inner adapter reads and writes this
 * fragment's fields directly, so they share messageList, bitmapCache and audioPlayer.
 */
public abstract class QaDetailFragment extends BaseFragment {

    protected String qaId;
    protected String receiverName;
    /**
     * When true, a row's side is chosen by comparing its Sender with the logged-in user name; when
     * false, by its IsSender flag. The "IsSelf" argument overrides the default of true.
     */
    protected boolean isSelf = true;
    protected PopupWindow popupWindow;
    protected QaDetailFragment3 senderFragment;

    protected FilePaths mediaPathHelper;
    protected DiagQADataSync fileStore;
    protected QaRepository messageStore;
    protected DoctorPatientGlobal appManager;

    protected PullToRefreshListView listView = null;
    protected PullToFreshLayoutList pullLayout;

    /**
     * Each row is a string map; the adapter holds this same list, so changing a map and calling
     * notifyDataSetChanged redraws it. Binding also caches derived values here, such as
     * LocalPathMedia, UrlPathUser, AudioStatus and LoadError_Media.
     */
    protected ArrayList<Map<String, String>> messageList = null;
    protected BaseAdapter adapter = null;

    private TextView emptyView;
    /**
     * Stays true until the first refreshAdapter; it picks loadLatest over loadNewer and triggers
     * the first jump to the bottom.
     */
    protected boolean firstLoad = true;
    /**
     * Re-read from the store's config each time a non-empty batch is added, then passed to
     * queryQaDetails by loadNewer.
     */
    protected long lastLoadTime = 0L;
    /**
     * Ids already handed to ResponseMapper; incoming rows with a listed id are skipped.
     * releaseResources clears it.
     */
    protected Set<String> seenIds = new HashSet<String>();

    protected Button sendButton;
    protected TextView numberText = null;
    /**
     * Raised only by addMessagesWithCount with counting set, and zeroed by every hidePopup call.
     */
    protected int newMessageCount;

    protected AlertDialog dialog;
    private MediaLoader audioPlayer = null;
    /**
     * Icon and placeholder bitmaps decoded once in initData, keyed by side (_L or _R) and state,
     * and recycled in releaseResources.
     */
    private Map<String, Bitmap> bitmapCache;

    /**
     * Ignores values without an "ID" key. Otherwise it turns the single record into a JSON array,
     * adds it through the duplicate check, redraws and jumps to the last row.
     */
    public void addValues(ContentValues cv) {
        if (cv != null && cv.containsKey("ID")) {
            JSONArray array = messageStore.toJsonArray(cv, "");
            addMessages(array);
            refreshAdapter();
            scrollToBottom();
        }
    }

    /**
     * Attached only to text bubbles by bindMedia; returning true consumes the press so no click
     * follows it.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            QaDetailFragment.this.onItemLongClick(v);
            return true;
        }
    };

    protected abstract void onItemLongClick(View v);

    /**
     * When scrolling stops with the last row on screen, the counter popup is hidden and the count
     * reset. For example, with 20 rows and the last visible position at 19, hidePopup runs.
     */
    @Override
    protected void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                hidePopup();
            }
        }
    }

    /**
     * Reads the position and suffix tags that bindMedia or bindUser set on the view. The suffix
     * "_Media" or "_User" forms the key LoadError_Media or LoadError_User, which the next bind
     * reads to pass its load-failed flag as true. Nothing is written once the activity is
     * finishing or gone.
     */
    @Override
    protected void onImageLoaded(ImageView imageView, Bitmap bitmap) {
        if (imageView != null) {
            Integer position = (Integer)imageView.getTag(R.string.dp__app_key1);
            String suffix = imageView.getTag(R.string.dp__app_key2).toString();

            if (position != null && getActivity() != null && !getActivity().isFinishing()) {
                Map<String, String> data = messageList.get(position);
                data.put("LoadError" + suffix, "true");
            }
        }
    }

    @Override
    protected void onMessageReceived(Message2 message) {
        super.onMessageReceived(message);
        // A plain substring match on the message info decides whether this conversation is
        // affected.
        if (message.getStringInfo().contains(qaId)) {
            loadNewer();
        }
    }

    protected int startOffset = 0;

    /**
     * Searches from the end, since recent rows sit at the bottom, and updates only the first
     * match. For rows on the user's own side, Status "1" shows the progress view and "2" shows the
     * status view. An empty id returns without a redraw.
     */
    public void updateStatus(String msgId, int status) {
        if (StringUtils2.isEmpty(msgId)) {
            return;
        }

        for (int i = messageList.size() - 1; i >= 0; i--) {
            Map<String, String> data = messageList.get(i);
            if (msgId.equals(data.get("ID"))) {
                data.put("Status", "" + status);
                break;
            }
        }

        refreshAdapter();
        scrollToBottom();
    }

    /**
     * MediaLoader reports a result for the row position it was opened with. The value is stored as
     * AudioStatus, and "1" makes bindMedia show the pause icon.
     */
    protected MediaLoader.ResultListener audioListener = new MediaLoader.ResultListener() {
        @Override
        public void onResult(int position, int result) {
            Map<String, String> data = messageList.get(position);
            data.put("AudioStatus", "" + result);

            adapter.notifyDataSetChanged();
        }
    };

    // 添加消息
    protected void addMessages(JSONArray array) {
        // Adds without counting, so the popup count is left unchanged.
        addMessagesWithCount(array, false);
    }

    // 添加消息, 是否累计新消息数量
    protected void addMessagesWithCount(JSONArray array, boolean counting) {
        // A null or empty array does nothing. lastLoadTime is read once per non-empty batch,
        // before the loop. Known ids are skipped before counting, so only new ids raise the count.
        // For example, three rows with one known id and counting set pass two rows to
        // ResponseMapper and add 2 to newMessageCount.
        if (array != null && array.length() > 0) {
            lastLoadTime = messageStore.getLongConfig(messageStore.getLastQaDetailTime());
            JSONObject json;
            String id;

            for (int i = 0, len = array.length(); i < len; i++) {
                json = array.optJSONObject(i);
                id = json.optString("ID");

                if (seenIds.contains(id)) {
                    continue;
                }

                ResponseMapper.addQAMessage(getActivity(), json, seenIds, messageList);
                if (counting) {
                    newMessageCount++;
                }
            }
        }
    }

    @Override
    protected BasePullToFreshLayout getPullView() {
        // Needs initViews to have run, since pullLayout is only set there.
        return pullLayout.getBasePullToFreshLayout();
    }

    /**
     * Uses getView(), so it must run after onCreateView. Pull in both directions is turned off,
     * and the list itself is not clickable because clicks are handled on the bubbles inside each
     * row.
     */
    protected void initViews() {
        emptyView = (TextView)getView().findViewById(R.id.tv_empty);

        pullLayout = (PullToFreshLayoutList)getView().findViewById(R.id.pull_fresh_layout_list);
        listView = pullLayout.getRefreshListView();
        listView.setLongClickable(false);
        listView.setClickable(false);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(0));

        pullLayout.setSupportPullDown(false);
        pullLayout.setSupportPullUp(false);
        listView.setOnScrollListener(this.scrollListener);

        emptyView.setVisibility(View.GONE);
        pullLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Must run before initViews and any load, because the services, messageList and qaId are set
     * only here.
     */
    protected void initData() {
        bitmapCache = new HashMap<String, Bitmap>();
        bitmapCache.put("USER_DEF", BitmapFactory.decodeResource(getResources(), R.drawable.icon_user_default)); // 默认用户头像
        bitmapCache.put("AUDIO_PAUSE_R", BitmapFactory.decodeResource(getResources(), R.drawable.icon_audio_pause_right)); // 音频播放暂停(右)
        bitmapCache.put("AUDIO_PAUSE_L", BitmapFactory.decodeResource(getResources(), R.drawable.icon_audio_pause_left)); // 音频播放暂停(左)
        bitmapCache.put("AUDIO_L", BitmapFactory.decodeResource(getResources(), R.drawable.icon_audio_left)); // 音频播放默认(左)
        bitmapCache.put("AUDIO_R", BitmapFactory.decodeResource(getResources(), R.drawable.icon_audio_right)); // 音频播放默认(右)
        bitmapCache.put("VIDEO_L", BitmapFactory.decodeResource(getResources(), R.drawable.icon_video_l)); // 视频图片(左)
        bitmapCache.put("VIDEO_R", BitmapFactory.decodeResource(getResources(), R.drawable.icon_video_r)); // 视频图片(右)
        bitmapCache.put("PICTURE_L", BitmapFactory.decodeResource(getResources(), R.drawable.icon_picture_l)); // 图片图片(左)
        bitmapCache.put("PICTURE_R", BitmapFactory.decodeResource(getResources(), R.drawable.icon_picture_r)); // 图片图片(右)

        appManager = DoctorPatientGlobal.getInstance();
        mediaPathHelper = appManager.getMainService();
        messageStore = appManager.getListService();
        fileStore = appManager.getUserService();

        messageList = new ArrayList<Map<String, String>>();
        Bundle extra = getArguments();
        if (extra != null) {
            qaId = extra.getString("QA_ID");
            receiverName = extra.getString("ReceiverName");
            isSelf = extra.getBoolean("IsSelf", true);
        }
    }

    /**
     * Queries without the time argument that loadNewer passes, and closes the cursor after
     * converting it. refreshAdapter runs even when the cursor is null, so the adapter always
     * exists afterwards.
     */
    protected void loadLatest() {
        Cursor c = messageStore.queryQaDetails(qaId, null, 1, null);
        if (c != null) {
            JSONArray array = messageStore.cursorToJson(c, "");
            addMessages(array);
            c.close();
        }
        refreshAdapter();
    }

    /**
     * The count is taken from the cursor before duplicates are dropped, so it can include rows
     * already shown. It only decides whether to smooth-scroll to the bottom.
     */
    protected void loadNewer() {
        int count = 0;

        Cursor c = messageStore.queryQaDetails(qaId, null, 1, "" + lastLoadTime);
        if (c != null) {
            count = c.getCount();

            JSONArray array = messageStore.cursorToJson(c, "");
            addMessages(array);
            c.close();
        }

        refreshAdapter();

        if (count > 0) {
            smoothScrollToBottom();
        }
    }

    /**
     * Builds its own row views and binds every field in getView, so the from and to mapping arrays
     * passed in are empty.
     */
    protected class QaDetailAdapter extends MapListAdapter {

        private Map<String, Object> extras = null;
        private LayoutInflater inflater2;
        private String userId;
        private int avatarSize;

        public QaDetailAdapter(Context context, int resource, List<? extends Map<String, ?>> dataList, String[] from, int[] to) {
            super(context, resource, dataList, from, to);

            this.viewFromContext = true;
            this.avatarSize = (int)getResources().getDimension(R.dimen.dp__width_user);

            // Built once by refreshAdapter. It creates the fragment-wide audioPlayer, which
            // releaseResources stops.
            audioPlayer = new MediaLoader(getActivity());
            audioPlayer.setListener(audioListener);
            userId = appManager.getUserName();
            extras = EmotionHelper.getEmotionMap(getActivity());
            inflater2 = LayoutInflater.from(getActivity());
        }

        @Override
        public View newViewFromContext(Context context, int resource, Map<String, ?> map,
                ViewGroup container) {
            // Holder order matters to getView: 0 and 1 are the left and right bubbles, 2 to 4 the
            // left avatar, text and image, 5 to 7 the right avatar, text and image, and 8 and 9
            // the progress and status views. Both bubbles are made clickable and long-clickable so
            // the listeners set in bindMedia fire.
            View view = inflater2.inflate(R.layout.qa_detail_item, container, false);
            Object tagObj = new View[] {
                    view.findViewById(R.id.qa_detail_leftly), view.findViewById(R.id.qa_detail_rightly),
                    view.findViewById(R.id.qa_detail_icon_left), view.findViewById(R.id.qa_detail_txt_left),
                    view.findViewById(R.id.qa_detail_img_left), view.findViewById(R.id.qa_detail_icon_right),
                    view.findViewById(R.id.qa_detail_txt_right), view.findViewById(R.id.qa_detail_img_right),
                    view.findViewById(R.id.qa_detail_progress), view.findViewById(R.id.qa_detail_status),
            };

            View[] tags = (View[])tagObj;
            tags[0].setClickable(true);
            tags[1].setClickable(true);
            tags[0].setLongClickable(true);
            tags[1].setLongClickable(true);

            view.setTag(tagObj);
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The tag is the holder array from newViewFromContext. Both bubbles are hidden first
            // so a recycled row keeps no stale side, and each bubble is tagged with its position
            // for itemClickListener.
            convertView = super.getView(position, convertView, parent);
            View[] tags = (View[])convertView.getTag();
            Map<String, String> data = getMessage(position);

            String isSender = data.get("IsSender");
            String sender = data.get("Sender");
            String status = data.get("Status");

            String content = data.get("Content");
            String mediaType = data.get("FmtType");
            String mediaPath = data.get("MediaPath");

            tags[0].setTag(position);
            tags[1].setTag(position);

            tags[0].setVisibility(View.GONE);
            tags[1].setVisibility(View.GONE);

            // Row side: with isSelf, the user's own messages go right with status views and others
            // go left. Without it, IsSender "1" goes left and any other value goes right with
            // status views hidden. For example, isSelf false and IsSender "1" gives a left bubble;
            // bindMedia gets true, picking the right-hand audio icons, while bindUser gets false.
            if (isSelf) {
                if (userId.equals(sender)) { // Self
                    bindMedia(tags[1], (ImageView)tags[7], (TextView)tags[6], bitmapCache.get("VIDEO_R"), bitmapCache.get("PICTURE_R"),
                            mediaType, content, mediaPath, position, true, data);

                    tags[8].setVisibility("1".equals(status) ? View.VISIBLE : View.GONE);
                    tags[9].setVisibility("2".equals(status) ? View.VISIBLE : View.GONE);

                    bindUser((ImageView)tags[2], (ImageView)tags[5], sender, true, position, data);
                }
                else { // 对方
                    bindMedia(tags[0], (ImageView)tags[4], (TextView)tags[3], bitmapCache.get("VIDEO_L"), bitmapCache.get("PICTURE_L"),
                            mediaType, content, mediaPath,  position, false, data);

                    bindUser((ImageView)tags[2], (ImageView)tags[5], sender, false, position, data);
                }
            }
            else {
                if ("1".equals(isSender)) {
                    bindMedia(tags[0], (ImageView)tags[4], (TextView)tags[3], bitmapCache.get("VIDEO_L"), bitmapCache.get("PICTURE_L"),
                            mediaType, content, mediaPath,  position, true, data);

                    bindUser((ImageView)tags[2], (ImageView)tags[5], sender, false, position, data);
                }
                else {
                    bindMedia(tags[1], (ImageView)tags[7], (TextView)tags[6], bitmapCache.get("VIDEO_R"), bitmapCache.get("PICTURE_R"),
                            mediaType, content, mediaPath,  position, false, data);

                    tags[8].setVisibility(View.GONE);
                    tags[9].setVisibility(View.GONE);

                    bindUser((ImageView)tags[2], (ImageView)tags[5], sender, true, position, data);
                }
            }

            return convertView;
        }

        public Map<String, String> getMessage(int position) {
            // Unchecked cast; each item is assumed to be a string map from messageList.
            return (Map<String, String>)super.getItem(position);
        }

        @Override
        public Object getItem(int position) {
            return getMessage(position);
        }

        /**
         * Left empty because getView does all the binding.
         */
        @Override
        public void bindView(int position, View view) {
        }

        /**
         * Reads the position from the bubble's tag, and the paths that bindMedia cached in the
         * row, then hands the media type, local path and URL to the shared audioPlayer.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer)v.getTag();
                Map<String, String> data = messageList.get(position);
                String mediaTypeStr = data.get("FmtType");
                String url = data.get("UrlPathMedia");
                String localPath = data.get("LocalPathMedia");

                ContentType type = ContentType.fromString(mediaTypeStr);
                audioPlayer.open(181, position, type, localPath, url);
            }
        };

        private void bindMedia(View uiContainer, ImageView imageView, TextView textView, Bitmap videoImage, Bitmap picImage,
                String mediaTypeStr, String content, String mediaPath, int position, boolean hideIcon, Map<String, String> data) {
            // Long-click is cleared and the image shown by default, so a recycled text row does
            // not carry its settings into a media row.
            uiContainer.setOnLongClickListener(null);

            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);

            String localPath = data.get("LocalPathMedia");
            String url = data.get("UrlPathMedia");
            String loadFailed = data.get("LoadError_Media");

            imageView.setTag(R.string.dp__app_key1, position);
            imageView.setTag(R.string.dp__app_key2, "_Media");

            uiContainer.setOnClickListener(itemClickListener);
            // Paths are derived only once per row and cached in its map. For example, a MediaPath
            // of "a/b.jpg" gives the URL getUploadRoot() + "a/b.jpg".
            if (StringUtils2.isEmpty(localPath)) {
                localPath = mediaPathHelper.getLocalDir(mediaPath);
                data.put("LocalPathMedia", localPath);

                url = mediaPathHelper.getUploadRoot() + mediaPath;
                data.put("UrlPathMedia", url);
            }

            // hideIcon picks the right-hand (_R) or left-hand (_L) audio icon. AudioStatus "1"
            // shows the pause form, and any other value, including null, shows the default icon.
            if (ContentType.AUDIO.toString().equals(mediaTypeStr)) {
                Bitmap bitmap;
                String status = data.get("AudioStatus");
                if ("1".equals(status)) {
                    bitmap = bitmapCache.get(hideIcon ? "AUDIO_PAUSE_R" : "AUDIO_PAUSE_L");
                }
                else {
                    bitmap = bitmapCache.get(hideIcon ? "AUDIO_R" : "AUDIO_L");
                }
                imageView.setImageBitmap(bitmap);
            }
            else if (ContentType.VIDEO.toString().equals(mediaTypeStr)) {
                QaDetailFragment.this.setImage(imageView, localPath, url, 120, false, scrolling, "true".equals(loadFailed), videoImage);
            }
            else if (ContentType.PHOTO.toString().equals(mediaTypeStr)) {
                setImageFromCache(imageView, localPath, url, 120, false, scrolling, "true".equals(loadFailed), picImage);
            }
            else { // 文本数据
                uiContainer.setOnClickListener(null);
                uiContainer.setOnLongClickListener(longClickListener);

                textView.setText(EmotionHelper.replaceEmoticons(getActivity(), content, extras));
                textView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
            }

            uiContainer.setVisibility(View.VISIBLE);
        }

        /**
         * With hideIcon true, the right avatar shows the logged-in user under the app's own role.
         * Otherwise the left avatar shows the sender under the swapped role. For example, role
         * "Doctor" with hideIcon false builds the path with "Patient"; any role other than
         * "Doctor" swaps to "Doctor". The userId parameter shadows the field, which holds the
         * logged-in name. Paths are cached in the row after the first bind.
         */
        protected void bindUser(ImageView imageViewLeft, ImageView imageViewRight, String userId, boolean hideIcon,
                int position, Map<String, String> data) {
            String loadFailed = data.get("LoadError_User");
            String url = data.get("UrlPathUser");
            String localPath = data.get("LocalPathUser");
            if (StringUtils2.isEmpty(localPath)) {
                String appRole = appManager.getRole();
                String user = userId;
                if (hideIcon) {
                    user = this.userId;
                }
                else {
                    appRole = "Doctor".equals(appRole) ? "Patient" : "Doctor";
                }

                url = mediaPathHelper.resolvePath(user);
                localPath = mediaPathHelper.getImagePath(appRole, user);

                data.put("UrlPathUser", url);
                data.put("LocalPathUser", localPath);
            }

            if (hideIcon) {
                imageViewRight.setTag(R.string.dp__app_key1, position);
                imageViewRight.setTag(R.string.dp__app_key2, "_User");
                setImageFromCache(imageViewRight, localPath, url, avatarSize, true, scrolling, "true".equals(loadFailed),
                        bitmapCache.get("USER_DEF"));
            }
            else {
                imageViewLeft.setTag(R.string.dp__app_key1, position);
                imageViewLeft.setTag(R.string.dp__app_key2, "_User");
                setImageFromCache(imageViewLeft, localPath, url, avatarSize, true, scrolling, "true".equals(loadFailed),
                        bitmapCache.get("USER_DEF"));
            }
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
    }

    /**
     * Creates the adapter over messageList on first use. Only the first call jumps to the bottom,
     * and firstLoad is cleared on every call.
     */
    protected void refreshAdapter() {
        if (adapter == null) {
            adapter = new QaDetailAdapter(getActivity(), R.layout.qa_detail_item, messageList, new String[]{},
                    new int[]{});
            listView.setAdapter(adapter);
        }

        adapter.notifyDataSetChanged();
        if (firstLoad) {
            scrollToBottom();
        }
        firstLoad = false;
    }

    protected void scrollToBottom() {
        // Posted so the jump runs after the list has taken the new count. Scrolling to the bottom
        // also hides the popup and zeroes the count.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listView.getCount() - 1);
                hidePopup();
            }
        });
    }

    protected void smoothScrollToBottom() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(listView.getCount() - 1);
                hidePopup();
            }
        });
    }

    @SuppressLint("InlinedApi")
    public void showNumberPopup() {
        if (newMessageCount > 0 && getSendButton() != null) {
            if (listView.getLastVisiblePosition() != listView.getCount() - 1) {
                if (popupWindow == null) {
                    View numberView = View.inflate(getActivity(), R.layout.popup_number_page, null);
                    numberText = (TextView)numberView.findViewById(R.id.popup_tv_number);

                    popupWindow = new PopupWindow(numberView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                    popupWindow.setFocusable(false);

                    numberText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            smoothScrollToBottom();
                        }
                    });
                }

                numberText.setText(String.valueOf(newMessageCount));
                int[] location = new int[2];
                sendButton.getLocationOnScreen(location);
                if (popupWindow.isShowing()) {
                    // -1 keeps the current width and height
                    popupWindow.update(sendButton, 0, -(EmotionHelper.dipToPx(getActivity(), 48) + sendButton.getMeasuredHeight()),
                            -1, -1);
                }
                else {
                    popupWindow.showAtLocation(sendButton, Gravity.NO_GRAVITY,
                            location[0], location[1] - EmotionHelper.dipToPx(getActivity(), 48));
                }
            }
        }
    }

    /**
     * Looked up in the activity layout on first call and kept afterwards.
     */
    protected Button getSendButton() {
        if (sendButton == null) {
            sendButton = (Button)getActivity().findViewById(R.id.qa_detail_sender_send);
        }
        return sendButton;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initData must come before initViews; the load itself comes later, from onResume.
        super.onActivityCreated(savedInstanceState);
        initData();
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -99 is the sentinel for a missing "Position" extra; only results that carry one trigger
        // a redraw.
        if (data != null && data.getIntExtra("Position", -99) != -99) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain tv_empty and pull_fresh_layout_list, which initViews looks up.
        View view = inflater.inflate(R.layout.x_pulllist, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // Releases before the superclass tears down, while the dialog, player and popup are still
        // reachable.
        releaseResources();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    protected void hidePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The count is zeroed even when no popup exists, so a later showNumberPopup starts from
        // nothing.
        newMessageCount = 0;
    }

    /**
     * The lookup is repeated until the fragment is found, then cached; a match is cast to
     * QaDetailFragment3.
     */
    protected void findSenderFragment() {
        if (senderFragment == null) {
            Fragment f = getActivity().getSupportFragmentManager().findFragmentById(R.id.qa_detail_sender_fragment);
            if (f != null) {
                senderFragment = (QaDetailFragment3)f;
            }
        }
    }

    protected void loadData() {
        // Loads only while the fragment is marked visible to the user; the first load takes the
        // latest page, later ones only newer rows.
        if (getUserVisibleHint()) {
            if (firstLoad) {
                loadLatest();
            }
            else {
                loadNewer();
            }
        }
    }

    /**
     * Recycled bitmaps cannot be drawn again, so the adapter must not bind rows after this.
     * seenIds is cleared as well.
     */
    protected void releaseResources() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        for (Bitmap bitmap : bitmapCache.values()) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        hidePopup();
        seenIds.clear();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before the first load, onResume handles loading. Afterwards, becoming visible fetches
        // newer rows, and jumps to the bottom if the sender fragment's tools are shown.
        if (isVisibleToUser && !firstLoad) {
            loadData();

            findSenderFragment();
            if (senderFragment != null && senderFragment.isToolsShown()) {
                scrollToBottom();
            }
        }
    }
}
