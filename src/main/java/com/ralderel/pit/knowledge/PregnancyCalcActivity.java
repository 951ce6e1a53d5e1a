/*
 * Calculates pregnancy dates from a chosen start date and lists pregnancy stages fetched from the
 * server. The start time is kept in cached config and restored when the screen is set up,
 * defaulting to now. setPregnancyTime derives the elapsed days and fills the header from them. A
 * new date or query clears the results and reloads. showList then binds the records to
 * PregnancyItemAdapter, scrolls to the stage for the elapsed days and shades stages already
 * passed. Tapping a stage opens PregnancyCalcMonthActivity with its title, week range and the
 * start time.
 */
package com.ralderel.pit.knowledge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.view.DateRangePickerDialog;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.media2.AsyncDrawableLoader;
import com.ralderel.media2.JsonResponses;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pitcsfy.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class PregnancyCalcActivity extends BaseDataListActivity {
    // 全孕期天数
    private static int FULL_TERM_DAYS = 7 * 10 * 4;
    // 孕早期天数
    private static int FIRST_TRIMESTER_DAYS = 7 * 12;

    /**
     * FULL_TERM_DAYS is 280 and FIRST_TRIMESTER_DAYS is 84. The start time is stored under this
     * key as a millisecond string and read back with Long.parseLong.
     */
    private static String PREF_PREGNANCY_TIME_KEY = "LIB_PregnancyTime";

    // 当前怀孕天数
    private int pregnancyDays;

    /**
     * Start of the pregnancy in epoch milliseconds; 0 until setPregnancyTime runs.
     */
    private long pregnancyTime = 0;
    // 怀孕时间
    private TextView todayView, passedDaysView, dueDateView, remainingDaysView,
            firstTrimesterDateView, progressView;

    private Button selectTimeButton;

    // 异步加载图片工具
    private AsyncDrawableLoader drawableLoader;

    private String imageCacheDir, imageBaseUrl;

    /**
     * Finds the ImageView by the full path that bindView set as its tag. If that row has since
     * been rebound to another path, no view matches and the image is dropped.
     */
    private AsyncDrawableLoader.LoadCallback imageLoadListener = new AsyncDrawableLoader.LoadCallback() {
        @Override
        public void onLoaded(String source, String destination, Object result) {
            if (result != null) {
                View item = listView.findViewWithTag(destination);
                if (item != null) {
                    ((ImageView) item).setImageDrawable((Drawable) result);
                }
            }
        }
    };

    /**
     * Example: a start 100 days ago gives 100 elapsed days, a due date 280 days after the start
     * and 180 days remaining. It also gives a first-trimester date 84 days after the start and
     * progress of 100 * 100 / 280 = 35.7, shown as 35%. Days are whole 86,400,000 ms periods
     * truncated toward zero, so a future start gives negative days.
     */
    private void setPregnancyTime(long timeInMillis) {
        pregnancyTime = timeInMillis;
        settings.setCachedConfig(PREF_PREGNANCY_TIME_KEY,
                pregnancyTime + "");
        this.selectTimeButton.setText(ConvertUtils.getDate2Str(
                new Date(pregnancyTime), "yyyy-MM-dd"));
        this.pregnancyDays = (int) ((new Date().getTime() - pregnancyTime) / (24 * 3600 * 1000));
        // 设置不再隐藏列表
        if (records == null) {
            this.clearResults(null);
        }else{
            showList();
        }

        // 当前时间
        this.todayView.setText(ConvertUtils.getDate2Str(new Date(),
                "yyyy-MM-dd"));
        // In the date sums below, 1000L makes the product long, because 280 * 24 * 3600 * 1000 is
        // 24,192,000,000 and exceeds int range.
        this.passedDaysView
                .setText(String.format(
                        getString(R.string.pregnancycalc_l_day),
                        this.pregnancyDays));
        // 预产期
        this.dueDateView.setText(ConvertUtils.getDate2Str(new Date(
                pregnancyTime
                        + FULL_TERM_DAYS * 24 * 3600 * 1000L),
                "yyyy-MM-dd"));
        // 距离分娩
        this.remainingDaysView.setText(String.format(
                getString(R.string.pregnancycalc_l_day),
                (FULL_TERM_DAYS - this.pregnancyDays)));
        // 怀孕3个月时间
        this.firstTrimesterDateView
                .setText(ConvertUtils.getDate2Str(new Date(
                        pregnancyTime
                                + FIRST_TRIMESTER_DAYS
                                * 24 * 3600 * 1000L),
                        "yyyy-MM-dd"));
        // 妊娠进度
        this.progressView
                .setText((int) (this.pregnancyDays * 100.0 / FULL_TERM_DAYS)
                        + "%");
    }

    //查询条件变化就清空
    @Override
    protected void setQueryText(Object queryObject , View cancelView){
        super.setQueryText(queryObject, cancelView);
        // Any change to the query discards the shown results and reloads.
        this.clearResults(queryButton);//清空
    }

    /**
     * 清空列表数据
     */
    @Override
    protected void clearResults(View viewButton){
        // Shows the loading indicator before clearing, then starts a ListLoadTask to fetch the
        // records again.
        this.loadingView.setLoadingText(getString(R.string.load_loading));
        loadingView.showLoading();
        super.clearResults(viewButton);
        new ListLoadTask().execute();
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        titleText.setText(R.string.lib_menu_pregnancycalc);
        okButton.setVisibility(View.INVISIBLE);
        filterPanel.setVisibility(View.GONE);

        // 增加头部视图
        header.removeAllViews();
        // The stock header is replaced by the calculator header, whose six text views receive the
        // figures from setPregnancyTime.
        View headerView = inflater.inflate(
                R.layout.pregnancycalc_head_page, null);
        header.addView(headerView);
        header.setVisibility(View.VISIBLE);

        this.todayView = (TextView) headerView.findViewById(R.id.tv_d1);
        this.passedDaysView = (TextView) headerView.findViewById(R.id.tv_d2);
        this.dueDateView = (TextView) headerView.findViewById(R.id.tv_d3);
        this.remainingDaysView = (TextView) headerView.findViewById(R.id.tv_d4);
        this.firstTrimesterDateView = (TextView) headerView
                .findViewById(R.id.tv_d5);
        this.progressView = (TextView) headerView.findViewById(R.id.tv_d6);
        loadingView.hideLoading();

        // 选择怀孕时间
        this.selectTimeButton = (Button) headerView
                .findViewById(R.id.btn_selecttime);
        selectTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the range start becomes the pregnancy date. Cancelling leaves the date
                // unchanged.
                DateRangePickerDialog picker = new DateRangePickerDialog(PregnancyCalcActivity.this,
                        new DateRangePickerDialog.OnRangeSelectedListener(){
					@Override
					public void onCancelled(DateRangePickerDialog picker) {
						
					}

					@Override
					public void onConfirmed(DateRangePickerDialog picker,
							int rangeType, Date startDate, Date endDate) {
                        setPregnancyTime(startDate.getTime());
					}});
                picker.setDate(pregnancyTime);
                picker.show2();
            }
        });

        // 设置列表项目点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // StartWeek and EndWeek go out as Start and End; optInt gives 0 for a missing
                // field.
                JSONObject record = records.optJSONObject(position);
                Intent intent = new Intent(PregnancyCalcActivity.this,
                        PregnancyCalcMonthActivity.class);
                intent.putExtra("Name", record.optString("Title"));
                intent.putExtra("PregnancyTime", pregnancyTime);
                intent.putExtra("Start", record.optInt("StartWeek"));
                intent.putExtra("End", record.optInt("EndWeek"));
                startActivity(intent);

                // 页面跳转动画
                PregnancyCalcActivity.this
                        .overridePendingTransition(
                                R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
                                R.anim.nsdk_anim_rg_menu_enter);
            }
        });
        // 优先初始化最近一次怀孕时间
        // The header figures and the stages load for it at once.
        setPregnancyTime(Long.parseLong(settings.getValueOrDefault(PREF_PREGNANCY_TIME_KEY, (new Date().getTime()) + "")));
    }

    /**
     * A new adapter is made on every call, so shading reflects the current pregnancyDays.
     */
    @Override
    protected void showList() {
        if (records != null) {
            this.listAdapter = new PregnancyItemAdapter(this,
                    R.layout.pregnancycalc_list_item, records, new String[] {
                            "Title", "Comment", "ImgPath" }, new int[] {
                            R.id.tv_list_name, R.id.tv_list_content,
                            R.id.iv_list_content });

            // 不显示滚动条
            listView.setVerticalScrollBarEnabled(false);
            // After binding, the list selects row pregnancyDays / 28, treating each row as a
            // 28-day span: 100 days selects row 3, the fourth.
            listView.setAdapter(listAdapter);

            // 滚动到对应
            listView.setSelection(pregnancyDays / 28);
            // The list stays hidden when the server returned no stages.
            if (records.length() > 0) {
                pullList.setVisibility(View.VISIBLE);
            } else {
                pullList.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected JSONObject fetchData() {
        // The request body is {"qryMDPregnancyMonth":{}}, sent under the same command name.
        StringBuilder command = new StringBuilder("{");
        command.append("\"qryMDPregnancyMonth\":{").append("}").append("}");
        JSONObject response = new JSONObject();
        try {
            TransDataResult rtnObj = this.appGlobal.getUserSession2().request("qryMDPregnancyMonth", command.toString());
            if (rtnObj != null) {
                // A non-zero ret is handled as success and its PregnancyMonth rows are written to
                // the response. A zero ret writes the returned message as an error.
                if (rtnObj.getRet() != 0) {
                    JsonResponses.writeList(response,
                            rtnObj.getRows("PregnancyMonth"));
                } else {
                    JsonResponses.writeError(response, rtnObj.getMsg());
                }
            } else {
                JsonResponses.writeError(response,
                        getString(R.string.load_empty));
            }
        } catch (Exception e) {
            JsonResponses.writeException(response, e);
        }
        return response;
    }

    private class PregnancyItemAdapter extends JsonListAdapter {

        public PregnancyItemAdapter(Context context, int resource,
                JSONArray data, String[] from, int[] to) {
            super(context, resource, data, from, to);
        }

        @Override
        public void bindView(View view, Context context, JSONObject data,
                int position) {
            // The row tag holds the bound views in from order: title text, comment text, image.
            View[] values = (View[]) view.getTag();
            ((TextView) values[0]).setText(data.optString(fieldNames[0]));
            ((TextView) values[1]).setText(data.optString(fieldNames[1]));

            // 异步加载图片
            String imgPath = data.optString(fieldNames[2]);
            // Stays null when no path is given, which clears any drawable left from a recycled
            // row.
            Drawable image = null;
            if (!StringUtils.isNullOrEmpty(imgPath)) {
                // Paths not starting with http are taken as relative to the server URL.
                if (!imgPath.startsWith("http")) {
                    imgPath = imageBaseUrl + imgPath;
                }
                values[2].setTag(imgPath);
                // The full URL serves as both source and destination, and the cache file is named
                // by settings.getFileName. The returned drawable is shown at once, and
                // imageLoadListener fills in a later result.
                image = drawableLoader.loadAsync(PregnancyCalcActivity.this,
                        imgPath, imgPath, imageCacheDir
                                + settings.getFileName(imgPath), -1, -1,
                        true, imageLoadListener);

            }
            ((ImageView) values[2]).setImageDrawable(image);

            // 是否当前阶段
            if ((data.optInt("EndWeek") * 7) < pregnancyDays) {
                // A stage is shaded once EndWeek * 7 is below the elapsed days. With EndWeek 4 the
                // limit is 28, so day 30 shades it and day 28 does not.
                view.setBackgroundColor(getResources().getColor(
                        R.color.skyblue));
            } else {
                view.setBackgroundColor(Color.WHITE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = "PregnancyCalc";
        // The loader, image base URL and cache directory read here are used by bindView.
        this.drawableLoader = appGlobal.getAppConfig();
        this.imageBaseUrl = appGlobal.getUserSession2().getServerUrl();
        this.imageCacheDir = appGlobal.getUserSession2().getDataDir() + "-1/Images/PregnancyCalc/";
    }
}
