/*
 * Tab host for one department, with an introduction tab and a schedule tab, plus an OK button that
 * opens the department's doctor list. initViews reads the department code, name, start tab and
 * start date from the extras, fills in a default start date, and gives each tab its own intent
 * built from the same bundle. While the schedule tab reports itself busy, tab touches are blocked,
 * and activity results are forwarded to that tab.
 */
package com.ralderel.pit.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.TopTabActivity;
import com.ralderel.pit.mine.DataListActivity;
import com.ralderel.pit.schedule.ScheduleActivity;
import com.ralderel.pitcsfy.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 科室详细资料
 * 1) 科室简介
 * 2) 科室排班
 */
public class DeptDetailActivity extends TopTabActivity {

    private String deptName, deptCode;

    /**
     * Passes the department code with Type "DoctorList" and Module "MJ", and titles the list by
     * inserting deptName into the button text format.
     */
    private void openDoctorList() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("Code", deptCode); //科室Code
        bundle.putString("Type", "DoctorList");
        bundle.putString("Module", "MJ");
        String title = String.format(getString(R.string.dept_detail_btn_txt), deptName);
        bundle.putString("Title", title);
        intent.putExtras(bundle);
        intent.setClass(this, DataListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
                R.anim.nsdk_anim_rg_menu_enter);
    }

    @Override
    protected boolean onTabTouch(View v, MotionEvent event) {
        // 排班页忙时拦截切换
        boolean busy = false;
        // Only a ScheduleActivity tab can block switching; for any other tab, or none, the touch
        // is left to the superclass.
        Activity sub = activityManager.getCurrentActivity();
        if (sub != null && sub instanceof ScheduleActivity) {
            busy = ((ScheduleActivity)sub).isBusy();
        }
        // Returning true while busy consumes the touch, and super.onTabTouch is then not called.
        return busy || super.onTabTouch(v, event);
    }

    @Override
    protected void initViews() {
        super.initViews();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // With no "TabIndex" extra the first tab (0) is opened; DeptListActivity sends none.
        int index = bundle.getInt("TabIndex", 0);
        deptName = bundle.getString("Name");
        deptCode = bundle.getString("DeptCode");
        String startDate = bundle.getString("StartDate");

        // fieldDiff is 0 only when the tenant setting IncludeToday is "1", and 1 otherwise (also
        // when unset, as the default is "0"); it is the day-of-month offset passed to
        // addFieldDate, and the result is formatted as the start date.
        if (StringUtils.isNullOrEmpty(startDate)) {
            AppGlobal appGlobal = (AppGlobal)getApplication();
            String showToday = appGlobal.getPrefStore().getTenantValue("Regist", "IncludeToday", "0");
            int fieldDiff = "1".equals(showToday) ? 0 : 1;
            long time = ConvertUtils.addFieldDate(Calendar.DAY_OF_MONTH, fieldDiff);
            startDate = ConvertUtils.getDate2Str(new Date(time));
        }

        titleView.setText(deptName);

        // putExtras copies the bundle as it is now, so the introduction tab gets the extras from
        // before the schedule keys below are added.
        Intent introIntent = new Intent(this, DeptIntroduceActivity.class);
        introIntent.putExtras(bundle);
        String tab = getString(R.string.dept_detail_introduce);
        addTab(new TabInfo("introduce", tab, introIntent));

        Intent scheduleIntent = new Intent(this, ScheduleActivity.class);
        // Type "00" and the computed StartDate are added only for the schedule tab's intent.
        bundle.putString("Type", "00");
        bundle.putString("StartDate", startDate);
        scheduleIntent.putExtras(bundle);
        intent.putExtras(scheduleIntent);
        tab = getString(R.string.dept_detail_schedule);
        addTab(new TabInfo("schedule", tab, scheduleIntent));

        // The OK button is relabelled as the doctor button and opens the department's doctor list.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDoctorList();
            }
        });
        okButton.setText(getString(R.string.titlebar_doctor));
        okButton.setVisibility(View.VISIBLE);

        // Tabs are set up only after both have been added, opening the one chosen by index.
        setupTabs(index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the current tab only when it is a ScheduleActivity; in any other case only
        // super handles them.
        Activity sub = activityManager.getCurrentActivity();
        if (sub instanceof ScheduleActivity) {
            ((ScheduleActivity)sub).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initPage(savedInstanceState, true);
    }
}
