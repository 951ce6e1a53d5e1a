/*
 * Shows one booked examination order identified by a group number and lets the user pay for it or
 * cancel it. onCreate reads the title, group number and source page from saved state or the
 * launching intent, and must do so before super.onCreate. loadData fills people, notices and
 * orderInfo from HospitalDataAccess, and the views are then filled from them. Paying hands the
 * group number, the selected channel's tag and the token to OrderHelper. Cancelling posts a JSON
 * request through DataLoader; its callbacks reach the UI through a Handler, which marks the order
 * cancelled locally.
 */
package com.ralderel.pit.tj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.media.DataCache;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.BaseCompatActivity;
import com.ralderel.pitcsfy.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约/支付体检详情
 */
public class OrderDetailActivity extends BaseCompatActivity {
    /**
     * Step indicator in the footer. It is created at step 3 on first launch and found again by its
     * container id after recreation; refreshButtons moves it.
     */
    private PayStatusFragment statusFragment;

    /**
     * Key for every data query, for the pay submit and for the cancel request; it is kept in saved
     * state so it survives recreation.
     */
    private String groupNo; //订单组号

    private String orderTitle; //标题

    private String fromPage; //来自页面标识

    private AppGlobal appGlobal;

    private HospitalDataAccess dataAccess;

    private OrderInfo orderInfo; //订单信息

    private List<NoticeItem> notices; //注意事项列表

    /**
     * Each map holds "Name" and "OrderNo", taken from columns 1 and 0 of queryOrderAccounts;
     * loadData fills it once and fillPeople renders it.
     */
    private List<Map<String, String>> people; //预约的就诊人员列表

    private DataLoader dataLoader;

    private ColorStateList paidColors; //已支付、已预约文字颜色

    private ColorStateList cancelExpireColors; //退款中、已取消、已过期文字颜色

    private ColorStateList unpaidColors; //未支付文字颜色

    private TextView tabInfo; //左侧TAB

    private TextView tabNotices; //右侧TAB

    private TextView payLabel; //标题"支付通道"

    private TextView priceText; //总费用

    private TextView payStatusText; //订单状态

    private TextView bookTimeText; //预约时间

    private TextView descText; //订单说明

    private TextView noticesText; //订单注意事项

    private LinearLayout payChannelLayout; //支付通道容器

    private LinearLayout personLayout; //就诊人员列表

    private LinearLayout infoLayout; //订单详细信息

    private LinearLayout detailLayout; //详细信息内容按钮
    
    private LinearLayout controlLayout; //操作按钮容器

    private Button cancelButton; //取消预约按钮

    private Button payButton; //支付按钮

    private OrderHelper orderHelper;

    /**
     * True only when the tenant value PayTJ under MenuPIT/Phone is exactly "true". It picks the
     * status 1 label and colours and decides whether the tip panel shows.
     */
    private boolean mobilePayEnabled; //手机支付权限

    /**
     * 添加支付通道项
     */
    @SuppressLint("InflateParams")
    private void addChannel(int theme, int iconId, String resId, String tagId) {
        // theme is a single bit, and the row is added only when that bit is set in themeIndex. For
        // example, themeIndex 6 (2|4) adds the rows for bits 2 and 4 and skips bit 8.
        if ((ThemeHelper.themeIndex & theme) == theme) {
            View v = inflater.inflate(R.layout.phyexamine_orderpay_item, null);
            ImageView imgIcon = (ImageView) v.findViewById(R.id.phyexamine_orderpay_item_img_icon);
            TextView tvName = (TextView) v.findViewById(R.id.phyexamine_orderpay_item_tv_name);
            View tvStatus = v.findViewById(R.id.phyexamine_orderpay_item_tv_status);

            // The status view carries the channel code and the row carries the status view, so
            // selectChannel can reach both from a clicked row through tags.
            tvStatus.setTag(tagId);
            v.setTag(tvStatus);

            imgIcon.setImageResource(iconId);
            tvName.setText(resId);
            payChannelLayout.addView(v);

            v.setOnClickListener(channelClickListener);
        }
    }

