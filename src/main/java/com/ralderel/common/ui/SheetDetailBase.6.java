package com.ralderel.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import com.ralderel.common.R;
import com.ralderel.common.adapter.JsonExpandableListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.helper.WorkThread;
import com.ralderel.common.model.ItemModel;
import com.ralderel.common.model.ItemOption;
import com.ralderel.common.storage.SheetRepository;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.FileUtils;
import com.ralderel.core.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细页面(动态),根据item表动态构建组件
 */

public abstract class SheetDetailBase extends BaseActivity {

    private static class CachedImage {
        Bitmap bitmap;
        int width;
        int height;
    }

    protected static String rootDir;
    protected static String dataSourceName;
    protected static String cacheSubDir;

    protected int status;
    protected int itemCount;
    protected int uncheckedCount;
    protected boolean itemsEdited;

    protected String fieldName;
    protected List<JSONObject> items; // 列表数据源
    protected List<JSONObject> groupItems;
    protected ViewGroup container;                 //显示容器
    protected View selectedView;       //已选中View

    protected HashMap<String, ArrayList<HashMap<String, String>>> childOptions;

    protected List<ItemModel> itemModels;           //简要数据源

    protected List<String> dependencyQueue;               // 依赖关系队列
    protected SparseArray<List<Integer>> relatedItems;       // 关联项目记录

    protected boolean resetFlag;                  // 重置标志
    protected HashMap<String, Object> params;         // 参数哈希

    protected BaseGlobal app;
    protected boolean bizTimeOnNew;
    protected boolean needAudit;
    protected boolean allowDeleteAudited;           // 是否允许删除已审核文书
    protected boolean modified;                     // 子表单是否有改变
    protected SheetRepository auditService;
    protected EditText mainEdit;                    // 对话框第一输入编辑框(工号)
    protected EditText subEdit;                     // 对话框第二输入编辑框（密码）
    protected AlertDialog dlgPasswd;
    protected boolean addNew;
    protected boolean initialized;

    protected boolean auditDone = false;
    protected boolean deleteDone = false;
    protected boolean cloneMode = false;
    protected boolean busy = false;

    protected String keyValue;
    protected String parentId;
    protected String sheetCode;
    protected String sheetId;
    protected String sheetCode2;                 // 文书代码
    protected String callFrom;
    protected String lastSheetId;
    protected String extValue;                   // 外部参数
    protected Date bizTime;                         //业务时间

    protected static String noneLoadType = "None";    //无
    protected static String sqlLoadType = "SQL_L";   //SQL获取
    protected static String sqlSaveType = "SQL_S";   //SQL保存
    protected static String methodSaveType = "Method_S"; //方法保存
    public static String eventLoadType = "Event_L";  //事件获取
    protected static String TypeSetValue = "SetValue";       // 编码赋值
    protected static String emptyTag = "PRE";
    protected static String nextAction = "NEXT";
    protected static String downloadAction = "DOWNLOAD";
    protected static String addButton = "ADDNEW";
    protected static String auditAction = "AUDIT";
    protected static String audit2Action = "AUDIT2";
    protected static String deleteAction = "DELETE";
    protected static String saveAction = "SAVE";
    protected static String copyAction = "COPY";
    protected static String setNewAction = "SETNEW";
    protected static String inputAction = "INPUT";

    protected JsonExpandableListAdapter mAdapter2 = null;

    /**
     * Names over 14 characters are cut to 12 plus "...". For example, a 20-character name becomes
     * 15 characters. defaultValue must be non-null when the item has no Name.
     */
    protected String getItemCaption(int index, String defaultValue) {
        String stName = getItem(index).optString("Name");
        if (!StringUtils.isNullOrEmpty(stName)) {
            defaultValue = stName;
        }
        return (defaultValue.length() > 14) ? (defaultValue.substring(0, 12) + "...") : defaultValue;
    }

