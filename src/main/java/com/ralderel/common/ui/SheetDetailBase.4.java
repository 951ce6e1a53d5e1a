package com.ralderel.common.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ralderel.common.R;
import com.ralderel.common.action.FormulaEvaluator;
import com.ralderel.common.adapter.JsonExpandableListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.dialog.SearchableListDialog;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.keypad.SmartKeypad;
import com.ralderel.common.model.ItemModel;
import com.ralderel.common.storage.SheetRepository;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity for a sheet detail screen. Items are JSONObjects whose Value, WeightedValue and
 * Status fields are edited in place, paramMap holds "@"-prefixed parameters, and totalValue tracks
 * the sum of the weighted scores.
 */
public abstract class SheetDetailBase extends BaseActivity {

    protected JsonExpandableListAdapter itemAdapter2 = null;
    protected String sheetId;
    protected String sheetName;
    protected String sheetCode;
    protected String sheetCode2;
    protected String callFrom;
    protected boolean addNew; // 是否是新增单证
    protected boolean addParentNew;
    protected String lastSheetId;
    protected String parentId;
    protected double totalValue;
    protected String calcScript;
    protected List<JSONObject> items;
    protected TextView dateView;
    protected TextView statusView;
    protected TextView subtitleView;
    protected Date bizTime;
    protected boolean bizTimeOnNew;
    // 主界面元素
    protected ViewGroup container;
    protected ExpandableListView listView;
    protected HashMap<String, View> namedViews;
    protected SheetRepository auditService;
    protected TextView nameView;
    protected List<JSONObject> groupItems;
    protected List<ItemModel> itemInfos;
    // 参数
    protected HashMap<String, Object> paramMap;
    protected List<String> itemCodes;
    // 依赖关系
    protected SparseArray<List<Integer>> dependencies;
    private SmartKeypad sd;
    /**
     * These codes are matched against an item's LoadType. listMulti and listMultiText are matched
     * against its LoadResult.
     */
    protected static String sqlLoadType = "SQL_L";
    protected static String sqlSaveType = "SQL_S";
    protected static String methodSaveType = "Method_S";
    public static String eventLoadType = "Event_L";
    // 加载结果类型
    protected static String listMulti = "List_M";
    protected static String listMultiText = "List_M_T";
    protected int itemCount;

    /**
     * Soft references let bitmaps be reclaimed under memory pressure, so every reader must handle
     * a cleared entry.
     */
    protected HashMap<String, SoftReference<CachedImage>> imageCache;
    protected SearchableListDialog imageLoader;
    protected AppContext appContext;

    // 缩略图缓存
    private static class CachedImage {
        /**
         * width and height are the view size applied together with the bitmap.
         */
        Bitmap bitmap;
        int width;
        int height;
    }