    private void readArgs(Bundle savedInstanceState) {
        // Saved state wins over the intent, so the values written by onSaveInstanceState are used
        // after recreation.
        if (savedInstanceState != null) {
            groupNo = savedInstanceState.getString("GroupNo");
            orderTitle = savedInstanceState.getString("Title");
            fromPage = savedInstanceState.getString("From");
        } else {
            Intent intent = getIntent();
            orderTitle = intent.getStringExtra("Title");
            groupNo = intent.getStringExtra("GroupNo");
            fromPage = intent.getStringExtra("From");
        }
    }
    
    private void selectChannel(View v) {
        int count = payChannelLayout.getChildCount();
        
        // The old check mark is cleared only when another row is chosen, so clicking the selected
        // row again keeps it selected.
        if (selectedChannel != null && selectedChannel != v) {
            selectedChannel.setText("");
            selectedChannel.setBackgroundResource(R.drawable.nsdk_drawable_rg_demogps_pause);
        }
        
        for (int index = 0; index < count; index++) {
            View tmp = payChannelLayout.getChildAt(index);
            if (tmp == v) {
                // The row's tag, set in addChannel, is the status view that receives the check
                // mark and holds the channel code.
                selectedChannel = (TextView) v.getTag();
                selectedChannel.setText("√");
                selectedChannel.setBackgroundResource(R.drawable.nsdk_drawable_rg_demogps_pause_night);
                break;
            }
        }
    }

    private void showTip(ViewGroup panel) {
        // The panel is shown and refilled only for a non-empty tenant hint; otherwise its
        // visibility stays as the layout set it.
        String tip = dataAccess.getTenantValue("PIT/AppHint", "TJOrderValid", "");
        if (!TextUtils.isEmpty(tip)) {
            panel.setVisibility(View.VISIBLE);
            panel.removeAllViews();
            // Inflating with panel as root attaches the tip layout and returns the panel itself,
            // so findViewById searches inside it.
            View v = inflater.inflate(R.layout.user_pnl_tip, panel);
            if (!TextUtils.isEmpty(tip)) {
                TextView tipTxt = (TextView) v.findViewById(R.id.tip_txt);
                tipTxt.setText(tip);
            }
        }
    }

    private boolean isExpired(Date date) {
        // Compares today with the order date through ConvertUtils.getDateDiff; a negative result
        // counts as expired.
        return ConvertUtils.getDateDiff(6, ConvertUtils.getNowDay(), date) < 0;
    }

    /**
     * 读取订单相关数据
     */
    private void loadData() {
        mobilePayEnabled = "true".equals(dataAccess.getTenantValue("MenuPIT/Phone", "PayTJ", "false"));
        
        Cursor cursor = dataAccess.queryOrderAccounts(groupNo);
        if (cursor != null) {
            // On an empty cursor isAfterLast is already true after moveToFirst, so the loop body
            // never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Map<String, String> item = new HashMap<String, String>();
                item.put("Name", cursor.getString(1));
                item.put("OrderNo", cursor.getString(0));
                people.add(item);

                cursor.moveToNext();
            }
            cursor.close();
        }