    //获取文字类型的项目
    protected boolean loadItem(int index, boolean execCommand) {
        boolean blResult = false;
        ItemModel model = itemModels.get(index);

        // Only selected models are processed. Without execCommand, the method only publishes the
        // item code and applies visibility, and it returns false.
        if (model.selected) {
            JSONObject item = getItem(index);
            String Value = item.optString("Item");
            putParam("Item", Value);
            applyVisibilityExpr(index, Value, model.summary);
            if (execCommand) {
                if (item.optInt("TrigerEvent") == 1) {
                    loadItemByType(index, execCommand);
                }

                //获取其它的单值项目
                String loadType = model.link;
                if (!StringUtils.isNullOrEmpty(loadType)) {
                    loadType = loadType.trim();

                    // Links starting with "@" or "$" are computed locally. All other links are
                    // loaded through SQL, a method, or a reference lookup. Loading is asynchronous
                    // unless the item's LoadType is "None".
                    if (!loadType.startsWith("@") && !loadType.startsWith("$")) {
                        boolean isAsync = !noneLoadType.equals(item.optString("LoadType"));
                        if (loadType.startsWith("SQL:")) {
                            //异步从数据库获取当前项目的值
                            loadDataAsync(index, loadType.substring("SQL:".length()), isAsync);
                        } else if (loadType.startsWith("METHOD:")) {
                            loadWebData(index, loadType.substring("METHOD:".length()), isAsync);
                        } else {
                            loadRefValue(index, item, Value, loadType, false, false);
                        }
                    } else {
                        String value;

                        if (loadType.startsWith("@")) {
                            value = resolveValue(loadType);
                        } else {
                            List<String> vec = new ArrayList<>();
                            try {
                                String result = expandExpression(index, loadType, vec, false);
                                // When the expression collects values, the first collected value
                                // wins over the expanded text.
                                value = (vec.size() > 0) ? vec.get(0) : result;
                            } catch (Exception ex) {
                                Log.d("SheetDetailActivity", "calcItemValue:" + ex.getMessage());
                                return blResult;
                            }
                        }
                        String objText = item.optString("LoadResult");
                        // LoadResult "SetValue" stores the value as an answer. A link mentioning
                        // "Caption" renames the item. Anything else only sets the displayed answer
                        // text.
                        if (TypeSetValue.equals(objText)) {
                            applyAnswer(index, item, Value, value, "");
                        } else if (loadType.contains("Caption")) {
                            setItemName(index, item, value);
                        } else {
                            setAnswerText(index, item, value);
                        }
                        refreshDependents(index);
                    }
                    blResult = true;
                }
            }
        }
        return blResult;
    }

    protected boolean handleAction(View view, String actionCode) {
        if (emptyTag.equals(actionCode)) {
            loadAdjacentSheet(false);
        } else if (nextAction.equals(actionCode)) {
            loadAdjacentSheet(true);
        } else if (downloadAction.equals(actionCode)) {
            loadData(true);
        } else if (addButton.equals(actionCode)) {
            addNewSheet();
        } else if (auditAction.equals(actionCode)) {
            if (StringUtils.isNullOrEmpty(sheetId) || isAudited()) {
                MessageDialogs.showAlert(this, "无法审核，该文书可能已审核。");
                return false;
            }
            // While more than one sheet is unchecked, "-1" is sent instead of parentId.
            // uncheckedCount is then decremented, so the last remaining sheet is confirmed with
            // its real parent.
            if (uncheckedCount <= 1) {
                auditService.confirmSheet(1, parentId, sheetId, getAuditTime(), fieldName);
            } else {
                auditService.confirmSheet(1, "-1", sheetId, getAuditTime(), fieldName);
            }
            // status 1 marks a first-level audit, and 2 marks the second level.
            status = 1;
            uncheckedCount--;
            auditDone = true;
        } else if (audit2Action.equals(actionCode)) {
            if (StringUtils.isNullOrEmpty(sheetId) || isReviewed()) {
                MessageDialogs.showAlert(this, "无法审核，该文书可能已审核。");
                return false;
            }
            if (uncheckedCount <= 1) {
                auditService.confirmSheet(2, parentId, sheetId, getAuditTime(), fieldName);
            } else {
                auditService.confirmSheet(2, "-1", sheetId, getAuditTime(), fieldName);
            }
            status = 2;
            uncheckedCount--;
            auditDone = true;
        } else if (deleteAction.equals(actionCode)) {
            if (StringUtils.isNullOrEmpty(sheetId) || (isAudited() && !allowDeleteAudited)) {
                MessageDialogs.showAlert(this, "无法删除，该文书可能已审核。");
                return false;
            }
            auditService.cancelSheet(parentId, sheetId, getAuditTime(), fieldName);
            auditDone = true;
            deleteDone = true;
        } else if (saveAction.equals(actionCode)) {
            trySave();
        } else if (copyAction.equals(actionCode)) {
            if (hasUnsavedChanges(false)) {
                MessageDialogs.showAlert(this, "当前修改数据未保存, 请先保存！");
                // Returns before onActionDone, so a refused copy triggers no follow-up.
                return true;
            }
            copySheet();
        }

        // Reached by every action that was not refused, including codes matched by no branch.
        onActionDone(view, actionCode);
        return true;
    }

