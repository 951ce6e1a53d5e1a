/*
 * Shows a doctor's or department's schedule for seven days as a grid of five columns (date,
 * weekday, three periods) and opens a popup list of bookable entries under the tapped day.
 * onInitData reads the intent extras and sizes, and onInitListeners builds the grid and calls
 * loadSchedule. DataLoader results come back as uiHandler messages: 20 fills the grid through
 * fillCalendar, and 21 stores the list through handleScheduleResult, which then slides the grid
 * apart with expandCells. The requesting and animating flags gate taps, and dismissing the popup
 * runs collapseCells, which reverses the slide.
 */
package com.ralderel.pit.schedule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.dp.error.AppException;
import com.ralderel.dp.error.AppException.ErrorLevel;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.DataSyncManager;
import com.ralderel.media2.SlideAnimations;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pit.find.DeptDetailActivity;
import com.ralderel.pit.find.DoctorDetailActivity;
import com.ralderel.pitcsfy.R;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排班查询
 */
@SuppressLint("HandlerLeak")
public class ScheduleActivity extends BaseActivity {

    /**
     * Column keys in grid order. Each is appended to an "MM-dd" date to tag grid cells, so
     * fillCalendar can find them, and it also keys each row's CellInfo map.
     */
    private static final String [] periodKeys = {"DATE", "WEEK", "AM", "PM", "Night"};

    /**
     * Both sizes are filled in onInitData from appGlobal; the width sizes the cells and the popup,
     * and the height feeds the scroll calculation in expandCells.
     */
    protected int screenWidth;
    protected int screenHeight;

    /**
     * Holds the header row plus the day rows at or above the selected row; expandCells moves rows
     * between this and gridLayout2 so the popup can sit between them.
     */
    protected LinearLayout gridLayout1;
    protected LinearLayout gridLayout2;
    /**
     * Invalidated on every refreshTicker tick while an animation runs; fillCalendar also looks up
     * cell views inside it by tag.
     */
    protected RelativeLayout contentGrid;
    /**
     * Slides in the opposite direction to gridLayout1 during expand and collapse, opening a gap of
     * the list height.
     */
    protected RelativeLayout contentGrid2;

    /**
     * Upper bound, in pixels, for the height opened for the popup list.
     */
    protected int maxCellsHeight;
    protected int cellSpacing;
    protected int cellHeight;
    protected int baseOffset;
    /**
     * Both are computed in expandCells; collapseCells reuses translateStart and translateEnd to
     * animate back, so they must be left as the last expand set them.
     */
    protected int scrollOffset;
    protected int translateStart;
    protected int translateEnd;
    /**
     * Screen y of gridLayout1's content, measured once on the first expand and cached while it is
     * non-zero.
     */
    protected int gridTop;

    /**
     * Flipped by both expandCells and collapseCells, so toggleCells chooses the next one of the
     * two.
     */
    protected boolean expanded;

    protected boolean animating;

    /**
     * Entries from "WorkScheduleDept" for the selected cell; these back the popup adapter, and
     * their count sets how much space is opened.
     */
    protected JSONArray scheduleRows;
    protected Animation expandAnim;
    protected Animation collapseAnim;
    protected LinearLayout.LayoutParams gridParams;
    protected LinearLayout.LayoutParams gridParamsAlt;

    protected View selectedView = null;

    protected PopupWindow popup;
    /**
     * Day rows by day index 0..6, without the header row; expandCells reads them to move rows
     * between the two grid layouts.
     */
    protected View [] cellGroups;

    protected boolean bookingEnabled;

    /**
     * Keyed by "MM-dd" date, then by period key. fillCalendar rebuilds it on each load, with eight
     * dates: the header date (the day before baseDate) and the seven days from baseDate.
     */
    protected HashMap<String, HashMap<String, CellInfo>> cellMap = null;

    // 医生代码
    private String doctorCode;
    // 科室代码
    private String deptCode;
    // 所选代码
    private String selectedCode = "";
    // 起算日期
    private String startDate = "";
    // 基准日期
    private Date baseDate;
    // 排班种类
    private String scheduleType;

    /**
     * Shared loader; the request ids passed to fetchData (20, 21) come back as uiHandler message
     * codes.
     */
    private DataLoader dataLoader;

    /**
     * Same Bundle object as the intent extras; the click handlers write Period, RequestType,
     * BizDate and the codes into it, and openRegisterPage reads BizDate back.
     */
    private Bundle intentParams;

    /**
     * Attached to contentGrid2's slide in expandCells, so the popup is shown only after that slide
     * finishes and not before the space exists.
     */
    protected Animation.AnimationListener expandListener = new Animation.AnimationListener() {

        // Starts the refresh ticker so the content area redraws during the slide; removing it
        // first keeps only one ticker posted.
        public void onAnimationStart(Animation animation) {
            animating = true;
            uiHandler.removeCallbacks(refreshTicker);
            uiHandler.post(refreshTicker);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            animating = false;
            // Anchor and offset were stored as tags on popupAnchor by showPopup, which prepares
            // the popup but does not show it.
            View anchorView = (View)popupAnchor.getTag();
            int yOffset = (Integer)popupAnchor.getTag(R.string.app_name);

            popup.showAsDropDown(anchorView, 0, yOffset);

            uiHandler.removeCallbacks(refreshTicker);
        }
    };

