/*
 * Shows the contents of the shared BagManager bag (package, extra items, examinees, exam date and
 * totals) so the user can confirm them, lets each part be changed through other activities or a
 * calendar dialog, and submits the booking. onInitData works out the bookable date window from
 * local basic-info rows. The first tap on the date fetches holidays from the server, and later
 * taps open a calendar limited to that window minus the holidays. Booking runs a login check,
 * local validation and a yes/no dialog, then sends one JSON request that both saves the order and
 * asks for incremental downloads of four order tables. Both network replies pass through
 * successCallback or errorCallback into resultHandler, which calls handleHolidays or
 * handleSaveResult; handleSaveResult stores the returned tables, resets the bag and opens a result
 * page.
 */
package com.ralderel.pit.tj;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.calendar.CalendarDialog;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.data.LocalDataSync;
import com.ralderel.media.DataCache;
import com.ralderel.media.DateUtils;
import com.ralderel.media.LogUtils;
import com.ralderel.media2.AppTextUtils;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.DataSyncManager;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.BaseCompatActivity;
import com.ralderel.pit.tj.bag.BagDate;
import com.ralderel.pit.tj.bag.BagGroup;
import com.ralderel.pit.tj.bag.BagItem;
import com.ralderel.pit.tj.bag.BagManager;
import com.ralderel.pit.tj.bag.BagPrimary;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderConfirmationActivity extends BaseCompatActivity {

    /**
     * Chosen exam date. month is zero-based because it comes from Calendar.MONTH in onConfirm.
     * year 0 means no date is chosen yet, which updateDateText and onPrepareDialog both test for.
     */
    private int year, month, day;

    private TextView dateView, nameView, priceView, descView,
            addItemView, addPkgView, addPeopleView,
            allPriceView, numView;

    private LinearLayout peopleLayout, itemLayout, pkgLayout;
    private Button bookButton;

    private DataLoader apiClient;
    private LocalDataSync dataSaver;

    private HospitalDataAccess dbHelper;
    private AppGlobal appGlobal;

    /**
     * minDate is the first bookable day at midnight. endDate is the last bookable day, or null
     * when there is no upper bound.
     */
    private Date endDate, minDate;

    /**
     * Request codes passed to fetchData that come back as Message.what in resultHandler, so they
     * must differ from each other and from the error code 4004.
     */
    public final int typeSave = 1, typeHoliday = 2;
    /**
     * Set by handleHolidays. After that, date taps open the calendar directly instead of fetching
     * holidays again.
     */
    private boolean holidaysLoaded = false;

    @Override
    protected void onInitViews() {
        super.onInitViews();

        // The title is the bag's joined names on one line, and the inherited OK button is hidden
        // because booking uses bookButton.
        titleText.setSingleLine();
        String strTitle = BagManager.getInstance().joinNames();
        titleText.setText(strTitle);
        okButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        // Reset before the window is recomputed, so endDate stays null unless a positive end
        // offset is read below.
        minDate = endDate = null;

        appGlobal = (AppGlobal) getApplication();
        dbHelper = appGlobal.getPrefStore();
        dataSaver = appGlobal.getSyncService();
        apiClient = DataLoader.getInstance(appGlobal);

        // Defaults when no setting rows exist: the window starts one day from today (tomorrow) and
        // has no end (-1).
        int rangeStart = 1, rangeEnd = -1;
        // Each row is read as a setting name in column 1 and its value in column 5; only TimeStart
        // and TimeEnd are used.
        Cursor cursor = dbHelper.queryBasicInfo(ThemeHelper.tenantId, "TJ/Check", "-1", "1");
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves isAfterLast true, so the loop is skipped and
            // the defaults stand.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String name = cursor.getString(1);
                String value = cursor.getString(5);
                if ("TimeEnd".equals(name)) {
                    rangeEnd = parseIntOr(value, -1);
                } else if ("TimeStart".equals(name)) {
                    rangeStart = parseIntOr(value, 1);
                    // A negative start falls back to 1; a start of 0 is kept, which makes today
                    // bookable.
                    if (rangeStart < 0) rangeStart = 1;
                }
                cursor.moveToNext();
            }
            // An end before the start is dropped, so there is no upper bound. For example, start 3
            // and end 2 gives -1. An end of 0 or less already means no bound.
            if (rangeEnd < rangeStart && rangeEnd > 0) {
                rangeEnd = -1;
            }
            cursor.close();
        }

        // Today at midnight plus rangeStart days; for example, rangeStart 1 gives tomorrow at
        // 00:00. Midnight makes whole-day comparisons in markCalendarDates work.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        clearTimeFields(calendar);
        calendar.add(Calendar.DATE, rangeStart);
        minDate = calendar.getTime();

        if (rangeEnd > 0) {
            // The calendar already points at minDate, so adding end minus start lands on today
            // plus rangeEnd. For example, start 1 and end 30 gives minDate = today+1 and endDate =
            // today+30.
            calendar.add(Calendar.DATE, rangeEnd - rangeStart);
            endDate = calendar.getTime();
        }

        // Restores a date already in the bag; without one, year stays 0 and the date text shows
        // the prompt.
        BagDate bagDate = BagManager.getInstance().getDateParts();
        if (bagDate != null) {
            year = bagDate.year;
            month = bagDate.month;
            day = bagDate.day;
        }
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();

        // The screen layout is inflated into the inherited contentLayout here, so every
        // findViewById below and every later view use depends on this method having run.
        inflater.inflate(R.layout.phyexamine_orderconfirmation, contentLayout);

        dateView = (TextView) findViewById(R.id.phyexamine_orderconfirmation_tv_time);
        nameView = (TextView) findViewById(R.id.phyexamine_orderconfirmation_tv_name);
        priceView = (TextView) findViewById(R.id.phyexamine_orderconfirmation_tv_price);
        descView = (TextView) findViewById(R.id.phyexamine_orderconfirmation_tv_desc);

        addItemView = (TextView) findViewById(R.id.phyexamine_orderconfirmation_tv_additem);
        addPkgView = (TextView) findViewById(R.id.phyexamine_orderconfirmation_tv_addpkg);
        addPeopleView = (TextView) findViewById(R.id.phyexamine_orderconfirmation_btn_addpeople);

        peopleLayout = (LinearLayout) findViewById(R.id.phyexamine_orderconfirmation_ly_people);
        itemLayout = (LinearLayout) findViewById(R.id.phyexamine_orderconfirmation_ly_item);
        pkgLayout = (LinearLayout) findViewById(R.id.phyexamine_orderconfirmation_ly_pkgcontainer);

        allPriceView = (TextView) findViewById(R.id.phyexamine_orderconfirmation_tv_allprice);
        numView = (TextView) findViewById(R.id.phyexamine_orderconfirmation_tv_num);

        bookButton = (Button) findViewById(R.id.phyexamine_orderconfirmation_btnbook);

        // All five clickable views share one listener that dispatches by view identity.
        bookButton.setOnClickListener(clickListener);

        addItemView.setOnClickListener(clickListener);
        addPkgView.setOnClickListener(clickListener);
        addPeopleView.setOnClickListener(clickListener);
        dateView.setOnClickListener(clickListener);
    }

    /**
     * Returns the parsed value, or the default when parsing throws; for example, "abc" or null
     * with default -1 gives -1 and logs the error.
     */
    private int parseIntOr(String value, int defaultValue) {
        try {
            defaultValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            LogUtils.error("OrderConfirmation", e.getMessage());
        }
        return defaultValue;
    }

    /**
     * Truncates to midnight so minDate compares by whole days against the calendar's grid dates.
     */
    private void clearTimeFields(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 处理 Activity 返回的 Result（Item/People）
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored, so cancelling a child screen leaves the shown
        // lists as they were. Code 100 is the item list and 101 is examinee selection; both redraw
        // their section and the totals.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    showItems();
                    updateTotals();
                    break;

                case 101:
                    showPeople();
                    updateTotals();
                    break;

                case 1000:
                    // Code 1000 only hands control to the DataSyncManager callback and redraws
                    // nothing here.
                    DataSyncManager.getInstance(appGlobal).invokeCallback();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The footer fragment is added only on first creation; after recreation the fragment
        // manager restores it, and adding it again would create a second one.
        if (savedInstanceState == null) {
            PayStatusFragment fragment = PayStatusFragment.newInstance(2);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.phyexamine_orderconfirmation_lyfooter, fragment)
                    .commit();
        }

        // Uses dateView and the layouts, so the views must already be bound by onInitListeners.
        updateDateText();

        showItems();
        showPackage();
        showPeople();

        updateTotals();
    }

    @SuppressLint("InflateParams")
    private void showItems() {
        // The rows are rebuilt from scratch, so repeated calls after onActivityResult never
        // duplicate rows.
        List<BagItem> lsItem = BagManager.getInstance().getItems();
        itemLayout.removeAllViews();

        for (BagItem item : lsItem) {
            // Inflated with a null parent, so the row's root layout params are not applied until
            // addView; the lint warning is suppressed for this.
            View itemView = inflater.inflate(R.layout.phyexamine_orderconfirmation_item_item, null);

            TextView nameText = (TextView) itemView.findViewById(R.id.phyexamine_orderconfirmation_item_item_tv_name);
            TextView priceText = (TextView) itemView.findViewById(R.id.phyexamine_orderconfirmation_item_item_tv_price);

            nameText.setText(item.getName());
            // An empty price leaves the layout's default text in place.
            if (!AppTextUtils.isNullOrEmpty(item.getPrice())) {
                priceText.setText(item.getPrice());
            }

            itemLayout.addView(itemView);
        }

    }

    private void showPackage() {
        BagPrimary primary = BagManager.getInstance().getPrimary();
        // With no package in the bag the whole package section is hidden; otherwise its name, unit
        // and value fill the name, description and price views.
        if (primary == null) {
            pkgLayout.setVisibility(View.GONE);
        } else {
            nameView.setText(primary.getName());
            descView.setText(primary.getUnit());
            priceView.setText(primary.getValue());
            pkgLayout.setVisibility(View.VISIBLE);
        }

    }

    @SuppressLint("InflateParams")
    private void showPeople() {
        // Rebuilt from scratch like showItems, one row per group in the bag.
        peopleLayout.removeAllViews();
        List<BagGroup> lsGroup = BagManager.getInstance().getGroups();
        for (BagGroup group : lsGroup) {
            View personView = inflater.inflate(R.layout.phyexamine_orderconfirmation_item_people, null);

            TextView nameText = (TextView) personView.findViewById(R.id.phyexamine_orderconfirmation_item_people_tvname);
            TextView sexText = (TextView) personView.findViewById(R.id.phyexamine_orderconfirmation_item_people_tvsex);
            TextView ageText = (TextView) personView.findViewById(R.id.phyexamine_orderconfirmation_item_people_tvage);

            nameText.setText(group.getName());
            sexText.setText(group.getSex());

            String ageStr = group.getAge();
            // An empty age leaves the layout's default text.
            if (!AppTextUtils.isNullOrEmpty(ageStr)) {
                ageText.setText(ageStr);
            }

            peopleLayout.addView(personView);
        }
    }

    /**
     * 刷新总金额和总人数
     */
    private void updateTotals() {
        BagManager manager = BagManager.getInstance();

        // The head count is the number of groups, one per examinee row drawn by showPeople.
        allPriceView.setText("" + manager.getTotal());
        numView.setText("" + manager.getGroups().size());
    }

    /**
     * 跳转到组合项目列表
     */
    private void openPackageList() {
        // Started without a request code, so no onActivityResult call refreshes the package
        // section for this screen. The extra turns off the add-item option there.
        Intent packageIntent = new Intent(this, PkgCategoryListActivity.class);
        packageIntent.putExtra("ShowAddItem", false);
        startActivity(packageIntent);
    }

    /**
     * 跳转到体检人员列表
     */
    private void openPeopleSelect() {
        // After login, checks whether the user has any local examinee accounts. If so it opens the
        // list to pick from; if not it opens the detail page to create one. Both use request code
        // 101.
        DataSyncManager.getInstance(appGlobal)
                .ensureLoggedIn(this, new DataSyncManager.LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        String userCode = appGlobal.getUserCode();
                        // A null cursor counts as no examinees.
                        Cursor cursor = dbHelper.queryExamineAccounts(userCode);
                        boolean hasPeople = false;
                        if (cursor != null) {
                            hasPeople = cursor.getCount() > 0;
                            cursor.close();
                        }

                        Intent intent = hasPeople
                                ? new Intent(OrderConfirmationActivity.this, PeopleListActivity.class)
                                : new Intent(OrderConfirmationActivity.this, PeopleDetailActivity.class);
                        startActivityForResult(intent, 101);
                    }
                });
    }

    private void openItemList() {
        Intent itemIntent = new Intent(this, ItemListActivity.class);
        this.startActivityForResult(itemIntent, 100);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == bookButton) {
                confirmBooking();
            } else if (v == addItemView) {
                openItemList();
            } else if (v == addPkgView) {
                openPackageList();
            } else if (v == addPeopleView) {
                openPeopleSelect();
            } else if (v == dateView) {
                // The date view opens the calendar through onBookClicked, not the book button.
                onBookClicked();
            }
        }
    };

    /**
     * The first tap requests holidays, and handleHolidays calls back here with the flag set to
     * show dialog 0. If the request fails the flag stays false, so the next tap retries.
     */
    private void onBookClicked() {
        if (holidaysLoaded) {
            showDialog(0);
        } else {
            requestHolidays();
        }
    }

    /**
     * Builds {"getHoliday":{"FromTime":<minDate>,"ToTime":<endDate>}} and leaves out ToTime when
     * there is no upper bound.
     */
    private void requestHolidays() {
        StringBuilder builder = new StringBuilder();
        builder.append("{")
                .append("\"getHoliday\":{")
                .append("\"FromTime\":")
                .append(ConvertUtils.Date2Json(minDate));
        if (endDate != null) {
            builder.append(",\"ToTime\":").append(ConvertUtils.Date2Json(endDate));
        }
        builder.append("}").append("}");

        // The reply comes back through successCallback with what = typeHoliday, or through
        // errorCallback.
        DataLoader.getInstance(appGlobal).fetchData(typeHoliday, "CommonSvr", builder.toString(),
                successCallback, errorCallback, true);
    }

    /**
     * Checks run in order and the first failure shows an alert and returns false. A booking needs
     * a date, a package or at least one item, at least one examinee, and no examinee already
     * booked locally on that date.
     */
    private boolean validateBooking() {
        BagManager manager = BagManager.getInstance();
        if (manager == null) {
            MessageDialogs.showAlertWithTitle(this, "", "");
            return false;
        }

        if (manager.getDate() == null) {
            MessageDialogs.showAlertWithTitle(this, "", "体检日期不正确，请重新选择！");
            return false;
        }

        if (manager.getPrimary() == null && manager.getItems().isEmpty()) {
            MessageDialogs.showAlertWithTitle(this, "", "");
            return false;
        }

        List<BagGroup> groups = manager.getGroups();
        if (groups.isEmpty()) {
            MessageDialogs.showAlertWithTitle(this, "", "请选择体检人！");
            return false;
        }

        List<String> accountIds = new ArrayList<>();
        // Parses the date back from dateView, which relies on the yyyy-MM-dd text that
        // updateDateText writes once a date is chosen.
        Cursor cursor = dbHelper.queryAccountIdsByDate(
                ConvertUtils.getStr2Date(dateView.getText().toString(), "yyyy-MM-dd").getTime());
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                accountIds.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        }

        // Gathers the names of selected examinees whose account id is among the local bookings for
        // that date.
        StringBuilder duplicateNames = new StringBuilder("");
        String separator = "";
        for (BagGroup group : groups) {
            if (accountIds.contains(group.getAccountId())) {
                duplicateNames.append(separator).append(group.getName());
                separator = "";
            }
        }

        String bookedPeople = duplicateNames.toString();
        duplicateNames.setLength(0);

        // A non-empty name list blocks the booking and shows who is already booked that day.
        if (!AppTextUtils.isNullOrEmpty(bookedPeople)) {
            MessageDialogs.showAlertWithTitle(this, "",
                    bookedPeople + " 已在当天预约了体检项目！");
            return false;
        }

        return true;
    }

    /**
     * Login first, then validation, then a yes/no dialog showing the chosen date. Only "yes"
     * reaches submitBooking, and "no" just closes the dialog.
     */
    private void confirmBooking() {
        DataSyncManager.getInstance(appGlobal)
                .ensureLoggedIn(this, new DataSyncManager.LoginCallback() {
                    @Override
                    public void onLoggedIn() {
                        if (validateBooking()) {
                            MessageDialogs.buildDialog(OrderConfirmationActivity.this, "",
                                    dateView.getText().toString() + "",
                                    "是", "否",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            submitBooking();
                                        }
                                    }, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                });
    }

    /**
     * Sends {"saveOrUpdateExamine":{ExamineOrder,ExamineSubs,ExamineSubDetails,RAccounts},
     * downExamineOrder, downExamineOrderSub, downExamineOrderSubDetail, downROrderAccount}. The
     * save and the four incremental downloads go in one request, so the reply holds the rows that
     * handleSaveResult stores.
     */
    private void submitBooking() {
        BagManager manager = BagManager.getInstance();
        // The progress indicator stays up until resultHandler deals with the reply.
        showProgress("预约中，请稍后...");

        StringBuilder data = new StringBuilder();
        data.append("{\"saveOrUpdateExamine\":{")
                .append(buildExamineOrderJson(manager))
                .append(",")
                .append(buildExamineSubsJson(manager))
                .append(",")
                .append(buildSubDetailsJson(manager))
                .append(",")
                .append(buildAccountsJson(manager))
                .append("},")
                .append(buildExamineOrderDownJson())
                .append(",")
                .append(buildExamineSubDownJson())
                .append(",")
                .append(buildSubDetailDownloadJson())
                .append(",")
                .append(buildAccountDownloadJson())
                .append("}");

        String strData = data.toString();
        data.setLength(0);

        // The reply returns with what = typeSave through successCallback, or as code 4004 through
        // errorCallback.
        apiClient.fetchData(typeSave, "TJSvr", strData, successCallback, errorCallback, true);
    }

    /**
     * One RAccounts entry per examinee group, all tied to the bag id as GroupNo. For example, two
     * examinees give two objects joined by one comma.
     */
    private String buildAccountsJson(BagManager manager) {
        StringBuilder builder = new StringBuilder("\"RAccounts\":[");
        String separator = "";
        // The current user code fills OP_Update here and in every other builder.
        String now = appGlobal.getUserCode();

        List<BagGroup> groups = manager.getGroups();
        for (BagGroup group : groups) {
            builder.append(separator)
                    .append("{")
                    .append("\"GroupNo\":").append(ConvertUtils.str2Json(manager.getId()))
                    .append(",\"AccountId\":").append(ConvertUtils.str2Json(group.getAccountId()))
                    .append(",\"Enabled\":").append(ConvertUtils.str2Json("1"))
                    .append(",\"OP_Update\":").append(ConvertUtils.str2Json(now))
                    .append("}");
            // The separator is empty before the first entry and a comma after, so the array never
            // starts with a comma; an empty group list gives "[]".
            separator = ",";
        }

        builder.append("]");

        String json = builder.toString();
        builder.setLength(0);
        return json;
    }

    /**
     * One detail row per test item, the package's own items first and then the extra items. Each
     * row gets a fresh id from getNewID, and the item category goes in as DataCode.
     */
    private String buildSubDetailsJson(BagManager manager) {
        StringBuilder builder = new StringBuilder("\"ExamineSubDetails\":[");
        String separator = "";
        String groupNo = manager.getId();

        BagPrimary primary = manager.getPrimary();
        if (primary != null) {
            List<BagItem> items = primary.getItems();
            for (BagItem item : items) {
                builder.append(separator)
                        .append(buildSubItemJson(AppTextUtils.getNewID(AppTextUtils.ID_ATSTART), groupNo, "1", item.getCategory(), item.getCode(), item.getName()));
                separator = ",";
            }
        }

        List<BagItem> lsItem = manager.getItems();
        for (BagItem item : lsItem) {
            builder.append(separator)
                    .append(buildSubItemJson(AppTextUtils.getNewID(AppTextUtils.ID_ATSTART), groupNo, "1", item.getCategory(), item.getCode(), item.getName()));
            separator = ",";
        }

        builder.append("]");
        String json = builder.toString();
        builder.setLength(0);
        return json;
    }

    /**
     * The package row (type "Pkg", its key as code and tag as category) comes first, then one
     * "Item" row per extra item. The comma is set after the package so the first item row gets one
     * too.
     */
    private String buildExamineSubsJson(BagManager manager) {
        StringBuilder builder = new StringBuilder("\"ExamineSubs\":[");
        String separator = "";
        String groupNo = manager.getId();
        BagPrimary primary = manager.getPrimary();
        if (primary != null) {
            builder.append(buildDataJson(groupNo, "1", primary.getName(), primary.getKey(), primary.getTag(), "Pkg"));
            separator = ",";
        }
        List<BagItem> lsItem = manager.getItems();
        for (BagItem item : lsItem) {
            builder.append(separator)
                    .append(buildDataJson(groupNo, "1", item.getName(), item.getCode(), item.getCategory(), "Item"));
            separator = ",";
        }
        builder.append("]");
        String json = builder.toString();
        builder.setLength(0);

        return json;
    }

    /**
     * The order header: bag id as GroupNo, booking date, total fee as a string, PayStatus "1" and
     * the joined names as Description.
     */
    private String buildExamineOrderJson(BagManager manager) {
        StringBuilder json = new StringBuilder("\"ExamineOrder\":{");
        String now = appGlobal.getUserCode();
        json.append("\"GroupNo\":").append(ConvertUtils.str2Json(manager.getId()))
                .append(",\"Enabled\":").append(ConvertUtils.str2Json("1"))
                .append(",\"BookTime\":").append(ConvertUtils.Date2Json(manager.getDate()))
                .append(",\"Fee\":").append(ConvertUtils.str2Json("" + manager.getTotal()))
                .append(",\"PayStatus\":").append(ConvertUtils.str2Json("1"))
                .append(",\"Description\":").append(ConvertUtils.str2Json(manager.joinNames()))
                .append(",\"OP_Update\":").append(ConvertUtils.str2Json(now))
                .append("}");

        String str = json.toString();
        json.setLength(0);
        return str;
    }

    /**
     * One ExamineSubs row. Every value goes through str2Json, so callers pass plain strings even
     * for flags such as enabled.
     */
    private String buildDataJson(String groupNo, String enabled,
                                 String dataName, String dataCode,
                                 String dataCategory, String dataType) {
        StringBuilder json = new StringBuilder("{");
        String now = appGlobal.getUserCode();
        json.append("\"GroupNo\":").append(ConvertUtils.str2Json(groupNo))
                .append(",\"Enabled\":").append(ConvertUtils.str2Json(enabled))
                .append(",\"DataName\":").append(ConvertUtils.str2Json(dataName))
                .append(",\"DataCode\":").append(ConvertUtils.str2Json(dataCode))
                .append(",\"DataCategory\":").append(ConvertUtils.str2Json(dataCategory))
                .append(",\"DataType\":").append(ConvertUtils.str2Json(dataType))
                .append(",\"OP_Update\":").append(ConvertUtils.str2Json(now))
                .append("}");

        String str = json.toString();
        json.setLength(0);
        return str;
    }

    /**
     * One ExamineSubDetails row. The itemCode and itemName arguments fill ItemCode and ItemName.
     */
    private String buildSubItemJson(String id, String groupNo, String enabled,
                                    String dataCode, String itemCode, String itemName) {
        StringBuilder json = new StringBuilder();
        String now = appGlobal.getUserCode();
        json.append("{\"ID\":").append(ConvertUtils.str2Json(id))
                .append(",\"GroupNo\":").append(ConvertUtils.str2Json(groupNo))
                .append(",\"Enabled\":").append(ConvertUtils.str2Json(enabled))
                .append(",\"DataCode\":").append(ConvertUtils.str2Json(dataCode))
                .append(",\"ItemCode\":").append(ConvertUtils.str2Json(itemCode))
                .append(",\"ItemName\":").append(ConvertUtils.str2Json(itemName))
                .append(",\"OP_Update\":").append(ConvertUtils.str2Json(now))
                .append("}");

        String str = json.toString();
        json.setLength(0);
        return str;
    }

    /**
     * Asks for sub-detail rows changed since the time stored locally under
     * "lastexamineordersubdetailupdate" for this user.
     */
    private String buildSubDetailDownloadJson() {
        StringBuilder json = new StringBuilder();
        String now = appGlobal.getUserCode();
        json.append("\"downExamineOrderSubDetail\":{")
                .append("\"UserCode\":").append(ConvertUtils.str2Json(now))
                .append(",\"LastTime\":")
                .append(ConvertUtils.Date2Json(dbHelper.getTenantTime(
                        appGlobal.getUserCode(), "lastexamineordersubdetailupdate")))
                .append("}");

        String str = json.toString();
        json.setLength(0);
        return str;
    }

    /**
     * Asks for order-account rows changed since the time stored under
     * "lastexamineorderraccountupdate".
     */
    private String buildAccountDownloadJson() {
        StringBuilder json = new StringBuilder();
        String now = appGlobal.getUserCode();
        json.append("\"downROrderAccount\":{")
                .append("\"UserCode\":").append(ConvertUtils.str2Json(now))
                .append(",\"LastTime\":")
                .append(ConvertUtils.Date2Json(dbHelper.getTenantTime(
                        appGlobal.getUserCode(), "lastexamineorderraccountupdate")))
                .append("}");

        String str = json.toString();
        json.setLength(0);
        return str;
    }

    /**
     * Asks for order rows changed since the time stored under "lastexamineorderupdate".
     */
    private String buildExamineOrderDownJson() {
        StringBuilder json = new StringBuilder();
        String now = appGlobal.getUserCode();
        json.append("\"downExamineOrder\":{")
                .append("\"UserCode\":").append(ConvertUtils.str2Json(now))
                .append(",\"LastTime\":")
                .append(ConvertUtils.Date2Json(dbHelper.getTenantTime(
                        appGlobal.getUserCode(), "lastexamineorderupdate")))
                .append("}");

        String str = json.toString();
        json.setLength(0);
        return str;
    }

    /**
     * Asks for order-sub rows changed since the time stored under "lastexamineordersubupdate".
     */
    private String buildExamineSubDownJson() {
        StringBuilder json = new StringBuilder();
        String now = appGlobal.getUserCode();
        json.append("\"downExamineOrderSub\":{")
                .append("\"UserCode\":").append(ConvertUtils.str2Json(now))
                .append(",\"LastTime\":")
                .append(ConvertUtils.Date2Json(dbHelper.getTenantTime(
                        appGlobal.getUserCode(), "lastexamineordersubupdate")))
                .append("}");

        String str = json.toString();
        json.setLength(0);
        return str;
    }

    /**
     * The dialog is built here and set up again in onPrepareDialog before each showing. Month
     * changes redraw the selectable dates, and confirming stores the date in the fields and the
     * bag and refreshes the text; a null date changes nothing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        CalendarDialog dialog = new CalendarDialog(this);
        dialog.setListener(new CalendarDialog.DateSelectListener() {
            @Override
            public void onSelectionChanged(CalendarView calendarView, int year, int month,
                                           CalendarView.SelectMode selectMode,
                                           Date[] selectedDates, Date defaultSelected) {
                markCalendarDates(calendarView, year, month, selectMode, defaultSelected);
            }

            @Override
            public void onConfirm(Date date) {
                if (date != null) {
                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    calendar.setTime(date);
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DATE);

                    BagManager.getInstance().setDate(year, month, day);

                    updateDateText();
                }
            }
        });

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        CalendarView calendarView = ((CalendarDialog) dialog).getCalendar();
        // markCalendarDates is given a one-based month here, so the stored zero-based month gets
        // +1. With no date chosen (year 0) it starts at minDate's month; for example, a minDate in
        // March gives markMonth 3.
        int markYear = this.year, markMonth = this.month + 1;
        if (markYear == 0) {
            // Initialize to the first available date
            Calendar startCalendar = Calendar.getInstance(Locale.CHINA);
            startCalendar.setTime(minDate);
            markYear = startCalendar.get(Calendar.YEAR);
            markMonth = startCalendar.get(Calendar.MONTH) + 1;
        }
        markCalendarDates(calendarView, markYear, markMonth,
                CalendarView.SelectMode.RANGE, BagManager.getInstance().getDate());

    }

    private void updateDateText() {
        String dateText;
        // A stored date is shown as yyyy-MM-dd, the format validateBooking parses back; otherwise
        // the prompt text is shown.
        if (this.year != 0) {
            Calendar dateCalendar = ConvertUtils.getCalendar();
            dateCalendar.set(this.year, this.month, this.day);
            dateText = ConvertUtils.getDate2Str(dateCalendar.getTime(), "yyyy-MM-dd");
        } else {
            dateText = "点击选择体检日期";
        }
        dateView.setText(dateText);
    }

    /**
     * Takes the month's grid dates from DateUtils and keeps those on or after minDate, not in
     * holidays and, when endDate is set, on or before it. The kept dates go to populateMonth as
     * its date array, along with the bag's current date.
     */
    private void markCalendarDates(CalendarView calendarView, int year, int month,
                                   CalendarView.SelectMode selectMode, Date defaultSelected) {
        List<Date> dates = DateUtils.getMonthGrid(year, month);
        List<Date> dateCache = DataCache.newList();

        for (Date date : dates) {
            // holidays.contains uses Date.equals, which compares exact milliseconds, so a holiday
            // is only left out when its Date has the same instant as the grid date.
            if (date.compareTo(minDate) >= 0 && !holidays.contains(date)) {

                if (endDate == null || date.compareTo(endDate) <= 0) {
                    dateCache.add(date);
                }

            }

        }

        Date[] disableDates = new Date[dateCache.size()];
        dateCache.toArray(disableDates);

        calendarView.populateMonth(year, month, dates,
                CalendarView.SelectMode.RANGE, disableDates,
                BagManager.getInstance().getDate(), true, true);
    }

    /**
     * Filled only by handleHolidays and read by markCalendarDates.
     */
    private List<Date> holidays = new ArrayList<>();

    /**
     * Replaces the holiday list with each row's "Date" field from the "Holiday" rows, marks
     * holidays as loaded, then calls onBookClicked again, which now opens the calendar.
     */
    protected void handleHolidays(TransDataResult data) {
        holidays.clear();
        holidaysLoaded = true;

        JSONArray dates = data.getRows("Holiday");
        int len = dates.length();

        for (int i = 0; i < len; i++) {
            JSONObject dateJson = dates.optJSONObject(i);
            holidays.add(ConvertUtils.Json2Date(dateJson.optString("Date")));
        }

        // Start to select date.
        onBookClicked();
    }

    /**
     * Stores the four returned tables with their LastTime attributes. Any exception during this
     * marks the save as failed and keeps its message for the fail page.
     */
    private void handleSaveResult(TransDataResult data) {
        boolean ret = true;
        String msg = "";

        try {
            dataSaver.syncExamineOrders(data.getRows("ExamineOrder"),
                    data.getTabAttr("ExamineOrder", "LastTime"));
            dataSaver.syncExamineOrderSubs(data.getRows("ExamineOrderSub"),
                    data.getTabAttr("ExamineOrderSub", "LastTime"));
            dataSaver.syncExamineOrderSubDetails(data.getRows("ExamineOrderSubDetail"),
                    data.getTabAttr("ExamineOrderSubDetail", "LastTime"));
            dataSaver.syncExamineOrderRAccounts(data.getRows("OrderAccount"),
                    data.getTabAttr("OrderAccount", "LastTime"));
        } catch (Exception exp) {
            ret = false;
            msg += exp.getMessage() + ")";
        }

        // The bag is reset on both outcomes, so its id and joined names are read first to pass on
        // to the next page.
        BagManager manager = BagManager.getInstance();
        String noGroup = manager.getId(), pkgName = manager.joinNames();
        manager.reset();

        if (ret) {
            Intent successIntent;
            // With the "PayTJ" theme the order detail page opens with title and group number;
            // otherwise the plain success page opens with the group number.
            if (ThemeHelper.themeNames.contains("PayTJ")) {
                successIntent = new Intent(OrderConfirmationActivity.this,
                        OrderDetailActivity.class);
                successIntent.putExtra("From", "OrderConfirmationActivity");
                successIntent.putExtra("Title", pkgName);
                successIntent.putExtra("GroupNo", noGroup);
            } else {
                successIntent = new Intent(OrderConfirmationActivity.this,
                        OrderSuccessActivity.class);
                successIntent.putExtra("GroupNo", noGroup);
            }

            startActivity(successIntent);

        } else {
            startFailPage(msg);
        }
    }

    /**
     * Opens the failure page with the given message under "MsgInfo".
     */
    private void startFailPage(String msg) {
        Intent intentFail = new Intent(OrderConfirmationActivity.this,
                OrderFailActivity.class);
        intentFail.putExtra("MsgInfo", msg);
        startActivity(intentFail);
    }

    /**
     * Created as a field with the no-argument constructor, so it runs on the thread that builds
     * the activity. Success messages carry the request type as what, and errors arrive as 4004
     * with the exception as obj.
     */
    private final Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {

            // Replies that arrive after the activity starts finishing are dropped.
            if (isFinishing()) {
                return;
            }
            String errMsg = "";
            if (msg.what == typeSave) {
                if (msg.obj != null) {
                    TransDataResult data = (TransDataResult) msg.obj;
                    // Only a positive getRet counts as success; otherwise the server message
                    // becomes the error text.
                    if (data.getRet() > 0) {
                        handleSaveResult(data);
                        return;
                    }
                    errMsg = data.getMsg();
                }
            } else if (msg.what == typeHoliday) {
                if (msg.obj != null) {
                    TransDataResult data = (TransDataResult) msg.obj;
                    if (data.getRet() > 0) {
                        handleHolidays(data);
                        return;
                    }
                    errMsg = data.getMsg();
                }
            } else if (msg.what == 4004) {
                if (msg.obj != null) {
                    Exception ex = (Exception) msg.obj;
                    errMsg = ex.getMessage();
                }
            }

            // A save that the server rejected opens the fail page; every other failure shows a
            // toast. Progress is hidden on all of these paths.
            if (msg.what == typeSave) {
                startFailPage(errMsg);
            } else {
                MessageDialogs.showToast(OrderConfirmationActivity.this, errMsg);
            }

            hideProgress();
        }
    };

    private final DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {
        @Override
        public void onError(int what, Exception ex) {
            // Puts the original request type in arg1 and the exception in obj under code 4004.
            Message msgObj = resultHandler.obtainMessage(4004, what, 0, ex);
            msgObj.sendToTarget();
        }

    };

    private final DataLoader.ResultListener successCallback = new DataLoader.ResultListener() {
        @Override
        public void onResult(int what, TransDataResult data) {
            // Posts the result with what set to the request type, so resultHandler can tell a save
            // reply from a holiday reply.
            Message msgObj = resultHandler.obtainMessage(what, data);
            msgObj.sendToTarget();
        }

    };

}