    @SuppressWarnings("UnusedParameters")
    protected void onActionDone(View view, String actionCode) {

    }

    @SuppressWarnings("UnusedParameters")
    protected boolean hasUnsavedChanges(boolean showMessage) {
        boolean hasChanges = false;
        if (items != null) {
            if (!modified) {
                for (int k = 0; k < items.size(); k++) {
                    if (1 == getItem(k).optInt("Status")) {

                        hasChanges = true;
                        break;
                    }
                }
            } else {
                hasChanges = true;
                MessageDialogs.showToast(this, "当前子表单已更改，请注意及时保存！");
            }
        }
        return hasChanges;
    }

    @SuppressWarnings("UnusedParameters")
    protected Intent buildIntent(String actionCode, String menuId) {
        return null;
    }

    /**
     * Deletes the tmp folder on every call, so recordings and files kept there do not survive
     * reinitialisation. cacheSubDir must be set before this runs. rootDir is static and shared by
     * all instances.
     */
    protected void initDirs(String s) {
        dataSourceName = "SheetDoc";
        rootDir = app.getCachePath() + s + "/";
        FileUtils.removeDir(new File(rootDir + "tmp/"));
        FileUtils.checkFilePath(rootDir + "Upload/");
        FileUtils.checkFilePath(rootDir + cacheSubDir + "/");
    }

    public List<JSONObject> loadItems(String strKeyValue, String strSheetCode, String strSheetId) {
        List<JSONObject> list = new ArrayList<>();
        // Models, relations and the dependency queue are rebuilt from scratch, so entries from a
        // previous sheet cannot leak into this one.
        itemModels.clear();
        relatedItems.clear();
        dependencyQueue.clear();
        resetFlag = false;
        busy = true;
        itemsEdited = false;

        Cursor cursor = queryRows(strKeyValue, strSheetCode, strSheetId);

        // On an empty cursor, isAfterLast is already true, and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            JSONObject obj = new JSONObject();
            ItemModel model = new ItemModel(cursor.getString(2), cursor.getString(15), cursor.getString(16), cursor.getString(17));
            itemModels.add(model);
            String objText = cursor.getString(5);
            // For grouped radio and check items, position records how many child options already
            // exist for that title.
            if (("GP_Radio".equals(objText) || "GP_Check".equals(objText) || "GP_Check_T".equals(objText)) && childOptions.containsKey(model.title)) {
                model.position = childOptions.get(model.title).size();
            }

            try {
                String strNot_line = cursor.getString(9);

                obj.put("ID", cursor.getString(1));
                obj.put("Item", cursor.getString(2));
                obj.put("Name", cursor.getString(3));
                obj.put("LineFormat", cursor.getString(4));
                obj.put("AnswerType", cursor.getString(5));

                obj.put("Value", cursor.getString(6));
                obj.put("WeightedValue", cursor.getDouble(7));
                obj.put("ValueText", cursor.getString(8));
                obj.put("AdditionalText", strNot_line);

                obj.put("NeedAdditional", cursor.getString(10));
                obj.put("Image", cursor.getBlob(11));
                String stLoadType = cursor.getString(12);
                String stActionType = StringUtils.emptyIfNull(cursor.getString(13));
                obj.put("LoadType", stLoadType);
                obj.put("LoadResult", stActionType);
                obj.put("LoadScript", cursor.getString(14));
                obj.put("Content", cursor.getString(cursor.getColumnIndex("Content")));
                obj.put("Visible", 1);
                obj.put("ReadOnly", 0);
                obj.put("AllowNull", 1);
                obj.put("Status", 0);		// 初始化为无状态
                obj.put("DownState", 0);    // 初始化为未下载状态
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(obj);

            cursor.moveToNext();
        }
        cursor.close();
        // Items are registered only after all rows are read, so relations can refer to items that
        // appear later in the cursor.
        for (int j = 0; j < itemModels.size(); ++j) {
            registerItem(j, itemModels.get(j));
        }
        return list;
    }