    /**
     * Attached to contentGrid2's slide back in collapseCells; it only runs the redraw ticker for
     * the length of the animation.
     */
    protected Animation.AnimationListener collapseListener = new Animation.AnimationListener() {

        public void onAnimationStart(Animation animation) {
            animating = true;
            uiHandler.removeCallbacks(refreshTicker);
            uiHandler.post(refreshTicker);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
            animating = false;

            uiHandler.removeCallbacks(refreshTicker);
        }
    };

    /**
     * Every result and error is routed here so the view work happens on the handler's thread. 555
     * redraws, 20 is the week schedule, 21 is the department list, and 2 is an error carrying an
     * AppException.
     */
    protected Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Drops late loader results once the activity is closing.
            if (isFinishing())
                return;

            if (msg.what == 555) {
                contentGrid.invalidate();
            } else if (msg.what == 20) {
                dismissProgress();
                fillCalendar(msg.obj);
            } else if (msg.what == 21) {
                // Clearing the flag lets cell taps through again after the list request ends.
                requesting = false;
                handleScheduleResult(msg.obj);
            } else
            if (msg.what == 2) {
                // Error path: clears the busy flag, the page progress and the per-cell progress
                // view, then shows the message as an alert or a toast depending on its level.
                requesting = false;

                dismissProgress();
                if (progressView != null)
                    hideProgress2();

                if (msg.obj != null) {
                    AppException e = (AppException) msg.obj;

                    ErrorLevel level = e.getLevel();

                    if (level == ErrorLevel.ALERT) {
                        MessageDialogs.showAlert(ScheduleActivity.this, e.getMessage());
                    } else if (level == ErrorLevel.HINT) {
                        MessageDialogs.showToast(ScheduleActivity.this, e.getMessage());
                    }
                }
            }
        }
    };

    protected View progressView = null;

    protected boolean requesting = false;

    /**
     * Returns 1 as soon as any entry has Status 1; otherwise it returns the last entry's Status,
     * or 0 when the array is null or empty. Example: statuses [9, 1, 8] give 1, and [9, 8] give 8.
     */
    protected int getFirstStatus(JSONArray arrSchedule) {
        int status = 0;

        int length = (arrSchedule == null) ? 0 : arrSchedule.length();

        for (int i = 0; i < length; i++) {

            JSONObject objSchedule = arrSchedule.optJSONObject(i);

            status = objSchedule.optInt("Status", 0);

            if (status == 1) {
                break;
            }
        }

        return status;
    }

    /**
     * Set only on cells that fillCalendar marked clickable; their tag has already been replaced by
     * a CellInfo.
     */
    protected View.OnClickListener cellClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Taps are ignored while a list request or a slide is in progress, so expandCells
            // cannot be started twice.
            if (requesting)
                return;

            if (!animating) {

                CellInfo cell = (CellInfo) view.getTag();
                // Day index 0..6 set when the grid was built (row number minus one), used as a day
                // offset from baseDate.
                int cellPos = (Integer) view.getTag(R.string.app_key);

                JSONArray arrSchedule = cell.getRows();

                int status = getFirstStatus(arrSchedule);

                if (status == 1) {
                    // 有号
                    progressView = (View) view.getTag(R.string.app_key2);

                    Object objPeriod = cell.getExtra("Period");

                    Object objDate = cell.getExtra("Date");

                    // Example: with baseDate on the 5th and cellPos 2, workDate is the 7th.
                    Date workDate = ThemeHelper.addDays(baseDate, cellPos);

                    intentParams.putString("Period", objPeriod==null?"":objPeriod.toString());
                    intentParams.putString("RegisterPeriod", objDate==null?"":objDate.toString());
                    intentParams.putString("RequestType", scheduleType);
                    intentParams.putLong("BizDate", workDate.getTime());

                    // Only one cell stays highlighted; the previous one is cleared first.
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }

                    selectedView = view;
                    selectedView.setSelected(true);

                    onCellSelected(ConvertUtils.getDate2Str(workDate), objPeriod==null?"":objPeriod.toString(), arrSchedule);

                } else {

                    // Any status other than 1 gets an alert: 9 is full, 8 is stopped, and
                    // everything else, including 0, uses the pause text.
                    int appPromptNo;

                    if (status == 9) {
                        // 满
                        appPromptNo = R.string.schedule_i_full;
                    } else if (status == 8) {
                        // 停
                        appPromptNo = R.string.schedule_i_stop;
                    } else {
                        // 歇
                        appPromptNo = R.string.schedule_i_pause;
                    }
                    uiHandler.obtainMessage(2, new AppException(getString(appPromptNo), ErrorLevel.ALERT)).sendToTarget();
                }
            }
        }
    };

    // 动画期间不断刷新内容区域
    protected Runnable refreshTicker = new Runnable() {
        public void run() {
            uiHandler.sendEmptyMessage(555);
            uiHandler.postDelayed(refreshTicker, 5);
        }
    };

    /**
     * Forwards the result with the request id as the message code, so the handler can tell the two
     * requests apart.
     */
    protected DataLoader.ResultListener dataCallback = new DataLoader.ResultListener() {

        @Override
        public void onResult(int id, TransDataResult result) {
            uiHandler.obtainMessage(id, result).sendToTarget();
        }
    };

    protected DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {
        @Override
        public void onError(int id, Exception e) {
            // Cleared before the error message so the handler does not try to hide a spinner that
            // belongs to this failed request.
            progressView = null;
            uiHandler.obtainMessage(2, new AppException(e, ErrorLevel.HINT)).sendToTarget();
        }
    };


    protected LinearLayout popupAnchor = null;
    protected ListView popupList = null;
    protected JsonListAdapter deptAdapter = null;

    /**
     * Builds the popup window once and reuses it, but builds a new adapter on every call from the
     * current scheduleRows. It stores the anchor and offset for expandListener to use, and it does
     * not show the popup itself.
     */
    protected void showPopup(View anchorView, int yOffset, int listHeight) {
        if (popup == null) {
            popupList = new ListView(this);
            popupAnchor = new LinearLayout(this);

            popupList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            popupList.setVerticalScrollBarEnabled(false);
            popupList.setCacheColorHint(0);
            popupAnchor.addView(popupList);

            popup = new android.widget.PopupWindow(popupAnchor, screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            // A background drawable is set together with outside-touchable and focusable, so a
            // touch outside or the back key can dismiss the popup, which then collapses the grid.
            popup.setBackgroundDrawable(new BitmapDrawable());
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);

            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    collapseCells();
                }
            });

            popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {

                    // Booking may be turned off by the "Booking" preference read in onInitData; in
                    // that case every item tap only alerts.
                    if (!bookingEnabled) {
                        uiHandler.obtainMessage(2, new AppException(getString(R.string.schedule_i_booking_close), ErrorLevel.ALERT)).sendToTarget();
                        return;
                    }

                    final JSONObject objSchedule = deptAdapter.getItemObject(position);
                    final int scheduleStatus = objSchedule.optInt("Status");

                    if ((scheduleStatus == 9) || (scheduleStatus == 8)) {
                        int errorNo = scheduleStatus == 9 ? R.string.schedule_i_full : R.string.schedule_i_stop;
                        uiHandler.obtainMessage(2, new AppException(getString(errorNo), ErrorLevel.ALERT)).sendToTarget();
                        return;
                    }

                    // Registration continues only after DataSyncManager reports a login; the row
                    // is re-read inside the callback by its position.
                    DataSyncManager.getInstance(appGlobal).ensureLoggedIn(getParent(), new DataSyncManager.LoginCallback() {
                        @Override
                        public void onLoggedIn() {
                            deptAdapter.setSelectedPosition(position);

                            JSONObject objSchedule = deptAdapter.getItemObject(position);

                            String requestType = objSchedule.optString("Type");

                            intentParams.putString("Period", objSchedule.optString("Period"));
                            intentParams.putString("RequestType", requestType);
                            intentParams.putString("DoctorCode", objSchedule.optString("Doctor"));
                            intentParams.putString("DeptCode", objSchedule.optString("Dept"));

                            openRegisterPage(objSchedule);
                        }
                    });
                }
            });
        }

        // The three fields fill the item's name, level and description views. The override then
        // adjusts the name view so it can open a detail page.
        deptAdapter = new JsonListAdapter(this, R.layout.register_schedule_dept_item, scheduleRows,
                new String[] { "OpName", "LevName", "DeptName" }, new int[] { R.id.register_schedule_name, R.id.register_schedule_lev, R.id.register_schedule_desc }) {
            @Override
            public void bindView(View view, Context context, JSONObject obj, int position) {
                super.bindView(view, context, obj, position);

                // The first element is taken to be the name view, and the row position is stored
                // on it for detailClickListener.
                View [] views = (View [])view.getTag();

                JSONObject objSchedule = scheduleRows.optJSONObject(position);
                // A Type starting with "1" means a doctor entry, compared by Doctor code;
                // otherwise it is compared by Dept code.
                String optionCode = objSchedule.optString("Type", "").startsWith("1") ?
                    objSchedule.optString("Doctor") : objSchedule.optString("Dept");

                TextView v = (TextView)views[0];

                v.setTag(position);

                int scheduleStatus = objSchedule.optInt("Status");
                if ((scheduleStatus == 9) || (scheduleStatus == 8))
                    v.setText(v.getText().toString() + (scheduleStatus == 9 ? "[满]" : "停"));

                // 当前所查的医生/科室不可再点击查看详情
                if ((selectedCode != null) && selectedCode.equals(optionCode)) {
                    v.getPaint().setUnderlineText(false);
                    v.setTextColor(Color.BLACK);
                    v.setClickable(false);
                    v.setOnClickListener(null);
                } else {
                    v.getPaint().setUnderlineText(true);
                    v.setTextColor(Color.BLUE);
                    v.setClickable(true);
                    v.setOnClickListener(detailClickListener);
                }
            }
        };

        // The list height is the expandHeight worked out in expandCells, so the list fills exactly
        // the gap the slide opens.
        popupList.getLayoutParams().height = listHeight;

        popupList.setAdapter(deptAdapter);

        popupAnchor.setTag(anchorView);
        popupAnchor.setTag(R.string.app_name, yOffset);
    }

    /**
     * Opens the doctor or department detail page for the tapped popup row, picked by the Type
     * prefix ("1" doctor, "0" department). A blank or unknown Type only shows a toast.
     */
    private View.OnClickListener detailClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();

            // Position comes from the tag set in bindView, so it indexes the same scheduleRows the
            // adapter shows.
            JSONObject objDept = scheduleRows.optJSONObject(position);
            String scheduleType = objDept.optString("Type");

            if(!StringUtils.isNullOrEmpty(scheduleType)) {

                Intent intDetail = null;
                Bundle params = new Bundle();
                params.putString("StartDate", startDate);
                params.putString("Name", objDept.optString("OpName"));
                params.putString("DoctorCode", objDept.optString("Doctor"));
                params.putString("DeptCode", objDept.optString("Dept"));
                params.putString("DeptName", objDept.optString("DeptName"));

                if (scheduleType.startsWith("1")) {

                    intDetail = new Intent(ScheduleActivity.this, DoctorDetailActivity.class);

                } else if (scheduleType.startsWith("0")) {

                    intDetail = new Intent(ScheduleActivity.this, DeptDetailActivity.class);

                } else {

                    MessageDialogs.showToast(ScheduleActivity.this, getString(R.string.schedule_i_booking_type_error));
                }

                if(null != intDetail) {
                    intDetail.putExtras(params);
                    startActivity(intDetail);
                    overridePendingTransition(R.anim.nsdk_anim_rg_menu_enter, R.anim.nsdk_anim_rg_routeinfo_slide_out_top);
                }

            } else {

                MessageDialogs.showToast(ScheduleActivity.this, getString(R.string.schedule_i_booking_detail));

            }
        }
    };

    /**
     * Display model for one grid cell. Kind "Text" draws text, "Image" draws imageRes, and "None"
     * is the kind set by the no-argument constructor. Rows holds the schedule entries for that day
     * and period, and extras carries the Period and Date used on click.
     */
    class CellInfo{
        private String kind;
        private String text;
        private int textColor;
        private int imageRes;
        private JSONArray rows;
        private boolean bold;

        private HashMap<String, Object> extras;

        private boolean clickable = false;

        public CellInfo() {
            this("None", "", Color.BLACK);
        }

        public CellInfo(String text) {
            this(text, Color.BLACK);
        }

        public CellInfo(String text, int textColor) {
            this(text, textColor, false, false);
        }

        public CellInfo(String text, int textColor, boolean bold, boolean clickable) {
            this("Text", text, textColor, bold, clickable);
        }

        public CellInfo(String text, boolean bold) {
            this(text, Color.BLACK, bold, false);
        }

        public CellInfo(String kind, String text, int textColor) {
            this(kind, text, textColor, false, false);
        }

        public CellInfo(String kind, String text, int textColor, boolean bold, boolean clickable) {
            this.kind = kind;
            this.text = text;
            this.textColor = textColor;
            this.bold = bold;
            this.clickable = clickable;
        }

        public Object getExtra(String key) {
            return (extras == null) ? null : extras.get(key);
        }

        /**
         * Created on first call and kept, so callers can append to the returned array and the cell
         * sees the change.
         */
        public JSONArray getRows() {
            rows = (rows == null) ? new JSONArray() : rows;
            return rows;
        }

        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }

        /**
         * The map is created lazily; a repeated key overwrites the earlier value.
         */
        public void putExtra(String key, Object value) {
            if (extras == null)
                extras = new HashMap<String, Object>();

            extras.put(key, value);
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public int getTextColor() {
            return textColor;
        }

        public void setKind(String kind) {
            this.kind = kind;
        }

        public String getKind() {
            return kind;
        }

        public int getImageRes() {
            return imageRes;
        }

        public String getText() {
            return text;
        }
    }

    @Override
    protected void init(Bundle savedInstanceState, boolean isCreate) {
        super.init(savedInstanceState, false);
        // Stores the parent activity in the inherited field; the login and page-transition calls
        // also go through getParent().
        activity = getParent();
    }

    /**
     * Requests the schedule from baseDate to baseDate + 7 days as request id 20. The Code is the
     * doctor code when Type starts with "1", otherwise the department code. The JSON is built by
     * string concatenation, so the values are inserted as they are.
     */
    protected void loadSchedule() {

        if (isFinishing())
            return;

        showProgress(R.string.load_loading);

        StringBuilder sb = new StringBuilder("{");

        sb.append("\"getWorkSchedule\":{")
            .append("\"Type\":\"").append(scheduleType).append("\",")
            .append("\"Code\":\"").append(scheduleType.startsWith("1") ? doctorCode : deptCode).append("\",")
            .append("\"FromDate\":\"").append(ConvertUtils.getDate2Str(baseDate)).append("\",")
            .append("\"ToDate\":\"").append(ConvertUtils.getDate2Str(ThemeHelper.addDays(baseDate, 7))).append("\"")
            .append("}");

        sb.append("}");

        dataLoader.fetchData(20, "CommonSvr", sb.toString(), dataCallback, errorCallback, true);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onInitListeners() {
        // Relies on onInitData having already set screenWidth, cellSpacing, cellHeight, baseDate
        // and cellGroups.
        addContent(inflater.inflate(R.layout.schedule_page, null));

        gridLayout2 = (LinearLayout)findViewById(R.id.schedule_grid2);
        contentGrid = (RelativeLayout)findViewById(R.id.schedule_content);

        gridLayout1 = (LinearLayout)findViewById(R.id.schedule_grid1);
        contentGrid2 = (RelativeLayout)findViewById(R.id.schedule_content2);

        TextView tvTip = (TextView)findViewById(R.id.schedule_tip_lbl);

        Spannable text = new SpannableStringBuilder(getString(R.string.schedule_l_tip));

        int picSize = (int)getResources().getDimension(R.dimen.icon_small);

        Drawable drbSchedule = getResources().getDrawable(R.drawable.pic_schedule);
        drbSchedule.setBounds(0, 0, picSize, picSize);
        // Image spans take the place of the given character ranges of the tip string; the start is
        // inclusive and the end exclusive.
        text.setSpan(new ImageSpan(drbSchedule, ImageSpan.ALIGN_BOTTOM), 11, 19, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        Drawable drbTip = getResources().getDrawable(ThemeHelper.getDrawableId(this, "pic_tip"));
        drbTip.setBounds(0, 0, picSize, picSize);
        text.setSpan(new ImageSpan(drbTip, ImageSpan.ALIGN_BOTTOM), 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tvTip.setText(text);

        int padding = gridLayout1.getPaddingLeft() + gridLayout1.getPaddingRight();

        // Five columns share the width after padding and four gaps. Example: width 720, padding
        // 20, spacing 1 give (720 - 20 - 4) / 5 = 139 pixels.
        int cellWidth = (screenWidth - padding - (4 * cellSpacing)) / 5;

        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellWidth, cellHeight);

        LayoutInflater mInflater = LayoutInflater.from(this);
        View cell;

        Calendar cal = ConvertUtils.getCalendar();
        cal.setTime(baseDate);
        // Starts one day before baseDate, because row 0 (the header) takes that date and each
        // later row adds one day.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        sdf.setTimeZone(ConvertUtils.AppTimeZone);

        int seperatorColor = getResources().getColor(R.color.gray);
        int rowColor1 = getResources().getColor(R.color.book_grid_title);
        int rowColor2 = getResources().getColor(R.color.book_grid_data);

        // 第 0 行为表头，其后 7 行为逐日排班
        for (int p = 0; p <= 7; p++) {

            cal.add(Calendar.DAY_OF_MONTH, p == 0 ? 0 : 1);
            String date = sdf.format(cal.getTime());

            int rowColor = p == 0 ? rowColor1 : rowColor2;

            LinearLayout row = new LinearLayout(this);
            row.setBackgroundColor(seperatorColor);

            // Reset at each row start so its first cell gets no gap; later cells then get
            // cellSpacing.
            cellParams.leftMargin = 0;
            cellParams.topMargin = 0;

            for (int i = 0; i < 5; i++) {
                View rowView = mInflater.inflate(R.layout.regist_item, null);
                LinearLayout ll = (LinearLayout)rowView.findViewById(R.id.regist_schedule_ly);

                // Header cells and the date and weekday columns are text; the three period columns
                // of day rows are images.
                if ((p == 0) || (i < 2)) {
                    cell = new TextView(this);
                    ((TextView)cell).setTextSize(16);
                    ((TextView)cell).setGravity(Gravity.CENTER);
                } else {
                    cell = new ImageView(this);
                    ((ImageView)cell).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

                ll.addView(cell, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                // Tag such as "03-05AM": date plus column key. fillCalendar finds the view with it
                // and then replaces the tag with a CellInfo.
                cell.setTag(date + periodKeys[i]);
                // Day index for the click handlers; it is -1 on header cells, which never get a
                // click listener.
                cell.setTag(R.string.app_key, p - 1);
                cell.setTag(R.string.app_key2, rowView.findViewById(R.id.regist_schedule_prog));

                rowView.setBackgroundColor(rowColor);

                rowView.setLayoutParams(cellParams);

                row.addView(rowView);

                cellParams.topMargin = cellSpacing;
                cellParams.leftMargin = cellSpacing;
            }

            // Only day rows are stored, at index p - 1, so cellGroups lines up with the app_key
            // day index.
            if (p > 0)
                cellGroups[p - 1] = row;

            gridLayout1.addView(row);

        }

        loadSchedule();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {

        // Hides the page progress before the activity pauses.
        hideProgress();

        super.onPause();
    }

    /**
     * Always resets scheduleRows first, so a reply with no rows leaves an empty list. When rows
     * arrive and a cell is selected, it toggles the grid: it expands when collapsed, or collapses
     * when already open.
     */
    protected void handleScheduleResult(Object result) {

        scheduleRows = new JSONArray();

        if (result != null) {
            TransDataResult dataResult = (TransDataResult)result;

            if (dataResult != null) {
                if (dataResult.getCount() > 0) {

                    scheduleRows = dataResult.getRows("WorkScheduleDept");

                    // 刷新
                    if (null != selectedView) {
                        int cellPos = (Integer) selectedView.getTag(R.string.app_key);
                        toggleCells(cellPos);
                    }
                }
            }

            // Runs for any non-null result, so the spinner clears even when the count is zero.
            hideProgress2();

        } else {
            uiHandler.obtainMessage(2, new AppException(getString(R.string.schedule_l_dept_empty), ErrorLevel.ALERT)).sendToTarget();
        }
    }

    /**
     * Asks for the department/doctor list of one day and period as request id 21. It marks
     * requesting so cell taps are blocked until the handler gets 21 or 2.
     */
    protected void requestDeptSchedule(String bizDate, String period) {

        StringBuilder sb = new StringBuilder("{");

        sb.append("\"getWorkScheduleDept\":{")
            .append("\"Code\":\"").append(selectedCode).append("\",")
            .append("\"Type\":\"").append(scheduleType).append("\",")
            .append("\"Period\":\"").append(period).append("\",")
            .append("\"BizDate\":\"").append(bizDate).append("\"")
            .append("}");

        sb.append("}");

        requesting = true;

        dataLoader.fetchData(21, "CommonSvr", sb.toString(), dataCallback, errorCallback, true);
    }

    /**
     * The request is sent only for a cell that has schedule entries; an empty array gets an alert
     * instead.
     */
    protected void onCellSelected(String bizDate, String period, JSONArray arrSchedule) {

        if ((arrSchedule != null) && (arrSchedule.length() > 0)) {
            showProgress();

            requestDeptSchedule(bizDate, period);
        } else {
            uiHandler.obtainMessage(2, new AppException("医生排班发生错乱！", ErrorLevel.ALERT)).sendToTarget();
        }
    }

    /**
     * Copies the chosen entry into a new Bundle with BizDate taken from the last tapped cell, and
     * starts ScheduleNewActivity for a result with request code 1.
     */
    protected void openRegisterPage(JSONObject objSchedule) {

        Bundle params = new Bundle();

        params.putLong("BizDate", intentParams.getLong("BizDate"));
        params.putString("Period", objSchedule.optString("Period"));
        params.putString("PeriodName", objSchedule.optString("PeriodName"));
        params.putString("DeptCode", objSchedule.optString("Dept"));
        params.putString("DoctorCode", objSchedule.optString("Doctor"));
        params.putString("RequestType", objSchedule.optString("Type"));
        params.putString("Name", objSchedule.optString("OpName"));
        params.putString("DeptName", objSchedule.optString("DeptName"));
        params.putString("RegistTitle", objSchedule.optString("LevName"));
        params.putString("Price", objSchedule.optString("Price"));

        Intent intent = new Intent(this, ScheduleNewActivity.class);

        intent.putExtras(params);

        startActivityForResult(intent, 1);
        getParent().overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);
    }

    /**
     * Chooses between the two animations using the expanded flag.
     */
    protected void toggleCells(int cellPos) {
        if (expanded)
            collapseCells();
        else
            expandCells(cellPos);
    }

    /**
     * Acts on the per-cell spinner held in progressView and does nothing when none is set.
     */
    protected void showProgress() {

        if ((progressView != null) && !progressView.isShown())
            progressView.setVisibility(View.VISIBLE);
    }

    /**
     * Always clears progressView, so a later call does nothing until another cell sets it again.
     */
    protected void hideProgress2() {
        if ((progressView != null) && progressView.isShown()) {
            progressView.setVisibility(View.GONE);
        }

        progressView = null;
    }

    /**
     * Rebuilds cellMap from the header labels, the seven date and weekday rows and the
     * "WorkSchedule" entries. It then pushes each map entry onto the grid view tagged with the
     * same date and period.
     */
    @SuppressLint("SimpleDateFormat")
    protected void fillCalendar(Object result) {

        // Must run before the new dates are put in, so that no stale days from an earlier load
        // remain.
        cellMap.clear();

        HashMap<String, CellInfo> rowData = new HashMap<String, CellInfo>();

        Calendar cal = ConvertUtils.getCalendar();
        cal.setTime(baseDate);
        cal.add(Calendar.DAY_OF_MONTH, -1);

        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        sdf.setTimeZone(ConvertUtils.AppTimeZone);
        String bizDate = sdf.format(cal.getTime());

        List<String> periodList = Arrays.asList(
            getString(R.string.c_date)
            , getString(R.string.schedule_l_cell_week)
            , getString(R.string.schedule_l_cell_am)
            , getString(R.string.schedule_l_cell_pm)
            , getString(R.string.schedule_l_cell_night)
        );

        // Header row keyed by the day before baseDate, with bold labels for all five columns.
        rowData.put(periodKeys[0], new CellInfo(periodList.get(0), true));
        rowData.put(periodKeys[1], new CellInfo(periodList.get(1), true));
        rowData.put(periodKeys[2], new CellInfo(periodList.get(2), true));
        rowData.put(periodKeys[3], new CellInfo(periodList.get(3), true));
        rowData.put(periodKeys[4], new CellInfo(periodList.get(4), true));

        cellMap.put(bizDate, rowData);

        for (int i = 0; i < 7; i++) {
            cal.add(Calendar.DAY_OF_MONTH, 1);

            bizDate = sdf.format(cal.getTime());
            rowData = new HashMap<String, CellInfo>();
            rowData.put(periodKeys[0], new CellInfo(bizDate));
            rowData.put(periodKeys[1], new CellInfo(DisplayUtils.weekdayName(cal.getTimeInMillis())));
            cellMap.put(bizDate, rowData);
        }

        if (result != null) {
            final TransDataResult dataResult = (TransDataResult) result;

            if ((dataResult != null) && (dataResult.getCount() != 0)) {

                JSONArray arrSchedule = dataResult.getRows("WorkSchedule");
                JSONObject objSchedule;

                int length = arrSchedule.length();

                Date bizDateObj;

                for (int i = 0; i < length; i++) {

                    objSchedule = arrSchedule.optJSONObject(i);

                    // The server date is reduced to "MM-dd" to match cellMap keys; entries outside
                    // the eight dates are dropped by the containsKey check.
                    bizDateObj = ConvertUtils.Json2Date(objSchedule.optString("BizDate"));
                    bizDate = ConvertUtils.getDate2Str(bizDateObj, "MM-dd");

                    String periodName = objSchedule.optString("PeriodName");

                    if (cellMap.containsKey(bizDate)) {

                        rowData = cellMap.get(bizDate);

                        CellInfo cellInfo;

                        // PeriodName is used directly as the key. Only the names equal to a
                        // periodKeys value are drawn by the render loop below, and several entries
                        // for the same period are collected in one CellInfo.
                        if (rowData.containsKey(periodName)) {
                            cellInfo = rowData.get(periodName);
                        } else {
                            cellInfo = new CellInfo();
                        }

                        cellInfo.setKind("Image");

                        JSONArray arrRows = cellInfo.getRows();
                        arrRows.put(objSchedule);

                        rowData.put(periodName, cellInfo);

                        cellMap.put(bizDate, rowData);
                    }
                }
            }
        }

        // 回到表头行日期（起算日前一天）
        cal.add(Calendar.DAY_OF_MONTH, -7);

        int length = periodKeys.length;
        for (int i = 0; i <= 7; i++) {

            cal.add(Calendar.DAY_OF_MONTH, i == 0 ? 0 : 1);
            bizDate = sdf.format(cal.getTime());

            for (int j = 0; j < length; j++) {

                String periodKey = periodKeys[j];

                rowData = cellMap.get(bizDate);

                View view = contentGrid.findViewWithTag(bizDate + periodKey);

                // Period columns with no entries have no CellInfo and are skipped, so their view
                // keeps its string tag and gets no click listener.
                CellInfo cellData = rowData.get(periodKey);

                if (null != cellData) {

                    JSONArray arrSchedule = cellData.getRows();

                    if (arrSchedule.length() > 0) {
                        // 根据排班状态更换图标
                        int firstStatus = getFirstStatus(cellData.getRows());

                        cellData.setKind("Image");
                        // Status 9 shows full and 8 shows stopped. Otherwise, 1 shows the schedule
                        // icon and any other value reuses the stopped icon.
                        if (firstStatus == 9) {
                            // 满
                            cellData.setImageRes(R.drawable.pic_regist_full);
                        } else if (firstStatus == 8) {
                            // 停
                            cellData.setImageRes(R.drawable.pic_regist_stop);
                        } else {
                            cellData.setImageRes(firstStatus == 1 ? R.drawable.pic_schedule : R.drawable.pic_regist_stop);
                        }

                        cellData.putExtra("Period", periodKey);
                        cellData.putExtra("Date", bizDate);

                        cellData.setClickable(true);
                    }

                    if ("Text".equals(cellData.getKind())) {
                        TextView tv = (TextView) view;
                        tv.setText(cellData.getText());
                        tv.setTextColor(cellData.getTextColor());
                        tv.getPaint().setFakeBoldText(cellData.bold);
                    } else if ("Image".equals(cellData.getKind())) {
                        ((ImageView) view).setImageResource(cellData.getImageRes());
                    }

                    // Only cells with entries become clickable, with the selector background and
                    // cellClickListener.
                    if (cellData.clickable) {
                        view.setBackgroundResource(ThemeHelper.getDrawableId(this, "schedule_cell_selector"));
                        view.setOnClickListener(cellClickListener);
                    }

                    view.setTag(cellData);
                }
            }
        }
    }

    /**
     * Moves the rows below the selected day into gridLayout2, then slides gridLayout1 and
     * contentGrid2 apart by expandHeight and prepares the popup. The popup itself appears when
     * contentGrid2's slide ends.
     */
    protected void expandCells(int cellPos) {

        // Number of day rows currently in gridLayout1, without the header; it starts at 7.
        int childNum = gridLayout1.getChildCount() - 1;

        // 所选行之后的行移入第二个网格，使弹出列表插在所选行下方
        if ((childNum - cellPos - 1) > 0) {
            // Moves the rows after cellPos, last first, each to index 0, so they keep their order.
            // Example: with 7 rows and cellPos 2, rows 6, 5, 4, 3 are moved and gridLayout2 ends
            // up holding 3, 4, 5, 6.
            for (int i = (childNum - cellPos - 1); i > 0; i--) {
                View cellGroup = cellGroups[cellPos + i];
                gridLayout1.removeView(cellGroup);
                gridLayout2.addView(cellGroup, 0);
            }
        } else {
            // Brings back rows moved by an earlier expand, up to and including cellPos. Example:
            // with 3 rows left and cellPos 5, rows 3, 4 and 5 come back and row 6 stays in
            // gridLayout2.
            for (int i = childNum; i <= cellPos; i++) {
                View cellGroup = cellGroups[i];
                gridLayout2.removeView(cellGroup);
                gridLayout1.addView(cellGroup);
            }
        }

        if (gridTop == 0) {
            int[] xy = new int[2];
            gridLayout1.getLocationOnScreen(xy);
            gridTop = xy[1] + gridLayout1.getPaddingTop();
        }

        int length = scheduleRows == null ? 0 : scheduleRows.length();

        // Example: gridTop 200, cellHeight 60, spacing 1 and cellPos 2 give 200 + 180 + 2 = 382.
        int popupTop = gridTop + ((cellPos + 1) * cellHeight) + (cellSpacing * cellPos);

        // 缓冲伸展区域
        int expandHeight = length * (cellSpacing + cellHeight);
        if (expandHeight > maxCellsHeight) {
            expandHeight = maxCellsHeight;
        }

        // 整体滑入，负值表示相对原始位置
        scrollOffset = baseOffset + expandHeight - (screenHeight - popupTop);

        translateStart = 0;
        translateEnd = 0;

        scrollOffset = scrollOffset > 0 ? scrollOffset : 0;
        // Example with popupTop 700: the offset is 80 + 183 - 100 = 163. gridLayout1 then moves up
        // 163 and contentGrid2 moves down 20, still opening 183 pixels in total.
        translateStart = (scrollOffset > 0) ? (-scrollOffset): 0;
        translateEnd = (scrollOffset > 0) ? (expandHeight - scrollOffset) : expandHeight;

        expandAnim = SlideAnimations.slideToOffsetY(translateStart);
        collapseAnim = SlideAnimations.slideToOffsetY(translateEnd);

        // Fill-after keeps both layouts at their shifted positions until collapseCells animates
        // them back.
        expandAnim.setFillAfter(true);
        collapseAnim.setFillAfter(true);

        collapseAnim.setAnimationListener(expandListener);

        gridLayout1.startAnimation(expandAnim);
        contentGrid2.startAnimation(collapseAnim);

        // For the last day no row is left under the gap, so the popup is anchored to contentGrid2,
        // offset upward by its shift.
        if (cellPos == 6) {
            showPopup(contentGrid2, -translateEnd, expandHeight);
        } else
            showPopup(gridLayout1, translateStart, expandHeight);

        expanded = !expanded;
    }

    /**
     * Slides both layouts back from the offsets stored by the last expand and clears the selection
     * highlight. Rows stay in whichever grid layout they are in; the next expand rearranges them.
     */
    protected void collapseCells() {

        expandAnim = SlideAnimations.slideInFromOffsetY(translateStart);
        collapseAnim = SlideAnimations.slideInFromOffsetY(translateEnd);

        expandAnim.setFillAfter(true);
        collapseAnim.setFillAfter(true);

        collapseAnim.setAnimationListener(collapseListener);

        gridLayout1.startAnimation(expandAnim);
        contentGrid2.startAnimation(collapseAnim);

        if (selectedView != null) {
            selectedView.setSelected(false);
        }

        expanded = !expanded;
    }

    @Override
    protected void onInitData() {

        gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridParamsAlt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Pixel sizes from resources; expandCells and the grid build both rely on them.
        cellSpacing = (int)getResources().getDimension(R.dimen.schedule_spliter_height_1);
        cellHeight = (int)getResources().getDimension(R.dimen.minheight);
        baseOffset = (int)getResources().getDimension(R.dimen.schedule_spliter_height_80);
        maxCellsHeight = (int)getResources().getDimension(R.dimen.schedule_max_height);

        cellGroups = new View[7];

        // The result of this preference check gates item taps in the popup.
        bookingEnabled = appGlobal.getPrefStore().needsConfigRefresh("Booking", false);

        cellMap = new HashMap<String, HashMap<String, CellInfo>>();
        dataLoader = DataLoader.getInstance(appGlobal);

        // Assumes the intent carries extras with a non-null Type; both selectedCode and the
        // request Code follow its "1" prefix.
        Bundle params = getIntent().getExtras();
        intentParams = params;
        doctorCode = params.getString("DoctorCode");
        deptCode = params.getString("DeptCode");
        startDate = params.getString("StartDate");
        scheduleType = params.getString("Type");
        selectedCode = scheduleType.startsWith("1") ? doctorCode : deptCode;

        // Day zero of the grid; every cell date and BizDate is an offset from it.
        baseDate = ConvertUtils.getStr2Date(startDate);

        int[] dispSize = appGlobal.getScreenSize(this);

        screenWidth = dispSize[0];
        screenHeight = dispSize[1];
    }

    /**
     * True while a list request or a slide animation is in progress.
     */
    public boolean isBusy() {
        return requesting || animating;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 with RESULT_OK runs the stored DataSyncManager callback.
        if (Activity.RESULT_OK == resultCode && 1000 == requestCode) {
            DataSyncManager dmgr = DataSyncManager.getInstance(appGlobal);
            dmgr.invokeCallback();
        }
    }
}
