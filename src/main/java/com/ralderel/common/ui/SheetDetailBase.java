package com.ralderel.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ralderel.common.ResourceIds;
import com.ralderel.common.action.ActionParser;
import com.ralderel.common.action.FormulaEvaluator;
import com.ralderel.common.adapter.JsonExpandableListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.dialog.SearchableListDialog;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.helper.SheetHelper;
import com.ralderel.common.keypad.SmartKeypad;
import com.ralderel.common.model.ItemModel;
import com.ralderel.common.storage.SheetRepository;
import com.ralderel.common.view.DateRangePickerDialog;
import com.ralderel.common.view.ValSheetDetailItemNumberView;
import com.ralderel.common.view.ValSheetDetailItemView;
import com.ralderel.common.view.sheetoption.OptionCallbacks;
import com.ralderel.common.view.sheetoption.SheetOption;
import com.ralderel.core.util.StringUtils;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SheetDetailBase extends BaseActivity
{

    // Decoded bitmap together with its scaled display size.
    private static class CachedImage {
        Bitmap bitmap;
        int width;
        int height;
    }

    protected static String rootDir;
    protected static String cacheSubDir;
    protected static String suffix;
    protected static String noneLoadType = "None";
    protected static String TypeVar = "Var";

    protected static String sqlLoadType = "SQL_L";

    protected static String sqlSaveType = "SQL_S";
    protected static String methodSaveType = "Method_S";
    public static String eventLoadType = "Event_L";
    protected static String optionNone = "None";

    protected static String TypeSetText = "SetText";
    protected static String TypeSetValue = "SetValue";
    protected static String setOp = "Set";
    protected static String listSingle = "List_S";
    protected static String listMulti = "List_M";

    protected static String listMultiText = "List_M_T";
    protected static String moreButton = "MOREBTN";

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

    protected static String TypeSheet = "Sheet";

    protected static String TypeDslExpr = "DSLExpr";

    protected static String TypeTrigger = "TrigerItem";

    protected static String checkEventValue = "CheckValue";

    public static String TypeSheetOption = "SheetOption";
    protected static String inputAction = "INPUT";

    protected int status;
    protected int itemCount;

    protected int sheetMode;

    protected int sheetLevel;
    protected boolean extraFlag;
    protected double totalValue;
    protected String fieldName;
    protected String baseSheetId;
    protected int properties;
    protected String photoPath;
    protected FormulaEvaluator dataAdapter;
    protected ActionParser itemAdapter;

    protected List<JSONObject> items;

    protected List<JSONObject> groupItems;

    protected ViewGroup headerContainer;

    protected ViewGroup container;

    protected HashMap<String, View> namedViews;
    protected boolean readOnly;
    protected int selectedIndex;
    protected View selectedView;
    protected HashMap<String, ArrayList<HashMap<String, String>>> childOptions;
    protected List<ItemModel> itemInfos;
    protected List<String> itemCodes;

    protected SparseArray<List<Integer>> dependencies;

    protected boolean initialized;

    protected HashMap<String, Object> paramMap;

    protected BaseGlobal appContext;

    protected HashMap<String, SoftReference<CachedImage>> imageCache;

    protected boolean cacheEnabled;
    protected SearchableListDialog imageLoader;

    protected int leftColumnWidth;
    protected int maxImageHeight;

    protected int imageShowWidth;
    protected int minItemHeight;
    protected boolean auditDone;

    protected boolean deleteDone;

    protected boolean cloneMode;

    protected boolean modified;
    protected SheetRepository auditService;

    protected DateRangePickerDialog dateTimePicker;

    protected EditText firstEditText;
    protected EditText passwordEdit;

    protected int editPosition;
    protected AlertDialog alertDialog;
    protected ImageView pendingImageView;
    protected ViewGroup buttonBar;
    protected SheetHelper sheetHelper;
    protected List<ContentValues> originalValues;
    protected List<ContentValues> deletedRecords;
    private boolean saving;
    private SmartKeypad asyncTask;
    protected ExpandableListView listView;
    protected TextView subtitleView;
    protected TextView dateView;
    protected TextView nameView;
    protected TextView statusView;
    protected boolean addNew;
    protected boolean addParentNew;
    protected String keyValue;
    protected String parentId;
    protected String sheetCode;
    protected String sheetId;
    protected String sheetCode2;
    protected String sheetName;
    protected String opUpdate;
    protected String needCheck;
    protected String callFrom;
    protected String lastSheetId;
    protected String extValue;
    protected String calcScript;
    protected Date bizTime;
    protected boolean busy = false;
    protected boolean dataReady = false;

    protected boolean needAudit = false;

    protected boolean bizTimeOnNew = false;

    protected boolean allowDeleteAudited = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SheetDetailBase.this.selectedView != null) {
                SheetDetailBase.this.selectedView.setBackgroundColor(0);
                SheetDetailBase.this.selectedView.setSelected(false);
            }
            SheetDetailBase.this.selectedView = view;
            SheetDetailBase.this.selectedView.setSelected(true);
            int position = -9;
            if (SheetDetailBase.this.selectedView != null) {
                SheetDetailBase.this.selectedView.setBackgroundResource(ResourceIds.Drawable2.pub_selector_sheet_btn);
                position = (Integer) view.getTag(ResourceIds.String.view_tag_idx);
            }
            SheetDetailBase.this.selectItem(position);
        }
    };
    // Matches @-prefixed parameter references inside expressions.
    protected Pattern paramPattern = Pattern.compile("([\\W]+|^)(@[^;, ()+\\-*/|!<>=\"'\r]+)");
    protected OptionCallbacks.ItemCodeFormatter optionParser = new OptionCallbacks.ItemCodeFormatter() {
        @Override
        public String formatItemCode(int position, String expr, List<String> paramNames, boolean isLua) throws Exception {
            return SheetDetailBase.this.expandExpression(position, expr, paramNames, isLua);
        }
    };
    protected OptionCallbacks.ValueCallback sheetOptionListener = new OptionCallbacks.ValueCallback() {
        @Override
        public void onReset() {
            SheetDetailBase.this.clearInput();
        }

        @Override
        public void onSelect(String value) {
            SheetDetailBase.this.handleSelect(value);
        }

        @Override
        public void onEdit(String title, String message) {
            MessageDialogs.showAlertWithTitle(SheetDetailBase.this, title, message);
        }
    };
    protected JsonExpandableListAdapter itemAdapter2 = null;
    protected ValSheetDetailItemView.SheetItemListener detailItemListener = new ValSheetDetailItemView.SheetItemListener() {
        @Override
        public ArrayList<HashMap<String, String>> loadOptions(String itemCode) {
            return SheetDetailBase.this.childOptions.get(itemCode);
        }

        @Override
        public JSONObject getItemInfo(int position) {
            if ((position >= 0) && (position < SheetDetailBase.this.groupItems.size()))
                return SheetDetailBase.this.groupItems.get(position);
            return null;
        }

        @Override
        public void onAdditionChanged(int position, String newValue) {
            JSONObject itemData = SheetDetailBase.this.getItemAt(position);
            try {
                String existingValue = itemData.optString("AdditionalText");
                if (!newValue.equals(existingValue)) {
                    itemData.put("Status", 1);
                }
                itemData.put("AdditionalText", newValue);
                SheetDetailBase.this.refreshDependents(position);
                SheetDetailBase.this.clearPreviousSelection(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onValueChanged(int position, String value, double weightedValue, String displayText, String additionalText, String NeedAdditon) {
            JSONObject itemData = SheetDetailBase.this.getItemAt(position);
            String oldValue = itemData.optString("Value", "");
            double oldWeightedValue = itemData.optDouble("WeightedValue", 0);
            String oldDisplayText = itemData.optString("ValueText", "");
            String oldAdditionalText = itemData.optString("AdditionalText");
            try {
                if ((!oldValue.equals(value)) || (oldWeightedValue != weightedValue) || (!oldDisplayText.equals(displayText)) || (!oldAdditionalText.equals(additionalText))) {
                    itemData.put("Status", 1);
                }
                itemData.put("Value", value);
                itemData.put("WeightedValue", weightedValue);
                itemData.put("ValueText", displayText);
                itemData.put("AdditionalText", additionalText);
                itemData.put("NeedAdditional", NeedAdditon);

                SheetDetailBase.this.addTotal(weightedValue - oldWeightedValue);
                SheetDetailBase.this.refreshDependents(position);
                SheetDetailBase.this.clearPreviousSelection(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onEditTapped(int position, String answerType, EditText editText) {
            SheetDetailBase.this.bindInputField(position, answerType, editText);
        }

        @Override
        public void onImageTapped(View view, int position, String value) {
            SheetDetailBase.this.clearValue(position, value);
        }

        @Override
        public void onMediaAction(View view, int position, String type, String currentValue) {
            view.setTag(ResourceIds.String.view_tag_id, Integer.valueOf(position));
            SheetDetailBase.this.pendingImageView = ((ImageView) view);
            SheetDetailBase.this.showItemMedia(position, type, true, currentValue);
        }

        @Override
        public void onOptionsConfirmed(SheetOption sheetOption) {
            if ((sheetOption != null) && (sheetOption.items != null)) {
                JSONArray options = sheetOption.items;
                String selectType = sheetOption.subtitle;
                if (("SingleSel".equals(selectType)) || ("TextSel".equals(selectType))) {
                    SheetOption.SingleChoiceOption singleOption = (SheetOption.SingleChoiceOption) sheetOption;
                    int length = options.length();
                    int index = 0;
                    while (true) {
                        if (index >= length)
                            return;
                        JSONObject option = options.optJSONObject(index);
                        String itemCode = option.optString("ItemCode");
                        String code = option.optString("Code");
                        String inputVal = option.optString("InputVal");
                        if (singleOption.checkedIndex == index) {
                            SheetDetailBase.this.setItemValue(itemCode, code, inputVal);
                        } else {
                            SheetDetailBase.this.setItemValue(itemCode, "", "");
                        }
                        index++;
                    }
                } else {
                    SheetOption.MultiChoiceOption multiOption = (SheetOption.MultiChoiceOption) sheetOption;
                    int length = options.length();
                    boolean[] checked = multiOption.checked;
                    int index = 0;
                    while (true) {
                        if (index >= length)
                            return;
                        JSONObject option = options.optJSONObject(index);
                        String itemCode = option.optString("ItemCode");
                        String code = option.optString("Code");
                        String inputVal = option.optString("InputVal");
                        if (checked[index]) {
                            SheetDetailBase.this.setItemValue(itemCode, code, inputVal);
                        } else {
                            SheetDetailBase.this.setItemValue(itemCode, "", "");
                        }
                        index++;
                    }

                }


            }
        }

        @Override
        public JSONObject getOptionByCode(String optionCode) {
            return SheetDetailBase.this.findItemByName(optionCode);
        }

        @Override
        public void onImageLongPress(View view, int position, String itemCode, String value) {
            view.setTag(ResourceIds.String.view_tag_id, Integer.valueOf(position));
            SheetDetailBase.this.pendingImageView = ((ImageView) view);
            SheetDetailBase.this.loadThumbnail(SheetDetailBase.this.pendingImageView, position, false, itemCode, value);
        }
    };
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SheetDetailBase.this.loadItemByType(((Integer) view.getTag(ResourceIds.String.view_tag_code)).intValue(), true);
        }
    };
    private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CheckBox box = (CheckBox) view;
            RelativeLayout parent = (RelativeLayout) view.getParent();
            String category = String.valueOf(view.getTag(ResourceIds.String.view_tag_category));
            int position = (Integer) parent.getTag(ResourceIds.String.view_tag_idx);
            @SuppressWarnings("unchecked")
            HashMap<String, String> option = (HashMap<String, String>) parent.getTag(ResourceIds.String.view_tag_data);
            if ("1".equals(category)) {
                if (box.isChecked()) {
                    SheetDetailBase.this.detailItemListener.onValueChanged(position, option.get("Code"),
                            Double.valueOf(option.get("Value")).doubleValue(), option.get("Name"),
                            option.get("AdditionalTpl"), option.get("NeedAdditon"));
                } else {
                    SheetDetailBase.this.detailItemListener.onValueChanged(position, "", 0.0, "", "", "0");
                }
            } else if ("2".equals(category) || "3".equals(category)) {
                JSONObject item = SheetDetailBase.this.getItem(position);
                String selected = "," + item.optString("AdditionalText") + ",";
                if (item.optInt("CheckOption") == 0) {
                    ArrayList<HashMap<String, String>> options = SheetDetailBase.this.childOptions.get(item.optString("Item"));
                    String separator = "";
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < options.size(); i++) {
                        String optionValue = options.get(i).get("3".equals(category) ? "Name" : "Code");
                        if (selected.contains("," + optionValue + ",")) {
                            buffer.append(separator).append(optionValue);
                            separator = ",";
                        }
                    }
                    selected = "," + buffer.toString() + ",";
                    try {
                        item.put("CheckOption", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String normalized = selected.replace(",,", ",");
                double weightedValue = item.optDouble("WeightedValue", 0.0);
                String code = option.get("3".equals(category) ? "Name" : "Code");
                double newWeightedValue;
                String text;
                if (box.isChecked()) {
                    newWeightedValue = weightedValue + Double.valueOf(option.get("Value"));
                    text = normalized + code + ",";
                } else {
                    newWeightedValue = weightedValue - Double.valueOf(option.get("Value"));
                    text = normalized.replace("," + code + ",", ",");
                }
                if (text.startsWith(",")) {
                    text = text.substring(1);
                }
                String additionalText = text.endsWith(",") ? text.substring(0, text.length() - 1) : text;
                SheetDetailBase.this.detailItemListener.onValueChanged(position, "0", newWeightedValue, "", additionalText, "0");
            }
        }
    };
    private ValSheetDetailItemNumberView.NumberItemListener numberItemListener = new ValSheetDetailItemNumberView.NumberItemListener() {
        @Override
        public void onEditTapped(int position, EditText editText) {
            SheetDetailBase.this.bindInputField(position, "Number", editText);
        }

        @Override
        public void onAdditionChanged(int position, String newValue) {
            JSONObject itemData = SheetDetailBase.this.getItemAt(position);
            try {
                if (!newValue.equals(itemData.optString("AdditionalText"))) {
                    itemData.put("Status", 1);
                }
                itemData.put("AdditionalText", newValue);
                SheetDetailBase.this.refreshDependents(position);
                SheetDetailBase.this.clearPreviousSelection(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    private View.OnTouchListener editTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            EditText editText = (EditText) view;
            int position = (Integer) ((RelativeLayout) view.getParent()).getTag(ResourceIds.String.view_tag_idx);
            JSONObject item = SheetDetailBase.this.getItem(position);
            if (!SheetDetailBase.this.readOnly && item.optInt("ReadOnly") != 1) {
                SheetDetailBase.this.detailItemListener.onEditTapped(position, item.optString("AnswerType"), editText);
            }
            return false;
        }
    };
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View button) {
            if (!SheetDetailBase.this.bizTimeOnNew
                    && SheetDetailBase.this.handleDialogAction(button, (String) button.getTag(ResourceIds.String.view_tag_code))) {
                if ("true".equals(button.getTag(ResourceIds.String.view_tag_state))
                        && (!SheetDetailBase.this.isAudited() || SheetDetailBase.this.deleteDone)
                        && SheetDetailBase.this.hasUnsavedChanges(false)) {
                    Dialog dialog = new AlertDialog.Builder(SheetDetailBase.this).setTitle("选择")
                            .setMessage("当前修改数据未保存,是否保存?")
                            .setIcon(DisplayUtils.getDefaultIcon(SheetDetailBase.this))
                            .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            SheetDetailBase.this.toggleSoftInput(SheetDetailBase.this.getCurrentFocus(), false);
                            dialogInterface.dismiss();
                            SheetDetailBase.this.trySave();
                        }
                    }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            SheetDetailBase.this.handleAction(button, (String) button.getTag(ResourceIds.String.view_tag_code));
                        }
                    }).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    SheetDetailBase.this.handleAction(button, (String) button.getTag(ResourceIds.String.view_tag_code));
                }
            }
        }
    };

    // Evaluates the state script; a false or 0 result marks the sheet with state 9.
    private int resolveRuleState() throws Exception {
        int state = 0;
        if (!deleteDone && status > 0 && status < 5) {
            state = status;
        } else if (StringUtils.isNullOrEmpty(this.calcScript)) {
            state = status;
        } else {
            String script = this.calcScript;
            try {
                String result = "";
                if (script.startsWith("calc:")) {
                    script = expandExpression(-102, " " + script.substring(5), null, true).trim();
                    result = appContext.calculate(script);
                } else {
                    script = expandExpression(-102, " " + this.calcScript, null, true).trim();
                    if (!script.startsWith("select")) {
                        if (script.startsWith("case")) {
                            script = "select " + script;
                        } else {
                            script = "select case when (" + script + ") then 1 else 0 end";
                        }
                    }
                    Cursor cursor = queryCursor(script, (String[]) null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            result = cursor.getString(0);
                        }
                        cursor.close();
                    }
                }
                if (!StringUtils.isNullOrEmpty(result) && ("false".equalsIgnoreCase(result) || "0".equals(result))) {
                    state = 9;
                }
            } catch (Exception e) {
                String message = "脚本[" + this.calcScript + "]设置错误,请联系管理员.\n"
                        + (DisplayUtils.verbose ? "执行：" + script : "");
                throw new Exception(message);
            }
        }
        return state;
    }

    private boolean saveSheet() {
        if (StringUtils.isNullOrEmpty(fieldName)) {
            fieldName = appContext.getUserSession().getOperatorId();
        }
        try {
            boolean oldParentNew = addParentNew;
            boolean oldNew = addNew;
            totalValue = weightedTotal();
            showTotal();
            status = resolveRuleState();
            toggleSoftInput(getCurrentFocus(), false);
            List<ContentValues> recordsToSave = new ArrayList<ContentValues>();
            ContentValues cv;
            if (hasParent()) {
                cv = new ContentValues();
                recordsToSave.add(cv);
                if (addParentNew) {
                    cv.put("ParentSheetID", "-1");
                    cv.put("ID", parentId);
                    cv.put("Reserved1", keyValue);
                    cv.put("SheetCode", sheetCode);
                    cv.put("BizTime", bizTime.getTime());
                    cv.put("Canceled", 0);
                    cv.put("Status", 0);
                    cv.put("TS_Update", 0);
                    cv.put("TS_Detail", 0);
                    cv.put("UpdateFlag", 1);
                    cv.put("NewFlag", 1);
                    cv.put("OP_Create", fieldName);
                    writeValues(cv);
                } else {
                    cv.put("ID", parentId);
                    cv.put("UpdateFlag", 2);
                    if (StringUtils.isNullOrEmpty(lastSheetId)) {
                        lastSheetId = fieldName;
                        cv.put("OP_Create", fieldName);
                    }
                }
                cv.put("OP_Update", fieldName);
            }
            cv = new ContentValues();
            recordsToSave.add(cv);
            if (addNew) {
                cv.put("ParentSheetID", parentId);
                cv.put("ID", sheetId);
                cv.put("Reserved1", keyValue);
                cv.put("SheetCode", sheetCode2);
                cv.put("BizTime", bizTime.getTime());
                cv.put("Canceled", 0);
                cv.put("Status", status);
                cv.put("TS_Update", 0);
                cv.put("TS_Detail", 0);
                cv.put("UpdateFlag", 1);
                cv.put("NewFlag", 1);
                cv.put("OP_Create", fieldName);
                writeValues(cv);
            } else {
                cv.put("ID", sheetId);
                cv.put("BizTime", bizTime.getTime());
                cv.put("Status", status);
                cv.put("UpdateFlag", 2);
            }
            cv.put("TotalValue", totalValue);
            cv.put("OP_Update", fieldName);
            List<ContentValues> itemsToSave = new ArrayList<ContentValues>();
            for (int i = 0, sz = items.size(); i < sz; ++i) {
                JSONObject item = getItem(i);
                if (1 == item.optInt("Status")) {
                    cv = new ContentValues();
                    itemsToSave.add(cv);
                    if (StringUtils.isNullOrEmpty(item.optString("ID"))) {
                        cv.put("ID", DisplayUtils.newId());
                        cv.put("Reserved1", keyValue);
                        cv.put("SheetID", sheetId);
                        cv.put("Item", item.optString("Item"));
                        cv.put("Canceled", 0);
                        cv.put("UpdateFlag", 1);
                        cv.put("NewFlag", 1);
                        saveRow(cv);
                    } else {
                        cv.put("ID", item.optString("ID"));
                        cv.put("UpdateFlag", 2);
                    }
                    cv.put("Value", item.optString("Value"));
                    cv.put("WeightedValue", item.optDouble("WeightedValue", 0));
                    cv.put("AdditionalText", moveTempFile(item.optString("AnswerType"), item.optString("AdditionalText")));
                    cv.put("Image", (byte[]) item.opt("Image"));
                    cv.put("OP_Update", fieldName);
                }
            }
            clearPendingRows();
            if (!originalValues.isEmpty()) {
                recordsToSave.addAll(originalValues);
                itemsToSave.addAll(this.deletedRecords);
            }
            if (saveDetailRows(recordsToSave, itemsToSave)) {
                originalValues.clear();
                this.deletedRecords.clear();
                modified = false;
                applyItemSettings(keyValue, oldParentNew, sheetCode, parentId, oldNew, sheetCode2, sheetId, bizTime.getTime());
                return true;
            }
            clearSaving();
        } catch (Exception e) {
            clearSaving();
            MessageDialogs.showAlert(this, "保存失败!\n" + e.getMessage());
        }
        return false;
    }

    private void clearPendingRows() {
        ContentValues cv;
        if ((addNew) && (!originalValues.isEmpty())) {
            for (Iterator<ContentValues> iterator = originalValues.iterator(); iterator.hasNext(); ) {
                cv = iterator.next();
                resetPendingRecord(cv);
            }
            for (Iterator<ContentValues> iterator = this.deletedRecords.iterator(); iterator.hasNext(); ) {
                cv = iterator.next();
                resetPendingRecord(cv);
            }
        }
    }

    private void removeReturnEntries() {
        Map.Entry<String, Object> param;
        for (Iterator<Map.Entry<String, Object>> iterator = paramMap.entrySet().iterator(); iterator.hasNext(); ) {
            param = iterator.next();
            String key = param.getKey();
            if ((key.startsWith("@P_Return")) || (key.equals("@ResultTotal")) || (key.equals("@ResultBizTime"))) {
                iterator.remove();
            }
        }
    }

    private void logSheetValues(int position, HashMap<String, Object> params) {
        String message = "" + position + params;
        System.out.println(message);
    }

    private void runEventScript(int position, String extValue, boolean showConfirm) throws JSONException {
        if (!StringUtils.isNullOrEmpty(extValue)) {
            JSONObject config = new JSONObject(extValue);
            JSONObject itemInfo = getItem(position);
            String event = config.optString("Event");
            this.editPosition = position;
            runItemEvent(position, event, config, itemInfo, showConfirm);
        }
    }

    private void resetPendingRecord(ContentValues cv) {
        String id = cv.getAsString("ID");
        cv.clear();
        cv.put("ID", id);
        cv.put("TenantID", DisplayUtils.version);
        cv.put("UpdateFlag", 1);
        cv.put("NewFlag", 1);
    }

    private void cacheScaledBitmap(String imagePath) {
        try {
            Bitmap bmp = BitmapFactory.decodeFile(imagePath, null);
            int height = bmp.getHeight();
            int width = bmp.getWidth();
            if (width == 0) {
                width = 1;
            }
            float ratio = Math.max(0.5F, this.imageShowWidth * 1.0F / width);
            CachedImage cached = new CachedImage();
            cached.bitmap = bmp;
            cached.width = ((int) (width * ratio));
            cached.height = ((int) (height * ratio));
            SoftReference<CachedImage> ref = new SoftReference<CachedImage>(cached);
            this.imageCache.put(imagePath, ref);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getDefaultState() {
        return 0;
    }

    protected boolean isAudited() {
        if (status == 1 || status == 2) {
            return true;
        }
        return false;
    }

    protected boolean isSecondAudited() {
        if (status == 2) {
            return true;
        }
        return false;
    }
}