        String discountCode = "";
        String itemCode = "";
        // Only the first "Pkg" sub-row is read; its columns 2 and 3 give the item and discount
        // codes for the notice lookup. With no row, both codes stay empty.
        cursor = dataAccess.queryOrderSubs(groupNo, "Pkg");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                itemCode = cursor.getString(2);
                discountCode = cursor.getString(3);
            }
            cursor.close();
        }
        
        cursor = dataAccess.queryExamineNotice(discountCode, itemCode);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NoticeItem item = new NoticeItem();
                item.title = cursor.getString(0);
                item.content = cursor.getString(1);
                notices.add(item);

                cursor.moveToNext();
            }
            cursor.close();
        }

        // Column 1 is a millisecond timestamp, 2 the status, 3 the price and 4 the description.
        // Only the first row is used, and orderInfo stays null when there is none.
        cursor = dataAccess.queryOrderByGroup(groupNo);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                orderInfo = new OrderInfo();

                Date date = new Date(cursor.getLong(1));
                orderInfo.date = ConvertUtils.getDate2Str(date, "yyyy-MM-dd");
                orderInfo.desc = cursor.getString(4);
                orderInfo.price = cursor.getString(3);
                orderInfo.status = cursor.getString(2);
                
                // This changes the status in memory only. refreshPayStatus then shows the order as
                // expired, and refreshButtons hides the footer.
                if ("1".equals(orderInfo.status) && isExpired(date)) {
                    orderInfo.status = "6";
                }
            }
            
            cursor.close();
        }
    }

    private void onPayClick() {
        // Without a PayTJ theme, or with themeIndex 0 or exactly 1, paying stops at an alert.
        // buildChannels likewise adds rows only when themeIndex is above 1.
        if (ThemeHelper.themeNames.contains("PayTJ")) {
            if (ThemeHelper.themeIndex == 0) {
                MessageDialogs.showAlert(this, "未开通支付功能！");
            } else if (ThemeHelper.themeIndex == 0x1) {
                MessageDialogs.showAlert(this, "不支持手机支付！");
            } else if ("1".equals(dataAccess.getCachedConfig("PayTJ/Hint"))) {
                startPay();
            } else {
                // The notice dialog, and with it startPay, is reached only when a BeforePay hint
                // is configured.
                String hint = dataAccess.getTenantValue("PIT/AppHint", "BeforePay", "");
                if (!StringUtils.isNullOrEmpty(hint)) {
                    View v = LayoutInflater.from(this).inflate(R.layout.lib_statement, null);
                    TextView txtHint = (TextView) v.findViewById(R.id.statement_hint);
                    txtHint.setText(hint);
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.statement_checkbox);
                    checkBox.setTextColor(Color.WHITE);
                    txtHint.setTextColor(Color.WHITE);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The choice is stored as soon as the box changes, even if the dialog
                            // is then closed with the exit button.
                            dataAccess.setCachedConfig("PayTJ/Hint", isChecked ? "1" : "0");
                        }
                    });
                    new AlertDialog.Builder(this).setView(v).setIcon(ThemeHelper.getAppIconResId(this)).setTitle(R.string.dialog_title_info).setPositiveButton(R.string.dialog_btn_agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startPay();
                        }
                    }).setNegativeButton(R.string.dialog_btn_exit, null).create().show();
                }
            }
        } else {
            MessageDialogs.showAlert(this, "不支持手机支付！");
        }
    }

    private void startPay() {
        // Created once on first pay and reused; onDestroy releases it.
        if (orderHelper == null) {
            orderHelper = new OrderHelper(this);
        }
        orderHelper.submitOrder(dataAccess, groupNo, selectedChannel.getTag().toString(), appGlobal.getToken());
    }

    private void onCancelClick() {
        // Paid ("2") and cancelled ("4") orders are refused locally, before any request is built.
        if ("2".equals(orderInfo.status)) {
            MessageDialogs.showAlert(this, "订单已支付，不能取消！");
            return;
        } else if ("4".equals(orderInfo.status)) {
            MessageDialogs.showAlert(this, "订单已取消，不能重复取消！");
            return;
        }

        MessageDialogs.buildDialog(this, "取消预约", "是否取消本次预约？", "是", "否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                showProgress("预约取消中...");

                // Produces
                // {"cancelOrDelExamineOrder":{"GroupNo":…,"DataStatus":…"4"…,"OP_Update":…token…}},
                // with each value passed through str2Json.
                StringBuilder sb = new StringBuilder("{");
                sb.append("\"cancelOrDelExamineOrder\":{").append("\"GroupNo\":").append(ConvertUtils.str2Json(groupNo)).append(",\"DataStatus\":").append(ConvertUtils.str2Json("4")).append(",\"OP_Update\":").append(ConvertUtils.str2Json(appGlobal.getToken())).append("}").append("}");
                // Action 1 returns through resultListener as message what 1, and the handler then
                // calls doCancel; a failure arrives as message 4004.
                dataLoader.fetchData(1, "TJSvr", sb.toString(), resultListener, errorListener, true);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void openDetail() {
        Intent i = new Intent(this, OrderContentDetailActivity.class);
        i.putExtra("Title", orderTitle);
        i.putExtra("GroupNo", groupNo);
        startActivity(i);
    }

    /**
     * 填充就诊人数据
     */
    @SuppressLint("InflateParams")
    private void fillPeople() {
        // Cleared first so a repeated call does not duplicate rows.
        personLayout.removeAllViews();

        View v = null;
        View split = null;
        for (Map<String, String> item : people) {
            v = inflater.inflate(R.layout.phyexamine_orderpay_item_people, null);
            
            TextView txtName = (TextView) v.findViewById(R.id.phyexamine_orderpay_item_people_tv_name);
            TextView txtOrderNo = (TextView) v.findViewById(R.id.phyexamine_orderpay_item_people_tv_orderno);
            split = v.findViewById(R.id.phyexamine_orderpay_item_people_v_split);
            
            txtName.setText(item.get("Name"));
            txtOrderNo.setText(item.get("OrderNo"));
            personLayout.addView(v);
        }
        
        // After the loop, v and split refer to the last row only. With three people, only the
        // third divider is hidden and its padding removed. With no people v is null and nothing
        // changes.
        if (v != null) {
            split.setVisibility(View.INVISIBLE);
            v.setPadding(0, 0, 0, 0);
        }
    }

    private void buildChannels() {
        // The label and the list start hidden and are shown only if at least one channel row was
        // added.
        payChannelLayout.removeAllViews();
        payLabel.setVisibility(View.GONE);
        payChannelLayout.setVisibility(View.GONE);
        
        // Bits 2 through 32 of themeIndex each enable one channel; themeIndex 10 (2+8) yields two
        // rows.
        if (ThemeHelper.themeNames.contains("PayTJ") && ThemeHelper.themeIndex > 1) {
            addChannel(2, R.drawable.pic_pay_alix, "支付宝", "AliPay");
            addChannel(4, R.drawable.pic_pay_union, "银联", "UnionPay");
            addChannel(8, R.drawable.pic_pay_weixin, "微信", "WX_APP");
            addChannel(16, R.drawable.pic_pay_cscb, "长沙银行", "CSCBPay");
            addChannel(32, R.drawable.pic_pay_ccb, "建设银行", "CCBPay");
        }
        
        if (payChannelLayout.getChildCount() > 0) {
            payChannelLayout.setVisibility(View.VISIBLE);
            payLabel.setVisibility(View.VISIBLE);
            // The first row is preselected so that startPay finds a channel tag.
            selectChannel(payChannelLayout.getChildAt(0));
        }
    }

    private void refreshPayStatus() {
        // Text and background are reset first, so a status matching no branch below shows blank.
        payStatusText.setText("");
        payStatusText.setBackgroundResource(0);
        if (orderInfo != null) {
            // The hint panel stays visible only for status 1, or when mobile pay is off.
            if (mobilePayEnabled && !"1".equals(orderInfo.status)) {
                findViewById(R.id.pnlhint).setVisibility(View.GONE);
            }
            if ("1".equals(orderInfo.status)) {
                // With mobile pay off, status 1 reads as booked in the paid colours instead of
                // unpaid.
                payStatusText.setText(mobilePayEnabled ? "未支付" : "已预约");
                payStatusText.setTextColor(mobilePayEnabled ? unpaidColors : paidColors);
                payStatusText.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_night);
            } else if ("2".equals(orderInfo.status)) {
                payStatusText.setText("已支付");
                payStatusText.setTextColor(paidColors);
                payStatusText.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_night);
            } else if ("3".equals(orderInfo.status)) {
                payStatusText.setText("退款中");
                payStatusText.setTextColor(cancelExpireColors);
                payStatusText.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj);
            } else if ("4".equals(orderInfo.status)) {
                payStatusText.setText("已取消");
                payStatusText.setTextColor(cancelExpireColors);
                payStatusText.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj);
            } else if ("6".equals(orderInfo.status)) {
                payStatusText.setText("已过期");
                payStatusText.setTextColor(cancelExpireColors);
                payStatusText.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj);
            }
        }
    }

    private void refreshButtons() {
        // Default: step 4 with all controls hidden. Only status 1 shows the controls and moves to
        // step 3. Without an order, only the defaults apply.
        controlLayout.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        statusFragment.setPosition(4);
        if (orderInfo == null) {
            return;
        }
        
        if ("1".equals(orderInfo.status)) {
            statusFragment.setPosition(3);
            controlLayout.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            //支持手机支付时显示支付按钮
            if (ThemeHelper.themeNames.contains("PayTJ")) {
                payButton.setVisibility(View.VISIBLE);
            }
        } else if ("6".equals(orderInfo.status) || "4".equals(orderInfo.status)) {
            // Expired and cancelled orders also hide the footer that holds the step fragment.
            findViewById(R.id.phyexamine_orderpay_detail_ly_footer).setVisibility(View.GONE);
        }
    }

    /**
     * 执行取消订单
     */
    private void doCancel() {
        // orderInfo is non-null here, because the cancel button becomes visible only in the status
        // 1 branch of refreshButtons.
        dataAccess.cancelOrderByGroup(groupNo);
        orderInfo.status = "4";

        refreshButtons();
        refreshPayStatus();

        // The returned intent carries the new status under PayStatus.
        Intent intent = new Intent();
        intent.putExtra("PayStatus", orderInfo.status);
        setResult(RESULT_OK, intent);

        MessageDialogs.showToast(this, "取消预约成功！");
    }
    
    private TextView selectedChannel = null;
    private View.OnClickListener channelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectChannel(v);
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the activity began finishing are dropped, so no progress,
            // dialog or view update runs on a closing screen.
            if (!isFinishing()) {
                hideProgress();
                switch (msg.what) {
                    case 1:
                        doCancel();
                        break;
                    case 4004:
                        // obj is the exception passed by errorListener; a null one falls back to a
                        // fixed message.
                        String err = msg.obj != null ? ((Exception) msg.obj).getMessage() : "取消订单失败！";
                        showAlert(err);
                        break;
                }
            }
        }
    };

    private DataLoader.ErrorListener errorListener = new DataLoader.ErrorListener() {
        @Override
        public void onError(int action, Exception ex) {
            // Posting to handler moves the error onto the handler's looper thread before any view
            // is touched.
            handler.obtainMessage(4004, action, 0, ex).sendToTarget();
        }
    };

    private DataLoader.ResultListener resultListener = new DataLoader.ResultListener() {
        @Override
        public void onResult(int action, TransDataResult result) {
            // action becomes what, so fetchData's action 1 selects the cancel branch; the result
            // object is not read.
            handler.obtainMessage(action, result).sendToTarget();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the two tabs, both buttons and the detail row. The tabs switch
            // between infoLayout and noticesText.
            if (v == tabInfo) {
                tabInfo.setSelected(true);
                tabNotices.setSelected(false);
                infoLayout.setVisibility(View.VISIBLE);
                noticesText.setVisibility(View.GONE);
            } else if (v == tabNotices) {
                tabInfo.setSelected(false);
                tabNotices.setSelected(true);
                infoLayout.setVisibility(View.GONE);
                noticesText.setVisibility(View.VISIBLE);
            } else if (v == payButton) {
                onPayClick();
            } else if (v == cancelButton) {
                onCancelClick();
            } else if (v == detailLayout) {
                openDetail();
            }
        }
    };

    @Override
    protected void onInitViews() {
        super.onInitViews();
        
        okButton.setVisibility(View.INVISIBLE);
        titleText.setSingleLine();
        // orderTitle is already available, because readArgs runs before super.onCreate.
        titleText.setText(orderTitle);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        
        // loadData fills people, notices and orderInfo; onInitListeners and the refresh methods
        // later read them.
        appGlobal = (AppGlobal) getApplication();
        dataAccess = appGlobal.getPrefStore();
        
        dataLoader = DataLoader.getInstance(appGlobal);
        notices = DataCache.newList();
        people = DataCache.newList();
        
        paidColors = getResources().getColorStateList(R.color.txt_selector_phyexamine_orderlist_pay);
        cancelExpireColors = getResources().getColorStateList(R.color.txt_selector_phyexamine_orderlist_cancel_expire);
        unpaidColors = getResources().getColorStateList(R.color.txt_selector_phyexamine_orderlist_unpay);
        
        loadData();
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();

        // The views below can be found only after this layout is inflated into contentLayout.
        inflater.inflate(R.layout.phyexamine_orderpay_detail, contentLayout);
        
        payChannelLayout = (LinearLayout) findViewById(R.id.phyexamine_orderpay_ly_pay);
        personLayout = (LinearLayout) findViewById(R.id.phyexamine_orderpay_detail_ly_person);
        infoLayout = (LinearLayout) findViewById(R.id.phyexamine_orderpay_detail_ly_info);
        detailLayout = (LinearLayout) findViewById(R.id.phyexamine_orderpay_detail_ly_detail);
        controlLayout = (LinearLayout) findViewById(R.id.phyexamine_orderpay_detail_ly_control);
        
        tabInfo = (TextView) findViewById(R.id.phyexamine_orderpay_detail_tv_handlerinfo);
        tabNotices = (TextView) findViewById(R.id.phyexamine_orderpay_detail_tv_handlernotices);
        payLabel = (TextView) findViewById(R.id.phyexamine_orderpay_detail_tv_lblpay);
        priceText = (TextView) findViewById(R.id.phyexamine_orderpay_detail_tv_price);
        payStatusText = (TextView) findViewById(R.id.phyexamine_orderpay_detail_tv_paystatus);
        bookTimeText = (TextView) findViewById(R.id.phyexamine_orderpay_detail_tv_booktime);
        noticesText = (TextView) findViewById(R.id.phyexamine_orderpay_detail_tv_notices);
        descText = (TextView) findViewById(R.id.phyexamine_orderpay_detail_tv_desc);
        
        payButton = (Button) findViewById(R.id.phyexamine_orderpay_detail_btn_pay);
        cancelButton = (Button) findViewById(R.id.phyexamine_orderpay_detail_btn_cancel);
        
        tabInfo.setSelected(true);
        
        tabInfo.setOnClickListener(clickListener);
        tabNotices.setOnClickListener(clickListener);
        payButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        detailLayout.setOnClickListener(clickListener);
        
        refreshPayStatus();
        if (orderInfo != null) {
            // When no order row was found, the price, date and description keep the layout's
            // defaults.
            priceText.setText("￥" + orderInfo.price);
            bookTimeText.setText(orderInfo.date);
            descText.setText(orderInfo.desc);
        }

        noticesText.setText("暂无注意事项...");
        if (!notices.isEmpty()) {
            noticesText.setText("");
            for (NoticeItem item : notices) {
                // A title of "*" is skipped so that only its content prints. Each printed title
                // and content ends with a newline.
                if (!"*".equals(item.title)) {
                    noticesText.append(item.title);
                    noticesText.append("\n");
                }
                noticesText.append(ConvertUtils.replaceNewline(item.content));
                noticesText.append("\n");
            }
        }
        
        // The tip shows only for an unpaid status 1 order while mobile pay is enabled.
        if (mobilePayEnabled && orderInfo != null && "1".equals(orderInfo.status)) {
            showTip((ViewGroup) findViewById(R.id.pnlhint));
        }
    }

    @Override
    protected void exit() {
        // When opened from OrderConfirmationActivity, leaving starts PkgCategoryListActivity with
        // CLEAR_TOP, which closes activities above an existing instance in the task.
        if ("OrderConfirmationActivity".equals(fromPage)) {
            Intent intent = new Intent(this, PkgCategoryListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK and pay_result "success" opens the success screen;
        // any other result leaves this screen as it is.
        if (resultCode == RESULT_OK && requestCode == 10) {
            if (data != null && "success".equals(data.getStringExtra("pay_result"))) {
                Intent intent = new Intent(this, OrderSuccessActivity.class);
                intent.putExtra("GroupNo", groupNo);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readArgs must precede super.onCreate, because orderTitle is used when the views are
        // initialised.
        readArgs(savedInstanceState);
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment, so it is looked up by
        // container id instead of being added a second time.
        if (savedInstanceState == null) {
            statusFragment = PayStatusFragment.newInstance(3);
            getSupportFragmentManager().beginTransaction().add(R.id.phyexamine_orderpay_detail_ly_footer, statusFragment).commit();
        } else {
            statusFragment = (PayStatusFragment) getSupportFragmentManager().findFragmentById(R.id.phyexamine_orderpay_detail_ly_footer);
        }
        
        // These read views and data that must be in place once super.onCreate returns.
        fillPeople();
        buildChannels();
        refreshButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orderHelper != null) {
            orderHelper.release();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those read by readArgs.
        outState.putString("Title", orderTitle);
        outState.putString("GroupNo", groupNo);
        outState.putString("From", fromPage);
    }

    /**
     * Holds values copied from the first queryOrderByGroup row. date is formatted yyyy-MM-dd, and
     * status may be rewritten locally to "6" or "4".
     */
    static class OrderInfo {
        public String date;
        
        public String price;
        
        public String desc;
        
        public String status;
    }

    /**
     * One notice row; a title of "*" makes only the content show.
     */
    static class NoticeItem {
        public String title;
        
        public String content;
    }
}