    /**
     * 应用列表值
     *
     * @param index
     * @param detail
     * @param itemCaption
     * @param siblingItem
     * @param args
     * @param valFormat
     */
    protected void applyItemList(int index, JSONObject detail, String itemCaption, String siblingItem, List<Object> args, String valFormat) {
        try {
            // -1 marks that no row carried WeightedValue. The check further down treats a sum that
            // comes to exactly -1 the same way and leaves the item's score untouched.
            double dValue = -1;
            String siblingItem2 = "";
            if (args.size() > 0) {
                JSONObject sampleRow = (JSONObject) args.get(0);
                // 覆盖结束符
                if (",".equals(valFormat) && sampleRow.has("End"))
                    valFormat = sampleRow.optString("End");
                HashMap<String, String> siblingItemMaps = new HashMap<String, String>();
                // Every row is merged by property name. P_NUM_ values are summed, other P_ values
                // are joined with valFormat, Text values are appended without a separator, and
                // WeightedValue values are summed. For two rows with P_NUM_A 1.5 and 2 and P_B "x"
                // and "y" under ",", the params become @P_NUM_A "3.5" and @P_B "x,y".
                for (int i = 0; i < args.size(); i++) {
                    JSONObject entry = (JSONObject) args.get(i);
                    // 获取所有属性
                    JSONArray names = entry.names();
                    for (int j = 0; j < names.length(); j++) {
                        String cName = names.getString(j);
                        // 继续拼接
                        if (cName.startsWith("P_NUM_")) {// 数值累加
                            double subNum = entry.optDouble(cName);
                            if (siblingItemMaps.containsKey(cName))
                                siblingItemMaps.put(cName, subNum + Double.parseDouble(siblingItemMaps.get(cName)) + "");
                            else
                                siblingItemMaps.put(cName, subNum + "");
                        } else if (cName.startsWith("P_")) {
                            String pre = "";
                            if (cName.endsWith("_RNO"))
                                pre = (j + 1) + "";
                            if (siblingItemMaps.containsKey(cName)) {
                                String xValue = siblingItemMaps.get(cName);
                                siblingItemMaps.put(cName, xValue + valFormat + pre + StringUtils.emptyIfNull(entry.optString(cName)));
                            } else
                                siblingItemMaps.put(cName, pre + StringUtils.emptyIfNull(entry.optString(cName)));
                        } else if ("Text".equals(cName)) {
                            if (siblingItem2.length() > 0)
                                siblingItem2 += StringUtils.emptyIfNull(entry.optString(cName));
                            else
                                siblingItem2 = StringUtils.emptyIfNull(entry.optString(cName));
                        } else if ("WeightedValue".equals(cName)) {
                            if (dValue == -1)
                                dValue = entry.optDouble("WeightedValue");
                            else
                                dValue += entry.optDouble("WeightedValue");
                        }
                    }
                }
                // 再赋给全局变量
                for (Map.Entry<String, String> item : siblingItemMaps.entrySet()) {
                    putParam(item.getKey(), item.getValue());
                }
                // 有 P_Text 时以其为文本
                if (siblingItemMaps.containsKey("P_Text"))
                    siblingItem2 = siblingItemMaps.get("P_Text");
            }

            // 指定了 siblingItem 时优先使用
            if (siblingItem != null) {
                putParam("P_Text", siblingItem);
                if (detail != null)
                    setAnswerText(index, detail, siblingItem);
            } else {
                putParam("P_Text", siblingItem2);
                if (detail != null)
                    setAnswerText(index, detail, siblingItem2);
            }
            // The total moves by the difference, so applying the same score again adds 0. Status 1
            // is set only when the score actually changes.
            if (dValue != -1 && detail != null) {
                double oldVal = detail.optDouble("WeightedValue", 0);
                detail.put("WeightedValue", dValue);
                if (dValue != oldVal)
                    detail.put("Status", 1);
                addTotal(dValue - oldVal);
            }
            // Runs after all params are written, so dependents are refreshed against the new
            // values.
            refreshDependents(index);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 更新参考值
     *
     * @param index
     * @param newItem
     * @param item
     * @param loadScript
     * @param toHtml
     * @param resultIsList
     */
    protected void loadRefValue(int index, JSONObject newItem, String item, String loadScript,
                                boolean toHtml, boolean resultIsList) {

        if (StringUtils.isNullOrEmpty(loadScript))
            return;
        List<String> refVal = new ArrayList<String>();
        Cursor cs = null;
        try {
            // expandExpression rewrites the script and fills refVal. Its entries are passed, in
            // order, as the query arguments.
            loadScript = expandExpression(index, loadScript, refVal, false);
            String[] values = new String[refVal.size()];
            refVal.toArray(values);
            cs = queryCursor(loadScript, values);
            if (cs == null) {
                Log.d(appContext.getAppCode(), "loadLocalSqlValue result is null");
                return;
            }

            if (resultIsList) {
                if (cs.getCount() == 0) {
                    MessageDialogs.showAlert(this, getItemTitle(index) + "未找到符合条件的记录!");
                } else {
                    showDialog(10);
                    String flag = StringUtils.emptyIfNull(newItem.optString("LoadResult"));
                    imageLoader.extra = index;
                    Boolean choiceMulti = false;
                    imageLoader.setSearchEnabled(false);
                    // List_M_T gives multi-choice with search enabled and prefilled from
                    // AdditionalText. List_M gives multi-choice without search. Any other flag is
                    // single choice.
                    if (listMultiText.equals(flag)) {
                        choiceMulti = true;
                        imageLoader.setSearchEnabled(true);
                        imageLoader.setSearchText(newItem.optString("AdditionalText"));
                    } else if (listMulti.equals(flag))
                        choiceMulti = true;
                    imageLoader.setTitle(getItemCaption(index, "选择"));
                    // Column names pair with view ids by position, so the "" column feeds the
                    // checkbox view.
                    imageLoader.setCursorData(cs, R.layout.sheetdetail_selrefitem,
                            new String[]{"", "BizTime", "Memo", "Value", "Text"},
                            new int[]{R.id.refitem_chk, R.id.refitem_time, R.id.refitem_memo,
                                    R.id.refitem_value, R.id.refitem_text}, true, choiceMulti);
                    if (listMultiText.equals(flag))
                        imageLoader.setSearchText(newItem.optString("AdditionalText"));
                }
            } else {
                if (cs.getCount() > 0) {
                    cs.moveToFirst();
                    loadItemFromCursor(index, newItem, item, cs);
                }
            }
        } catch (Exception e) {
            // With toHtml set, a failure is only printed and no alert is shown.
            if (!toHtml)
                MessageDialogs.showAlert(this, getItemTitle(index) + "获取引用值失败！" + e.getMessage());
            e.printStackTrace();
        } finally {
            // 列表结果由选择对话框继续使用游标
            if (!resultIsList && cs != null)
                cs.close();
        }

    }

    /**
     * 应用一行结果
     *
     * @param index
     * @param newItem
     * @param item
     * @param detail
     */
    protected void applyItemRow(int index, JSONObject newItem, String item, JSONObject detail) {
        try {
            if (detail.has("Value"))
                applyAnswer(index, newItem, item, detail.optString("Value"), "");
            if (detail.has("Text")) {
                setAnswerText(index, newItem, StringUtils.emptyIfNull(detail.optString("Text")));
            }
            if (detail.has("Caption"))
                setItemName(index, newItem, detail.optString("Caption"));
            // 保存属性
            int visible = -1;
            int readOnly = -1;
            int allowNull = -1;
            int disableClone = -1;
            int trigerEvent = -1;
            if (detail.has("Visible"))
                visible = detail.optInt("Visible");
            if (detail.has("ReadOnly"))
                readOnly = detail.optInt("ReadOnly");
            if (detail.has("AllowNull"))
                allowNull = detail.optInt("AllowNull");
            if (detail.has("DisableClone"))
                disableClone = detail.optInt("DisableClone");
            if (detail.has("TrigerEvent"))
                trigerEvent = detail.optInt("TrigerEvent");
            if (visible != -1 || readOnly != -1 || allowNull != -1 || disableClone != -1 || trigerEvent != -1) {
                applyItemFlags(index, newItem, visible, readOnly, allowNull, disableClone, trigerEvent);
            }
            // 分值
            if (detail.has("WeightedValue")) {
                double dValue = detail.optDouble("WeightedValue");
                // A WeightedValue of -1 in the row is ignored rather than applied.
                if (dValue != -1) {
                    // A missing old score counts as 0, so the first score adds its full value to
                    // the total.
                    double oldVal = newItem.optDouble("WeightedValue", 0);
                    newItem.put("WeightedValue", dValue);
                    if (dValue != oldVal)
                        newItem.put("Status", 1);
                    addTotal(dValue - oldVal);
                }
            }
            // 保存参数
            JSONArray names = detail.names();
            for (int i = 0; i < names.length(); i++) {
                String cName = names.getString(i);
                if (cName.startsWith("P_"))
                    putParam(cName, StringUtils.emptyIfNull(detail.optString(cName)));
            }
            refreshDependents(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按加载类型加载对象的值
     *
     * @param index
     * @param popDialog
     */
    protected void loadItemByType(int index, boolean popDialog) {
        JSONObject bizItem = getItem(index);
        String item = bizItem.optString("Item");
        putParam("Item", item);
        String loadScript = bizItem.optString("LoadScript");
        String loadType = bizItem.optString("LoadType");
        String listFlag = StringUtils.emptyIfNull(bizItem.optString("LoadResult"));
        boolean resultIsList = isListType(listFlag);
        if (!StringUtils.isNullOrEmpty(loadScript)) {
            // LoadType selects the loader, and an unknown type loads nothing. Event script errors
            // are only logged and do not skip clearPreviousSelection.
            if (sqlLoadType.equals(loadType)) {
                loadRefValue(index, bizItem, item, loadScript, false, resultIsList);
            } else if (sqlSaveType.equals(loadType)) {
                loadDataAsync(index, loadScript, resultIsList);
            } else if (methodSaveType.equals(loadType)) {
                loadWebData(index, loadScript, resultIsList);
            } else if (eventLoadType.equals(loadType)) {
                try {
                    runEventScript(index, loadScript, popDialog);
                } catch (Exception e) {
                    Log.d("SheetDetailActivity", "choiceRefValue:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            // A Button item without a script still refreshes its dependents.
            if ("Button".equals(bizItem.optString("AnswerType"))) {
                refreshDependents(index);
            }
        }
        // Runs whatever the LoadType was, and also when loadScript is empty.
        if (popDialog)
            clearPreviousSelection(index);
    }

    /**
     * 列表结果选择值
     *
     * @param index
     * @param resultIsList
     * @param rs
     */
    protected void chooseRefItem(int index, boolean resultIsList, JSONArray rs) {
        // Uses the same choice rules as the cursor branch of loadRefValue, but with JSON rows. In
        // single-row mode only the first row is applied and the list is redrawn. A null or empty
        // rs there changes nothing and raises no alert.
        if (resultIsList) {
            if (rs == null || rs.length() == 0) {
                MessageDialogs.showAlert(this, getItemTitle(index) + "未找到符合条件的记录!");
            } else {
                showDialog(10);
                JSONObject bizItem = getItem(index);
                String flag = StringUtils.emptyIfNull(bizItem.optString("LoadResult"));
                imageLoader.extra = index;
                Boolean choiceMulti = false;
                imageLoader.setSearchEnabled(false);
                if (listMultiText.equals(flag)) {
                    choiceMulti = true;
                    imageLoader.setSearchEnabled(true);
                    imageLoader.setSearchText(bizItem.optString("AdditionalText"));
                } else if (listMulti.equals(flag))
                    choiceMulti = true;
                imageLoader.setTitle(getItemCaption(index, "选择"));
                imageLoader.setJsonData(rs, R.layout.sheetdetail_selrefitem,
                        new String[]{"", "BizTime", "Memo", "Value", "Text"},
                        new int[]{R.id.refitem_chk, R.id.refitem_time, R.id.refitem_memo,
                                R.id.refitem_value, R.id.refitem_text}, choiceMulti);
                if (listMultiText.equals(flag))
                    imageLoader.setSearchText(bizItem.optString("AdditionalText"));
            }
        } else {
            if (rs != null && rs.length() > 0) {
                JSONObject bizItem = getItem(index);
                applyItemRow(index, bizItem, bizItem.optString("Item"), rs.optJSONObject(0));
                itemAdapter2.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设定图像
     *
     * @param index
     * @param image
     */
    protected void setItemImage(int index, byte[] image) {
        JSONObject item = getItemAt(index);
        try {
            // Raw bytes are stored in the item JSON, and Status 1 marks the item as changed.
            item.put("Image", image);
            item.put("Status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public abstract void writeValues(ContentValues contentValues);

    protected void confirmExit(Context context) {
        // The prompt appears only when there are unsaved changes and the sheet is either not
        // editable or has bizTimeOnNew set. Otherwise the activity closes at once.
        if ((!isEditable() || bizTimeOnNew) && hasUnsavedChanges(true)) {
            AlertDialog ad = new AlertDialog.Builder(context).setTitle("选择").setMessage("当前修改数据未保存,是否保存?")
                    .setIcon(DisplayUtils.getDefaultIcon(context))
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toggleSoftInput(getCurrentFocus(), false);
                            // Saving does not close the activity here. Only the discard button
                            // calls closeActivity.
                            trySave();
                            dialog.dismiss();

                        }
                    }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeActivity();
                            dialog.dismiss();
                        }
                    }).create();
            // Touching outside the dialog does not dismiss it, so the user has to pick a button.
            ad.setCanceledOnTouchOutside(false);
            ad.show();
        } else
            closeActivity();
    }

    protected void initView(Bundle savedInstanceState) {
        paramMap = new HashMap<String, Object>();
        itemInfos = new ArrayList<ItemModel>();
        dependencies = new SparseArray<List<Integer>>(3);
        itemCodes = new ArrayList<String>();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout filter = (LinearLayout) findViewById(R.id.datalist_pnl_qry);
        findViewById(R.id.datalist_div_header).setVisibility(View.GONE);
        findViewById(R.id.datalist_div_qry).setVisibility(View.GONE);

        inflater.inflate(R.layout.sheetdetail_pnl_filter, filter);
        // 改变颜色
        ((RelativeLayout) filter.getParent()).setBackgroundColor(Color.parseColor("#EFEFF4"));
        filter.setBackgroundColor(Color.WHITE);
        filter.setVisibility(View.VISIBLE);

        dateView = (TextView) findViewById(R.id.patsheetdetail_date);
        dateView.setText("");
        statusView = (TextView) findViewById(R.id.patsheetdetail_status);
        statusView.setText(" ");
        subtitleView = (TextView) findViewById(R.id.patsheetdetail_total);
        nameView = (TextView) findViewById(R.id.patsheetdetail_name);
        LinearLayout header = (LinearLayout) findViewById(R.id.datalist_header);
        inflater.inflate(R.layout.select_header_tablerow_filter, header);
        header.setBackgroundResource(R.drawable.pub_sheet_tab_bg);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) header.getLayoutParams();
        lp.topMargin = DisplayUtils.dpToPx(this, 1);

        container = (ViewGroup) header.findViewById(R.id.select_pnl_category);
        findViewById(R.id.select_pnl_scroll).setHorizontalScrollBarEnabled(false);
        header.findViewById(R.id.select_pnl_tab).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        listView = (ExpandableListView) findViewById(R.id.datalist_list);
        listView.setScrollbarFadingEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        ExpandableListView.OnGroupClickListener ogcl = new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so tapping a group header never collapses or
                // expands it.
                return true;
            }

        };
        listView.setOnGroupClickListener(ogcl);
        int sheetMargin = DisplayUtils.dpToPx(this, 8);
        lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        lp.topMargin = sheetMargin;
        lp.leftMargin = sheetMargin;
        lp.rightMargin = sheetMargin;
        lp.bottomMargin = sheetMargin;
        listView.setGroupIndicator(null);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        groupItems = new ArrayList<JSONObject>();
        items = new ArrayList<JSONObject>();
        // Saved state takes precedence over intent extras, so a recreated activity reads its
        // arguments back from that state.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // 保存传递参数
        readArguments(bundle);
        // readArguments must already have set sheetId and auditService. An empty id gives a new
        // sheet with a generated id. An id the repository does not hold is also new but keeps that
        // id.
        if (StringUtils.isNullOrEmpty(sheetId))
            addNew = true;
        else
            addNew = !auditService.hasSheet(sheetId);
        if (addNew) {
            totalValue = 0;
            if (StringUtils.isNullOrEmpty(sheetId))
                sheetId = DisplayUtils.newId();
            statusView.setText("新增");
        }
        nameView.setText(sheetName);
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBizTime();
            }
        });
        showBizDate(bizTime);
        // 显示合计值
        showTotal();
        loadGroups(sheetCode2);
        initParams();
    }

    @Override
    public void handleMessage2(Message msg) {
        // Messages that arrive after finish() are dropped, so handlers never update a closing
        // screen.
        if (isFinishing()) {
            Log.d(appContext.getAppCode(), "SheetDetailActivity except finish");
            return;
        }
        dispatchMessage(msg);
    }

    protected void styleGroupRow(View v, String rowCat, String detailCount, JSONObject group) {
        // Background and split line are reset first, so category "1" or an unknown category ends
        // up plain.
        v.setBackgroundResource(0);
        LinearLayout parent = ((LinearLayout) v.getParent());
        View view2 = parent.findViewById(R.id.sheetdetail_item_group_split);
        view2.setVisibility(View.GONE);
        // "10", "11" and "12" are the top, middle and bottom rows of a group, and "0" is a lone
        // row. The split line shows only under a bottom or a lone row.
        if ("10".equals(rowCat)) {
            v.setBackgroundResource(R.drawable.pub_selector_rowtop);
        } else if ("11".equals(rowCat)) {
            v.setBackgroundResource(R.drawable.pub_selector_rowmid);
        } else if ("12".equals(rowCat)) {
            v.setBackgroundResource(R.drawable.pub_selector_rowbottom);
            view2.setVisibility(View.VISIBLE);
        } else if ("0".equals(rowCat)) {
            // single
            v.setBackgroundResource(R.drawable.pub_selector_rowsingle);
            view2.setVisibility(View.VISIBLE);
        } else if ("1".equals(rowCat)) {
        }
    }

    protected void toggleSoftInput(View target, boolean softshow) {
        // A null target, such as when no view has focus, does nothing.
        if (target != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (softshow)
                imm.showSoftInput(target, 0);
            else
                imm.hideSoftInputFromWindow(target.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void attachSymbolPicker(EditText target) {
        // The keypad is built once per activity and reused. Later calls only change its target.
        if (sd == null) {
            sd = new SmartKeypad(this);
            sd.createView();
            sd.setDataSource(new SmartKeypad.KeypadDataSource() {

                @Override
                public List<HashMap<String, String>> queryCategories(String menu) {
                    Cursor cs = appContext.getDatabase().queryDictGroups(menu, "1");
                    List<HashMap<String, String>> list = appContext.getDatabase().cursorToMaps(cs, new String[]{"Code", "Name"});
                    cs.close();
                    return list;
                }

                @Override
                public List<String> queryCandidates(String menu, String extra) {
                    List<String> list = new ArrayList<String>();// 存放文字内容
                    Cursor cursor = appContext.getDatabase().queryDictItems(DisplayUtils.version, menu, extra, "-1");
                    String val = "";
                    if (cursor.moveToFirst()) {
                        val = cursor.getString(cursor.getColumnIndex("Reserved2"));
                    }
                    cursor.close();
                    // With no dictionary row, "".split(",") yields one empty candidate rather than
                    // none. "a,b" yields "a" and "b".
                    String[] str = val.split(",");
                    for (String s : str) {
                        list.add(s);
                    }
                    return list;
                }
            });
            sd.setCategory("SymbolSet");
        }
        sd.setTarget(target);
    }

    /**
     * 加载缩略图
     *
     * @param imageView
     * @param index
     * @param parse
     * @param val
     * @param photoBytes
     */
    protected void loadThumbnail(ImageView imageView, int index, boolean parse, String val, String photoBytes) {
        final String fileName = resolveImage(index, val, parse, photoBytes);
        if (StringUtils.isNullOrEmpty(fileName)) {
            imageView.setImageResource(R.drawable.pub_pic_picture);
        } else {
            File f = new File(fileName);
            // A missing file leaves the view as it was, without the placeholder.
            if (!f.exists())
                return;
            // Decoding happens only when there is no entry at all. An entry whose bitmap has been
            // collected is not rebuilt here, so the placeholder shows.
            if (imageCache.get(fileName) == null)
                cacheScaledBitmap(fileName);
            SoftReference<CachedImage> cache = imageCache.get(fileName);
            if (cache == null || cache.get() == null) {
                imageView.setImageResource(R.drawable.pub_pic_picture);
            } else {
                CachedImage image = cache.get();
                imageView.getLayoutParams().width = image.width;
                imageView.getLayoutParams().height = image.height;
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageBitmap(image.bitmap);
            }
        }
    }

    protected void onDataEvent(FormulaEvaluator dataEventCall) {

    }

    public void applyResult(TransDataResult result) {
        if (items == null || items.size() == 0)
            return;
        JSONArray rs = result.getRows("SheetDetail");
        if (rs == null || rs.length() == 0)
            return;
        try {
            for (int i = 0; i < rs.length(); i++) {
                JSONObject row = rs.optJSONObject(i);
                // Rows are matched to items by Item code. Rows with no matching item are skipped.
                int index = indexOfItem(row.optString("Item"));
                if (index == -1)
                    continue;
                JSONObject newItem = getItem(index);
                newItem.put("Value", row.optString("Value"));
                // Absent fields fall back to the org.json defaults: 0 for WeightedValue, Visible
                // and Status, and "" for the text fields.
                newItem.put("WeightedValue", row.optDouble("WeightedValue", 0));
                newItem.put("ValueText", row.optString("ValueText"));
                newItem.put("AdditionalText", row.optString("AdditionalText"));
                newItem.put("Image", ConvertUtils.Json2Byte(row.optString("Image")));
                newItem.put("Visible", row.optInt("Visible"));
                newItem.put("Status", row.optInt("Status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The total is recomputed from all items rather than adjusted, because the scores above
        // were overwritten without addTotal.
        totalValue = weightedTotal();
        showTotal();
        initLoad(true);
        resetSheetState();
        refreshSheet();
    }

    /**
     * Does nothing when namedViews is unset or holds no view under controlId.
     */
    protected void setViewVisibility(String controlId, int visibility) {
        if (namedViews != null) {
            View view = namedViews.get(controlId);
            if (view != null)
                view.setVisibility(visibility);
        }
    }

    protected void putParam(String key, Object value) {
        // Keys get an "@" prefix and null becomes "", so putParam("Item", null) stores "@Item" as
        // "".
        paramMap.put("@" + key, (value == null) ? "" : value);
    }

}