    /**
     * Images are cached under rootDir/cacheSubDir using the database's local name for the URL. An
     * empty result means either no URL, a path outside the cache directory, or a download in
     * progress.
     */
    protected String resolveImage(int index, String itemId, boolean openImmediately, String url) {
        String localPath = "";
        if (!StringUtils.isNullOrEmpty(url)) {
            localPath = rootDir + "/" + cacheSubDir + "/" + app.getDatabase().getLocalName(url);
            if (!isInsideDir(rootDir + "/" + cacheSubDir + "/", localPath)) {
                return "";
            }
            File localFile = new File(localPath);
            if (!localFile.exists()) {
                downloadAttachment(index, itemId, openImmediately, url, url, localPath);
                localPath = "";
            }
        }
        return localPath;
    }

    // 依次在tmp、Upload和根目录中查找本地文件，找不到时下载并返回空串
    protected String resolveAttachment(int index, String itemId, boolean openImmediately, String url) {
        String localPath;
        if (StringUtils.isNullOrEmpty(url)) {
            localPath = "";
        } else {
            String relativePath;
            String serverPath;
            if (url.toLowerCase(Locale.getDefault()).startsWith("http") || url.toLowerCase(Locale.getDefault()).startsWith("ftp")) {
                URI uri = URI.create(url);
                serverPath = url;
                relativePath = TextUtils.isEmpty(uri.getPath()) ? url : uri.getPath();
            } else {
                serverPath = app.getUserSession().getServerUrl() + "Upload/" + dataSourceName + "/" + url;
                relativePath = url;
            }
            // Rejects a relative path that would leave rootDir, for example one starting with
            // "../".
            if (!isInsideDir(rootDir, rootDir + relativePath)) {
                return "";
            }
            localPath = rootDir + "tmp/" + relativePath;
            File localFile = new File(localPath);
            if (!localFile.exists()) {
                localPath = rootDir + "Upload/" + relativePath;
                localFile = new File(localPath);
                if (!localFile.exists()) {
                    localPath = rootDir + relativePath;
                    localFile = new File(localPath);
                    if (!localFile.exists()) {
                        //下载服务器端的文件到本地
                        downloadAttachment(index, itemId, openImmediately, relativePath, serverPath, localPath);
                        localPath = "";
                    }
                }
            }
        }
        return localPath;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * A separator is appended to the base so that "/cache/ab" does not count as inside "/cache/a".
     * If the path cannot be resolved, the result is false, and callers then return an empty path.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //加载表格数据
    public void reload(boolean reloadSubSheets) {
        groupItems.clear();
        items.clear();
        items.addAll(loadItems(keyValue, sheetCode2, sheetId));
        //刷新界面
        if (reloadSubSheets && addNew) {
            loadAllItems();
            initLoad(true);
        } else
            initLoad(false);
        resetSheetState();
    }

    protected void initParams() {
        cloneMode = false;
        // Keys are copied first because params is modified while iterating. Every "@P_" entry from
        // the previous sheet is dropped.
        ArrayList<String> mapKeys = new ArrayList<>(params.keySet());
        for (String key : mapKeys) {
            if (key.startsWith("@P_")) {
                params.remove(key);
            }
        }

        if (!StringUtils.isNullOrEmpty(extValue)) {
            try {
                JSONObject valueObj = new JSONObject(extValue);
                JSONArray arr = valueObj.names();
                for (int j = 0; j < arr.length(); j++) {
                    String key = arr.getString(j);
                    putParam(key, valueObj.optString(key));
                }
            } catch (Exception ex) {
                Log.d("SheetDetailActivity", "initSheetParams:" + ex.getMessage());
            }
        }

        // These are put after the external values, so they override any external key with the same
        // name.
        putParam("KeyValue", keyValue);
        putParam("ParentID", parentId);
        putParam("SheetID", sheetId);
        putParam("SheetCode", sheetCode2);
        putParam("ParentSheetCode", sheetCode);

        putParam("OperCode", fieldName);
        putParam("UserCode", fieldName);
        putParam("UserName", app.getUserSession().getUserName());
        putParam("TenantID", DisplayUtils.tenantId);
        putParam("AppCode", app.getAppCode());
        putParam("AppName", app.getAppName());
        putParam("DeviceID", app.getDeviceKey());

        // 86400000 = 24 × 60 × 60 × 1000 ms, and 3600000 = 60 × 60 × 1000 ms. Both are exposed
        // under two names.
        putParam("DayMillis", "86400000");
        putParam("HrMillis", "3600000");
        putParam("msPerDay", "86400000");
        putParam("msPerHour", "3600000");

        putParam("InitLoad", "0");
    }

    protected void buildSectionButtons() {
        int width = DisplayUtils.dpToPx(this, 80.0F);

        ColorStateList colorsState = getResources().getColorStateList(R.color.pub_selector_sheet_text);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, getResources().getDisplayMetrics());
        // column counts every Section item, including hidden ones, so a button's column tag is its
        // position among all sections.
        int column = 0;
        for (int j = 0; j < items.size(); j++) {
            JSONObject aItem = getItem(j);
            if ("Section".equals(aItem.optString("AnswerType"))) {
                if (aItem.optInt("Visible") != 0) {
                    Button itemButton = new Button(this);
                    itemButton.setOnClickListener(clickListener);
                    itemButton.setText(aItem.optString("Name"));
                    itemButton.setTag(R.id.view_tag_idx, j);
                    itemButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                    itemButton.setSingleLine();
                    itemButton.setTag(R.id.view_tag_col, column);
                    itemButton.setMinWidth(width);
                    if (colorsState != null) {
                        itemButton.setTextColor(colorsState);
                    }
                    itemButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pub_selector_sheet_btn));

                    TableRow.LayoutParams param = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    param.topMargin = margin;
                    // The negative bottom margin lets the buttons overlap the content below by 4
                    // dp.
                    param.bottomMargin = -margin;

                    this.container.addView(itemButton, param);
                    // The first visible section becomes selected unless a view is already
                    // selected, and it is then clicked to show its content.
                    if (this.selectedView == null) {
                        this.selectedView = itemButton;
                    }
                }
                column++;
            }
        }
        clickListener.onClick(this.selectedView);
    }

    protected void refreshItemView(int index) {
        JSONObject item = getItem(index);
        String objText = item.optString("AnswerType");
        String loadType = item.optString("LoadType");
        String actionType = item.optString("LoadResult");
        // Buttons, and list-type results loaded by SQL, a save, a method or an event, go through
        // the type-specific loader. All other items use loadItem.
        if ("Button".equals(objText) || (isListType(actionType) && (sqlLoadType.equals(loadType)
                || sqlSaveType.equals(loadType) || methodSaveType.equals(loadType)
                || eventLoadType.equals(loadType)))) {
            loadItemByType(index, true);
        } else {
            loadItem(index, true);
        }
    }

    /**
     * Returns true when the code is not handled here. Delete asks first and then re-enters
     * handleAction with the view's code tag.
     */
    protected boolean preHandleAction(final View view, String actionCode) {
        boolean notHandled = false;
        if (deleteAction.equals(actionCode)) {
            Dialog dialog = new AlertDialog.Builder(this).setTitle("选择")
                    .setIcon(DisplayUtils.getDefaultIcon(this))
                    .setMessage("确认删除该表单吗?")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SheetDetailBase.this.handleAction(view, (String) view.getTag(R.id.view_tag_code));
                        }
                    }).setNegativeButton("取消", null).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (setNewAction.equals(actionCode)) {
            // A sheet can be reset to new only when it has a real ID, that is, neither empty nor
            // "-1".
            if (!StringUtils.isNullOrEmpty(sheetId) && !"-1".equals(sheetId)) {
                auditService.markAsNew(sheetId);
                MessageDialogs.showToast(this, "已将当前文书置为新增状态");
            }
        } else {
            notHandled = true;
        }
        return notHandled;
    }

    protected HashMap<String, String> findChildOption(String itemTitle, String code) {
        // The code "-1" never matches. The result is null when the title has no options or no
        // option has this code.
        if (childOptions.containsKey(itemTitle) && !"-1".equals(code)) {
            ArrayList<HashMap<String, String>> list = childOptions.get(itemTitle);
            for (int k = 0; k < list.size(); k++) {
                if (code.equals(list.get(k).get("Code"))) {
                    return list.get(k);
                }
            }
            return null;
        }
        return null;
    }

    protected void verifyInput(final int index, String itemTitle) {
        if ("UserText".equals(itemTitle)) {
            String stTmp = mainEdit.getText().toString().trim();
            // The array holds the title, the entered job number and an error text. An empty error
            // means the password check passed.
            String[] returnValues = new String[]{itemTitle, stTmp, ""};
            if (TextUtils.isEmpty(stTmp)) {
                returnValues[returnValues.length - 1] = "请输入工号！";
                // 1013: 工号密码校验结果
                getHandler().obtainMessage(1013, 0, index, returnValues).sendToTarget();
            } else {
                showProgress("检测用户密码...");
                // The password check runs off the UI thread. arg1 is 1 on success and 0 on
                // failure, arg2 carries the item index through priority, and obj carries the
                // array.
                new WorkThread("", index, 0, returnValues) {
                    @Override
                    public void run() {
                        String stResult = SheetDetailBase.this.app.getUserSession().checkPassword(
                                SheetDetailBase.this.mainEdit.getText().toString(),
                                SheetDetailBase.this.subEdit.getText().toString(), "", "");
                        String[] values = (String[]) payload;
                        values[values.length - 1] = stResult;
                        if (TextUtils.isEmpty(stResult))
                            SheetDetailBase.this.getHandler().obtainMessage(1013, 1, priority, values).sendToTarget();
                        else
                            SheetDetailBase.this.getHandler().obtainMessage(1013, 0, priority, values).sendToTarget();
                    }
                }.start();
            }
        } else {
            // The typed text is visible as INPUT only while the item's check runs.
            putParam(inputAction, mainEdit.getText().toString());
            ItemOption optionInfo = loadItemInfo(index);
            removeParam(inputAction);

            if ((optionInfo != null) && !TextUtils.isEmpty(optionInfo.getMessage())) {
                // Type "2" only informs, and the input is still applied. Type "3" applies it only
                // after confirmation. Any other type shows a warning and reopens the input dialog
                // without applying the input.
                if ("2".equals(optionInfo.getType())) {
                    MessageDialogs.showMessageWithTitle(this, getItemCaption(index, "提示"), optionInfo.getMessage());
                } else if ("3".equals(optionInfo.getType())) {
                    MessageDialogs.createConfirmDialogWithTitle(this, getItemCaption(index, "选择"), optionInfo.getMessage() + ",是否确认？",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SheetDetailBase.this.detailItemListener.onItemInput(index, SheetDetailBase.this.mainEdit.getText().toString());
                                }
                            }, null).show();
                    return;
                } else {
                    MessageDialogs.showAlertDialog(this, getItemCaption(index, "警告"), optionInfo.getMessage(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SheetDetailBase.this.dlgPasswd.show();
                                }
                            });
                    return;
                }
            }

            detailItemListener.onItemInput(index, mainEdit.getText().toString());
        }
    }

    @SuppressWarnings("UnusedParameters")
    protected void clearValue(int index, String ItemTitle) {
        setItemImage(index, (byte[]) null);
    }

    protected void showPasswordDialog(int index, String itemTitle, EditText backupPasswd) {
        showEditDialog(index, itemTitle, backupPasswd);
        dlgPasswd.setTitle("请输入工号密码：");
        mainEdit.setHint("工号");
        subEdit.setVisibility(View.VISIBLE);
        subEdit.setHint("密码");
        if (!TextUtils.isEmpty(mainEdit.getText().toString())) {
            subEdit.requestFocus();
        }
    }

    protected void lockInput(int index, String itemTitle, EditText backupPasswd) {
        showEditDialog(index, itemTitle, backupPasswd);
        mainEdit.setEnabled(false);
        // The text stays readable in white while editing is disabled.
        mainEdit.setTextColor(0XFFFFFFFF);
    }

    @SuppressWarnings("UnusedParameters")
    protected void openMedia(int index, String itemTitle, String actionType) {
        String additional = getItemAt(index).optString("AdditionalText");
        String recFileName = resolveAttachment(index, itemTitle, true, additional);
        // An attachment that is not local yet has just started downloading, so nothing is opened
        // now.
        if (!StringUtils.isNullOrEmpty(additional) && StringUtils.isNullOrEmpty(recFileName)) {
            return;
        }

        // A remote attachment that already exists locally opens in the system viewer. Everything
        // else opens the recorder with a fresh temp file under tmp.
        if ((additional.toLowerCase(Locale.getDefault()).startsWith("http") || additional.toLowerCase(Locale.getDefault()).startsWith("ftp"))
                && new File(recFileName).exists()) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(recFileName));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + recFileName), type);
            startActivity(intent);
        } else {
            String recTmpFile = rootDir + "tmp/" + StringUtils.getGUID() + ".mp4";
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("RecTmpFile", recTmpFile);
            bundle.putString("RecFileName", recFileName);
            if ("Audio".equals(itemTitle)) {
                bundle.putString("RecType", "Audio");
                intent.putExtras(bundle);
                intent.setClass(this, MediaRecordActivity.class);
                // Request code 13 is audio and 14 is video. Other titles start nothing.
                startActivityForResult(intent, 13);
            } else if ("Video".equals(itemTitle)) {
                bundle.putString("RecType", "Video");
                intent.putExtras(bundle);
                intent.setClass(this, MediaRecordActivity.class);
                startActivityForResult(intent, 14);
            }
        }
    }

    protected Date parseDate(String dateType, String defaultValue) {
        // An empty default always yields the server time, whatever the type. Otherwise the text is
        // parsed with the format of its type, and an unknown type falls back to the server time.
        Date date = StringUtils.isNullOrEmpty(defaultValue) ? DisplayUtils.serverNow() : null;

        if ("Date".equals(dateType)) {
            date = (date != null) ? date : ConvertUtils.getStr2Date(defaultValue, "yyyy-MM-dd");
        } else if ("Time".equals(dateType)) {
            date = (date != null) ? date : ConvertUtils.getStr2Date(defaultValue, "HH:mm");
        } else if ("DateTime".equals(dateType)) {
            date = (date != null) ? date : ConvertUtils.getStr2Date(defaultValue, "yyyy-MM-dd HH:mm");
        } else {
            date = (date != null) ? date : DisplayUtils.serverNow();
        }

        return date;
    }

    protected void setDate(Date dateValue) {
        this.bizTime = dateValue;
        showBizDate(this.bizTime);
    }

    protected String getItemTitle(int index) {
        String itemName = "";
        // Out-of-range indexes give an empty string.
        if (index >= 0 && index < itemModels.size()) {
            itemName = "项目[" + itemModels.get(index).title + "]";
        }
        return itemName;
    }

    protected void checkBizTime() {
        // The picker opens only when a time is wanted for new sheets and the sheet is either not
        // audited or still requires auditing.
        if (bizTimeOnNew && (!isAudited() || needAudit)) {
            showDateTimePicker(-1, "BizTime", (EditText) null);
        }
    }

    /**
     * Runs every item's visibility expression without executing its command. In init mode, it also
     * refreshes the dependents of items flagged HasData. InitLoad reads "1" during the first load,
     * "2" during a reload, and is reset to "0" when done.
     */
    protected void initLoad(boolean blInit) {
        putParam("InitLoad", blInit ? "1" : "2");

        //开始执行各项目自设的事件
        for (int index = 0; index < itemModels.size(); index++) {
            loadItem(index, false);
            if (blInit && "1".equals(getItemField(index, "HasData"))) {
                refreshDependents(index);
            }
        }

        if (blInit) {
            refreshLayout(-103);
        }
        refreshLayout(-100);
        putParam("InitLoad", "0");
    }

    /**
     * Reloads every item linked to this one. dependencyQueue holds the titles currently being
     * refreshed, so a cycle such as A→B→A stops at the second visit instead of recursing forever.
     */
    protected void refreshDependents(int index) {
        if (index < 0)
            return;

        String stItem = itemModels.get(index).title;
        if (!dependencyQueue.contains(stItem)) {
            dependencyQueue.add(stItem);
            try {
                List<Integer> list = itemModels.get(index).indices;
                for (int k = 0; k < list.size(); k++) {
                    // The item's own entry is reloaded without running its command, so its link or
                    // event is not executed a second time by its own refresh.
                    loadItem(list.get(k), index != list.get(k));
                }
                if (mAdapter2 != null) {
                    mAdapter2.notifyDataSetChanged();
                }
            } finally {
                dependencyQueue.remove(stItem);
            }
        }
    }
}
