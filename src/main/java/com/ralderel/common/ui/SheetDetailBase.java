/*
 * Runs an Android activity that shows one sheet of question items, lets the user answer them,
 * evaluates per-item expressions and scripts, and saves the answers through a local repository.
 * Item rows are held as JSON objects in items, with a parallel itemInfos list of ItemModel.
 * groupItems holds the slice the expandable list adapter currently shows, and paramMap holds
 * "@"-prefixed parameters that expressions read through resolveValue and expandExpression. An
 * answer change arrives through one of the listener fields, sets the item's Status to 1, adjusts
 * totalValue and cascades through refreshDependents to linked items. Background requests run on
 * WorkThread instances and report back by message codes that dispatchMessage turns into UI work;
 * saving runs save, validateSheet, message 1010 and saveSheet, which builds ContentValues rows for
 * the abstract saveDetailRows.
 */
package com.ralderel.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.ralderel.common.R;
import com.ralderel.common.ResourceIds;
import com.ralderel.common.action.ActionItem;
import com.ralderel.common.action.ActionParser;
import com.ralderel.common.action.FormulaEvaluator;
import com.ralderel.common.action.ScriptFunction;
import com.ralderel.common.action.TypedValue2;
import com.ralderel.common.adapter.JsonExpandableListAdapter;
import com.ralderel.common.dialog.BaseDataListDialog;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.dialog.SearchableListDialog;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.helper.SheetCopier;
import com.ralderel.common.helper.SheetHelper;
import com.ralderel.common.helper.WorkThread;
import com.ralderel.common.imageedit.ImageEditActivity;
import com.ralderel.common.keypad.SmartKeypad;
import com.ralderel.common.model.ItemModel;
import com.ralderel.common.model.ItemOption;
import com.ralderel.common.storage.SheetRepository;
import com.ralderel.common.view.DateRangePickerDialog;
import com.ralderel.common.view.ValSheetDetailItemNumberView;
import com.ralderel.common.view.ValSheetDetailItemView;
import com.ralderel.common.view.sheetoption.OptionCallbacks;
import com.ralderel.common.view.sheetoption.SheetOption;
import com.ralderel.common.view.sheetoption.SheetOptionController;
import com.ralderel.core.dataservice.DownloadManager;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.FileUtils;
import com.ralderel.core.util.StringUtils;
import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for sheet-detail screens. Subclasses supply the storage hooks query, queryRows,
 * writeValues, saveRow and saveDetailRows, and may override the small hooks that return fixed
 * values here: getDefaultState, getAuditType, buildIntent, getDownloadType, getExtraPrefix,
 * onActionDone, onDataEvent and applyItemSettings.
 */
public abstract class SheetDetailBase extends BaseActivity
{

    // Decoded bitmap together with its scaled display size.
    private static class CachedImage {
        Bitmap bitmap;
        /**
         * width and height hold the display size computed by cacheScaledBitmap, not the bitmap's
         * pixel size; loadThumbnail copies them into the ImageView's layout params.
         */
        int width;
        int height;
    }

    /**
     * Static, so the value is shared by every instance. initDirs sets it to the cache path plus a
     * sheet-doc folder with a trailing slash. Recordings wait under rootDir + "tmp/", moved files
     * go under "Upload/", and downloaded images go under cacheSubDir.
     */
    protected static String rootDir;
    protected static String cacheSubDir;
    protected static String suffix;
    /**
     * LoadType value that loadItem compares with an item's LoadType; any other value makes it pass
     * true as the list-result flag to loadDataAsync and loadWebData.
     */
    protected static String noneLoadType = "None";
    /**
     * Instance value that applyItemValue treats as a variable item, whose text or answer comes
     * from resolving an expression rather than from a query.
     */
    protected static String TypeVar = "Var";

    /**
     * The LoadType codes drive loadItemByType: SQL_L runs a local query through loadRefValue,
     * SQL_S sends the SQL to the server through loadDataAsync, Method_S calls a server method
     * through loadWebData, and Event_L parses LoadScript as a JSON event config for
     * runEventScript.
     */
    protected static String sqlLoadType = "SQL_L";

    protected static String sqlSaveType = "SQL_S";
    protected static String methodSaveType = "Method_S";
    /**
     * Public, so code outside this class can compare item LoadType values against the same
     * event-load code.
     */
    public static String eventLoadType = "Event_L";
    protected static String optionNone = "None";

    /**
     * Action codes that applyItemValue compares with its defaultAction argument: SetText stores
     * the resolved text as AdditionalText, SetValue stores it as the answer through applyAnswer.
     * loadItem also compares an item's LoadResult with SetValue.
     */
    protected static String TypeSetText = "SetText";
    protected static String TypeSetValue = "SetValue";
    protected static String setOp = "Set";
    /**
     * LoadResult codes. Any code that starts with "List" makes isListType true, so the result goes
     * to the selection dialog; List_M enables multiple choice and List_M_T also enables the search
     * box prefilled with the item's AdditionalText.
     */
    protected static String listSingle = "List_S";
    protected static String listMulti = "List_M";

    protected static String listMultiText = "List_M_T";
    /**
     * Footer button codes. initView keys namedViews by each button's XML tag, so these strings
     * must equal those tags for setViewVisibility, setItemEnabled, setButtonText and handleAction
     * to find the buttons.
     */
    protected static String moreButton = "MOREBTN";

    /**
     * PRE loads the previous sheet and NEXT the following one, both through loadAdjacentSheet.
     */
    protected static String emptyTag = "PRE";

    protected static String nextAction = "NEXT";

    /**
     * DOWNLOAD reloads the sheet from the server through loadData(true).
     */
    protected static String downloadAction = "DOWNLOAD";

    /**
     * ADDNEW starts a blank sheet through resetSheet; updateButtonVisibility hides it when the
     * sheet has a parent.
     */
    protected static String addButton = "ADDNEW";

    /**
     * AUDIT and AUDIT2 confirm the sheet at level 1 and level 2; handleAction sets status to 1 or
     * 2 respectively.
     */
    protected static String auditAction = "AUDIT";

    protected static String audit2Action = "AUDIT2";

    /**
     * DELETE is intercepted by preHandleAction, which asks for confirmation before handleAction
     * cancels the sheet.
     */
    protected static String deleteAction = "DELETE";

    protected static String saveAction = "SAVE";

    protected static String copyAction = "COPY";

    /**
     * SETNEW is handled entirely in preHandleAction, which marks the stored sheet as new.
     */
    protected static String setNewAction = "SETNEW";

    /**
     * Event values of an Event_L LoadScript, dispatched by dispatchItemAction: Sheet opens a
     * sub-sheet, DSLExpr shows parsed actions, TrigerItem reloads another item, and SheetOption
     * shows an option controller.
     */
    protected static String TypeSheet = "Sheet";

    protected static String TypeDslExpr = "DSLExpr";

    protected static String TypeTrigger = "TrigerItem";

    /**
     * Event value that loadItemInfo recognises; its CheckSql produces the message shown before an
     * edited value is accepted.
     */
    protected static String checkEventValue = "CheckValue";

    public static String TypeSheetOption = "SheetOption";
    protected static String inputAction = "INPUT";

    /**
     * Sheet status. handleAction sets 1 and 2 for the two audit levels, and isAudited treats both
     * as audited. resolveRuleState keeps values 1 to 4 on save unless the sheet was deleted, and
     * otherwise yields 0 or 9.
     */
    protected int status;
    /**
     * Only read by loadData: for a new sheet, a value of 1 makes it send getExtraPrefix instead of
     * an empty request.
     */
    protected int itemCount;

    protected int sheetMode;

    protected int sheetLevel;
    protected boolean extraFlag;
    /**
     * Running score of the sheet. addTotal adjusts it by deltas as answers change, while
     * weightedTotal recomputes it as the sum of every item's WeightedValue before saving and after
     * a server result.
     */
    protected double totalValue;
    /**
     * Operator code, set from the session user id in onCreate. saveSheet writes it to OP_Create
     * and OP_Update, and the audit and cancel calls pass it to the repository.
     */
    protected String fieldName;
    protected String baseSheetId;
    /**
     * Properties column of the sheet definition, loaded by loadSheetInfo; it resets to 0 when no
     * definition row exists.
     */
    protected int properties;
    protected String photoPath;
    /**
     * Formula engine created lazily by getExpressionEngine and released in onDestroy;
     * expandExpression uses it for "$" expressions.
     */
    protected FormulaEvaluator dataAdapter;
    /**
     * Action parser created lazily by getScriptEngine; dispatchItemAction reads its items list
     * after parseItems.
     */
    protected ActionParser itemAdapter;

    /**
     * Every item of the sheet in display order. A position in this list is the item index used
     * everywhere else, and loadItems keeps itemInfos parallel to it, entry for entry.
     */
    protected List<JSONObject> items;

    /**
     * Items shown by the list adapter: either all items, or those after the selected Section item
     * up to the next Section. Group position p maps back to item index selectedIndex + p + 1, so
     * with selectedIndex -1 group 3 is item 3, and with a section at 5 group 0 is item 6.
     */
    protected List<JSONObject> groupItems;

    /**
     * Only hidden, by hideLoading2.
     */
    protected ViewGroup headerContainer;

    /**
     * Row that buildSectionButtons fills with one button per visible Section item; resetSheetState
     * empties it.
     */
    protected ViewGroup container;

    /**
     * Footer buttons keyed by their XML tag string, filled in initView.
     */
    protected HashMap<String, View> namedViews;
    /**
     * Read-only flag of the selected section, taken from its ReadOnly field by selectItem; the
     * adapter disables every row while it is true.
     */
    protected boolean readOnly;
    /**
     * Index of the selected Section item, or -1 when no section is selected and groupItems holds
     * all items.
     */
    protected int selectedIndex;
    protected View selectedView;
    /**
     * Option lists keyed by item code, built by loadGroups. Each map has Code, Name, Value (the
     * weight as a string, "0" when blank), NeedAdditon and an empty AdditionalTpl.
     */
    protected HashMap<String, ArrayList<HashMap<String, String>>> childOptions;
    /**
     * One ItemModel per item, parallel to items. title is the item code, indices lists items to
     * reload when this one changes, and position is the child option count shown under the row.
     */
    protected List<ItemModel> itemInfos;
    protected List<String> itemCodes;

    /**
     * Items linked to special trigger codes, keyed by the negative indices from indexOfItem: -100
     * SHEET, -101 TOTAL, -102 SAVE and -103 NEWINIT. refreshLinked reloads the listed item indices
     * when that trigger fires.
     */
    protected SparseArray<List<Integer>> dependencies;

    /**
     * Re-entrancy guard for addTotal, so reloading the TOTAL-linked items does not start another
     * reload when their weights change.
     */
    protected boolean initialized;

    /**
     * Expression parameters. putParam stores every key with a leading "@", and values that are
     * null become "".
     */
    protected HashMap<String, Object> paramMap;

    protected BaseGlobal appContext;

    /**
     * Soft references let the runtime reclaim bitmaps under memory pressure; loadThumbnail decodes
     * again when an entry's referent is gone.
     */
    protected HashMap<String, SoftReference<CachedImage>> imageCache;

    /**
     * Works as the save-in-progress guard: save refuses to start while it is true, and clearSaving
     * and refreshSheet reset it.
     */
    protected boolean cacheEnabled;
    /**
     * Selection dialog created by onCreateDialog for id 10. Its extra field carries the item index
     * that the chosen rows apply to.
     */
    protected SearchableListDialog imageLoader;

    /**
     * Width of the item view for ordinary answer types; onCreate sets it to the larger of a
     * quarter of the screen width and a dimension resource.
     */
    protected int leftColumnWidth;
    /**
     * Width used for Bool, Image, ImageEdit, Audio and Video item views in the adapter.
     */
    protected int maxImageHeight;

    /**
     * Screen width minus a border dimension; used for ImageShow item views and as the target width
     * in cacheScaledBitmap.
     */
    protected int imageShowWidth;
    protected int minItemHeight;
    /**
     * When true, closeActivity returns RESULT_OK with the sheet id, total, time and return
     * parameters to the caller.
     */
    protected boolean auditDone;

    /**
     * Set after a delete, so closeActivity reports result state "4" and resolveRuleState no longer
     * keeps the old status.
     */
    protected boolean deleteDone;

    protected boolean cloneMode;

    /**
     * Set when a sub-sheet returns through handleResult; hasUnsavedChanges then reports changes
     * without scanning items.
     */
    protected boolean modified;
    /**
     * Local sheet repository, taken from the data sync's cache helper in onCreate.
     */
    protected SheetRepository auditService;

    /**
     * One picker reused for every date item and for the business time; its tag holds the format or
     * "BizTime" so the listener knows where the result goes.
     */
    protected DateRangePickerDialog dateTimePicker;

    /**
     * Main field of the shared edit dialog, created once by showEditDialog; verifyInput reads the
     * entered text from it.
     */
    protected EditText firstEditText;
    protected EditText passwordEdit;

    /**
     * Item index the open dialog or sub-activity is working on; the dialogs and handleResult read
     * it back when they finish.
     */
    protected int editPosition;
    protected AlertDialog alertDialog;
    /**
     * View that started a media capture. Its view_tag_id tag holds the item index, which
     * onActivityResult uses to store the result.
     */
    protected ImageView pendingImageView;
    protected ViewGroup buttonBar;
    protected SheetHelper sheetHelper;
    /**
     * Rows copied from sub-sheets, queued to be saved with the sheet; saveSheet appends them to
     * its records and clears the list once saveDetailRows succeeds.
     */
    protected List<ContentValues> originalValues;
    protected List<ContentValues> deletedRecords;
    /**
     * Marks that the edit dialog's positive button has already been given its symbol-picker
     * listener, so the listener is attached only once.
     */
    private boolean saving;
    /**
     * Symbol keypad created on first use by attachSymbolPicker and released in onDestroy.
     */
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

    /**
     * When true the business time can be changed before audit, and confirmExit prompts about
     * unsaved changes even for an audited sheet.
     */
    protected boolean bizTimeOnNew = false;

    protected boolean allowDeleteAudited = false;

    /**
     * Handles taps on section buttons: it moves the highlight to the tapped button and shows that
     * section's items. buildSectionButtons and cloneDetailItems also call it directly.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SheetDetailBase.this.selectedView != null) {
                SheetDetailBase.this.selectedView.setBackgroundColor(0);
                SheetDetailBase.this.selectedView.setSelected(false);
            }
            SheetDetailBase.this.selectedView = view;
            // Any negative position makes selectItem clear groupItems; -9 is passed when the view
            // is null.
            int position = -9;
            if (SheetDetailBase.this.selectedView != null) {
                SheetDetailBase.this.selectedView.setSelected(true);
                SheetDetailBase.this.selectedView.setBackgroundResource(ResourceIds.Drawable2.pub_selector_sheet_btn);
                // buildSectionButtons stores the Section item's index under view_tag_idx.
                position = (Integer) view.getTag(ResourceIds.String.view_tag_idx);
            }
            SheetDetailBase.this.selectItem(position);
        }
    };
    // Matches @-prefixed parameter references inside expressions.
    protected Pattern paramPattern = Pattern.compile("([\\W]+|^)(@[^;, ()+\\-*/|!<>=\"'\r]+)");
    /**
     * Lets item views and option controllers expand expressions with this sheet's parameters.
     */
    protected OptionCallbacks.ItemCodeFormatter optionParser = new OptionCallbacks.ItemCodeFormatter() {
        @Override
        public String formatItemCode(int position, String expr, List<String> paramNames, boolean isLua) throws Exception {
            return SheetDetailBase.this.expandExpression(position, expr, paramNames, isLua);
        }
    };
    /**
     * Lets option controllers show or hide progress and show alerts through this activity.
     */
    protected OptionCallbacks.ValueCallback sheetOptionListener = new OptionCallbacks.ValueCallback() {
        @Override
        public void onReset() {
            SheetDetailBase.this.hideLoading();
        }

        @Override
        public void onSelect(String value) {
            SheetDetailBase.this.showLoading(value);
        }

        @Override
        public void onEdit(String title, String message) {
            MessageDialogs.showAlertWithTitle(SheetDetailBase.this, title, message);
        }
    };
    /**
     * Created by refreshItemList the first time the list is shown; callers check for null before
     * notifying it.
     */
    protected JsonExpandableListAdapter itemAdapter2 = null;
    /**
     * Central callback from the item views. Positions are indexes into items, except getItemInfo,
     * which indexes groupItems.
     */
    protected ValSheetDetailItemView.SheetItemListener detailItemListener = new ValSheetDetailItemView.SheetItemListener() {
        @Override
        public ArrayList<HashMap<String, String>> loadOptions(String itemCode) {
            return SheetDetailBase.this.childOptions.get(itemCode);
        }

        @Override
        public JSONObject getItemInfo(int position) {
            // Bounds check, because the argument is a groupItems position and any out-of-range
            // value yields null.
            if ((position >= 0) && (position < SheetDetailBase.this.groupItems.size()))
                return SheetDetailBase.this.groupItems.get(position);
            return null;
        }

        @Override
        public void onAdditionChanged(int position, String newValue) {
            JSONObject itemData = SheetDetailBase.this.getItemAt(position);
            try {
                String existingValue = itemData.optString("AdditionalText");
                // Status becomes 1 only when the text really changes, but dependents are refreshed
                // and the previous selection checked either way.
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
                // Status becomes 1 if any of the four answer fields differ; NeedAdditional alone
                // does not mark the item changed.
                if ((!oldValue.equals(value)) || (oldWeightedValue != weightedValue) || (!oldDisplayText.equals(displayText)) || (!oldAdditionalText.equals(additionalText))) {
                    itemData.put("Status", 1);
                }
                itemData.put("Value", value);
                itemData.put("WeightedValue", weightedValue);
                itemData.put("ValueText", displayText);
                itemData.put("AdditionalText", additionalText);
                itemData.put("NeedAdditional", NeedAdditon);

                // The total moves by the weight delta: an old weight of 2.0 replaced by 5.0 adds
                // 3.0 to totalValue.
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
            // The index is stored on the view so onActivityResult knows which item the captured
            // media belongs to.
            view.setTag(ResourceIds.String.view_tag_id, Integer.valueOf(position));
            SheetDetailBase.this.pendingImageView = ((ImageView) view);
            SheetDetailBase.this.showItemMedia(position, type, true, currentValue);
        }

        @Override
        public void onOptionsConfirmed(SheetOption sheetOption) {
            if ((sheetOption != null) && (sheetOption.items != null)) {
                JSONArray options = sheetOption.items;
                String selectType = sheetOption.subtitle;
                // SingleSel and TextSel controllers carry a checkedIndex; any other subtitle is
                // treated as a multi-choice option with a checked array parallel to items.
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
                        // Each option row names the item it drives. With three rows and
                        // checkedIndex 1, row 1's item gets its Code and InputVal, and the items
                        // of rows 0 and 2 are cleared.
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
                        // Every checked row's item gets its code and input text; every unchecked
                        // row's item is cleared.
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
            SheetDetailBase.this.loadThumbnail((ImageView) view, position, false, itemCode, value);
        }
    };
    /**
     * The tag view_tag_code holds the item index that getGroupView set on the button or underlined
     * name.
     */
    protected View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SheetDetailBase.this.loadItemByType(((Integer) view.getTag(ResourceIds.String.view_tag_code)).intValue(), true);
        }
    };
    /**
     * Handles the option check boxes under an item. The box's view_tag_category tag is "1" for
     * single choice, "2" for multi-choice by Code and "3" for multi-choice by Name, and its parent
     * carries the item index and the option map.
     */
    private View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CheckBox box = (CheckBox) view;
            RelativeLayout parent = (RelativeLayout) view.getParent();
            String category = String.valueOf(view.getTag(ResourceIds.String.view_tag_category));
            int position = (Integer) parent.getTag(ResourceIds.String.view_tag_idx);
            @SuppressWarnings("unchecked")
            HashMap<String, String> option = (HashMap<String, String>) parent.getTag(ResourceIds.String.view_tag_data);
            // Single choice writes the option as the whole answer; unchecking clears value, weight
            // and texts.
            if ("1".equals(category)) {
                if (box.isChecked()) {
                    SheetDetailBase.this.detailItemListener.onValueChanged(position, option.get("Code"),
                            Double.valueOf(option.get("Value")).doubleValue(), option.get("Name"),
                            option.get("AdditionalTpl"), option.get("NeedAdditon"));
                } else {
                    SheetDetailBase.this.detailItemListener.onValueChanged(position, "", 0.0, "", "", "0");
                }
            } else if ("2".equals(category) || "3".equals(category)) {
                // Multi-choice keeps the chosen codes or names as a comma list in AdditionalText
                // and sums their weights in WeightedValue.
                JSONObject item = SheetDetailBase.this.getItem(position);
                String selected = "," + item.optString("AdditionalText") + ",";
                // Done once per item, then CheckOption is set to 1: the stored list is rebuilt
                // keeping only entries still present in the option list. For "A,X,B" with options
                // A, B and C this gives ",A,B,".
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
                // An empty rebuilt list leaves ",,", which becomes ",".
                String normalized = selected.replace(",,", ",");
                double weightedValue = item.optDouble("WeightedValue", 0.0);
                String code = option.get("3".equals(category) ? "Name" : "Code");
                double newWeightedValue;
                String text;
                // Checking appends the entry: ",A," plus B becomes ",A,B,", and the option's
                // weight is added to the item's weight.
                if (box.isChecked()) {
                    newWeightedValue = weightedValue + Double.valueOf(option.get("Value"));
                    text = normalized + code + ",";
                } else {
                    newWeightedValue = weightedValue - Double.valueOf(option.get("Value"));
                    // Unchecking removes ",B," as a whole entry, so B cannot match inside a longer
                    // code such as BB.
                    text = normalized.replace("," + code + ",", ",");
                }
                if (text.startsWith(",")) {
                    text = text.substring(1);
                }
                // The leading and trailing commas are stripped, so ",A,B," is stored as "A,B".
                String additionalText = text.endsWith(",") ? text.substring(0, text.length() - 1) : text;
                // Value is "0" for multi-choice; the selection itself lives in AdditionalText and
                // the score in WeightedValue.
                SheetDetailBase.this.detailItemListener.onValueChanged(position, "0", newWeightedValue, "", additionalText, "0");
            }
        }
    };
    /**
     * Callbacks from NumBtn item views: a touch opens the numeric edit dialog, and a text change
     * is stored as AdditionalText.
     */
    private ValSheetDetailItemNumberView.OnSheetItemNumberListener numberItemListener = new ValSheetDetailItemNumberView.OnSheetItemNumberListener() {
        @Override
        public void onNumberEditTouched(int position, EditText editText) {
            SheetDetailBase.this.bindInputField(position, "Number", editText);
        }

        @Override
        public void onNumberTextChanged(int position, String newValue) {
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
    /**
     * Opens the edit dialog for the option's additional text on a finger lift, unless the sheet or
     * the item is read-only.
     */
    private View.OnTouchListener editTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            EditText editText = (EditText) view;
            int position = (Integer) ((RelativeLayout) view.getParent()).getTag(ResourceIds.String.view_tag_idx);
            JSONObject item = SheetDetailBase.this.getItem(position);
            if (event.getAction() == MotionEvent.ACTION_UP && !SheetDetailBase.this.readOnly && item.optInt("ReadOnly") != 1) {
                SheetDetailBase.this.detailItemListener.onEditTapped(position, item.optString("AnswerType"), editText);
            }
            // Returns false so the EditText still receives the touch.
            return false;
        }
    };
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View button) {
            // preHandleAction returns true when it did not handle the code itself, so only then is
            // the action run here.
            if (SheetDetailBase.this.preHandleAction(button, (String) button.getTag(ResourceIds.String.view_tag_code))) {
                // initView sets view_tag_state to "true" on every footer button. The prompt
                // appears only when the sheet is not audited, or was deleted, and
                // hasUnsavedChanges finds a change.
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
                            // Choosing save starts trySave and does not run the tapped action
                            // afterwards.
                            SheetDetailBase.this.trySave();
                        }
                    }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // Choosing discard runs the action anyway; the items keep their Status
                            // flags.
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
        // Statuses 1 to 4 are kept unless the sheet was deleted, so the total rule runs only for
        // status 0, for statuses above 4 or for deleted sheets.
        if (!deleteDone && status > 0 && status < 5) {
            state = status;
        } else if (StringUtils.isNullOrEmpty(this.calcScript)) {
            state = status;
        } else {
            String script = this.calcScript;
            try {
                String result = "";
                // A "calc:" prefix marks a Lua script: parameters are written into the text and
                // the script is evaluated by the application context.
                if (script.startsWith("calc:")) {
                    // -102 is the SAVE index, and dataFill true inlines parameter values instead
                    // of leaving "?" marks.
                    script = expandExpression(-102, " " + script.substring(5), null, true).trim();
                    result = appContext.evalLua(script);
                } else {
                    // Otherwise the rule is SQL. Parameters come back as "?" marks and are spliced
                    // in as raw text with single quotes doubled.
                    List<String> args = new ArrayList<String>();
                    String expr = expandExpression(-102, " " + this.calcScript, args, false);
                    StringBuilder sql = new StringBuilder();
                    int from = 0;
                    // Example: "@A > 3" expands to "? > 3" with args ["5"], giving "5 > 3"; that
                    // does not start with select or case, so it becomes "select case when (5 > 3)
                    // then 1 else 0 end", which yields "1".
                    for (String arg : args) {
                        int mark = expr.indexOf('?', from);
                        sql.append(expr, from, mark).append(arg.replace("'", "''"));
                        from = mark + 1;
                    }
                    script = sql.append(expr.substring(from)).toString().trim();
                    // The checks are case-sensitive, so a rule starting with "Select" is wrapped
                    // like a condition.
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
                // Any other result, including an empty one, leaves state 0, so a deleted sheet
                // with a rule is saved as 0 or 9.
                if (!StringUtils.isNullOrEmpty(result) && ("false".equalsIgnoreCase(result) || "0".equals(result))) {
                    state = 9;
                }
            } catch (Exception e) {
                // Any failure is rethrown with the rule text, and with the executed script in
                // verbose mode; saveSheet shows that message in its alert.
                String message = "脚本[" + this.calcScript + "]设置错误,请联系管理员.\n"
                        + (DisplayUtils.verbose ? "执行：" + script : "");
                throw new Exception(message);
            }
        }
        return state;
    }

    /**
     * Builds one ContentValues per record, in the order parent sheet (when there is one), this
     * sheet, then changed items, and hands them to saveDetailRows. UpdateFlag 1 with NewFlag 1
     * marks an insert and UpdateFlag 2 an update.
     */
    private boolean saveSheet() {
        // Without an operator code the session user id is used.
        if (StringUtils.isNullOrEmpty(fieldName)) {
            fieldName = appContext.getUserSession().getUserId();
        }
        try {
            // The flags are captured before saving so applyItemSettings receives the values that
            // applied to this save.
            boolean oldParentNew = addParentNew;
            boolean oldNew = addNew;
            // The total is recomputed from all items rather than trusting the running value.
            totalValue = weightedTotal();
            showTotal();
            status = resolveRuleState();
            toggleSoftInput(getCurrentFocus(), false);
            List<ContentValues> recordsToSave = new ArrayList<ContentValues>();
            ContentValues cv;
            // A parent exists whenever parentId is not "-1". A new parent gets a full insert row
            // with Status 0 and writeValues extras; an existing parent only gets an update stamp.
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
                    // OP_Create is set on the parent only when no creator is recorded yet, and the
                    // operator is remembered as creator.
                    if (StringUtils.isNullOrEmpty(lastSheetId)) {
                        lastSheetId = fieldName;
                        cv.put("OP_Create", fieldName);
                    }
                }
                cv.put("OP_Update", fieldName);
            }
            cv = new ContentValues();
            recordsToSave.add(cv);
            // A new sheet gets a full insert row under parentId with the computed status; an
            // existing one only updates time, status, total and operator.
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
            // Only items whose Status is 1 are written, so untouched answers are not resent.
            for (int i = 0, sz = items.size(); i < sz; ++i) {
                JSONObject item = getItem(i);
                if (1 == item.optInt("Status")) {
                    cv = new ContentValues();
                    itemsToSave.add(cv);
                    // An item without an ID is a new detail row, so it gets a new id, the sheet id
                    // and the item code, and saveRow may add columns.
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
                    // Audio and video items keep a bare file name while recorded; moveTempFile
                    // moves the file out of tmp and returns the stored path.
                    cv.put("AdditionalText", moveTempFile(item.optString("AnswerType"), item.optString("AdditionalText")));
                    cv.put("Image", (byte[]) item.opt("Image"));
                    cv.put("OP_Update", fieldName);
                }
            }
            // For a new sheet, queued sub-sheet rows are first reduced to insert stubs.
            clearPendingRows();
            // Queued sub-sheet records go with the sheet records, and queued delete rows with the
            // item rows; the delete rows are appended only when records are queued.
            if (!originalValues.isEmpty()) {
                recordsToSave.addAll(originalValues);
                itemsToSave.addAll(this.deletedRecords);
            }
            // On success the queues are emptied and modified cleared, so hasUnsavedChanges then
            // rests on item Status alone.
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

    /**
     * Applies only to a new sheet with queued sub-sheet rows: each queued row is reset by
     * resetPendingRecord.
     */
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
            // Strips return values of the previous sub-sheet, "@P_Return…" entries plus the result
            // total and time, before the next sub-result is merged in.
            if ((key.startsWith("@P_Return")) || (key.equals("@ResultTotal")) || (key.equals("@ResultBizTime"))) {
                iterator.remove();
            }
        }
    }

    /**
     * Writes the position and parameter map to standard output.
     */
    private void logSheetValues(int position, HashMap<String, Object> params) {
        String message = "" + position + params;
        System.out.println(message);
    }

    /**
     * extValue here is the item's LoadScript JSON. Its Event field picks the action, and
     * editPosition remembers the item for results coming back.
     */
    private void runEventScript(int position, String extValue, boolean showConfirm) throws JSONException {
        if (!StringUtils.isNullOrEmpty(extValue)) {
            JSONObject config = new JSONObject(extValue);
            JSONObject itemInfo = getItem(position);
            String event = config.optString("Event");
            this.editPosition = position;
            dispatchItemAction(position, event, config, itemInfo, showConfirm);
        }
    }

    /**
     * Keeps only the row id and turns the row into a tenant-stamped insert, dropping every other
     * column.
     */
    private void resetPendingRecord(ContentValues cv) {
        String id = cv.getAsString("ID");
        cv.clear();
        cv.put("ID", id);
        cv.put("TenantID", DisplayUtils.tenantId);
        cv.put("UpdateFlag", 1);
        cv.put("NewFlag", 1);
    }

    /**
     * Decodes the file and stores it with a display size scaled to imageShowWidth, never below
     * half size. With imageShowWidth 600, a 300-pixel-wide image is shown 600 wide, one 1200 wide
     * is shown 600 wide, and one 2000 wide is shown 1000 wide, since 0.3 is raised to 0.5.
     */
    private void cacheScaledBitmap(String imagePath) {
        try {
            Bitmap bmp = BitmapFactory.decodeFile(imagePath, null);
            int height = bmp.getHeight();
            int width = bmp.getWidth();
            // Guards the division when the decoder reports zero width.
            if (width == 0) {
                width = 1;
            }
            // If decoding fails the exception is caught, nothing is cached, and loadThumbnail
            // falls back to the placeholder drawable.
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

    /**
     * Hook for subclasses; when it returns 1, getItemValue skips downloading the sheet detail.
     */
    protected int getDefaultState() {
        return 0;
    }

    /**
     * Both audit levels count as audited: status 1 or 2.
     */
    protected boolean isAudited() {
        if (status == 1 || status == 2) {
            return true;
        }
        return false;
    }

    /**
     * Only status 2, the second audit level, blocks AUDIT2.
     */
    protected boolean isSecondAudited() {
        if (status == 2) {
            return true;
        }
        return false;
    }

    /**
     * Hook for the audit type that handleAction passes to the repository when confirming or
     * cancelling.
     */
    protected int getAuditType() {
        return 1;
    }

	/**
	 * Becomes true once any item gets AllowNull 0 through applyItemFlags, and is never reset;
	 * validateSheet checks required items only while it is true.
	 */
	protected boolean checkRequired;
	protected ViewGroup bottomBar;

	/**
	 * loadGroups calls this with the sheet code and "-1" and reads columns 1 to 5 as item code,
	 * option code, name, weight and need-additional flag.
	 */
	public abstract Cursor query(String glance, String params);
	/**
	 * List position to restore after reloading; refreshItemList scrolls to it and then resets it
	 * to 0.
	 */
	protected int pageIndex;

	/**
	 * "-1" is the parentId used for a standalone sheet.
	 */
	protected boolean hasParent() {
		return !"-1".equals(parentId);
	}

	/**
	 * Turns the loaded sheet into an unsaved copy with a new id, the server time and status 0,
	 * keeping the answers except where an item forbids cloning.
	 */
	protected void cloneSheet() {
		hideLoading2();
		// 清除已加载的数据
		originalValues.clear();
		// Rows queued from an earlier sub-sheet copy belong to the old sheet and are dropped.
		deletedRecords.clear();
				// 是否允许复制下级
				String copySheetId = sheetId;
				// canClone and confirmCopySubSheet read the old sheet id, so it is captured before
				// a new id is generated.
				boolean copySubSheet = canClone(copySheetId);

				this.extValue = "";
				// 变单方为操作人
				this.opUpdate = fieldName;
				this.lastSheetId = this.opUpdate;
				// 生成单号
				sheetId = com.ralderel.common.helper.DisplayUtils.newId();
				// addNew makes saveSheet write insert rows for the sheet.
				addNew = true;
				// 取服务器时间
				bizTime = com.ralderel.common.helper.DisplayUtils.serverNow();
				status = 0;
				dataReady = false;
				cacheEnabled = false;
				busy = false;
				// initParams drops "@P_" parameters and republishes SheetID with the new id.
				initParams();
				// 复制明细
				putParam("P_CloneSheet", 1);
				// "@P_CloneSheet" is 1 while the items are copied and 2 afterwards, so expressions
				// can tell the phases apart.
				cloneDetailItems();
				putParam("P_CloneSheet", 2);
				updateButtonVisibility();
				setDate(bizTime);
				// 显示状态
				statusView.setText("");
				totalValue = weightedTotal();
				showTotal();

				// Offers to copy sub-sheets of the old sheet when canClone found any.
				confirmCopySubSheet(copySheetId, copySubSheet);
			}

	/**
	 * Marks every answered item as changed so saveSheet writes it as a new row for the copy; items
	 * with DisableClone set are emptied instead.
	 */
	protected void cloneDetailItems() {
		if (items != null) {
			int count = items.size();
			if (count != 0) {
				// groupItems is rebuilt below because selection or visibility may have changed.
				groupItems.clear();
				for (int i = 0; i < count; i++) {
					JSONObject item = this.getItem(i);
					// HasData is "1" when either Value or AdditionalText is non-empty.
					String hasValue = this.getItemField(i, "HasData");
					try {
						if ("1".equals(hasValue)) {
							// Copyable answers get Status 1, so they are saved with the new sheet.
							if (item.optInt("DisableClone", 0) == 0) {
								// 可复制数据
								item.put("Status", 1);
								item.put("UpdateFlag", 1);
								item.put("NewFlag", 1);
							} else {
								// 禁止复制数据,清空
								item.put("Status", 0);
								// Forbidden answers are cleared and Status 0 keeps them out of the
								// save.
								item.put("Value", "");
								item.put("WeightedValue", "");
								item.put("ValueText", "");
								item.put("AdditionalText", "");
								item.put("Image", new byte[0]);
								item.put("UpdateFlag", 0);
								item.put("NewFlag", 0);
							}
						} else {
							// 未答复
							item.put("Status", 0);
						}

						// the copy saves each answer as a new detail row
						item.put("ID", "");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Without sections all items are shown again; otherwise the first section button
				// is clicked, which reselects it and rebuilds groupItems.
				if (selectedView == null) {
					// 显示全部明细
					groupItems.addAll(items);
				} else {
					// The first child of container is the first visible section button.
					if (container.getChildCount() > 0) {
						View item = container.getChildAt(0);
						clickListener.onClick(item);
					}
				}
				// 刷新数据
				itemAdapter2.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Starts a blank sheet with a new id and the server time. Item data is reloaded through
	 * clearAndHide, which calls loadData for the new id.
	 */
	protected void resetSheet() {
		hideLoading2();
		// 清空数据
				this.totalValue = 0;
				// Clearing extValue means initParams publishes no values from the previous caller.
				this.extValue = "";
				// 变单方为操作人
				this.opUpdate = fieldName;
				this.lastSheetId = opUpdate;
				// 生成单号
				this.sheetId = com.ralderel.common.helper.DisplayUtils.newId();
				// 显示单据状态
				statusView.setText("");
				// 取服务器时间
				this.bizTime = com.ralderel.common.helper.DisplayUtils
						.serverNow();
				addNew = true;
				// 未审核
				status = 0;
				dataReady = false;
				// Only the displayed date is updated here, unlike cloneSheet, which uses setDate.
				showBizDate(bizTime);
				// 设置可输入
				setViewVisibility(saveAction, 0);
				showTotal();
				// 清空参数
				initParams();
				// clearAndHide clears the clone flag, hides the list, starts loadData and
				// refreshes the buttons.
				clearAndHide();
	}
	
	protected void updateButtonVisibility() {
		// 8 and 4 are View.GONE and View.INVISIBLE; 0 passed below is View.VISIBLE.
		int nHasParent = 8;
		int isAddNew = 4;
		// 审核按钮显示
		this.putParam("SheetStatus", this.status);
		this.putParam("SheetCheck", this.needCheck);
		// With needCheck "1": status 0 enables only the first audit, status 1 only the second, and
		// status 2 or anything else enables neither.
		if ("1".equals(needCheck)) {
			if (status == 0) {
				setButtonText(auditAction, "2级审核");
				setItemEnabled(auditAction, true);
				setButtonText(audit2Action, "3级审核");
				setItemEnabled(audit2Action, false);
			} else if (status == 1) {
				setButtonText(auditAction, "2级已审");
				setItemEnabled(auditAction, false);
				setButtonText(audit2Action, "3级审核");
				setItemEnabled(audit2Action, true);
			} else if (status == 2) {
				setButtonText(auditAction, "2级已审");
				setItemEnabled(auditAction, false);
				setButtonText(audit2Action, "3级已审");
				setItemEnabled(audit2Action, false);
			} else {
				setButtonText(auditAction, "2级审核");
				setItemEnabled(auditAction, false);
				setButtonText(audit2Action, "3级审核");
				setItemEnabled(audit2Action, false);
			}
		} else {
			setButtonText(auditAction, "不需审核");
			setItemEnabled(auditAction, false);
			setButtonText(audit2Action, "3级审核");
			setItemEnabled(audit2Action, false);

		}
		// A sheet with a parent hides ADDNEW and makes PRE and NEXT invisible, since sibling
		// navigation only works for standalone sheets.
		setViewVisibility(addButton, hasParent() ? nHasParent : 0);
		setViewVisibility(emptyTag, hasParent() ? isAddNew : 0);
		setViewVisibility(nextAction, hasParent() ? isAddNew : 0);
		// MOREBTN stays visible unless the sheet has a parent and is new.
		setViewVisibility(moreButton, !hasParent() || !addNew ? 0 : isAddNew);
		// The footer bar is shown only for an already stored sheet.
		if (bottomBar != null) {
			bottomBar.setVisibility(!addNew ? 0 : nHasParent);
		}
	}

	/**
	 * Routes a query by its text: an empty query gives null, a "MEM:" prefix is stripped and sent
	 * to the other database, text containing "from" in any case runs as a raw query, and anything
	 * else also goes to the other database.
	 */
	public Cursor queryCursor(String glance, String[] params) {
		if (StringUtils.isNullOrEmpty(glance))
			return null;
		
		if (glance.startsWith("MEM:")) {
			return appContext.getDatabase().queryOtherDb(
					glance.substring(4), params);
		} else if (glance.toLowerCase(Locale.getDefault()).contains("from")) {
			// Example: "select a from t" runs through queryRaw, while "select ? + 1" has no "from"
			// and goes to queryOtherDb.
			return appContext.getDatabase().queryRaw(glance, params);
		} else {
			return appContext.getDatabase().queryOtherDb(glance, params);
		}
	}

	protected String mergeQueryValue(int selectIndex, String query, String tag) {
		String value = "";
		List<String> paraNames = new ArrayList<String>();
		try {
			// Parameters become "?" marks and their values go to paraNames in order.
			query = expandExpression(selectIndex, query, paraNames, false);
			Cursor c = queryCursor(query,
					(String[]) paraNames.toArray(new String[paraNames.size()]));
			ArrayList<Object> data = new ArrayList<Object>();
			String[] columns = c.getColumnNames();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				data.add(appContext.getDatabase().cursorRowToJson(c, columns));
				c.moveToNext();
			}
			c.close();

			// Index -1 and a null detail mean only parameters are set and no item is changed.
			applyItemList(-1, null, null, null, data, tag);
			value = this.resolveValue("@P_Text");
		} catch (Exception e) {
			e.printStackTrace();
			com.ralderel.common.dialog.MessageDialogs.showAlert(this, getItemTitle(selectIndex)
					+ "" + e.getMessage());
			Log.d("SheetDetailActivity", "MergeQuery:" + e.getMessage());
		}
		return value;
	}

	/**
	 * Backs the MergeItem formula function. When whenExpr is blank or selects "1", it walks every
	 * item, keeps those for which whereExpr selects "1", evaluates itemExpr for each, and joins
	 * the non-empty results with splitter.
	 */
	protected String mergeItemValues(int index, String whenExpr,
			String whereExpr, String itemExpr, String splitter) {
		StringBuilder sb = new StringBuilder();
		List<String> pa = new ArrayList<String>();
		try {
			boolean whenValue = true;
			// The when check is evaluated once, before the item loop; any other result returns "".
			if (!StringUtils.isNullOrEmpty(whenExpr)) {
				whenValue = "1".equals(querySingleValue(index, whenExpr, pa,
						false));
			}
			if (!whenValue)
				return sb.toString();

			String exWhere = "", exItem = "";
			List<String> exWherePa = new ArrayList<String>();
			List<String> exItemPa = new ArrayList<String>();
			// Both expressions are expanded once, outside the loop; only their parameters are
			// recomputed per item.
			exWhere = expandExpression(index, whereExpr, exWherePa, false);
			exItem = expandExpression(index, itemExpr, exItemPa, false);
			for (int i = 0; i < items.size(); i++) {
				boolean filter = true;
				if (!StringUtils.isNullOrEmpty(whereExpr)) {
					pa.clear();
					for (String s : exWherePa) {
						// A parameter of "@Item.X" resolves to the literal "Item.X" through
						// resolveRef, so here it is replaced by field X of the current item
						// through getItemField. For example "@Item.Text" becomes that item's
						// AdditionalText.
						if (s.startsWith("Item."))
							pa.add(this.getItemField(i, s.substring("Item."
									.length())));
						else
							pa.add(s);
					}
					// Passing true keeps the per-item parameter list instead of expanding the
					// expression again.
					filter = "1".equals(querySingleValue(index, exWhere, pa,
							true));
				}
				if (filter) {
					pa.clear();
					for (String s : exItemPa) {
						if (s.startsWith("Item."))
							pa.add(this.getItemField(i, s.substring("Item."
									.length())));
						else
							pa.add(s);
					}
					String val = querySingleValue(index, exItem, pa, true);
					// Empty results are skipped, so no doubled splitters appear.
					if (!TextUtils.isEmpty(val)) {
						if (sb.length() > 0) {
							sb.append(splitter);
						}
						sb.append(val);
					}
				}
			}
		} catch (Exception e) {
			com.ralderel.common.dialog.MessageDialogs.showAlert(this, getItemTitle(index)
					+ "" + e.getMessage());
			Log.d("SheetDetailActivity", "MergeItem:" + e.getMessage());
			return "";
		}
		return sb.toString();
	}

	protected String querySingleValue(int index, String expr,
			List<String> paraNames, boolean parasExpanded) throws Exception {
		String query = "select " + expr;
		String result = "";
		if (!parasExpanded) {
			paraNames.clear();
			query = "select " + expandExpression(index, expr, paraNames, false);
		}
		String[] params = new String[paraNames.size()];
		paraNames.toArray(params);
		// Such queries usually have no "from", so queryCursor sends them to the other database.
		Cursor c = queryCursor(query, params);
		if (c.moveToFirst() && c.getColumnCount() > 0) {
			result = c.getString(0);
		}
		c.close();
		return result;
	}

	/**
	 * Shows the progress message as a side effect and returns a getSingleSheetDetail request for
	 * this sheet changed since lastTime, shaped as
	 * {"getSingleSheetDetail":{"ID":"…","LastTime":…}}.
	 */
	protected String buildSheetDetailJson(Long lastTime) {
		showProgress("下载明细。。。");
		StringBuilder sb = new StringBuilder("{");
		sb.append("\"getSingleSheetDetail\":")
				.append("{").append("\"ID\":\"")
				.append(sheetId).append("\"")
				.append(",\"LastTime\":").append(ConvertUtils.Date2Json(lastTime.longValue()))
				.append("}");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Any format other than Time or DateTime is written as a plain date.
	 */
	protected String formatDate(String format, Date date) {
		if ("Date".equals(format)) {
			return ConvertUtils.getDate2Str(date, "yyyy-MM-dd");
		} else if ("Time".equals(format)) {
			return ConvertUtils.getDate2Str(date, "HH:mm");
		} else if ("DateTime".equals(format)) {
			return ConvertUtils.getDate2Str(date, "yyyy-MM-dd HH:mm");
		} else {
			return ConvertUtils.getDate2Str(date, "yyyy-MM-dd");
		}
	}

	public void openSheet() {
		appContext.onActivityStart(this, fieldName);
	}


	/**
	 * Adds a weight delta to the total, redisplays it, then reloads the items linked to the TOTAL
	 * trigger (-101).
	 */
	protected void addTotal(double value) {
		totalValue += value;
		showTotal();
		// The guard keeps weight changes made by those reloads from triggering the reload again;
		// it is cleared afterwards even on failure.
		if (!initialized) {
			initialized = true;
			try {
				refreshLinked(-101);

				initialized = false;
			} catch (Exception e) {
				e.printStackTrace();
				initialized = false;
			}
		}
	}

	/**
	 * Shows one section: the items after the Section at index, up to but not including the next
	 * Section. For Sections at 0 and 4, index 0 shows items 1 to 3; a negative index shows
	 * nothing.
	 */
	protected void selectItem(int index) {
		// 取合并填写明细
		this.selectedIndex = -1;
		this.groupItems.clear();
		this.itemCodes.clear();
		// Selecting a section resets the saved scroll position and takes that section's ReadOnly
		// flag for the whole page.
		if (index >= 0) {
			this.pageIndex = 0;
			this.readOnly = "1".equals(this.getItem(index)
					.optString("ReadOnly"));
			this.selectedIndex = index;
			for (int i = index + 1; i < items.size(); i++) {
				JSONObject item = this.getItem(i);
				if ("Section".equals(item.optString("AnswerType"))) {
					// 到达下一段
					break;
				}
				this.groupItems.add(item);
			}
		}

		// 刷新明细填写区明细
		refreshItemList();
	}

	/**
	 * Adds the item index to the list kept for a special trigger index, creating the list on first
	 * use.
	 */
	protected void addDependency(int source, int depend) {
		if (dependencies.indexOfKey(source) < 0) {
			dependencies.put(source, new ArrayList<Integer>());
		}
		List<Integer> deps = dependencies.get(source);
		deps.add(depend);
	}

	/**
	 * Handles request 201, a sub-sheet opened by openSheetRecord. Its total, time, result state
	 * and P_Result_ extras become parameters, and the returned sheet id is stored as the launching
	 * item's answer text.
	 */
	protected void handleResult(int requestCode, Intent data) {
		switch (requestCode) {
		case 201:
			Bundle bundle = data.getExtras();
			// "@ResultTotal" is formatted with up to five decimals, so 12.5 becomes "12.5".
			putParam("ResultTotal", ConvertUtils.getNum2Str(bundle.getDouble("Total"),"0.#####"));
			putParam(
					"ResultBizTime",
					bundle.getLong("BizTime"));
			for (String key : bundle.keySet()) {
				if (key.equals("ResultState")) {
					putParam("ResultState", bundle.getString("ResultState"));
				} else if (key.startsWith("P_Result_")) {
					putParam(key, bundle.getString(key));
				} else {
					continue;
				}
			}
			// 更新摘要文本
			setAnswerText(editPosition, this.getItemAt(editPosition),
					bundle.getString("SheetID"));
			clearPreviousSelection(editPosition);
			// loadItem returns false when the item has no load expression, and then only its
			// dependents are refreshed.
			if (!loadItem(editPosition, true)) {
				refreshDependents(editPosition);
			} else if (itemAdapter2 != null) {
				itemAdapter2.notifyDataSetChanged();
			}
			// The sub-sheet may have saved data, so the sheet counts as changed.
			modified = true;
			break;
		}
	}

	/**
	 * Reloads the items that depend on the action's target item; an unknown target does nothing.
	 */
	protected void onItemSelected(int index, ActionItem actionItem) {
		int indexFrom = indexOfItem(actionItem.getTarget());
		if (indexFrom != -1) {
			refreshDependents(indexFrom);
		}
	}

	/**
	 * Registers an item that has a visibility expression (summary) or a load expression (link).
	 * Its subtitle lists the comma-separated items it depends on, and selected marks it for
	 * loadItem.
	 */
	protected void registerItemDependencies(int selectedIndex, ItemModel item) {
		if (!StringUtils.isNullOrEmpty(item.summary)
				|| !StringUtils.isNullOrEmpty(item.link)) {
			if (!StringUtils.isNullOrEmpty(item.subtitle)) {
				// 获取依赖项
				String[] depends = item.subtitle.split(",");
				for (String dependItem : depends) {
					int indexFrom = indexOfItem(dependItem.trim());
					// Special codes (SHEET, TOTAL, SAVE, NEWINIT) map below -1 and go into
					// dependencies; ordinary items add this index to the source's indices; unknown
					// codes (-1) are ignored.
					if (indexFrom < -1) {
						addDependency(indexFrom, selectedIndex);
					} else if (indexFrom != -1) {
						List<Integer> found = this.itemInfos.get(indexFrom).indices;
						found.add(selectedIndex);
					}
				}
			}
			item.selected = true;
		}
	}

	/**
	 * Date, Time and DateTime open the picker; BarText opens a locked edit dialog, UserText the
	 * login-check dialog, and anything else the plain edit dialog.
	 */
	protected void bindInputField(final int index, final String answerType,
			final EditText t) {
		if ("Date".equals(answerType) || "Time".equals(answerType)
				|| "DateTime".equals(answerType)) {
			showDateTimePicker(index, answerType, t);
		} else if ("BarText".equals(answerType)) {
			lockInput(index, answerType, t);
		} else if ("UserText".equals(answerType)) {
			showPasswordDialog(index, answerType, t);
		} else {
			showEditDialog(index, answerType, t);
		}
	}



	protected void applyDateSelection(final int index, final String answerType,
			final com.ralderel.common.view.DateRangePickerDialog picker,
			Date startDate, Date endDate) {
		// The picker's tag is the item's format, so the text matches the answer type.
		final String text = formatDate((String) picker.tag, startDate);
		// The chosen text is visible to the item's check SQL as "@INPUT" only while loadItemInfo
		// runs.
		this.putParam(inputAction, text);
		ItemOption opt = loadItemInfo(index);
		this.removeParam(inputAction);
		if (opt != null && !TextUtils.isEmpty(opt.getMessage())) {
			// Check message type "2" only informs and the value is still stored below; "3" stores
			// it only if the user confirms; any other type warns and reopens the picker without
			// storing it.
			if ("2".equals(opt.getType())) {
				// 信息
				com.ralderel.common.dialog.MessageDialogs.showMessageWithTitle(this,
						getItemCaption(index, ""),
						opt.getMessage());
			} else if ("3".equals(opt.getType())) {
				// 询问
				com.ralderel.common.dialog.MessageDialogs
						.createConfirmDialogWithTitle(
								this,
								getItemCaption(index, ""),
								opt.getMessage()
										+ "",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										detailItemListener.onAdditionChanged(index,
												text);
									}
								}, null).show();
				return;
			} else {
				// 警告
				com.ralderel.common.dialog.MessageDialogs.showAlertDialog(this,
						getItemCaption(index, ""), opt.getMessage(),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int id) {
								dateTimePicker.show2();
							}
						});
				return;
			}
		}
		// Reached when there is no check message, or after an information message.
		detailItemListener.onAdditionChanged(index, text);
	}

	/**
	 * Opens a sub-sheet for an item. It looks up the sheet by id and code in the cache, downloads
	 * it when its data is missing, and otherwise starts the activity from buildIntent with a
	 * bundle of sheet fields, expecting request 201.
	 */
	protected void openSheetRecord(final int index, final String sheetId,
			String SheetCode, boolean bDownload, JSONObject ext) {
		try {
			Cursor c = appContext.getDataSync().getCacheHelper()
					.querySheetByCode(sheetId, SheetCode);
			if (!c.moveToFirst()) {
				com.ralderel.common.dialog.MessageDialogs.showAlert(this, getItemTitle(index)
						+ "");
				c.close();
				return;
			}

			// An empty column 1 means the sheet is not stored locally; with downloading allowed
			// and an id given, it is fetched first and this call ends.
			if (StringUtils.isNullOrEmpty(c.getString(1))) {
				if (bDownload && !StringUtils.isNullOrEmpty(sheetId)) {
					c.close();
					if (!StringUtils.isNullOrEmpty(this.baseSheetId))
						downloadSheet(index, sheetId);
					return;
				}
			}

			// An existing sheet keeps its stored time from column 4; a new one gets the server
			// time.
			long lastTime = !StringUtils.isNullOrEmpty(sheetId) ? c
					.getLong(4) : com.ralderel.common.helper.DisplayUtils.serverTimeMillis();
			// buildIntent returns null in this class, so nothing opens unless a subclass supplies
			// an intent.
			Intent detail = this.buildIntent(TypeSheet, c.getString(9));
			if (detail == null) {
				c.close();
				return;
			}
			Bundle bd = new Bundle();
			bd.putInt("AddParentNew", 0);
			bd.putInt("AddNew", StringUtils.isNullOrEmpty(sheetId) ? 1 : 0);
			bd.putString("CallFrom", "SheetDetail");
			bd.putString("KeyValue", this.keyValue);
			// Bit 4 of the properties in column 13 marks a master-detail sheet, so this sheet
			// becomes its parent; otherwise it opens standalone with ParentID "-1".
			if ((c.getInt(13) & 4) == 4)
			// 主从结构
			{
				bd.putString("SheetParentCode", "-1");
				bd.putString("ParentID", this.sheetId);
			} else {
				// 独立表单
				bd.putString("ParentID", "-1");
			}
			bd.putString("ID",
					sheetId);
			bd.putString("SheetCode", SheetCode);
			bd.putString("SheetName", c.getString(3));
			bd.putLong("BizTime",
					lastTime);
			bd.putDouble("TotalValue", c.getDouble(5));
			bd.putString("OP_Update", c.getString(7));
			bd.putInt("Status", c.getInt(6));
			bd.putString("NeedCheck", c.getString(10));
			bd.putString("OP_Create", c.getString(11));
			// Each Params entry is resolved with resolveValue and passed on as the ExtValue JSON,
			// which the sub-sheet's initParams turns into its parameters.
			if (ext != null && ext.length() > 0) {
				StringBuilder sb = new StringBuilder("{");
				String other = "";
				JSONArray names = ext.names();
				for (int k = 0; k < names.length(); k++) {
					String key = names.optString(k);
					sb.append(other).append(JSONObject.quote(key)).append(":")
							.append(JSONObject.quote(this.resolveValue(ext.optString(key))));
					other = ",";
				}
				bd.putString("ExtValue", sb.append("}").toString());
			}
			detail.putExtras(bd);
			c.close();
			editPosition = index;
			// editPosition lets handleResult write the result back to this item.
			this.startActivityForResult(detail, 201);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Requests the sheet header and all its detail rows (LastTime from the minimum date), stores
	 * them in the cache on a worker thread, and posts message 1012.
	 */
	protected void downloadSheet(int index, String recordId) {
		StringBuffer buffer = new StringBuffer("{");
		buffer.append("\"getSingleSheet\":")
				.append("{").append("\"ID\":\"")
				.append(recordId).append("\"")
				.append("}");
		buffer.append(",\"getSingleSheetDetail\":")
				.append("{").append("\"ID\":\"")
				.append(recordId).append("\"")
				.append(",\"LastTime\":").append(ConvertUtils.Date2Json(ConvertUtils.minDateTime.longValue()))
				.append("}");
		buffer.append("}");
		showLoading("下载表单。。。");
		final String payload = buffer.toString();
		// Constructor arguments come back as name (request text), priority (item index) and
		// payload (sheet id); the third is timeout.
		WorkThread thread = new WorkThread(payload, index, 0, recordId) {

			@Override
			public void run() {
				int position = this.priority;
				String sheetId = (String) this.payload;
				TransDataResult resp = null;
				try {
					resp = SheetDetailBase.this.appContext.getUserSession()
							.request(
									SheetDetailBase.this.getDownloadType(),
									name);
					// On success both tables are stored and 1012 with arg1 1 and arg2 the position
					// makes dispatchMessage reload the item; any other result sends arg1 0, which
					// only hides progress.
					if (resp.getRet() == 1) {
						SheetRepository sheetService = SheetDetailBase.this.appContext
								.getDataSync().getCacheHelper();
						sheetService.updateSheet(SheetDetailBase.this.baseSheetId,
								resp.getRows("SheetList"),
								"", 0);
						sheetService
								.updateSingleSheetDetail(
										sheetId,
										SheetDetailBase.this.keyValue,
										resp.getRows("SheetDetail"),
										"");
						SheetDetailBase.this.getHandler().obtainMessage(1012, 1,
								position, sheetId).sendToTarget();
					} else {
						SheetDetailBase.this.getHandler()
								.obtainMessage(1012, 0, 0, "")
								.sendToTarget();
					}
					resp.close();
				} catch (Exception ex) {
					SheetDetailBase.this.hideLoading();
					Log.e(SheetDetailBase.this.appContext.getAppCode(),
							"loading single sheet error", ex);
				}
			}

		};
		thread.start();
	}

	
	/**
	 * Runs an item's event config. The trigger type decides whether it opens a sub-sheet, shows
	 * script actions, reloads another item or shows an option dialog; result is passed to
	 * openSheetRecord as the download flag.
	 */
	protected void dispatchItemAction(final int index, String triggerType, final JSONObject ruleItem, final JSONObject shortItem, boolean result) {
		if (TypeSheet.equals(triggerType)) {
			//*** 调用其他模块
			String sheetId =  ruleItem.optString("ID");
			// ID and Code may name a parameter with a leading "@".
			if(!StringUtils.isNullOrEmpty(sheetId)&&sheetId.startsWith("@")){
				sheetId = resolveValue(sheetId);
			}
			// Without a configured ID, the item's AdditionalText is used; handleResult stores the
			// returned sub-sheet id there.
			if (StringUtils.isNullOrEmpty(sheetId)) {
				sheetId = shortItem.optString("AdditionalText");
			}
			// 要打开的子表单的代码
			String sheetCode = ruleItem.optString("Code");
			if(!StringUtils.isNullOrEmpty(sheetCode)&&sheetCode.startsWith("@")){
				sheetCode = resolveValue(sheetCode);
			}
			if(!StringUtils.isNullOrEmpty(sheetCode))
				openSheetRecord(index, sheetId, sheetCode, result, ruleItem.optJSONObject("Params"));
		} else if (TypeDslExpr.equals(triggerType)) { // 刷新其他项的值
			// getScriptEngine creates itemAdapter if needed, so it exists before evalString and
			// parseItems below.
			getScriptEngine().items.clear();
			// 是否自动单条选择或者弹出选择框
			boolean autoSelect = "1".equals(ruleItem.optString("AutoSel"));
			// 参数含义Title=表格行名称
			String title = ruleItem.optString("Title");
			try {
				title = itemAdapter.evalString(shortItem,title);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if(StringUtils.isNullOrEmpty(title)){
				title = "\u8bf7\u9009\u62e9";
			}
			String paramActionRule = "ActionRule";
			JSONArray actionRule = ruleItem.optJSONArray(paramActionRule);
			// Without ActionRule entries there is nothing to offer.
			if (actionRule == null || actionRule.length() == 0) {
				return;
			}
			try {
				itemAdapter.parseItems(shortItem,actionRule);
			}catch (Exception e) {
				MessageDialogs.showAlert(SheetDetailBase.this, this.getItemTitle(index)+"\u89e3\u6790\u914d\u7f6e\u4fe1\u606f\u5931\u8d25\uff01\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002\n"+e.getMessage());
				return;
			}
			int count = itemAdapter.items.size();
			if (count == 0) {
				return;
			} else if (count==1&&autoSelect) { //如果设置了自动选择并且有唯一项则不显示窗口直接选择那一项
				// With AutoSel "1" and exactly one action it is applied directly; otherwise the
				// actions are listed by title for the user to choose.
				onItemSelected(index, itemAdapter.items.get(0));
			} else {
				String[] items = new String[count];
				for (int i = 0; i < count; i++) {
					items[i] = itemAdapter.items.get(i).getTitle();
				}
				Dialog dlg = new AlertDialog.Builder(SheetDetailBase.this)
						.setIcon(DisplayUtils.getDefaultIcon(SheetDetailBase.this))
						.setTitle(title).setItems(items, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								onItemSelected(index, itemAdapter.items.get(which));
							}
						}).setPositiveButton("\u9000\u51fa", null).create();
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
			}
		} else if (TypeTrigger.equals(triggerType)) { // 刷新其他项的值
			// Reloads the Target item's view, or its whole load when it is a button or list item.
			int targetIndex = indexOfItem(ruleItem.optString("Target"));
			if (targetIndex != -1) {
				refreshItemView(targetIndex);
			}
		} else if (TypeSheetOption.equals(triggerType)) {
			// The input listener marks options that already match current item values before the
			// dialog shows; the change listener writes the choice back to the items and the
			// launching item.
			SheetOptionController soc = new SheetOptionController(SheetDetailBase.this);
			soc.setDialogCallback(new OptionCallbacks.DialogCallback() {
				@Override
				public void onDialogCreated(Dialog dialog) {
					if (dialog != null)
						dialog.show();
				}
			});
			soc.setMessageListener(sheetOptionListener);
			soc.setDataLoader(optionParser)
					.setInputListener(new OptionCallbacks.OnOptionClickListener() {
				@Override
				public void onOptionClick(SheetOption option) {
					if (option == null) {
						return;
					}
					JSONArray items = option.items;
					if (items == null) {
						return;
					}
					String subType = option.subtitle;
					if ("SingleSel".equals(subType) || "TextSel".equals(subType)) {
						SheetOption.SingleChoiceOption soption = (SheetOption.SingleChoiceOption) option;
						JSONObject tmp;
						JSONObject targetItem = null;
						int count = items.length();
						// 只取第一个匹配的选项
						soption.checkedIndex = -1;
						// Only the first option whose code equals its item's current Value is
						// checked; checkedIndex stays -1 when none match.
						for (int i = 0; i < count; i++) {
							tmp = items.optJSONObject(i);
							if (!tmp.has("Code")) {
								continue;
							}
							targetItem = findItemByName(tmp.optString("ItemCode"));
							if (targetItem != null && tmp.optString("Code").equals(targetItem.optString("Value"))) {
								soption.checkedIndex = i;
								try {
									tmp.put("Choice", "1");
									tmp.put("InputVal", targetItem.optString("AdditionalText", ""));
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
					} else {
						SheetOption.MultiChoiceOption moption = (SheetOption.MultiChoiceOption) option;
						JSONObject tmp;
						JSONObject targetItem = null;
						int count = items.length();
						// A fresh array parallel to the option rows; rows without a Code or
						// without a matching item stay unchecked.
						moption.checked = new boolean[count];
						for (int i = 0; i < count; i++) {
							tmp = items.optJSONObject(i);
							if (!tmp.has("Code")) {
								continue;
							}
							targetItem = findItemByName(tmp.optString("ItemCode"));
							if (targetItem == null) {
								continue;
							}
							moption.checked[i] = matchChoice(tmp.optString("Code"), targetItem);
							if (moption.checked[i]) {
								try {
									tmp.put("Choice", "1");
									tmp.put("InputVal", targetItem.optString("AdditionalText", ""));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

					}
				}

				// 判断是否有匹配的选择项目
				private boolean matchChoice(String code, JSONObject itemObj) {
					return code.equals(itemObj.optString("Value"));
				}

			}).setOptionListener(new OptionCallbacks.OnOptionChangeListener() {
				@Override
				public void onOptionChange(SheetOption option) {
					if (option == null) {
						return;
					}
					JSONArray items = option.items;
					if (null == items) {
						return;
					}
					String subType = option.subtitle;
					String sVal = "";
					if ("SingleSel".equals(subType) || "TextSel".equals(subType)) {
						SheetOption.SingleChoiceOption soption = (SheetOption.SingleChoiceOption) option;
						// The answer text is the chosen row's Name for TextSel and its Code for
						// SingleSel, or "" when nothing is chosen.
						int targetIdx = soption.checkedIndex;
						JSONObject targetItem = null;
						// 进行赋值设置,可选项控制的项代码regCode和ItemCode以及关键字的值就是Value的值
						if (targetIdx != -1 && targetIdx >= 0 && targetIdx < items.length()) {
							targetItem = items.optJSONObject(targetIdx);
							if ("TextSel".equals(subType)) {
								if (targetItem.has("Name"))
									sVal = targetItem.optString("Name");
							} else {
								if (targetItem.has("Code"))
									sVal = targetItem.optString("Code");
							}
						}
						int count = items.length();
						String regCode, regValue, inputVal;
						// Every option row's item is set or cleared, so exactly the chosen row's
						// item keeps a value.
						for (int i = 0; i < count; i++) {
							targetItem = items.optJSONObject(i);
							regCode = targetItem.optString("ItemCode");
							regValue = targetItem.optString("Code");
							// 可选项的新增追加文本值
							inputVal = targetItem.optString("InputVal");
							if (targetIdx == i) {
								setItemValue(regCode, regValue, inputVal);
							} else {
								setItemValue(regCode, "", "");
							}
						}

					} else if ("MultiSel".equals(subType) || "MultiSel_T".equals(subType)) {
						// The checked codes (MultiSel) or names (MultiSel_T) are joined with a
						// trailing comma: checking A and C gives "A,C,".
						SheetOption.MultiChoiceOption moption = (SheetOption.MultiChoiceOption) option;
						boolean[] checked = moption.checked;
						JSONObject targetItem = null;
						// 进行赋值设置,可选项控制的项代码regCode和ItemCode以及关键字的值就是Value的值
						int count = items.length();
						String regCode, regName, regValue, inputVal;
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < count; i++) {
							targetItem = items.optJSONObject(i);
							regCode = targetItem.optString("ItemCode");
							regValue = targetItem.optString("Code", "");
							regName = targetItem.optString("Name");
							// 可选项的新增追加文本值
							inputVal = targetItem.optString("InputVal");
							// Each checked row's item gets its code and input text; unchecked
							// rows' items are cleared.
							if (checked[i]) {
								if ("MultiSel".equals(subType)) {
									if (!StringUtils.isNullOrEmpty(regValue)) {
										sb.append(regValue).append(",");
									}
								} else {
									if (!StringUtils.isNullOrEmpty(regName)) {
										sb.append(regName).append(",");
									}
								}
								setItemValue(regCode, regValue, inputVal);
	
							} else {
								setItemValue(regCode, "", "");
							}
						}
						sVal = sb.toString();
					}
					// An index outside the items skips the answer text, but dependents are still
					// refreshed.
					if (index >= 0 && index < SheetDetailBase.this.items.size()) {
						JSONObject currItem = getItem(index);
						setAnswerText(index, currItem, sVal);
					}
					// 刷新目标项
					refreshDependents(index);
					// The listener ends here after writing the answer text and refreshing the
					// dependents.
					return;
				}
	
			}).initOptions(index, null, ruleItem);
			
		}

	}
	


	/**
	 * 调用异步脚本处理类加载数据
	 * @param index
	 * @param action
	 */
	protected void loadDataAsync(final int index, String action, final boolean result) {
		// Sends the item's SQL to the server. Parameters become "?" marks, and the request is
		// {"loadSqlData":{"Sql":…,"Params":[{"Value":…},…]}}.
		if(StringUtils.isNullOrEmpty(action)) return;	
		showProgress("\u52a0\u8f7d\u6570\u636e\u3002\u3002\u3002");	
		
		List<String> paramSql = new ArrayList<String>();
		try {
			// Any expansion failure shows an alert for the item and sends nothing.
			action = expandExpression(index,action, paramSql,false);
		} catch (Exception e1) {
			MessageDialogs.showAlert(SheetDetailBase.this, this.getItemTitle(index)+"\u521d\u59cb\u5316sql\u5931\u8d25\uff01"+e1.getMessage());
			return;
		}
		// Action1 对象
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"loadSqlData\":{");
		sb.append("\"Sql\":").append(ConvertUtils.str2Json(action)).append("");
		sb.append(",\"Params\":[");
		String split = "";
		for (int i = 0; i < paramSql.size(); i++) {
			sb.append(split).append("{\"Value\":").append(ConvertUtils.str2Json(paramSql.get(i))).append("}");
			split = ",";
		}
		sb.append("]}");
		sb.append("}");
		// index comes back as priority and the list flag as timeout; message 1011 carries them as
		// arg1 and arg2 to chooseRefItem.
		new WorkThread(sb.toString(), index ,result?1:0){
			@Override
			public void run() {
				try {
					// On success the result is posted as message 1011 with the TransDataResult as
					// obj. On an exception it is logged and message 1012 hides the progress.
					TransDataResult transData = appContext.getUserSession().request(getDownloadType(),name);
					// 结果作为 Handler 的附加参数回传
					getHandler().sendMessage(getHandler().obtainMessage(1011,priority,timeout, transData));
				} catch (Exception e){
					Log.e(appContext.getAppCode(),"loadSqlData "+e.getMessage());
					getHandler().obtainMessage(1012, 0, 0, "").sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * 显示多媒体项目内容
	 * @param index    当前项目的位置 
	 * @param answerType 答案类型 图片或者视频或者语音等
	 * @param isAttach 是否附件文件
	 * @param mediaFile 多媒体文件路径
	 */
	protected void showItemMedia(final int index, final String answerType,final boolean isAttach, final String mediaFile) {
		// 通过动作服务启动各下级界面
		if ("Image".equals(answerType)||"ImageEdit".equals(answerType)||"Signature".equals(answerType)) {
			// Image-like answers open capture or viewer activities; Audio and Video go to
			// openMedia.
			openMediaAction(index, answerType, isAttach, mediaFile);
		} else if ("Audio".equals(answerType)||"Video".equals(answerType)) {
			// 打开播放音频 视频
			openMedia(index, answerType, mediaFile);
		} else if ("ImageShow".equals(answerType)) {
			// 显示 URL 图片
			if (isAttach) {
				// For ImageShow, a non-attachment call only repaints the list, so the newly
				// downloaded file is picked up.
				openMediaAction(index, answerType, isAttach, mediaFile);
			} else {
				itemAdapter2.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 下载/显示附件
	 * 
	 * @param index
	 * @param answerType
	 * @param isAttach 是否重新下载
	 * @param path  下载完成后显示的文件路径
	 * @param httpSource 下载地址，非 http/ftp 开头时加上服务器地址
	 * @param filePath 本地保存的文件路径
	 */
	protected void downloadAttachment(final int index, final String answerType, final boolean isAttach,
			final String path, final String httpSource, final String filePath) {
		// Downloads an attachment to filePath through a ".tmp" file and then shows it. The item's
		// DownState prevents two downloads at once.
		Log.d(appContext.getAppCode(), "check download:" + httpSource);
		// 下载文件
		final JSONObject item = getItem(index);
		final int downState = item.optInt("DownState");
		// 已经下载或正在下载，则不处理
		if (downState > 0) {
			// States 1 (downloading) and 2 (done) stop here.
			return;
		}
		// 如果之前没有下载， 或者指定了重新下载 (isAttach == true)
		if (isAttach || downState == 0) {
			// State 0 always starts a download, while state -2 (failed) retries only when isAttach
			// is true.
			try {
				item.put("DownState", 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 下载状态。0=未下载，1=正在下载，2=已下载，-2=下载失败
			DownloadManager dm = new DownloadManager();
			dm.setOnDownloadCompleteListener(new DownloadManager.OnDownloadCompleteListener() {

				@Override
				public void onDownloadComplete(final DownloadManager dowloader, final Object result) {
					// 关闭进度条窗口
					hideLoading();
					// 将附件改名
					File file = new File(result + "");
					if (file.exists()) {
						// The finished temporary file is renamed to its final path before the item
						// is shown.
						file.renameTo(new File(filePath));
					}
					try {
						item.put("DownState", 2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// 显示图片或者多媒体文件
					showItemMedia(index, answerType, isAttach, path);
				}
			});

			dm.setOnDownloadUpdateListener(new DownloadManager.OnDownloadUpdateListener() {
				@Override
				public void onDownloadUpdate(
						DownloadManager dm, 
						int progress, 
						int totalSize, 
						int percent) {
					// 更新进度
						showProgress("\u4e0b\u8f7d\u6587\u4ef6[" + dm.obj + "]" + progress + "%");
				}
				});
			dm.setOnDownloadErrorListener(new DownloadManager.OnDownloadErrorListener() {

				@Override
				public void onDownloadError(DownloadManager dowloader, final Exception e) {
					hideLoading();
					// A failed download removes the partial file and leaves the item at -2.
					File file = new File(filePath + ".tmp");
					if (file.exists()) {
						file.delete();
					}
					try {
						item.put("DownState", -2);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					MessageDialogs.showAlert(SheetDetailBase.this, getItemTitle(index)+"\u4e0b\u8f7d\u9644\u4ef6\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5!");
				}
			});
			
			String filePathURI = httpSource;
			// A source that starts with neither http nor ftp is taken as relative to the server
			// address.
			if (!httpSource.toLowerCase(Locale.getDefault()).startsWith("http") && !httpSource.toLowerCase(Locale.getDefault()).startsWith("ftp")) {
				filePathURI = appContext.getUserSession().getServerUrl() + httpSource;
			}
			
			Log.d(appContext.getAppCode(), "download file:" + filePathURI);
			// The file name is kept on the downloader so progress messages can show it.
			dm.obj = getFileName(filePathURI);
			showLoading("\u4e0b\u8f7d\u9644\u4ef6[" + dm.obj + "]");
			dm.download(filePathURI, filePath + ".tmp");
		}

	}

	/**
	 * 控制是否可见等相关属性
	 * 
	 * @param visible
	 * @param readonly
	 * @param allowNull
	 * @param disableClone
	 * @param triggerEvent
	 */
	protected void applyItemFlags(final int index, final JSONObject item, final int visible,
			final int readonly, final int allowNull, final int disableClone, final int triggerEvent) {
		// Each flag of -1 leaves that field unchanged; other values are normalised to 0 or 1.
		try {
			// Visible, AllowNull: 0 stays 0 and anything else becomes 1. ReadOnly, DisableClone,
			// TrigerEvent: only 1 becomes 1.
			if (visible != -1)
				item.put("Visible", visible == 0 ? 0 : 1);
			if (readonly != -1)
				item.put("ReadOnly", (1 == readonly ? 1 : 0));
			if (allowNull != -1) {
				int nullable = allowNull == 0 ? 0 : 1;
				// A required item switches on the required check in validateSheet.
				if (nullable == 0) {
					checkRequired = true;
				}
				item.put("AllowNull", nullable);
			}
			if (disableClone != -1)
				item.put("DisableClone", (1 == disableClone ? 1 : 0));
			if (triggerEvent != -1)
				item.put("TrigerEvent", (1 != triggerEvent ? 0 : 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改项目的名称
	 * @param index 项目的位置
	 * @param item 项目对象
	 * @param paramName 参数显示的名称
	 */
	protected void setItemName(final int index, final JSONObject item, final String paramName) {
		// Renames the item; the new Name is what the row and its captions show.
		try {
			item.put("Name", paramName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过游标刷新项目的内容
	 * @param index  当前项目的位置
	 * @param item  项目的相关属性
	 * @param mCursor
	 */
	protected void loadItemFromCursor(final int index, final JSONObject item, final String itemCode,final Cursor mCursor) {
		// Applies the first row of a query to an item. Each recognised column is optional: Value
		// goes to applyAnswer, Text to AdditionalText, Caption to the name, the flag columns to
		// applyItemFlags and WeightedValue to the score, and every "P_" column becomes a
		// parameter.
		try {
			int idx = -1;
			// 普通值
			idx = mCursor.getColumnIndex("Value");
			if (idx != -1) {
				applyAnswer(index, item, itemCode, mCursor.getString(idx), "");
			}
			// 显示文本
			idx = mCursor.getColumnIndex("Text");
			if (idx != -1) {
				setAnswerText(index, item, mCursor.getString(idx));
			}
			// 项目显示名称
			idx = mCursor.getColumnIndex("Caption");
			if (idx != -1) {
				setItemName(index, item, mCursor.getString(idx));
			}
			// -1 marks a flag column that is absent, so only present columns change the item.
			int visible = -1, readonly = -1, allowNull = -1, disableClone = -1, triggerEvent = -1;
			// 可见属性
			idx = mCursor.getColumnIndex("Visible");
			if (idx != -1) {
				visible = mCursor.getInt(idx);
			}
			// 只读属性
			idx = mCursor.getColumnIndex("ReadOnly");
			if (idx != -1) {
				readonly = mCursor.getInt(idx);
			}
			// 可否为空属性
			idx = mCursor.getColumnIndex("AllowNull");
			if (idx != -1) {
				allowNull = mCursor.getInt(idx);
			}
			// 禁止复制属性
			idx = mCursor.getColumnIndex("DisableClone");
			if (idx != -1) {
				disableClone = mCursor.getInt(idx);
			}
			// 触发事件重新加载属性
			idx = mCursor.getColumnIndex("TrigerEvent");
			if (idx != -1) {
				triggerEvent = mCursor.getInt(idx);
			}
			// 修改项目相关属性
			if (visible != -1 || readonly != -1 || allowNull != -1 || disableClone != -1 || triggerEvent != -1)
				applyItemFlags(index, item, visible, readonly, allowNull, disableClone, triggerEvent);
			// 加权值
			idx = mCursor.getColumnIndex("WeightedValue");
			if (idx != -1) {
				double xval = mCursor.getDouble(idx);
				// A weight of -1 is read as "no change"; otherwise the item gets the new weight
				// and the total the difference.
				if (xval != -1) {
					double prev = item.optDouble("WeightedValue", 0);
					item.put("WeightedValue", xval);
					// 如果修改的新值与旧值不等，置修改状态值为1
					if (xval != prev)
						item.put("Status", 1);
					addTotal(xval - prev);
				}
			}
			String name;
			// Parameters come after the item fields, and dependents are refreshed last, so they
			// see both.
			for (int k = 0; k < mCursor.getColumnCount(); k++) {
				name = mCursor.getColumnName(k);
				if (name.startsWith("P_")) {
					putParam(name, mCursor.getString(k));
				}
			}
			refreshDependents(index);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对一个项目数据答案赋值
	 * @param index  当前项目的位置
	 * @param item    项目对应的对象
	 * @param itemCode 项目对象编码
	 * @param answer 项目对象的答案值
	 * @param addAnswer 项目的追加文本值
	 */
	protected void applyAnswer(final int index, final JSONObject item, final String itemCode, final String answer,
			final String addAnswer) {
		// Stores an answer. A code found among the item's options takes that option's code, name
		// and weight; a Bool answer keeps its weight unless the answer is "0"; any other answer
		// keeps the weight and sets the value.
		HashMap<String, String> retMap = findChildOption(itemCode, answer);
		try {
			double prev = item.optDouble("WeightedValue", 0);
			double scoreValue = 0;
			// Example: code B with weight 3 replacing code A with weight 1 sets Value B, ValueText
			// to B's name, and adds 2 to the total.
			if (retMap != null) {
				scoreValue = Double.parseDouble(retMap.get("Value"));
				if (!retMap.get("Code").equals(item.optString("Value")) || !addAnswer.equals(item.optString("AdditionalText"))
						|| prev != scoreValue) {
					item.put("Status", 1);
				}
				item.put("Value", retMap.get("Code"));
				item.put("WeightedValue", scoreValue);
				item.put("ValueText", retMap.get("Name"));
				item.put("AdditionalText", addAnswer);
			} else if ("Bool".equals(item.optString("AnswerType"))) {
				// A Bool item with previous weight 3 answered "0" drops to 0 and the total falls
				// by 3; any other answer keeps 3.
				scoreValue = "0".equals(answer) ? 0 : prev;
				if (!answer.equals(item.optString("Value")) || prev != scoreValue) {
					item.put("Status", 1);
				}
				item.put("WeightedValue", scoreValue);
				item.put("Value", answer);
			} else { // 无权重值
				// Without options the weight stays, and the value, text and additional text change
				// only when the value differs.
				scoreValue = prev;
				if (!answer.equals(item.optString("Value"))) {
					item.put("Status", 1);
					item.put("Value", answer);
					item.put("ValueText", "");
					item.put("AdditionalText", addAnswer);
				}
				item.put("WeightedValue", scoreValue);
			}
			// The total moves by the weight difference, which also fires the TOTAL trigger.
			addTotal(scoreValue - prev);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对项目的数值进行逻辑处理
	 * @param index  项目的位置标签
	 * @param item 项目本身的配置对象
	 * @param itemCode 项目的代码
	 * @param instance
	 * @param defaultAction 动作类型
	 * @param action  修改的动作
	 */
	protected void applyItemValue(final int index, final JSONObject item, final String itemCode, final String instance, String defaultAction, String action) {
		// "@Item" holds the current item's code for the expressions below.
		putParam("Item", itemCode);
		// Var items resolve action, or the item's Content when action is empty, and store it as
		// text or answer according to defaultAction.
		if (TypeVar.equals(instance)) {
			if(TextUtils.isEmpty(action)){
				 action = item.optString("Content");
			}
			if(TextUtils.isEmpty(action)) return;
			if (TypeSetText.equals(defaultAction)) { // 内部处理设置ValueText
				setAnswerText(index, item, resolveValue(action));
			} else if (TypeSetValue.equals(defaultAction)) {
				applyAnswer(index, item, itemCode, resolveValue(action), "");
			}
		} else {
			// For the three load types a non-list result runs the action and stops here; list
			// results, other types and Event_L fall through to Content.
			if (sqlLoadType.equals(instance)) {
				if(!isListType(defaultAction)){
					loadRefValue(index, item, itemCode, action, true, false);
					return;
				}
			} else if (sqlSaveType.equals(instance)) {
				if(!isListType(defaultAction)){
					loadDataAsync(index, action, false);
					return;
				}
			} else if ( methodSaveType.equals(instance)) {
				if(!isListType(defaultAction)){
					loadWebData(index, action, false);
					return;
				}
			} else if(eventLoadType.equals(instance)){				
			}
			action = item.optString("Content");
			if(TextUtils.isEmpty(action)) return;
			// Content starting with "select" runs as a local query; any other content is resolved
			// as a value and stored as the answer for SingleSel and Bool, or as text otherwise.
			if (action.startsWith("select")) {
				loadRefValue(index, item, itemCode, action, true, false);
			} else {
				String answerType = item.optString("AnswerType");
				if ("SingleSel".equals(answerType) || "Bool".equals(answerType)) {
					applyAnswer(index, item, itemCode, resolveValue(action), "");
				} else {
					setAnswerText(index, item, resolveValue(action));
				}
			
			}
		}
	}
	/**
	 * 进行多项赋值 画面的上方的格式
	 * @param index  当前项目的位置标签
	 * @param item 项目对象
	 * @param keyName 当前的开始条件
	 * @param keyVal  当前触发的开始条件
	 * @param choices 选择的项目对象
	 */
	protected void applyItemWithOptions(int index, JSONObject item, String keyName, String keyVal, List<Object> choices) {	
		// 1.项目参数设置处理
		addItemParams(index, item, keyName, keyVal, choices);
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
        // Merges result rows into parameters and an optional item. "P_NUM_" columns are summed,
        // other "P_" columns are joined with valFormat, Text columns are concatenated, and
        // WeightedValue columns are summed.
        try {
            // -1 means no row had a WeightedValue, so the item's score is left alone.
            double dValue = -1;
            String siblingItem2 = "";
            if (args.size() > 0) {
                // When the separator is "," an End column in the first row replaces it for every
                // join.
                JSONObject sampleRow = (JSONObject) args.get(0);
                // 覆盖结束符
                if (",".equals(valFormat) && sampleRow.has("End"))
                    valFormat = sampleRow.optString("End");
                HashMap<String, String> siblingItemMaps = new HashMap<String, String>();
                for (int i = 0; i < args.size(); i++) {
                    JSONObject entry = (JSONObject) args.get(i);
                    // 获取所有属性
                    JSONArray names = entry.names();
                    for (int j = 0; j < names.length(); j++) {
                        String cName = names.getString(j);
                        // 继续拼接
                        if (cName.startsWith("P_NUM_")) {// 数值累加
                            // Sums as numbers: P_NUM_Q of 2 and 3 gives "5.0".
                            double subNum = entry.optDouble(cName);
                            if (siblingItemMaps.containsKey(cName))
                                siblingItemMaps.put(cName, subNum + Double.parseDouble(siblingItemMaps.get(cName)) + "");
                            else
                                siblingItemMaps.put(cName, subNum + "");
                        } else if (cName.startsWith("P_")) {
                            // "_RNO" columns get the 1-based row number prefixed: values a and b
                            // give "1a,2b"; plain P_ columns give "a,b".
                            String pre = "";
                            if (cName.endsWith("_RNO"))
                                pre = (i + 1) + "";
                            if (siblingItemMaps.containsKey(cName)) {
                                String xValue = siblingItemMaps.get(cName);
                                siblingItemMaps.put(cName, xValue + valFormat + pre + StringUtils.emptyIfNull(entry.optString(cName)));
                            } else
                                siblingItemMaps.put(cName, pre + StringUtils.emptyIfNull(entry.optString(cName)));
                        } else if ("Text".equals(cName)) {
                            // Text values are appended with no separator between rows.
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
                    // Every merged value is published as a parameter before the text is chosen.
                    putParam(item.getKey(), item.getValue());
                }
                // 有 P_Text 时以其为文本
                if (siblingItemMaps.containsKey("P_Text"))
                    siblingItem2 = siblingItemMaps.get("P_Text");
            }

            // 指定了 siblingItem 时优先使用
            if (siblingItem != null) {
                // A given siblingItem wins, otherwise the merged P_Text or Text; it is stored as
                // "@P_Text" and as the item's answer text.
                putParam("P_Text", siblingItem);
                if (detail != null)
                    setAnswerText(index, detail, siblingItem);
            } else {
                putParam("P_Text", siblingItem2);
                if (detail != null)
                    setAnswerText(index, detail, siblingItem2);
            }
            if (dValue != -1 && detail != null) {
                double oldVal = detail.optDouble("WeightedValue", 0);
                detail.put("WeightedValue", dValue);
                if (dValue != oldVal)
                    detail.put("Status", 1);
                addTotal(dValue - oldVal);
            }
            // Dependents are refreshed even when index is -1, where refreshDependents returns at
            // once.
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

        // Runs a local query for an item. A list result opens the selection dialog over the
        // cursor; otherwise the first row is applied through loadItemFromCursor. toHtml true only
        // suppresses the error alert.
        if (StringUtils.isNullOrEmpty(loadScript))
            return;
        List<String> refVal = new ArrayList<String>();
        Cursor cs = null;
        try {
            // Parameters go out as "?" marks with values in refVal.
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
                    // showDialog(10) creates imageLoader through onCreateDialog the first time, so
                    // it must come before the fields below are set.
                    showDialog(10);
                    // List_M_T enables multiple choice and search prefilled with the item's text;
                    // List_M only multiple choice.
                    String flag = StringUtils.emptyIfNull(newItem.optString("LoadResult"));
                    imageLoader.extra = index;
                    Boolean choiceMulti = false;
                    imageLoader.setSearchEnabled(false);
                    if (listMultiText.equals(flag)) {
                        choiceMulti = true;
                        imageLoader.setSearchEnabled(true);
                        imageLoader.setSearchText(newItem.optString("AdditionalText"));
                    } else if (listMulti.equals(flag))
                        choiceMulti = true;
                    imageLoader.setTitle(getItemCaption(index, "选择"));
                    imageLoader.setCursorData(cs, R.layout.sheetdetail_selrefitem,
                            new String[]{"", "BizTime", "Memo", "Value", "Text"},
                            new int[]{R.id.refitem_chk, R.id.refitem_time, R.id.refitem_memo,
                                    R.id.refitem_value, R.id.refitem_text}, true, choiceMulti);
                    if (listMultiText.equals(flag))
                        imageLoader.setSearchText(newItem.optString("AdditionalText"));
                }
            } else {
                // An empty result leaves the item unchanged.
                if (cs.getCount() > 0) {
                    cs.moveToFirst();
                    loadItemFromCursor(index, newItem, item, cs);
                }
            }
        } catch (Exception e) {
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
        // JSON counterpart of loadItemFromCursor, used for server rows and dialog choices; keys
        // are optional and applied in the same order.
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
            // Only present flag keys reach applyItemFlags.
            if (visible != -1 || readOnly != -1 || allowNull != -1 || disableClone != -1 || trigerEvent != -1) {
                applyItemFlags(index, newItem, visible, readOnly, allowNull, disableClone, trigerEvent);
            }
            // 分值
            if (detail.has("WeightedValue")) {
                double dValue = detail.optDouble("WeightedValue");
                // As with the cursor version, a weight of -1 is treated as no change.
                if (dValue != -1) {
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
            // Dependents are refreshed last so they see the new values and parameters.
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
        // Loads an item according to its LoadType and LoadScript; a Button without a script just
        // refreshes its dependents.
        JSONObject bizItem = getItem(index);
        String item = bizItem.optString("Item");
        putParam("Item", item);
        String loadScript = bizItem.optString("LoadScript");
        String loadType = bizItem.optString("LoadType");
        String listFlag = StringUtils.emptyIfNull(bizItem.optString("LoadResult"));
        // A LoadResult starting with "List" sends the result to the selection dialog instead of
        // straight into the item.
        boolean resultIsList = isListType(listFlag);
        if (!StringUtils.isNullOrEmpty(loadScript)) {
            if (sqlLoadType.equals(loadType)) {
                loadRefValue(index, bizItem, item, loadScript, false, resultIsList);
            } else if (sqlSaveType.equals(loadType)) {
                loadDataAsync(index, loadScript, resultIsList);
            } else if (methodSaveType.equals(loadType)) {
                loadWebData(index, loadScript, resultIsList);
            } else if (eventLoadType.equals(loadType)) {
                // Event_L scripts are JSON; a parse error is only logged.
                try {
                    runEventScript(index, loadScript, popDialog);
                } catch (Exception e) {
                    Log.d("SheetDetailActivity", "choiceRefValue:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            if ("Button".equals(bizItem.optString("AnswerType"))) {
                refreshDependents(index);
            }
        }
        // After an interactive load the previously selected empty item is filled in by
        // clearPreviousSelection.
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
        // Server counterpart of loadRefValue's result handling, called by dispatchMessage for
        // message 1011 with the SqlResult rows.
        if (resultIsList) {
            if (rs == null || rs.length() == 0) {
                MessageDialogs.showAlert(this, getItemTitle(index) + "未找到符合条件的记录!");
            } else {
                // The dialog is created before use, as in loadRefValue, but fed JSON rows instead
                // of a cursor.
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
            // A non-list result applies only its first row and repaints the list.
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
        // Stores image bytes on the item and marks it changed; a null array clears the image.
        JSONObject item = getItemAt(index);
        try {
            item.put("Image", image);
            item.put("Status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by saveSheet on the insert rows for a new sheet and a new parent, so a subclass can
     * add its own columns.
     */
    public abstract void writeValues(ContentValues contentValues);

    protected void confirmExit(Context context) {
        // The prompt appears only when there are unsaved changes and the sheet is either not
        // audited or has bizTimeOnNew set. Otherwise the activity closes at once.
        if ((!isAudited() || bizTimeOnNew) && hasUnsavedChanges(true)) {
            // Save hides the keyboard and starts trySave without closing; discard closes through
            // closeActivity.
            AlertDialog ad = new AlertDialog.Builder(context).setTitle("选择").setMessage("当前修改数据未保存,是否保存?")
                    .setIcon(DisplayUtils.getDefaultIcon(context))
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            toggleSoftInput(getCurrentFocus(), false);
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
            ad.setCanceledOnTouchOutside(false);
            ad.show();
        } else
            closeActivity();
    }

    /**
     * Builds the screen and the sheet state. Order matters: views and footer buttons first, then
     * readArguments, then the new-or-stored decision, then loadGroups (option lists that loadItems
     * reads later) and initParams.
     */
    protected void initView(Bundle savedInstanceState) {
        paramMap = new HashMap<String, Object>();
        itemInfos = new ArrayList<ItemModel>();
        dependencies = new SparseArray<List<Integer>>(3);
        itemCodes = new ArrayList<String>();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout filter = (LinearLayout) findViewById(R.id.datalist_pnl_qry);
        findViewById(R.id.datalist_div_header).setVisibility(View.GONE);
        findViewById(R.id.datalist_div_qry).setVisibility(View.GONE);

        // The filter panel shows the sheet date, status, total and name.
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

        // Section buttons are added to this row by buildSectionButtons.
        container = (ViewGroup) header.findViewById(R.id.select_pnl_category);
        findViewById(R.id.select_pnl_scroll).setHorizontalScrollBarEnabled(false);
        header.findViewById(R.id.select_pnl_tab).getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        listView = (ExpandableListView) findViewById(R.id.datalist_list);
        listView.setScrollbarFadingEnabled(false);
        listView.setVerticalFadingEdgeEnabled(false);
        listView.setVerticalScrollBarEnabled(false);
        // Returning true consumes group taps, so groups never collapse.
        ExpandableListView.OnGroupClickListener ogcl = new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }

        };
        listView.setOnGroupClickListener(ogcl);
        // the action buttons: each Button's tag is its action code
        bottomBar = (ViewGroup) findViewById(R.id.datalist_pnl_footer);
        namedViews = new HashMap<String, View>();
        // Every footer child must carry its action code as its XML tag.
        for (int i = 0; i < bottomBar.getChildCount(); i++) {
            View button = bottomBar.getChildAt(i);
            // The code is copied to view_tag_code, which actionClickListener reads, and the state
            // "true" enables the unsaved-changes prompt for every button.
            button.setTag(ResourceIds.String.view_tag_code, button.getTag());
            button.setTag(ResourceIds.String.view_tag_state, "true");
            button.setOnClickListener(actionClickListener);
            namedViews.put((String) button.getTag(), button);
        }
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
        // A saved instance state wins over the intent extras, so a recreated activity restores its
        // own fields.
        Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        // 保存传递参数
        readArguments(bundle);
        // The sheet is new when it has no id or the repository does not hold it, whatever AddNew
        // the caller passed.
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
        // Option lists must exist before items load, since loadItems reads option counts from
        // childOptions.
        loadGroups(sheetCode2);
        initParams();
    }

    @Override
    public void handleMessage2(Message msg) {
        // Messages that arrive after finish has begun are ignored.
        if (isFinishing()) {
            Log.d(appContext.getAppCode(), "SheetDetailActivity except finish");
            return;
        }
        dispatchMessage(msg);
    }

    /**
     * Applies the row background for the item's LineFormat code: "10", "11" and "12" pick the top,
     * middle and bottom drawables, and "0" the single-row one. The separator below is shown only
     * after bottom and single rows.
     */
    protected void styleGroupRow(View v, String rowCat, String detailCount, JSONObject group) {
        v.setBackgroundResource(0);
        LinearLayout parent = ((LinearLayout) v.getParent());
        View view2 = parent.findViewById(R.id.sheetdetail_item_group_split);
        view2.setVisibility(View.GONE);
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

    /**
     * Shows or hides the keyboard for a view; a null view does nothing.
     */
    protected void toggleSoftInput(View target, boolean softshow) {
        if (target != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (softshow)
                imm.showSoftInput(target, 0);
            else
                imm.hideSoftInputFromWindow(target.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void attachSymbolPicker(EditText target) {
        // The keypad is built once and reused; each call only retargets it.
        if (asyncTask == null) {
            asyncTask = new SmartKeypad(this);
            asyncTask.createView();
            asyncTask.setDataSource(new SmartKeypad.KeypadDataSource() {

                @Override
                public List<HashMap<String, String>> queryCategories(String menu) {
                    // Categories come from the tenant list for the menu; each category's symbols
                    // are the comma-separated Reserved2 of its basic-info row.
                    Cursor cs = appContext.getDatabase().queryTenantList(menu, "1");
                    List<HashMap<String, String>> list = appContext.getDatabase().cursorToMapList(cs, new String[]{"Code", "Name"});
                    cs.close();
                    return list;
                }

                @Override
                public List<String> queryCandidates(String menu, String extra) {
                    List<String> list = new ArrayList<String>();// 存放文字内容
                    Cursor cursor = appContext.getDatabase().queryBasicInfo(DisplayUtils.tenantId, menu, extra, "-1");
                    String val = "";
                    if (cursor.moveToFirst()) {
                        val = cursor.getString(cursor.getColumnIndex("Reserved2"));
                    }
                    cursor.close();
                    String[] str = val.split(",");
                    for (String s : str) {
                        list.add(s);
                    }
                    return list;
                }
            });
            asyncTask.setCategory("SymbolSet");
        }
        asyncTask.setTarget(target);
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
        // resolveImage returns "" while a download is running or when the path escapes the cache
        // folder; both show the placeholder picture.
        final String fileName = resolveImage(index, val, parse, photoBytes);
        if (StringUtils.isNullOrEmpty(fileName)) {
            imageView.setImageResource(R.drawable.pub_pic_picture);
        } else {
            File f = new File(fileName);
            // A path that does not exist leaves the view unchanged.
            if (!f.exists())
                return;
            // Decoding happens when there is no entry or its bitmap has been collected.
            if (imageCache.get(fileName) == null || imageCache.get(fileName).get() == null)
                cacheScaledBitmap(fileName);
            // Read again because cacheScaledBitmap may have failed and left no entry.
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

    /**
     * Hook called once when the formula engine is created, so subclasses can register more
     * functions.
     */
    protected void onDataEvent(FormulaEvaluator dataEventCall) {

    }

    /**
     * Copies server detail rows into the matching items by Item code, skipping unknown codes. The
     * total is then recomputed, initial loading runs, and sections and list are rebuilt.
     */
    public void applyResult(TransDataResult result) {
        if (items == null || items.size() == 0)
            return;
        JSONArray rs = result.getRows("SheetDetail");
        if (rs == null || rs.length() == 0)
            return;
        try {
            for (int i = 0; i < rs.length(); i++) {
                JSONObject row = rs.optJSONObject(i);
                int index = indexOfItem(row.optString("Item"));
                if (index == -1)
                    continue;
                JSONObject newItem = getItem(index);
                newItem.put("Value", row.optString("Value"));
                newItem.put("WeightedValue", row.optDouble("WeightedValue", 0));
                newItem.put("ValueText", row.optString("ValueText"));
                newItem.put("AdditionalText", row.optString("AdditionalText"));
                // The Image column arrives as text and is converted to bytes.
                newItem.put("Image", ConvertUtils.Json2Byte(row.optString("Image")));
                newItem.put("Visible", row.optInt("Visible"));
                newItem.put("Status", row.optInt("Status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        totalValue = weightedTotal();
        showTotal();
        // initLoad(true) runs the initial expressions and the NEWINIT and SHEET triggers on the
        // new values.
        initLoad(true);
        resetSheetState();
        refreshSheet();
    }

    /**
     * Shows or hides a footer button by its code; unknown codes are ignored.
     */
    protected void setViewVisibility(String controlId, int visibility) {
        if (namedViews != null) {
            View view = namedViews.get(controlId);
            if (view != null)
                view.setVisibility(visibility);
        }
    }

    protected void putParam(String key, Object value) {
        paramMap.put("@" + key, (value == null) ? "" : value);
    }

	/**
	 * Cleared by resetSheetState.
	 */
	protected boolean sectionMode;

	/**
	 * Uses the date format from resources.
	 */
	protected void showBizDate(Date date) {
		dateView.setText(ConvertUtils.getDate2Str(date, getResources().getString(ResourceIds.String.view_format_date)));
	}

	/**
	 * For event items that open a sub-sheet and allow cloning, takes the AdditionalText of the row
	 * with the same Item code from values, so the copy points at the copied sub-sheet, and resets
	 * the weight to 0.
	 */
	protected void applyAdditionalTexts(List<ContentValues> values) {
		if (items != null) {
			int itemCount = items.size();
			JSONObject item;
			ContentValues v;
			String code, txt;
			for (int i = 0; i < itemCount; i++) {
				item = items.get(i);
				// Only Event_L items whose script's Event is "Sheet" hold a sub-sheet id.
				if (eventLoadType.equals(item.optString("LoadType"))) {
					txt = item.optString("LoadScript");
					if (!StringUtils.isNullOrEmpty(txt)) {
						try {
							JSONObject loadScript = new JSONObject(txt);
							if ("Sheet".equals(loadScript.optString("Event"))) {
								if (item.optInt("DisableClone", 0) == 0) {
									code = item.optString("Item");
									for (int j = 0; j < values.size(); j++) {
										v = values.get(j);
										// Rows with an empty AdditionalText leave the item
										// unchanged.
										if (code.equals(v.getAsString("Item"))) {
											txt = v.getAsString("AdditionalText");
											if (!StringUtils.isNullOrEmpty(txt)) {
												item.put("AdditionalText", txt);
												item.put("WeightedValue", 0);
											}
										}
									}
								}
							}
						} catch (JSONException e) {
							Log.e("SheetDetailActivity", e.getMessage());
						}
					}
				}
			}
		}
	}

	/**
	 * Maps pseudo-field names to item keys. Code is Item, Caption is Name, Text is AdditionalText,
	 * OptionText is ValueText, Weight is WeightedValue, and unknown names read the key itself.
	 */
	protected String getItemField(int index, String name) {
		JSONObject item = getItem(index);
		String result;
		// HasData is "1" when either Value or AdditionalText is non-empty.
		if ("HasData".equals(name)) {
			if (StringUtils.isNullOrEmpty(item.optString("Value")) && StringUtils.isNullOrEmpty(item.optString("AdditionalText"))) {
				result = "0";
			} else {
				result = "1";
			}
		} else if ("SelectedIndex".equals(name)) {
			result = item.optString("Value");
		} else if ("Index".equals(name)) {
			result = item.optString("Value");
		} else if ("Weight".equals(name)) {
			result = item.optString("WeightedValue");
		} else if ("OptionText".equals(name)) {
			result = item.optString("ValueText");
		} else if ("Text".equals(name)) {
			result = item.optString("AdditionalText");
		} else if ("Code".equals(name)) {
			result = item.optString("Item");
		} else if ("Caption".equals(name)) {
			result = item.optString("Name");
		} else if ("Visible".equals(name)) {
			result = item.optString("Visible");
		} else if ("Data".equals(name)) {
			// Data joins option text and extra text: "Yes" and "note" give "Yes:note", "Yes" alone
			// gives "Yes".
			String optionText = item.optString("ValueText");
			result = item.optString("AdditionalText");
			if (!StringUtils.isNullOrEmpty(optionText)) {
				if (StringUtils.isNullOrEmpty(result))
					result = optionText;
				else
					result = optionText + ":" + result;
			}
		} else if ("Format".equals(name)) {
			result = item.optString("LineFormat");
		} else if ("Answer".equals(name)) {
			result = item.optString("AnswerType");
		} else if ("ReadOnly".equals(name)) {
			result = item.optString("ReadOnly");
		} else if ("AllowNull".equals(name)) {
			result = item.optString("AllowNull");
		} else if ("Status".equals(name)) {
			result = item.optString("Status");
		} else {
			result = item.optString(name);
		}
		return result;
	}

	protected String expandExpression(int index, String expr, List<String> parameters, boolean dataFill) throws Exception {
		if (!StringUtils.isNullOrEmpty(expr)) {
			Matcher m;
			int e;
			StringBuffer sb = new StringBuffer();
			//使用$符的表达式解析
			if(expr.contains("$") && getExpressionEngine().hasFuncCall(expr)) {
				// "$" expressions containing a function call go to the formula engine: computed
				// parts become "?" parameters and the rest is expanded again.
				TypedValue2[] vals = getExpressionEngine().parse(index, expr).toArray(new TypedValue2[0]);
				final int len = vals.length;
				List<String> ls = new ArrayList<String>();
				for (int i = 0; i < len; i++) {
					if (vals[i].isCalc) {
						sb.append("?");
						parameters.add("" + vals[i].value);
					} else {
						ls.clear();
						// The nested list is cleared for each part so parameters keep their order.
						sb.append(expandExpression(index, "" + vals[i].value, ls, false));
						parameters.addAll(ls);
					}
				}
				expr = sb.toString();
			} else {
				// Group 2 is the reference: it stops at separators, operators, quotes and
				// parentheses, so "@A+1" yields "@A".
				m = paramPattern.matcher(expr);
				e = 0;
				while (m.find()) {
					if (dataFill) {
						sb.append(expr.substring(e, m.start(2))).append(resolveValue(m.group(2)));
					} else {
						sb.append(expr.substring(e, m.start(2))).append("?");
						parameters.add(resolveValue(m.group(2)));
					}
					// Text between references is copied unchanged.
					e = m.end(2);
				}
				sb.append(expr.substring(e));
				expr = sb.toString();
			}
		}
		return expr;
	}

	/**
	 * Writes sheet records and item rows together; saveSheet treats true as success and clears its
	 * queues.
	 */
	public abstract boolean saveDetailRows(List<ContentValues> values, List<ContentValues> deletes);

	/**
	 * Count from the caller. AUDIT passes parentId to the repository while it is at most 1,
	 * otherwise "-1", and each audit lowers it.
	 */
	protected int uncheckedCount;

	/**
	 * Enables or disables a footer button and swaps its background to match.
	 */
	protected void setItemEnabled(String code, boolean enabled) {
		if (namedViews != null) {
			View v = namedViews.get(code);
			if (v != null) {
				v.setEnabled(enabled);
				v.setBackgroundDrawable(enabled ? getResources().getDrawable(ResourceIds.Drawable2.pub_selector_green) : getResources()
						.getDrawable(ResourceIds.Drawable2.pub_sharp_disabled));
			}
		}
	}

	/**
	 * Makes the date look and act like a link, or plain text.
	 */
	protected void setItemLinkStyle(boolean enabled) {
		if (enabled) {
			dateView.setTextColor(Color.BLUE);
			dateView.getPaint().setUnderlineText(true);
			dateView.setClickable(true);
		} else {
			dateView.setTextColor(Color.BLACK);
			dateView.getPaint().setUnderlineText(false); // 移除下划线
			dateView.setClickable(false);
		}
	}

	/**
	 * loadItems reads columns 1 to 17 and a Content column from this cursor.
	 */
	public abstract Cursor queryRows(String criteria, String orderBy, String codes);

	/**
	 * Only groupItems is searched, so items outside the shown section are not found and nothing
	 * changes.
	 */
	protected void setItemValue(String itemCode, String value, String text) {
		JSONObject p = findItemByName(itemCode);
		if(p!=null) {
			try {
				// Status becomes 1 only when the value changes; the text may still change through
				// setAnswerText.
				if (!p.optString("Value", "").equals(value)) {
					p.put("Value", value);
					p.put("Status", 1);
				}
				setAnswerText(0, p, text);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hook called after a successful save with the sheet's key, flags, codes, ids and time.
	 */
	protected void applyItemSettings(String itemCode, boolean visible, String title, String additionText, boolean allowNull, String index,
			String optionList, Long format) {
		
	}

	/**
	 * Moves a recorded audio or video file from tmp into a time-based upload folder and returns
	 * the stored relative path.
	 */
	protected String moveTempFile(String datatype, String value) {
		// Only bare names qualify: a value with "/" after its first character is already a stored
		// path.
		if(("Audio".equals(datatype) || "Video".equals(datatype)) && !StringUtils.isNullOrEmpty(value)
				&& value.indexOf("/") <= 0) {
			String path = rootDir + "tmp/" + value;
			File tmpFile = new File(path);
			if(tmpFile.exists()) {
				// Example: "rec.mp4" found in tmp moves to "Upload/<cache path>/rec.mp4" under
				// rootDir, and the value becomes "<cache path>/rec.mp4".
				value = ConvertUtils.getNowCachePath() + "/" + value;
				path = rootDir + "Upload/" + value;
				FileUtils.checkFilePath(path);
				tmpFile.renameTo(new File(path));
			}
		}
		return value;
	}

	/**
	 * Asks whether to copy sub-sheets too; yes starts loadPatientInfo with the given id, no only
	 * closes the dialog.
	 */
	protected void confirmCopySubSheet(String itemCode,boolean hasSubSheet) {
		if (hasSubSheet) {
			MessageDialogs.buildDialog(this, "提示", "该表单含有子表单\n\n是否同时克隆子表单？", "是", "否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
						loadPatientInfo(itemCode);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
	}

	/**
	 * Clears the section state and shows all items, or builds section buttons when the first item
	 * is a Section.
	 */
	protected void resetSheetState() {
		sectionMode = false;
		selectedIndex = -1;
		groupItems.clear();
		selectedView = null;
		container.removeAllViews();
		itemCodes.clear();
		// Section mode applies only when the very first item is a Section.
		if (items != null && items.size() > 0) {
			JSONObject item = getItem(0);
			if ("Section".equals(item.optString("AnswerType"))) {
				findViewById(ResourceIds.Id.datalist_header).setVisibility(View.VISIBLE);
				this.buildSectionButtons();
			}
			// buildSectionButtons sets selectedView when a section is visible, and clicking it
			// fills groupItems; otherwise every item is shown.
			if (this.selectedView == null) {
				groupItems.addAll(items);
			}
		}
	}

	/**
	 * When the user moves from the selected item to another one, an empty selected item is filled
	 * with the operator's code as Value and the user id as its texts.
	 */
	protected void clearPreviousSelection(int index) {
		// This also sets the flag that "@OperMode" reports.
		cloneMode = true;
		if (this.selectedIndex != -1 && this.selectedIndex != index) {
			JSONObject p = getItem(this.selectedIndex);
			if (StringUtils.isNullOrEmpty(p.optString("Value")) && StringUtils.isNullOrEmpty(p.optString("AdditionalText"))) {
				this.detailItemListener.onValueChanged(this.selectedIndex, this.fieldName, 0.0, this.appContext.getUserSession().getUserId(), this.appContext.getUserSession().getUserId(), "0");
			}
		}
	}

	protected void showDateTimePicker(final int itemIndex, String format, EditText editText) {
		this.editPosition = itemIndex;
		// The picker is built once; later calls only change its tag, fields and title.
		if (this.dateTimePicker == null) {
			this.dateTimePicker = new DateRangePickerDialog(this,
					new DateRangePickerDialog.OnRangeSelectedListener() {
						@Override
						public void onCancelled(DateRangePickerDialog dialog) {
							// Cancelling clears the edited item's text, except when the picker was
							// editing the business time.
							if (!"BizTime".equals(dialog.tag)) {
								SheetDetailBase.this.detailItemListener.onAdditionChanged(editPosition, "");
							}
						}

						@Override
						public void onConfirmed(DateRangePickerDialog dialog, int type, Date start, Date end) {
							String f = (String) dialog.tag;
							// The tag decides the target: "BizTime" goes to confirmBizTime, any
							// other format to applyDateSelection.
							if ("BizTime".equals(f)) {
								SheetDetailBase.this.confirmBizTime(start);
							} else {
								applyDateSelection(editPosition, f, dialog, start, end);
							}
						}
					});
		}

		this.dateTimePicker.tag = format;
		// The business time shows seconds; item pickers start from the item's current text, or
		// from now when it is empty.
		if ("BizTime".equals(format)) {
			this.dateTimePicker.setSecondsEnabled(true);
			this.dateTimePicker.setDateTime(bizTime);
			dateTimePicker.getDialog().setTitle("请选择时间");
		} else if (editText != null) {
			this.dateTimePicker.setSecondsEnabled(false);
			Date v = parseDate(format, editText.getText().toString());
			if ("Date".equals(format))
				dateTimePicker.setDate(v);
			else if ("Time".equals(format))
				dateTimePicker.setTime(v);
			else if ("DateTime".equals(format))
				dateTimePicker.setDateTime(v);
			dateTimePicker.getDialog().setTitle(getItemCaption(itemIndex, "请选择时间"));
		}

		this.dateTimePicker.show2();
		
	}

	/**
	 * Stores the downloaded detail rows and returns the LastTime attribute; loadData treats an
	 * empty result as a failed load.
	 */
	protected String updateLastTime(TransDataResult result) {
		String tabAttr = result.getTabAttr("SheetDetail","LastTime");
		auditService.updateSingleSheetDetail(sheetId, keyValue, result.getRows("SheetDetail"), tabAttr);
		return tabAttr;
	}

	protected void applyVisibilityExpr(int itemIndex, String itemCode, String expression) {
		if (!StringUtils.isNullOrEmpty(expression)) {
			if (expression.startsWith("@")) {
				try {
					JSONObject p = getItem(itemIndex);
					p.put("Visible", "0".equals(resolveValue(expression)) ? 0 : 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				List<String> parameters = new ArrayList<String>();
				//使用$符的表达式解析
				if(expression.startsWith("$")) {
					try {
						JSONObject row = getItem(itemIndex);
						String txt = expandExpression(itemIndex, expression, parameters, false);
						// Only "0" hides the item; an empty result keeps it visible.
						boolean visible = "0".equals(parameters.size()>0 ? parameters.get(0):txt)?false:true;
						row.put("Visible", visible ? 1 : 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// SQL results may use named columns Visible, ReadOnly, AllowNull, DisableClone
					// and TrigerEvent.
					Cursor cursor = null;
					try {
						String strSql = expandExpression(itemIndex, expression, parameters, false);
						String[] strArgs = new String[parameters.size()];
						parameters.toArray(strArgs);
						cursor = queryCursor(strSql, strArgs);
						if (cursor == null) {
							Log.d(appContext.getAppCode(), "calcItemVisibleExpr result is null");
							return;
						}
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							JSONObject p = getItem(itemIndex);
							int visible = -1, readOnly = -1,allowNull=-1, disableClone=-1,trigerEvent=-1;
							int colIndex = cursor.getColumnIndex("Visible");
							if(colIndex!=-1) {
								visible = cursor.getInt(colIndex);
							}
							colIndex = cursor.getColumnIndex("ReadOnly");
							if(colIndex!=-1) {
								readOnly = cursor.getInt(colIndex);
							}
							colIndex = cursor.getColumnIndex("AllowNull");
							if(colIndex!=-1) {
								allowNull = cursor.getInt(colIndex);
							}
							colIndex = cursor.getColumnIndex("DisableClone");
							if(colIndex!=-1) {
								disableClone = cursor.getInt(colIndex);
							}
							colIndex = cursor.getColumnIndex("TrigerEvent");
							if(colIndex!=-1) {
								trigerEvent = cursor.getInt(colIndex);
							}
							// 没有命名列时按列的位置取值
							if(visible==-1 && readOnly==-1 && allowNull==-1 && disableClone==-1 && trigerEvent==-1) {
								// Without named columns the first five columns are read by
								// position: a row ("0","1") hides the item and makes it read-only.
								visible = "0".equals(cursor.getString(0)) ? 0 : 1;
								if(cursor.getColumnCount()>1)
									readOnly = "1".equals(cursor.getString(1)) ? 1 : 0;
								if(cursor.getColumnCount()>2)
									allowNull = "0".equals(cursor.getString(2)) ? 0 : 1;
								if(cursor.getColumnCount()>3)
									disableClone = "1".equals(cursor.getString(3)) ? 1 : 0;
								if(cursor.getColumnCount()>4)
									trigerEvent = "1".equals(cursor.getString(4)) ? 1 : 0;
							}
							if(visible!=-1 || readOnly!=-1 || allowNull!=-1 || disableClone!=-1 || trigerEvent!=-1) {
								applyItemFlags(itemIndex, p, visible, readOnly, allowNull, disableClone, trigerEvent);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null)
							cursor.close();
					}
				}
			}
		}
	}

	protected void loadWebData(int itemIndex, String loadMethod,boolean progress) {
		if(!StringUtils.isNullOrEmpty(loadMethod)) {
			// The trailing space guarantees indexOf finds the end of the first word.
			loadMethod = loadMethod.trim()+" ";
			String ls = loadMethod.substring(0, loadMethod.indexOf(" "));
			int len = ls.indexOf(":");
			if(len==-1) {
				MessageDialogs.showAlert(SheetDetailBase.this, getItemTitle(itemIndex) + "调用方法配置不正确!");
			} else {
				String cls = ls.substring(0, len).trim();
				String method = ls.substring(len+1).trim();
				showProgress("加载数据。。。");
				List<String> parameters = new ArrayList<String>();
				try {
					// Only the parameter list is used; the expanded text is discarded.
					expandExpression(itemIndex, loadMethod, parameters, false);
				} catch (Exception e) {
					MessageDialogs.showAlert(SheetDetailBase.this, getItemTitle(itemIndex) + "初始化参数失败！" + e.getMessage());
					return;
				}
				StringBuilder buf = new StringBuilder("{");
				buf.append("\"loadWebMethod\":{").append("\"Class\":\"").append(cls).append("\"")
						.append(",\"Method\":\"").append(method).append("\"").append(",\"Params\":[");
				String sep = "";
				for (len = 0; len < parameters.size(); len++) {
					buf.append(sep).append("{\"Value\":").append(ConvertUtils.str2Json(parameters.get(len))).append("}");
					sep = ",";
				}
				buf.append("]}").append("}");
				// As in loadDataAsync, the item index and list flag travel as priority and timeout
				// to message 1011.
				WorkThread thread = new WorkThread(buf.toString(),itemIndex, progress?1:0) {
					@Override
					public void run() {
						try {
							TransDataResult result = appContext.getUserSession().request(getDownloadType(), name);
							getHandler().sendMessage(getHandler().obtainMessage(1011, priority, timeout, result));
						} catch (Exception e) {
							Log.e(appContext.getAppCode(), "loadSqlData " + e.getMessage());
							getHandler().obtainMessage(1012, 0, 0, "").sendToTarget();
						}
					}
				};
				thread.start();
			}
		}
	}

	/**
	 * Opens an image activity for the item; itemCode here is the answer type. ImageShow opens the
	 * viewer, Image the camera screen (12), ImageEdit the editor (12), and Signature the signature
	 * screen (11).
	 */
	protected void openMediaAction(int itemIndex,String itemCode,boolean autoClone,String actionName) {

		Intent intent = new Intent();
		Bundle b = new Bundle();
		JSONObject p = getItemAt(itemIndex);
		// Image bytes win over file names: they are written to photoPath and that file is opened.
		Object img = p.opt("Image");
		byte[] imageData = null;
		if (img != null) {
			if (img instanceof byte[]) {
				imageData = (byte[]) img;
			}
		}

		String txt = p.optString("AdditionalText");

		// ImageShow opens the viewer only once the file is local; otherwise resolveImage starts a
		// download.
		if ("ImageShow".equals(itemCode)) {
			txt = resolveImage(itemIndex,itemCode,autoClone, txt);
			if (!StringUtils.isNullOrEmpty(txt)) {
				b.putString("FileName", txt);
				intent.putExtras(b);
				intent.setClass(this, BrowsePictureActivity.class);
				startActivity(intent);
			}
		} else if ("Image".equals(itemCode)) {
			txt = resolveImage(itemIndex,itemCode,autoClone, txt);
			// The camera opens when the item has no file yet, when the file is already local, or
			// when its DownState is not 0.
			if (StringUtils.isNullOrEmpty(p.optString("AdditionalText")) || !StringUtils.isNullOrEmpty(txt)
					|| p.optInt("DownState")!=0) {
				b.putString("CropBmp", "0");
				if (imageData != null) {
					ConvertUtils.Bytes2File(imageData, photoPath);
					txt = photoPath;
				}
				b.putString("FileName", txt);
				intent.putExtras(b);
				intent.setClass(this, PhotographActivity.class);
				startActivityForResult(intent, 12);
			}
		} else if ("ImageEdit".equals(itemCode)) {
			txt = resolveImage(itemIndex,itemCode,autoClone, txt);
			if (!StringUtils.isNullOrEmpty(txt)) {
				b.putString("CropBmp", "0");
				if (imageData != null) {
					ConvertUtils.Bytes2File(imageData, photoPath);
					txt = photoPath;
				}
				b.putString("FileName", txt);
				intent.putExtras(b);
				intent.setClass(this, ImageEditActivity.class);
				startActivityForResult(intent, 12);
			}
		} else if ("Signature".equals(itemCode)) {
			// Retain "0" and any existing signature bytes are passed to the signature screen.
			b.putString("Retain", "0");
			if (imageData != null) {
				b.putByteArray("PatSign", imageData);
			}
			intent.putExtras(b);
			intent.setClass(this, SignatureActivity.class);
			startActivityForResult(intent, 11);

		}
		
	}

	/**
	 * Stores text as the item's AdditionalText. Date-type items turn millisecond strings into
	 * formatted dates first; Status becomes 1 only when the stored text changes.
	 */
	protected void setAnswerText(int itemIndex, JSONObject item, String text) {
		// A null text or one equal to the current text leaves the item untouched.
		if(text!=null && !text.equals(item.optString("AdditionalText"))) {
			try {
				String value = formatValue(item.optString("AnswerType"), text);
				if(!value.equals(item.optString("AdditionalText"))) {
                    item.put("Status", 1);
				}
				item.put("AdditionalText", value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加表达式中的参数
	 */
	protected void addItemParams(int itemIndex, JSONObject p, String expression, String calcResult, List<Object> parameters) {
		// Applies multi-row results with "," as the separator; calcResult, when not null, replaces
		// the merged text.
		applyItemList(itemIndex, p, expression, calcResult, parameters, ",");
	}

	/**
	 * Called by saveSheet on every new item row so a subclass can add its own columns.
	 */
	public abstract void saveRow(ContentValues row);

	/**
	 * Reads the launch or saved-state bundle; onSaveInstanceState writes the same key names.
	 */
	protected void readArguments(Bundle b) {
		callFrom = b.getString("CallFrom");
		keyValue = b.getString("KeyValue");
		parentId = b.getString("ParentID");
		sheetId = b.getString("ID");
		sheetCode2=b.getString("SheetCode");
		sheetName = b.getString("SheetName");
		bizTime = new Date(b.getLong("BizTime"));
		totalValue = b.getDouble("TotalValue");
		addNew = b.getInt("AddNew") == 1;
		addParentNew = b.getInt("AddParentNew") == 1;
		sheetCode = b.getString("SheetParentCode");
		opUpdate = b.getString("OP_Update");
		status = b.getInt("Status");
		needCheck = b.getString("NeedCheck");
		uncheckedCount = b.getInt("UnCheckedCount");
		lastSheetId = b.getString("OP_Create");
		extValue = b.getString("ExtValue");
	}

	/**
	 * Message codes: 2 load failure, 20 reload from the cache, 21 server result, 1010 save, 1011
	 * server rows for an item, 1012 download finished or failed, and 1013 login check result.
	 */
	protected void dispatchMessage(Message msg) {
		if(msg.what == 2) {
			this.dataReady = true;
			showLoadError();
		} else if(msg.what == 20) {
			// reload(true) also runs every item's load action for a new sheet.
			reload(true);
			refreshSheet();
			hideLoading();
		} else if(msg.what == 21) {
			reload(false);
			// The server result is applied over the freshly reloaded items.
			applyResult((TransDataResult) msg.obj);
		} else if(msg.what == 1010) {
			// save posts 1010 after validation, so the save itself runs on the handler.
			saveSheet();
		} else if (msg.what == 1011) {
			// arg1 is the item index and arg2 1 means a list result.
			TransDataResult result = (TransDataResult) msg.obj;
			if (result.getRet() == 1) {
				chooseRefItem(msg.arg1, msg.arg2 == 1, result.getRows("SqlResult"));
			} else {
				MessageDialogs.showAlert(SheetDetailBase.this, getItemTitle(msg.arg1) + "获取服务数据失败！" + result.getMsg());
			}
			hideLoading();
		} else if (msg.what == 1012) {
			// arg1 1 means the sub-sheet was downloaded, so the item at arg2 is loaded again.
			if (msg.arg1 == 1) {
				loadItemByType(msg.arg2, false);
			}
			hideLoading();
		} else if (msg.what == 1013) {
			hideLoading(); // 隐藏进度条
			// obj is the string array built by verifyInput: type, user code and result message.
			final String[] tags = (String[]) msg.obj;
			final int index = msg.arg2;
			// On success the user code becomes the value and the user name the text; on failure
			// the message is shown and the dialog reopens.
			if (msg.arg1 != 0) {
				String userName = appContext.getDatabase().getUserName(tags[1]);
				detailItemListener.onValueChanged(index, tags[1], 0.0, "", userName, "0");
			} else {
				MessageDialogs.showAlertDialog(SheetDetailBase.this, "警告", tags[tags.length - 1], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showPasswordDialog(index, "UserText", null);
					}
				});
			}
		}
	}

	protected void confirmBizTime(final Date date) {
		// 604800000 ms is seven days; a bigger change needs confirmation.
		if (Math.abs(date.getTime() - bizTime.getTime()) > 604800000L) {
			MessageDialogs.createConfirmDialog(this, "您修改的业务时间差异过大，是否继续？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					setDate(date);
				}
			}, null).show();
		} else {
			setDate(date);
		}
	}

    /**
     * Set to false by loadItems.
     */
    protected boolean itemsEdited;

    /**
     * Set to false by loadItems.
     */
    protected boolean resetFlag;                  // 重置标志

    /**
     * Returns the item's name, or defaultValue when it has none, cut to 12 characters plus "..."
     * when longer than 14; a 15-character name becomes its first 12 plus "...".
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
        // Runs an item's registered expressions. With execCommand false only visibility is
        // recalculated; with true, TrigerEvent items also reload and the link expression is
        // evaluated. Returns true when a link expression ran.
        boolean blResult = false;
        ItemModel model = itemInfos.get(index);

        // Only items marked by registerItemDependencies have expressions.
        if (model.selected) {
            JSONObject item = getItem(index);
            String Value = item.optString("Item");
            putParam("Item", Value);
            applyVisibilityExpr(index, Value, model.summary);
            if (execCommand) {
                // TrigerEvent 1 reruns the item's own load script as well.
                if (item.optInt("TrigerEvent") == 1) {
                    loadItemByType(index, execCommand);
                }

                //获取其它的单值项目
                String loadType = model.link;
                if (!StringUtils.isNullOrEmpty(loadType)) {
                    loadType = loadType.trim();

                    // Links not starting with "@" or "$" are queries: "SQL:" goes to the server,
                    // "METHOD:" calls a server method, and anything else runs locally.
                    if (!loadType.startsWith("@") && !loadType.startsWith("$")) {
                        // The flag passed on is the list-result flag; it is true unless the item's
                        // LoadType is None.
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

                        // "@name" resolves to a parameter value; "$…" uses the first computed
                        // parameter, or the expanded text when there is none.
                        if (loadType.startsWith("@")) {
                            value = resolveValue(loadType);
                        } else {
                            List<String> vec = new ArrayList<>();
                            try {
                                String result = expandExpression(index, loadType, vec, false);
                                value = (vec.size() > 0) ? vec.get(0) : result;
                            } catch (Exception ex) {
                                Log.d("SheetDetailActivity", "calcItemValue:" + ex.getMessage());
                                return blResult;
                            }
                        }
                        String objText = item.optString("LoadResult");
                        // LoadResult SetValue stores it as the answer; a link containing "Caption"
                        // renames the item; anything else sets the text.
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

    /**
     * Runs a footer action and then calls onActionDone. Returns false when an audit or delete is
     * refused.
     */
    protected boolean handleAction(View view, String actionCode) {
        if (emptyTag.equals(actionCode)) {
            loadAdjacentSheet(false);
        } else if (nextAction.equals(actionCode)) {
            loadAdjacentSheet(true);
        } else if (downloadAction.equals(actionCode)) {
            loadData(true);
        } else if (addButton.equals(actionCode)) {
            resetSheet();
        } else if (auditAction.equals(actionCode)) {
            // Audit needs a sheet id and an unaudited status; the status changes only locally, and
            // auditDone makes closeActivity report back.
            if (StringUtils.isNullOrEmpty(sheetId) || isAudited()) {
                MessageDialogs.showAlert(this, "无法审核，该文书可能已审核。");
                return false;
            }
            if (uncheckedCount <= 1) {
                auditService.confirmSheet(1, parentId, sheetId, getAuditType(), fieldName);
            } else {
                auditService.confirmSheet(1, "-1", sheetId, getAuditType(), fieldName);
            }
            status = 1;
            uncheckedCount--;
            auditDone = true;
        } else if (audit2Action.equals(actionCode)) {
            if (StringUtils.isNullOrEmpty(sheetId) || isSecondAudited()) {
                MessageDialogs.showAlert(this, "无法审核，该文书可能已审核。");
                return false;
            }
            if (uncheckedCount <= 1) {
                auditService.confirmSheet(2, parentId, sheetId, getAuditType(), fieldName);
            } else {
                auditService.confirmSheet(2, "-1", sheetId, getAuditType(), fieldName);
            }
            status = 2;
            uncheckedCount--;
            auditDone = true;
        } else if (deleteAction.equals(actionCode)) {
            // Deleting an audited sheet is allowed only when allowDeleteAudited is set.
            if (StringUtils.isNullOrEmpty(sheetId) || (isAudited() && !allowDeleteAudited)) {
                MessageDialogs.showAlert(this, "无法删除，该文书可能已审核。");
                return false;
            }
            auditService.cancelSheet(parentId, sheetId, getAuditType(), fieldName);
            auditDone = true;
            deleteDone = true;
        } else if (saveAction.equals(actionCode)) {
            trySave();
        } else if (copyAction.equals(actionCode)) {
            // Copy needs saved changes first; it still returns true.
            if (hasUnsavedChanges(false)) {
                MessageDialogs.showAlert(this, "当前修改数据未保存, 请先保存！");
                return true;
            }
            cloneSheet();
        }

        onActionDone(view, actionCode);
        return true;
    }

    /**
     * Hook after each handled action.
     */
    @SuppressWarnings("UnusedParameters")
    protected void onActionDone(View view, String actionCode) {

    }

    @SuppressWarnings("UnusedParameters")
    protected boolean hasUnsavedChanges(boolean showMessage) {
        boolean hasChanges = false;
        if (items != null) {
            // A modified flag from a sub-sheet counts on its own and shows a toast; otherwise any
            // item with Status 1 counts. The showMessage argument is not read.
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

    /**
     * Returns null here, so openSheetRecord does nothing until a subclass supplies the activity
     * for the menu id.
     */
    @SuppressWarnings("UnusedParameters")
    protected Intent buildIntent(String actionCode, String menuId) {
        return null;
    }

    /**
     * Sets up the folders under the cache path and empties tmp, so recordings left from earlier
     * runs are removed.
     */
    protected void initDirs(String s) {
        suffix = "SheetDoc";
        rootDir = appContext.getCachePath() + s + "/";
        FileUtils.removeDir(new File(rootDir + "tmp/"));
        FileUtils.checkFilePath(rootDir + "Upload/");
        FileUtils.checkFilePath(rootDir + cacheSubDir + "/");
    }

    /**
     * Reads the sheet's item rows from queryRows into new JSON items and rebuilds itemInfos,
     * dependencies and itemCodes to match. Every item starts visible, editable, nullable,
     * unchanged and not downloaded.
     */
    public List<JSONObject> loadItems(String strKeyValue, String strSheetCode, String strSheetId) {
        List<JSONObject> list = new ArrayList<>();
        itemInfos.clear();
        dependencies.clear();
        itemCodes.clear();
        resetFlag = false;
        busy = true;
        itemsEdited = false;

        Cursor cursor = queryRows(strKeyValue, strSheetCode, strSheetId);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            JSONObject obj = new JSONObject();
            ItemModel model = new ItemModel(cursor.getString(2), cursor.getString(15), cursor.getString(16), cursor.getString(17));
            itemInfos.add(model);
            String objText = cursor.getString(5);
            // GP_Radio, GP_Check and GP_Check_T items take their child count from their option
            // list; the adapter shows the options as child rows and hides the item view.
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
        // Dependencies are registered after every item exists, so an item may depend on one listed
        // after it.
        for (int j = 0; j < itemInfos.size(); ++j) {
            registerItemDependencies(j, itemInfos.get(j));
        }
        return list;
    }

    /**
     * Maps a URL to a file in the image cache folder; a file name escaping that folder gives "". A
     * missing file starts downloadAttachment and returns "" until it arrives.
     */
    protected String resolveImage(int index, String itemId, boolean openImmediately, String url) {
        String localPath = "";
        if (!StringUtils.isNullOrEmpty(url)) {
            localPath = rootDir + "/" + cacheSubDir + "/" + appContext.getDatabase().getFileName(url);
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
            // For http or ftp URLs the URL path names the local file, or the whole URL when the
            // path is empty.
            if (url.toLowerCase(Locale.getDefault()).startsWith("http") || url.toLowerCase(Locale.getDefault()).startsWith("ftp")) {
                URI uri = URI.create(url);
                serverPath = url;
                relativePath = TextUtils.isEmpty(uri.getPath()) ? url : uri.getPath();
            } else {
                serverPath = appContext.getUserSession().getServerUrl() + "Upload/" + suffix + "/" + url;
                relativePath = url;
            }
            // A relative path leaving rootDir gives "" and nothing is downloaded.
            if (!isInsideDir(rootDir, rootDir + relativePath)) {
                return "";
            }
            // Lookup order: tmp, then Upload, then rootDir itself; if none exists the file is
            // downloaded to rootDir.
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

    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Canonical paths resolve "..", and the separator check stops "/a/bc" from counting as
            // inside "/a/b".
            return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //加载表格数据
    public void reload(boolean reloadSubSheets) {
        // Rebuilds items from storage and runs the initial expressions.
        groupItems.clear();
        items.clear();
        items.addAll(loadItems(keyValue, sheetCode2, sheetId));
        //刷新界面
        if (reloadSubSheets && addNew) {
            // For a new sheet with reloadSubSheets, every item's load action runs before the
            // initial expressions.
            loadAllItems();
            initLoad(true);
        } else
            initLoad(false);
        resetSheetState();
    }

    protected void initParams() {
        cloneMode = false;
        // Keys are copied first because paramMap is modified while iterating. Every "@P_" entry from
        // the previous sheet is dropped.
        ArrayList<String> mapKeys = new ArrayList<>(paramMap.keySet());
        for (String key : mapKeys) {
            if (key.startsWith("@P_")) {
                paramMap.remove(key);
            }
        }

        // The caller's ExtValue JSON becomes parameters, so "{"Ward":"3"}" becomes "@Ward" = "3".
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

        // The sheet's identity and the user are republished after every reset so expressions see
        // the current sheet.
        putParam("KeyValue", keyValue);
        putParam("ParentID", parentId);
        putParam("SheetID", sheetId);
        putParam("SheetCode", sheetCode2);
        putParam("ParentSheetCode", sheetCode);

        putParam("OperCode", fieldName);
        putParam("UserCode", fieldName);
        putParam("UserName", appContext.getUserSession().getUserName());
        putParam("TenantID", DisplayUtils.tenantId);
        putParam("AppCode", appContext.getAppCode());
        putParam("AppName", appContext.getAppName());
        putParam("DeviceID", appContext.getDeviceKey());

        // Millisecond constants for date arithmetic in expressions.
        putParam("DayMillis", "86400000");
        putParam("HrMillis", "3600000");
        putParam("msPerDay", "86400000");
        putParam("msPerHour", "3600000");

        // "@InitLoad" is 0 outside initLoad, 1 during initial loading and 2 during a refresh.
        putParam("InitLoad", "0");
    }

    /**
     * Adds a button for each visible Section item, selects the first one and clicks it, so
     * groupItems holds that section.
     */
    protected void buildSectionButtons() {
        int width = DisplayUtils.dpToPx(this, 80.0F);

        ColorStateList colorsState = getResources().getColorStateList(R.color.pub_selector_sheet_text);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F, getResources().getDisplayMetrics());
        // column counts hidden sections too, so a button's column matches the section's position
        // among all sections.
        int column = 0;
        for (int j = 0; j < items.size(); j++) {
            JSONObject aItem = getItem(j);
            if ("Section".equals(aItem.optString("AnswerType"))) {
                if (aItem.optInt("Visible") != 0) {
                    Button itemButton = new Button(this);
                    itemButton.setOnClickListener(clickListener);
                    itemButton.setText(aItem.optString("Name"));
                    itemButton.setTag(ResourceIds.String.view_tag_idx, j);
                    itemButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                    itemButton.setSingleLine();
                    itemButton.setTag(ResourceIds.String.view_tag_col, column);
                    itemButton.setMinWidth(width);
                    if (colorsState != null) {
                        itemButton.setTextColor(colorsState);
                    }
                    itemButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pub_selector_sheet_btn));

                    TableRow.LayoutParams param = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    param.topMargin = margin;
                    param.bottomMargin = -margin;

                    this.container.addView(itemButton, param);
                    // The first visible section becomes the selection; when none is visible,
                    // onClick gets null and selectItem(-9) shows nothing.
                    if (this.selectedView == null) {
                        this.selectedView = itemButton;
                    }
                }
                column++;
            }
        }
        clickListener.onClick(this.selectedView);
    }

    /**
     * Buttons and list-loading items rerun their load script; other items rerun their expressions.
     */
    protected void refreshItemView(int index) {
        JSONObject item = getItem(index);
        String objText = item.optString("AnswerType");
        String loadType = item.optString("LoadType");
        String actionType = item.optString("LoadResult");
        if ("Button".equals(objText) || (isListType(actionType) && (sqlLoadType.equals(loadType)
                || sqlSaveType.equals(loadType) || methodSaveType.equals(loadType)
                || eventLoadType.equals(loadType)))) {
            loadItemByType(index, true);
        } else {
            loadItem(index, true);
        }
    }

    /**
     * Handles DELETE (after confirmation) and SETNEW itself and returns false for them; any other
     * code returns true for the caller to run.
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
                            SheetDetailBase.this.handleAction(view, (String) view.getTag(ResourceIds.String.view_tag_code));
                        }
                    }).setNegativeButton("取消", null).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (setNewAction.equals(actionCode)) {
            // A sheet with no id or id "-1" is left alone.
            if (!StringUtils.isNullOrEmpty(sheetId) && !"-1".equals(sheetId)) {
                auditService.markSheetNew(sheetId);
                MessageDialogs.showToast(this, "已将当前文书置为新增状态");
            }
        } else {
            notHandled = true;
        }
        return notHandled;
    }

    /**
     * Finds the option with this code in the item's list; "-1" and unknown items give null.
     */
    protected HashMap<String, String> findChildOption(String itemTitle, String code) {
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

    /**
     * Applies the edit dialog's text. UserText checks the user code and password on a worker
     * thread; other types first run the item's check SQL and may inform, ask or warn.
     */
    protected void verifyInput(final int index, String itemTitle) {
        if ("UserText".equals(itemTitle)) {
            String stTmp = firstEditText.getText().toString().trim();
            String[] returnValues = new String[]{itemTitle, stTmp, ""};
            if (TextUtils.isEmpty(stTmp)) {
                returnValues[returnValues.length - 1] = "请输入工号！";
                // 1013: 工号密码校验结果
                getHandler().obtainMessage(1013, 0, index, returnValues).sendToTarget();
            } else {
                // Only the password check runs off the UI thread; its result comes back as message
                // 1013, with arg1 1 for success.
                showProgress("检测用户密码...");
                new WorkThread("", index, 0, returnValues) {
                    @Override
                    public void run() {
                        String stResult = SheetDetailBase.this.appContext.getUserSession().checkPassword(
                                SheetDetailBase.this.firstEditText.getText().toString(),
                                SheetDetailBase.this.passwordEdit.getText().toString(), "", "");
                        String[] values = (String[]) payload;
                        values[values.length - 1] = stResult;
                        // An empty result string from checkPassword means the check passed.
                        if (TextUtils.isEmpty(stResult))
                            SheetDetailBase.this.getHandler().obtainMessage(1013, 1, priority, values).sendToTarget();
                        else
                            SheetDetailBase.this.getHandler().obtainMessage(1013, 0, priority, values).sendToTarget();
                    }
                }.start();
            }
        } else {
            putParam(inputAction, firstEditText.getText().toString());
            ItemOption optionInfo = loadItemInfo(index);
            // The entered text is visible to the check SQL as "@INPUT" only during loadItemInfo.
            removeParam(inputAction);

            if ((optionInfo != null) && !TextUtils.isEmpty(optionInfo.getMessage())) {
                // Type "2" informs and then stores; "3" stores only on confirmation; other types
                // warn and reopen the dialog without storing.
                if ("2".equals(optionInfo.getType())) {
                    MessageDialogs.showMessageWithTitle(this, getItemCaption(index, "提示"), optionInfo.getMessage());
                } else if ("3".equals(optionInfo.getType())) {
                    MessageDialogs.createConfirmDialogWithTitle(this, getItemCaption(index, "选择"), optionInfo.getMessage() + ",是否确认？",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SheetDetailBase.this.detailItemListener.onAdditionChanged(index, SheetDetailBase.this.firstEditText.getText().toString());
                                }
                            }, null).show();
                    return;
                } else {
                    MessageDialogs.showAlertDialog(this, getItemCaption(index, "警告"), optionInfo.getMessage(),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    SheetDetailBase.this.alertDialog.show();
                                }
                            });
                    return;
                }
            }

            detailItemListener.onAdditionChanged(index, firstEditText.getText().toString());
        }
    }

    /**
     * Clears the item's image.
     */
    @SuppressWarnings("UnusedParameters")
    protected void clearValue(int index, String ItemTitle) {
        setItemImage(index, (byte[]) null);
    }

    /**
     * Reuses the edit dialog with the password field shown; when a user code is already filled in,
     * focus moves to the password.
     */
    protected void showPasswordDialog(int index, String itemTitle, EditText backupPasswd) {
        showEditDialog(index, itemTitle, backupPasswd);
        alertDialog.setTitle("请输入工号密码：");
        firstEditText.setHint("工号");
        passwordEdit.setVisibility(View.VISIBLE);
        passwordEdit.setHint("密码");
        if (!TextUtils.isEmpty(firstEditText.getText().toString())) {
            passwordEdit.requestFocus();
        }
    }

    /**
     * Reuses the edit dialog but locks the field, so the value can only come from outside typing.
     */
    protected void lockInput(int index, String itemTitle, EditText backupPasswd) {
        showEditDialog(index, itemTitle, backupPasswd);
        firstEditText.setEnabled(false);
        firstEditText.setTextColor(0XFFFFFFFF);
    }

    /**
     * Plays or records media for an item. actionType is not read; the file name comes from the
     * item's AdditionalText.
     */
    @SuppressWarnings("UnusedParameters")
    protected void openMedia(int index, String itemTitle, String actionType) {
        String additional = getItemAt(index).optString("AdditionalText");
        String recFileName = resolveAttachment(index, itemTitle, true, additional);
        // A stored name whose file is not yet local is being downloaded, so nothing opens now.
        if (!StringUtils.isNullOrEmpty(additional) && StringUtils.isNullOrEmpty(recFileName)) {
            return;
        }

        // A downloaded http or ftp file opens in an external viewer chosen by its MIME type.
        if ((additional.toLowerCase(Locale.getDefault()).startsWith("http") || additional.toLowerCase(Locale.getDefault()).startsWith("ftp"))
                && new File(recFileName).exists()) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(recFileName));
            appContext.viewFile(this, recFileName, type);
        } else {
            // Otherwise the recorder opens with a new temporary name in tmp and the existing file,
            // with request 13 for Audio or 14 for Video.
            String recTmpFile = rootDir + "tmp/" + StringUtils.getGUID() + ".mp4";
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("RecTmpFile", recTmpFile);
            bundle.putString("RecFileName", recFileName);
            if ("Audio".equals(itemTitle)) {
                bundle.putString("RecType", "Audio");
                intent.putExtras(bundle);
                intent.setClass(this, MediaRecordActivity.class);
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
        // An empty text gives the server time; otherwise the text is parsed with the pattern for
        // its format.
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

    /**
     * Changes the business time and its display.
     */
    protected void setDate(Date dateValue) {
        this.bizTime = dateValue;
        showBizDate(this.bizTime);
    }

    /**
     * Returns "项目[code]" for a valid index and "" otherwise, used as a prefix in alerts.
     */
    protected String getItemTitle(int index) {
        String itemName = "";
        if (index >= 0 && index < itemInfos.size()) {
            itemName = "项目[" + itemInfos.get(index).title + "]";
        }
        return itemName;
    }

    protected void checkBizTime() {
        // The business time opens for editing only when bizTimeOnNew is set and the sheet is
        // unaudited or needAudit is set.
        if (bizTimeOnNew && (!isAudited() || needAudit)) {
            showDateTimePicker(-1, "BizTime", (EditText) null);
        }
    }

    /**
     * Runs every item's visibility expression, refreshes dependents of answered items on initial
     * load, then fires the NEWINIT trigger (initial only) and the SHEET trigger.
     */
    protected void initLoad(boolean blInit) {
        putParam("InitLoad", blInit ? "1" : "2");

        //开始执行各项目自设的事件
        for (int index = 0; index < itemInfos.size(); index++) {
            loadItem(index, false);
            // Only answered items push their values to dependents during initial loading.
            if (blInit && "1".equals(getItemField(index, "HasData"))) {
                refreshDependents(index);
            }
        }

        if (blInit) {
            refreshLinked(-103);
        }
        refreshLinked(-100);
        putParam("InitLoad", "0");
    }

    /**
     * Reloads every item linked to this one. itemCodes holds the titles currently being
     * refreshed, so a cycle such as A→B→A stops at the second visit instead of recursing forever.
     */
    protected void refreshDependents(int index) {
        // Negative indices are special trigger codes and have no item.
        if (index < 0)
            return;

        String stItem = itemInfos.get(index).title;
        if (!itemCodes.contains(stItem)) {
            itemCodes.add(stItem);
            try {
                List<Integer> list = itemInfos.get(index).indices;
                for (int k = 0; k < list.size(); k++) {
                    // An item listed as its own dependent only recalculates visibility.
                    loadItem(list.get(k), index != list.get(k));
                }
                if (itemAdapter2 != null) {
                    itemAdapter2.notifyDataSetChanged();
                }
            } finally {
                itemCodes.remove(stItem);
            }
        }
    }

	/**
	 * Shows the shared edit dialog for item keyCode. The dialog is built once; each call sets the
	 * text, input type, title and tags for the current item.
	 */
	protected void showEditDialog(int keyCode, String inputType, EditText itemEdit) {
		this.editPosition = keyCode;
		if (this.alertDialog == null) {
			LinearLayout localLinearLayout = new LinearLayout(this);
			localLinearLayout.setOrientation(LinearLayout.VERTICAL);
			this.firstEditText = new EditText(this);
			this.firstEditText.setMinLines(2);
			this.firstEditText.setMaxLines(5);
			this.firstEditText.setSingleLine(false);
			this.firstEditText.setGravity(Gravity.TOP);
			this.firstEditText.setScrollBarStyle(0);
			this.firstEditText.setHintTextColor(Color.GRAY);
			LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			localLinearLayout.addView(this.firstEditText, localLayoutParams);

			this.passwordEdit = new EditText(this);
			this.passwordEdit.setHint("请输入密码");
			this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			localLinearLayout.addView(this.passwordEdit, localLayoutParams);
			
			passwordEdit.setVisibility(View.GONE);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(DisplayUtils.getDefaultIcon(this))
					.setTitle("编辑").setNeutralButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							// OK passes the item and its input type, from the field's tags, to
							// verifyInput.
							verifyInput(editPosition,
									(String) SheetDetailBase.this.firstEditText.getTag(ResourceIds.String.view_tag_code));
							toggleSoftInput(SheetDetailBase.this.firstEditText, false);
							paramDialogInterface.cancel();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							toggleSoftInput(SheetDetailBase.this.firstEditText, false);
							paramDialogInterface.cancel();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface paramDialogInterface) {
							toggleSoftInput(SheetDetailBase.this.firstEditText, false);
							if (SheetDetailBase.this.asyncTask != null)
								SheetDetailBase.this.asyncTask.setTarget((EditText) null);
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface paramDialogInterface, int keyCode, KeyEvent event) {
							if (event.getAction() == 0) {
								if (DisplayUtils.debugMode) {
									return appContext.onActivityKeyDown(SheetDetailBase.this, keyCode,
											event);
								}
							} else if ((event.getAction() == 1) && (DisplayUtils.debugMode)) {
								return appContext.onActivityKeyUp(SheetDetailBase.this, keyCode,
										event);
							}
							return false;
						}
					});
			this.alertDialog = builder.create();
			
			this.alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface arg0) {
					toggleSoftInput(SheetDetailBase.this.firstEditText, true);
				}
			});
			this.alertDialog.setCanceledOnTouchOutside(false);
			this.alertDialog.setView(localLinearLayout);
		}
		// UserText starts empty; other types copy the item's current text.
		if (itemEdit != null) {
			if ("UserText".equals(inputType)) {
				this.firstEditText.setText("");
				this.passwordEdit.setText("");
			} else {
				this.firstEditText.setText(itemEdit.getText().toString());
			}
		}
		// Number allows decimals, NumNeg adds sign, NumInt only digits and NumNegInt signed
		// digits.
		if ("Number".equals(inputType))
			firstEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		else if ("NumNeg".equals(inputType)) {
			this.firstEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		} else if ("NumInt".equals(inputType)) {
			this.firstEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if ("NumNegInt".equals(inputType)) {
			this.firstEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		} else if ("NumText".equals(inputType)) {
			this.firstEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			this.firstEditText.setMaxLines(5);
			// NumText keeps a text input but reports input type 2, the number class.
			this.firstEditText.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, true) {
				public int getInputType() {
					return 2;
				}
			});
		} else if ("UserText".equals(inputType)) {
			this.firstEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		} else {
			this.firstEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			this.firstEditText.setMaxLines(5);
		}
		
		this.alertDialog.setTitle(getItemCaption(keyCode, "编辑"));

		this.alertDialog.show();
		Button localButton = this.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (localButton != null) {
			// The dialog is reused, so the symbol button's listener is attached only once.
			if (!this.saving) {
				this.saving = true;
				localButton.setText("符号");
				localButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView) {
						attachSymbolPicker(firstEditText);
					}
				});
			}
			// The symbol button shows only for text inputs.
			localButton.setVisibility(isTextInput(inputType) ? View.VISIBLE : View.GONE);
		}
		// verifyInput reads these tags back when OK is pressed.
		this.firstEditText.setTag(ResourceIds.String.view_tag_id, Integer.valueOf(keyCode));
		this.firstEditText.setTag(ResourceIds.String.view_tag_code, inputType);
		this.firstEditText.setHint("");
		this.firstEditText.requestFocus();
		this.firstEditText.setSelection(this.firstEditText.length());
		this.firstEditText.setEnabled(true);
		this.firstEditText.setTextColor(Color.BLACK);
		this.passwordEdit.setVisibility(View.GONE);
		this.passwordEdit.setHint("");
	}

	/**
	 * Removes "@" + name if present.
	 */
	protected void removeParam(String paramName) {
		paramName = "@" + paramName;
		if (this.paramMap.containsKey(paramName))
			this.paramMap.remove(paramName);
	}

	/**
	 * Loads sheet data on a worker thread in one of three modes, chosen by priority: an empty
	 * request goes straight to message 20, mode 1 queries the server and posts 21, and mode 2
	 * downloads the detail into the cache and posts 20 or 2.
	 */
	protected void loadData(boolean hasParent) {
		this.showLoading("获取数据...");
		this.dataReady = false;
		int i = 0;
		String str = "";
		if (this.addNew) {
			// A new sheet only contacts the server when itemCount is 1, using getExtraPrefix.
			if (this.itemCount == 1) {
				str = this.getExtraPrefix();
				i = 1;
			}
		} else {
			// A stored sheet downloads its full detail when hasParent is true, or only the changes
			// since its stored timestamp otherwise.
			if (hasParent) {
				str = this.buildSheetDetailJson(Long.valueOf(0L));
			} else {
				str = this.getItemValue();
			}
			i = 2;
		}
		this.listView.setVisibility(View.GONE);
		this.busy = true;
		new WorkThread(str, i, 0) {
			public void run() {
				try {
					// An empty request, such as an up-to-date detail, reloads straight from the
					// cache.
					if (StringUtils.isNullOrEmpty(name)) {
						getHandler().sendEmptyMessage(20);
					} else if (priority == 1) {
						TransDataResult result = appContext.getUserSession().queryData(getDownloadType(), name);
						getHandler().sendMessage(getHandler().obtainMessage(21, 0, 0, result));
					} else if (priority == 2) {
						TransDataResult result = appContext.getUserSession().queryData(getDownloadType(), name);
						if (result.getRet() == 1) {
							// An empty LastTime counts as a failure, so message 2 shows the error
							// and still reloads.
							if (StringUtils.isNullOrEmpty(updateLastTime(result))) {
								getHandler().sendEmptyMessage(2);
							} else {
								getHandler().sendEmptyMessage(20);
							}
						} else {
							getHandler().sendEmptyMessage(2);
						}
						result.close();
					}
				} catch (Exception e) {
					Log.e(appContext.getAppCode(), "SheetDetail QryData " + e.getMessage());
					busy = false;
				}
			}
		}.start();
	}

	/**
	 * Returns the parameter as a String, or "" when absent.
	 */
	protected String getParam(String paramName) {
        paramName = "@" + paramName;
        if (this.paramMap.containsKey(paramName)) {
            return (String) this.paramMap.get(paramName);
        } else {
            return "";
        }
    }

	protected String formatValue(String editMode, String value) {
		if (("Date".equals(editMode)) || ("Time".equals(editMode)) || ("DateTime".equals(editMode))) {
			// Date-type text that is a number is taken as milliseconds and formatted; other text,
			// and any other type, is returned unchanged.
			if (!StringUtils.isNumber(value))
				return value;
			try {
				return formatDate(editMode, new Date(Long.parseLong(value)));
			} catch (Exception ex) {
			}
		}
		return value;
	}

	protected void clearCloneFlag() {
		this.cloneMode = false;
		removeParam("P_CloneSheet");
	}

	/**
	 * Reloads every item registered for a special trigger index; unregistered indices do nothing.
	 */
	protected void refreshLinked(int paramInt) {
		if (this.dependencies.indexOfKey(paramInt) >= 0) {
			List<Integer> dependencyList = this.dependencies.get(paramInt);
			for (int i = 0; i < dependencyList.size(); i++)
				loadItem(((Integer) dependencyList.get(i)).intValue(), true);
		}
	}

	protected void setAdditionalText(int position, String additionalText) {
		if (!StringUtils.isNullOrEmpty(additionalText)) {
			// The tmp folder prefix is stripped so only the file name is stored; moveTempFile
			// moves the file at save time.
			additionalText = additionalText.replace(rootDir + "tmp/", "");
			JSONObject item = getItemAt(position);
			try {
				item.put("AdditionalText", additionalText);
				item.put("Status", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.pendingImageView = null;
			this.itemAdapter2.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the loaded sheet with the previous or next stored sheet of the same key and code by
	 * business time, keeping the scroll position. Sheets with a parent never navigate.
	 */
	protected void loadAdjacentSheet(boolean isNext) {
		if (!hasParent()) {
			Cursor cursor = this.auditService.querySheetNeighbor(this.keyValue, Long.valueOf(this.bizTime.getTime()),
					this.sheetCode2, isNext);
			if (cursor.getCount() == 0) {
				MessageDialogs.showToast(this, isNext ? "后面已没有表单!" : "前面已没有表单!");
			} else {
				this.pageIndex = this.listView.getFirstVisiblePosition();
				cursor.moveToFirst();
				this.extValue = "";
				// The neighbour opens as a standalone, stored sheet.
				this.parentId = "-1";
				this.sheetId = cursor.getString(1);
				this.bizTime = new Date(cursor.getLong(4));
				this.totalValue = cursor.getDouble(5);
				this.addNew = false;
				this.sheetCode = "-1";
				this.opUpdate = cursor.getString(7);
				this.status = cursor.getInt(6);
				this.needCheck = cursor.getString(10);
				showBizDate(this.bizTime);
				showTotal();
				this.statusView.setVisibility(View.VISIBLE);
				this.initParams();
				refreshSheet();
			}
			cursor.close();
		}
	}

	/**
	 * Index into items; callers pass item indices, not group positions.
	 */
	protected JSONObject getItem(int index) {
		return items.get(index);
	}

	protected void showTotal() {
		// A total within 0.000001 of zero shows blank; others show up to two decimals with a
		// suffix, so 12.5 shows "12.5" plus the suffix.
		if ((this.totalValue > -1.E-006D) && (this.totalValue < 1.E-006D))
			this.subtitleView.setText(" ");
		else
			this.subtitleView.setText(ConvertUtils.getNum2Str(this.totalValue, "0.##") + "分");
	}

	/**
	 * Loads the sheet definition, then the option lists. Rows must arrive grouped by item code: a
	 * new list starts whenever the code changes.
	 */
	protected void loadGroups(String sheetCode) {
        loadSheetInfo(sheetCode);
        String groupCode = "";
        this.childOptions = new HashMap();
        ArrayList options = null;
        Cursor cursor = query(this.sheetCode2, "-1");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String code = cursor.getString(1);
            if (!groupCode.equals(code)) {
                groupCode = code;
                options = new ArrayList();
                this.childOptions.put(groupCode, options);
            }
            HashMap<String, String> temp = new HashMap();
            temp.put("Code", cursor.getString(2));
            temp.put("Name", cursor.getString(3));
            String value = cursor.getString(4);
            // A blank weight is stored as "0" so Double.valueOf can parse it.
            if (StringUtils.isNullOrEmpty(value))
                value = "0";
            temp.put("Value", value);
            temp.put("NeedAdditon", cursor.getString(5));
            temp.put("AdditionalTpl","");
            options.add(temp);
            cursor.moveToNext();
        }
        cursor.close();
    }

	/**
	 * Changes a footer button's label when it is a Button.
	 */
	protected void setButtonText(String code, String text) {
		Button button;
		if ((this.namedViews != null) && ((this.namedViews.get(code)) != null)
				&& ((this.namedViews.get(code) instanceof Button))) {
			button = (Button) (this.namedViews.get(code));
			button.setText(text);
		}
	}

	/**
	 * Items without a WeightedValue count as 0.
	 */
	protected double weightedTotal() {
		double d = 0.0D;
		if (items != null)
			for (int i = 0; i < items.size(); i++)
				d += getItem(i).optDouble("WeightedValue", 0.0D);
		return d;
	}

	/**
	 * Same lookup as getItem.
	 */
	protected JSONObject getItemAt(int index) {
		return this.items.get(index);
	}

	/**
	 * Reads Properties and the trimmed TotalRule from the sheet definition; without a row both
	 * stay empty.
	 */
	protected void loadSheetInfo(String sheetCode) {
		this.calcScript = "";
		this.properties = 0;
		Cursor cursor = this.auditService.querySheetDefinition(sheetCode);
		if (cursor.moveToFirst()) {
			this.properties = cursor.getInt(cursor.getColumnIndex("Properties"));
			this.calcScript = cursor.getString(cursor.getColumnIndex("TotalRule"));
			if (!TextUtils.isEmpty(this.calcScript))
				this.calcScript = this.calcScript.trim();
		}
		cursor.close();
	}

	/**
	 * For Event_L items whose event is CheckValue, runs CheckSql and wraps its first row's first
	 * column, and second column as extra, in an ItemOption; any other item, or no rows, gives
	 * null.
	 */
	protected ItemOption loadItemInfo(int index) {
		ItemOption option = null;
		JSONObject item = getItem(index);
		String loadScript = item.optString("LoadScript");
		String loadType = item.optString("LoadType");
		if (eventLoadType.equals(loadType) && !(StringUtils.isNullOrEmpty(loadScript))) {
			try {
				JSONObject jsonObj = new JSONObject(loadScript);
				String eventType = jsonObj.optString("Event");
				if (checkEventValue.equals(eventType)) {
					String loadSql = jsonObj.optString("CheckSql");
					if (!StringUtils.isNullOrEmpty(loadSql)) {
						List<String> loadSqlList = new ArrayList();
						loadSql = expandExpression(index, loadSql, loadSqlList, false);
						String[] args = new String[loadSqlList.size()];
						loadSqlList.toArray(args);
						Cursor cursor = queryCursor(loadSql, args);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								option = new ItemOption("", cursor.getString(0));
								if (cursor.getColumnCount() > 1)
									option.setExtra(cursor.getString(1));
							}
							cursor.close();
						}
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return option;
	}

	/**
	 * Entry point for save requests from dialogs and subclasses.
	 */
	public boolean trySave() {
		return this.save();
	}

	public boolean save() {
		boolean bool = false;
		// The guard refuses a second save while one is in progress.
		if (this.cacheEnabled) {
			MessageDialogs.showAlert(this, "正在保存,请稍候!");
		} else {
			this.cacheEnabled = true;
			// A failed validation resets the guard; a passed one posts 1010, and saveSheet runs on
			// the handler.
			if (!validateSheet()) {
				this.cacheEnabled = false;
			} else {
				getHandler().sendEmptyMessage(1010);
				bool = true;
			}
		}
		return bool;
	}

	/**
	 * True for any code starting with "List", such as List_S, List_M and List_M_T.
	 */
	protected boolean isListType(String type) {
		return (type != null) && (type.startsWith("List"));
	}

	protected String resolveValue(String name) {
		String value = name;
		if (StringUtils.isNullOrEmpty(value)) {
			value = "";
		} else if (value.startsWith("$")) {
			// Index -1 means no item is current while the expression is evaluated.
			List<String> args = new ArrayList();
			try {
				value = expandExpression(-1, name, args, false);
				if (args.size() > 0)
					value = args.get(0);
			} catch (Exception e) {
				Log.d("SheetDetailActivity", "getParamValue:" + name + "," + e.getMessage());
				value = name;
			}
		} else if (value.startsWith("@&")) {
			// The dotted form is checked before paramMap, so dotted names always read item fields.
			value = value.substring(2);
		} else if ((value.contains(".")) && (value.startsWith("@"))) {
			// "@Group.Field" refers to a field of another item
			value = resolveRef(value.substring(1));
		} else if ("@Now".equals(value))
			value = "" + DisplayUtils.serverTimeMillis();
		else if ("@Date".equals(value))
			value = "" + ConvertUtils.getDateDay(Long.valueOf(DisplayUtils.serverTimeMillis()));
		else if ("@OperMode".equals(value))
			value = this.cloneMode ? "1" : "0";
		else if ("@Today".equals(value))
			value = "" + ConvertUtils.getDateDay(Long.valueOf(DisplayUtils.serverTimeMillis()));
		else if (("@Total".equals(value)) || ("@Sheet_Total".equals(value)))
			value = ConvertUtils.getNum2Str(this.totalValue, "0.#####");
		else if (("@BizTime".equals(value)) || ("@Sheet_BizTime".equals(value)))
			value = "" + this.bizTime.getTime();
		else if ("@TriggerFrom".equals(value)) {
			// "@TriggerFrom" is the item that started the current refresh cascade, or "" outside
			// one.
			if (this.itemCodes.size() == 0)
				value = "";
			else
				value = this.itemCodes.get(0);
		} else if (this.paramMap.containsKey(value)) {
			value = "" + this.paramMap.get(value);
		} else if (value.startsWith("@")) {
			// An unknown parameter resolves to empty, not to its own name.
			value = "";
		}
		return value;
	}

	/**
	 * Ends the save guard after a failed save.
	 */
	protected void clearSaving() {
		this.cacheEnabled = false;
	}

	/**
	 * Searches only groupItems, the shown items, by Item code.
	 */
	protected JSONObject findItemByName(String name) {
		if (!StringUtils.isNullOrEmpty(name)) {
			for (int i = 0; i < this.groupItems.size(); i++) {
				JSONObject item = this.groupItems.get(i);
				if (name.equals(item.optString("Item")))
					return item;
			}
		}
		return null;
	}

	// Special codes map to negative indices; otherwise the position of the first matching item.
	protected int indexOfItem(String itemCode) {
		int i = -1;
		if (StringUtils.isNullOrEmpty(itemCode))
			i = -1;
		else if (itemCode.equals("SHEET"))
			i = -100;
		else if (itemCode.equals("TOTAL"))
			i = -101;
		else if (itemCode.equals("SAVE"))
			i = -102;
		else if (itemCode.equals("NEWINIT"))
			i = -103;
		else {
			// Ordinary codes are matched against itemInfos titles, first match wins.
			int k = itemInfos.size();
			for (int j = 0; j < k; j++) {
				ItemModel itemModel = itemInfos.get(j);
				if (itemCode.equals(itemModel.title))
					return j;
			}
		}
		return i;
	}
	
	/**
	 * Closes the screen. After an audit, delete or save report it returns RESULT_OK with id,
	 * total, time, result state and "P_Result_" extras, then clears the image cache.
	 */
	@Override
	protected void closeActivity() {
		this.hideLoading2();
		if (this.auditDone) {
			Intent localIntent = new Intent();
			localIntent.putExtra("ParentID", this.parentId);
			localIntent.putExtra("SheetID", this.sheetId);
			localIntent.putExtra("Total", this.totalValue);
			localIntent.putExtra("BizTime", this.bizTime.getTime());
			// A deleted sheet always reports state "4" and ignores "@P_Return_State".
			if (this.deleteDone) {
				localIntent.putExtra("ResultState", "4");
				// "@P_Return" is 9 characters, so "@P_Return_Name" becomes the extra
				// "P_Result_Name".
				for (String key : this.paramMap.keySet()) {
					if (!key.equals("@P_Return_State") && key.startsWith("@P_Return_"))
						localIntent.putExtra("P_Result" + key.substring(9), "" + this.paramMap.get(key));
				}
			} else {
				for (String key : this.paramMap.keySet()) {
					if (key.equals("@P_Return_State")) {
						localIntent.putExtra("ResultState", "" + this.paramMap.get("@P_Return_State"));
					} else if (key.startsWith("@P_Return_")) {
						localIntent.putExtra("P_Result" + key.substring(9), "" + this.paramMap.get(key));
					}
				}
			}
			setResult(Activity.RESULT_OK, localIntent);
		}
		this.imageCache.clear();
		finish();
	}

	protected String resolveRef(String itemCode) {
		int i = itemCode.indexOf(".");
		String group = itemCode.substring(0, i);
		// "Item.X" is returned unchanged so MergeItem can substitute the current row's field
		// later.
		if ("Item".equals(group))
			return itemCode;
		String field = itemCode.substring(i + 1);
		// Unknown item codes give "".
		i = indexOfItem(group);
		if (i != -1)
			return getItemField(i, field);
		return "";
	}

	/**
	 * Number, BarText and UserText inputs are not text inputs.
	 */
	protected boolean isTextInput(String inputType) {
		return (!("Number".equals(inputType))) && (!("NumNeg".equals(inputType))) && (!("NumInt".equals(inputType)))
				&& (!("NumNegInt".equals(inputType))) && (!("BarText".equals(inputType))) && 
				(!("UserText".equals(inputType)));
	}

	/**
	 * Fires the SAVE trigger, checks required items, and reads the check parameters its items may
	 * set. Returns false to stop saving.
	 */
	protected boolean validateSheet() {
		boolean bool = false;
		if (items == null) {
			MessageDialogs.showAlert(this, "加载失败，不能保存。");
			return bool;
		}
		// -102 is the index of the SAVE trigger
		refreshLinked(-102);
		// Required means AllowNull 0 with both Value and AdditionalText empty; the first one found
		// stops the save.
		if (checkRequired) {
			for (int i = 0; i < items.size(); i++) {
				JSONObject item = getItem(i);
				if (((item.optInt("AllowNull") == 0)
						&& (StringUtils.isNullOrEmpty(item.optString("Value"))))
						&& (StringUtils.isNullOrEmpty(item.optString("AdditionalText")))) {
					MessageDialogs.showAlert(this, "项目[" + item.optString("Name") + "]" + "不允许为空。");
					return bool;
				}
			}
		}
		// Items linked to SAVE can set "@P_CheckFailMsg", "@P_CheckFailState" and
		// "@P_CheckFailTitle"; they are removed once read.
		final String checkFailMsg = getParam("P_CheckFailMsg");
		final String checkFailTitle = getParam("P_CheckFailTitle");
		if (!TextUtils.isEmpty(checkFailMsg)) {
			final String failState = getParam("P_CheckFailState");
			removeParam("P_CheckFailMsg");
			removeParam("P_CheckFailState");
			removeParam("P_CheckFailTitle");
			// State "2" only informs and saving continues; "3" asks and saves on yes; any other
			// state refuses.
			if ("2".equals(failState)) {
				MessageDialogs.showMessage(this, (TextUtils.isEmpty(checkFailTitle) ? "校验不成功，请检查！" : checkFailTitle) + "\n" + checkFailMsg);
			} else if ("3".equals(failState)) {
				// Confirming sets the guard again, because save cleared it after this method
				// returned false.
				DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						cacheEnabled = true;
						getHandler().sendEmptyMessage(1010);
					}
				};
				MessageDialogs.createConfirmDialog(this, (TextUtils.isEmpty(checkFailTitle) ? "校验失败，是否保存？" : checkFailTitle) + "\n" + checkFailMsg, saveListener, null)
						.show();
				return bool;
			} else {
				MessageDialogs.showAlert(this, (TextUtils.isEmpty(checkFailTitle) ? "校验失败，不能保存！" : checkFailTitle) + "\n" + checkFailMsg);
				return bool;
			}
		}
		bool = true;
		return bool;
	}

	/**
	 * Returns the part after the last "/", or the whole name when there is none.
	 */
	protected String getFileName(String fileName) {
		return fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 11 signature bytes, 12 photo or edited image, 13 audio, 14 video; any
		// other code goes to handleResult. Non-OK results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 11) {
				try {
					Bundle bundle = data.getExtras();
					byte[] temBytes = (byte[]) bundle.get("PatSign");
					pendingImageView.setImageBitmap(ConvertUtils.Byte2Bitmap(temBytes));

					int pos = (Integer) pendingImageView.getTag(ResourceIds.String.view_tag_id);
					setItemImage(pos, temBytes);
					clearPreviousSelection(pos);
				} catch (Exception e) {
					Log.d(appContext.getAppCode(), "error:" + e.getMessage());
				}
			} else if (requestCode == 12) {
				try {
					pendingImageView.setImageResource(ResourceIds.Drawable2.pub_pic_picture);
					Bundle bundle = data.getExtras();
					byte[] temBytes;
					int pos = (Integer) pendingImageView.getTag(ResourceIds.String.view_tag_id);
					String fileName = bundle.getString("FileName");
					// A returned file wins; otherwise the bytes in the Photograph extra are
					// stored.
					if (!StringUtils.isNullOrEmpty(fileName) && new File(fileName).exists()) {
						setItemImage(pos, ConvertUtils.File2Bytes(fileName));
					} else {
						temBytes = (byte[]) bundle.get("Photograph");
						setItemImage(pos, temBytes);
					}
					clearPreviousSelection(pos);
				} catch (Exception e) {
					Log.d(appContext.getAppCode(), "error:" + e.getMessage());
				}
			} else if (requestCode == 13) {
				Bundle bundle = data.getExtras();
				int pos = (Integer) pendingImageView.getTag(ResourceIds.String.view_tag_id);
				String fileName = bundle.getString("FileName");
				setAdditionalText(pos, fileName);
				clearPreviousSelection(pos);
			} else if (requestCode == 14) {
				Bundle bundle = data.getExtras();
				int pos = (Integer) pendingImageView.getTag(ResourceIds.String.view_tag_id);
				String fileName = bundle.getString("FileName");
				setAdditionalText(pos, fileName);
				clearPreviousSelection(pos);
			} else {
				handleResult(requestCode, data);
			}
		}
	}

	protected String sheetId2;
	protected SheetCopier dataLoader;

	/**
	 * After the alert, message 20 still reloads the sheet from the cache.
	 */
	protected void showLoadError() {
		MessageDialogs.showAlert(this, "加载服务数据失败！请联系管理员。");
		getHandler().sendEmptyMessage(20);
	}
	
	//判断是否允许做子表单复制操作
	protected boolean canClone(String itemCode)
	{
		// True when any event item that opens a sub-sheet allows cloning and holds a sub-sheet id
		// in AdditionalText.
		if(items == null)
			return false;
		
		int i, count = items.size();
		JSONObject json;
		for(i = 0; i < count; i++) {
			json = items.get(i);
			//只取事件加载的条目
			if(!eventLoadType.equals(json.optString("LoadType")))
				continue;
			String loadScript = json.optString("LoadScript");
			if(StringUtils.isNullOrEmpty(loadScript))
				continue;
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(loadScript);
				if(!"Sheet".equals(jsonObj.optString("Event")))
					continue;
			} catch (JSONException e) {
				Log.e("SheetDetailActivity",e.getMessage());
				continue;
			}
			if(json.optInt("DisableClone", 0) == 0 && !StringUtils.isNullOrEmpty(json.optString("AdditionalText")))
				return true;
		}
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog rtnDialog=null;
		// Id 10 is the reference-selection dialog, built once with its listeners and reused by
		// showDialog(10).
		if(id == 10) {
			if(imageLoader == null)
			{
				imageLoader = new SearchableListDialog(this, appContext);
				imageLoader.setSearchClickListener(new SearchableListDialog.SearchListener() {
					@Override
					public void onSearch(EditText editSearch) {
						attachSymbolPicker(editSearch);
					}
				});
				imageLoader.setItemSelectListener(new BaseDataListDialog.ItemSelectListener() {
					
					@Override
					public void onItemSelect(BaseDataListDialog dialog, Object data, int index) {
						if(data != null) {
							SheetDetailBase.this.cloneMode = true;
							// extra holds the item index set before showDialog, and dataType tells
							// cursor rows (1) from JSON rows (2).
							int col = (Integer)imageLoader.extra;
							JSONObject item = getItem(col);
							int dataType = imageLoader.dataType;
							// Index -1 means a single row was chosen and is applied directly; 0 or
							// more means a list of chosen rows to merge.
							if(index == -1) {
								if(dataType == 1) {
									loadItemFromCursor(col, item, item.optString("Item"), (Cursor)data);
								}
								else if(dataType == 2) {
									applyItemRow(col, item, item.optString("Item"), (JSONObject)data);
								}
							}else if(index >= 0) {
								if(dataType == 1) {
									applyItemWithOptions(col, item, item.optString("Item"), imageLoader.getSearchText(),
											(ArrayList<Object>)data);
								}else if(dataType == 2) {
									addItemParams(col, item, item.optString("Item"), imageLoader.getSearchText(),
											(ArrayList<Object>)data);
								}
							}
							itemAdapter2.notifyDataSetChanged();
						}
					}
				});
			}
			rtnDialog = imageLoader;
		}else
			rtnDialog = super.onCreateDialog(id);
		return rtnDialog;
	}

	/* (non-Javadoc)
	 * @see com.ralderel.common.ui.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets up the layout, queues, context, repository, sizes, folders and image cache before
		// openSheet; the subclass builds items afterwards.
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(ResourceIds.Layout.pub_dataexpandlist);
		deletedRecords = new ArrayList<ContentValues>();
		originalValues = new ArrayList<ContentValues>();
		getHandler();
		//初始化
		appContext = (BaseGlobal)getApplication();
		auditService = appContext.getDataSync().getCacheHelper();
		fieldName = appContext.getUserSession().getUserId();
		Resources res = getResources();
		//获取屏幕参数
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// The name column takes the larger of a quarter of the screen and the dimension resource:
		// 270 pixels on a 1080-pixel screen unless the resource is larger.
		leftColumnWidth = (int)Math.max(width * 0.25, res.getDimensionPixelSize(ResourceIds.Dimen.sheetitemwidth));
		maxImageHeight = res.getDimensionPixelSize(ResourceIds.Dimen.sheetitemwidth_s);
		imageShowWidth = width - res.getDimensionPixelSize(ResourceIds.Dimen.sheetitemboundwidth);
		minItemHeight = res.getDimensionPixelSize(ResourceIds.Dimen.pub_listitem_minheight);

		cacheSubDir = "Image";
		// cacheSubDir must be set before initDirs creates its folder.
		initDirs(appContext.getSheetDocPath());
		
		// Temporary file where image bytes are written before opening the camera or editor.
		photoPath = appContext.getCachePath() + "tmppassimage.png";
		FileUtils.checkFilePath(photoPath);
		
		imageCache = new HashMap<String, SoftReference<CachedImage>>();
		
		openSheet();
	}

    public void clearAndHide() {
    	// Leaves clone mode, hides the list until data arrives, starts loadData without the parent
    	// flag and updates the buttons.
    	clearCloneFlag();
    	listView.setVisibility(View.GONE);
		loadData(false);
		updateButtonVisibility();
    }

	/**
	 * Copies the sub-sheets of sheet recordNo through SheetCopier using its CureNo and Ward,
	 * queues the copied rows, publishes each sub-result's parameters and saves the queued rows at
	 * once.
	 */
	private void loadPatientInfo(final String recordNo) {
		Cursor data = auditService.querySheetRecord(recordNo);
		if(data != null) {
			if(data.moveToFirst()) {
				final String cureNo =data.getString(data.getColumnIndex("CureNo"));
				final String ward =data.getString(data.getColumnIndex("Ward"));
				
				// The copier and its listener are created once and reused.
				if(dataLoader == null) {
					dataLoader = new SheetCopier(this, getDownloadType());
					dataLoader.setListener(new SheetCopier.CopyListener() {
						@Override
						public void onArgsReady(HashMap<String, Object> params) {
							// The caller's ExtValue entries are added to the copier's parameters.
							if(!StringUtils.isNullOrEmpty(extValue))
							{
								try{
									JSONObject json = new JSONObject(extValue);
									JSONArray names = json.names();
									int i, count = names.length();
									String key;
									for(i = 0; i < count; i++) {
										key = names.getString(i);
										params.put(key, json.optString(key));
									}
								}catch(Exception ex) {
									Log.e("SheetDetailActivity", "initExtVals:" + ex.getMessage());
								}
							}					
						}
					
						@Override
						public void onCopyFinished(SheetCopier.CopyResult result, List<ContentValues> addList,
								List<ContentValues> deleteList) {
							if(result != null) {
								//移除主单保存记录
								String curSheetId = result.sheet.optString("ID");
								ContentValues mainSheet = null, curValues;
								Iterator<ContentValues> iterator = addList.iterator();
								while(iterator.hasNext()) {
									curValues = iterator.next();
									if(curSheetId.equals(curValues.getAsString("ID"))) {
										mainSheet = curValues;
										break;
									}
								}
								//查找要删除的子项
								ArrayList<ContentValues> removes = new ArrayList<ContentValues>();
								
								iterator = deleteList.iterator();
								while(iterator.hasNext()) {
									curValues = iterator.next();
									if(curSheetId.equals(curValues.getAsString("SheetID")))
										removes.add(curValues);
								}
								addList.remove(mainSheet);
								deleteList.removeAll(removes);
								
								// The removed delete rows, those belonging to this sheet, point
								// items at their copied sub-sheets.
								applyAdditionalTexts(removes);
								
								originalValues.addAll(addList);
								if(!deleteList.isEmpty())
									deletedRecords.addAll(deleteList);
								
							    // Each sub-result holds the parameters for the item at that index;
							    // old return parameters are removed first, and the item's
							    // dependents refreshed after.
							    Iterator<Integer> idxIterator = result.subResults.keySet().iterator();
							    int colIdx = 0;
							    while(idxIterator.hasNext()) {
							    	colIdx = idxIterator.next();
							    	
							    	removeReturnEntries();
							    	logSheetValues(colIdx,result.subResults.get(colIdx));
							    	paramMap.putAll(result.subResults.get(colIdx));

							    	refreshDependents(colIdx);
							    }
							    //保存子项
							    if(!originalValues.isEmpty()) {
									// On failure the queues are cleared so the next save does not
									// resend them.
									boolean saveSuccess = auditService.saveSyncedRecords(originalValues, deletedRecords);
									if(!saveSuccess) {
										originalValues.clear();
										deletedRecords.clear();
										MessageDialogs.showToast(SheetDetailBase.this, "子表单保存失败!");
									}
							    }
							}
						}
					});
				}
				dataLoader.startCopy(recordNo, ward, cureNo);
			}
			data.close();
		}
	}
	

	public void loadAllItems() {
		int i = 0; 
		JSONObject json;
		
		while(i < items.size()) {
			json = getItem(i);
			// Each item is loaded from its own LoadType, LoadResult and LoadScript.
			applyItemValue(i, json, json.optString("Item"), json.optString("LoadType"), json.optString("LoadResult"), json.optString("LoadScript"));
			i++;
		}
	}

	protected ActionParser getScriptEngine() {
		// Created once; its resolver reads parameters through resolveValue.
		if(itemAdapter == null)
		{
			itemAdapter = new ActionParser(appContext, true);
			itemAdapter.setResolver(new ActionParser.ValueResolver() {
				
				@Override
				public String resolve(String expression) {
					return resolveValue(expression);
				}
			});
		}
		return itemAdapter;
	}

    //表达式计算
	protected FormulaEvaluator getExpressionEngine() {
		// Created once. "@Item." references pass through unresolved, and the engine's context
		// holds the item index that MergeItem and MergeQuery receive.
		if(dataAdapter == null) {
			dataAdapter = new FormulaEvaluator(appContext, new FormulaEvaluator.ValueResolver() {
				@Override
				public Object resolve(Object o1, String expression) {
					return (expression.startsWith("@Item.") ? expression : resolveValue(expression));
				}
			});
			dataAdapter.registerFunction("MergeItem", new ScriptFunction("MergeItem", 3) {
				
				@Override
				public Object invoke(Object[] args) {
					// MergeItem takes a when, where and item expression plus an optional splitter,
					// which defaults to "".
					return mergeItemValues((Integer)dataAdapter.getContext(),args[0]+"", args[1]+"", args[2]+"", args.length > 3? (args[3] + "") : "");
				}
			});
			dataAdapter.registerFunction("MergeQuery", new ScriptFunction("MergeQuery", 2) {
				
				@Override
				public Object invoke(Object[] args) {
					return mergeQueryValue((Integer)dataAdapter.getContext(),args[0]+"", args[1]+"");
				}
			});
			
			onDataEvent(dataAdapter);
		}
		return dataAdapter;
	}
	
	/**
	 * Request type for server calls; subclasses may override it.
	 */
	protected String getDownloadType() {
		return "Download";
	}
	
	/**
	 * Request text for a new sheet when itemCount is 1; empty here.
	 */
	protected String getExtraPrefix() {
		return "";
	}

	//看是否需要加载单据明细数据
	protected String getItemValue() {
		// Returns "" (nothing to download) when flag5 is set, when the default state is 1, or when
		// the stored detail timestamp is negative.
		String sheetJson;
		if(DisplayUtils.flag5)
			sheetJson = "";
		else if(getDefaultState() == 1) {
			sheetJson = "";
		} else{
			Long timeStamp = auditService.getDetailTimestamp(sheetId);
			if(timeStamp < 0L)
				sheetJson = "";
			else {
				sheetJson = buildSheetDetailJson(timeStamp);
			}
		}
		return sheetJson;
	}
	
	//创建或刷新列表适配器，展开所有分组
	protected void refreshItemList() {
		// The adapter wraps groupItems, so later changes only need a notify; every group is
		// expanded because groups cannot be collapsed.
		if(itemAdapter2 == null) {
			itemAdapter2 = new SheetDetailAdapter(SheetDetailBase.this,
					ResourceIds.Layout.sheetdetail_item,
					groupItems, 
					new String[]{"Name","Name","ValueText","ValueText"}, 
					new int[]{ResourceIds.Id.sheetdetail_item_name,ResourceIds.Id.sheetdetail_item_btn,ResourceIds.Id.sheetdetail_item_value,ResourceIds.Id.sheetdetail_item_number});
			listView.setAdapter(itemAdapter2);
			listView.setChildDivider(null);
		}else {
			itemAdapter2.notifyDataSetChanged();
		}

		listView.setVisibility(View.VISIBLE);
		
		int i, count = itemAdapter2.getGroupCount();
		for(i = 0; i < count; i++) {
			listView.expandGroup(i);
		}
		
		// A saved position is restored only when it lies outside the visible range, and then
		// cleared.
		if(pageIndex > 0) {
			if(pageIndex < itemAdapter2.getGroupCount() && (listView.getFirstVisiblePosition() > pageIndex || listView.getLastVisiblePosition() <= pageIndex)) {
				listView.setSelection(pageIndex);
				pageIndex = 0;
			}
		}
	}

	//执行明细刷新			
	protected void refreshSheet() {
		// Repaints the list and clears both the save guard and busy.
		refreshItemList();
		cacheEnabled = false;
		busy = false;
	}

	/**
	 * Hides the header container when there is one.
	 */
	protected void hideLoading2() {
		if(headerContainer != null)
			headerContainer.setVisibility(View.GONE);
	}
	
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event)	
	{	
		// Back and Home both ask for exit confirmation; the key is consumed so that the
		// confirmation decides whether the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK){	
			confirmExit(this);
			return true;
	    }else if(keyCode == KeyEvent.KEYCODE_HOME)
	    {	
	    	confirmExit(this);
	    	return true;
	    }
		return super.onKeyDown(keyCode, event);	
	}


	@Override
	protected void onDestroy() {
		// Drops item data and releases the engines, keypad, copier and selection dialog.
		if(items != null)
			items.clear();
		if(groupItems != null)
			groupItems.clear();
		if(dataAdapter!= null) {
			dataAdapter.release();
			dataAdapter = null;
		}
		if(itemAdapter != null) {
			itemAdapter.release();
			itemAdapter = null;
		}
		if(asyncTask!= null) {
			asyncTask.release();
			asyncTask = null;
		}
		if(dataLoader != null)
			dataLoader.release();
		
		if(imageLoader != null) {
			removeDialog(10);
			imageLoader = null;
		}
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see com.ralderel.common.ui.BaseActivity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Uses the same key names that readArguments reads, so initView can rebuild from this
		// bundle.
		super.onSaveInstanceState(outState);
		outState.putString("CallFrom", callFrom);
		outState.putString("KeyValue", keyValue);
		outState.putString("ParentID", parentId);
		outState.putString("ID", sheetId);
		outState.putString("SheetCode", sheetCode2);
		outState.putString("SheetName", sheetName);
		outState.putLong("BizTime", bizTime.getTime());
		outState.putDouble("TotalValue", totalValue);
		if(addNew)
			outState.putInt("AddNew", 1);
		else
			outState.putInt("AddNew", 0);
		
		if(addParentNew)
			outState.putInt("AddParentNew", 1);
		else
			outState.putInt("AddParentNew", 0);
		
		outState.putString("SheetParentCode", sheetCode);
		outState.putString("OP_Update", opUpdate);
		outState.putInt("Status", status);
		outState.putString("NeedCheck", needCheck);
		outState.putInt("UnCheckedCount", uncheckedCount);
		outState.putString("ExtValue", extValue);
	}
	
	/**
	 * Shows each entry of groupItems as a group row with its item view, and the item's options as
	 * child rows with check boxes.
	 */
	protected class SheetDetailAdapter extends JsonExpandableListAdapter {

        public SheetDetailAdapter(Context context,
                int groupLayout,
                List<JSONObject> groupData,
                String[] fields,
                int[] fieldIds){
            super(context, groupData,
            		groupLayout, 
            		groupLayout,
            		fields,
            		fieldIds, 
            		null, 
            		ResourceIds.Layout.sheetdetail_childview,
            		ResourceIds.Layout.sheetdetail_childview, 
                    null, 
                    new int[]{ResourceIds.Id.itemoption_name,ResourceIds.Id.itemoption_addition,ResourceIds.Id.itemoption_chksel});
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getChildItem(groupPosition, childPosition);
        }

        @Override
        protected void bindFields(View view, boolean isChild,
        		JSONObject groupData, String[] fields, int[] fieldValues) {
        }
        /**
         * Children are not JSON rows; getChildView reads options from childOptions.
         */
        @Override
        public JSONObject getChildItem(int groupPosition, int childPosition) {
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
        	// The child's option comes from childOptions of the group's item code, at the child
        	// position.
        	View view = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			//获取对应的group，取其中的childOptions
            JSONObject jsonObject = getGroupItem(groupPosition);
            ArrayList<HashMap<String, String>> options = childOptions.get(jsonObject.optString("Item"));
            HashMap<String, String> data = options.get(childPosition);
			View[] childResources = (View[]) view.getTag();
			TextView nameView=(TextView) childResources[0];
			EditText additionEdit = (EditText)childResources[1];
			CheckBox selChk = (CheckBox)childResources[2];
			additionEdit.setVisibility(View.GONE);
			nameView.setText((CharSequence) data.get("Name"));
			boolean clickable;
			clickable = true;
            String AnsType = jsonObject.optString("AnswerType");
            // The sheet-wide readOnly flag locks the rows just as a ReadOnly of 1 does.
            if(readOnly || jsonObject.optInt("ReadOnly") == 1)
            	clickable = false;
            RelativeLayout parentLayout = (RelativeLayout)selChk.getParent();

            // Item index, as selectedIndex + groupPosition + 1, plus the option map go on the
            // parent layout, where checkBoxClickListener reads them.
            parentLayout.setTag(ResourceIds.String.view_tag_idx, Integer.valueOf(selectedIndex + groupPosition + 1));
            parentLayout.setTag(ResourceIds.String.view_tag_data, data);
            // SingleSel and GP_Radio use category 1, checked when the option's Code equals Value;
            // the extra-text field shows only for a checked option with NeedAdditon "1".
            if("SingleSel".equals(AnsType) || "GP_Radio".equals(AnsType)){
            	//单选
            	selChk.setTag(ResourceIds.String.view_tag_category, "1");
            	selChk.setOnClickListener(checkBoxClickListener);
            	selChk.setChecked(data.get("Code").equals(jsonObject.optString("Value")));
            	if(selChk.isChecked()){
            		additionEdit.setText(jsonObject.optString("AdditionalText"));
            		additionEdit.setVisibility("1".equals(data.get("NeedAdditon")) ? View.VISIBLE: View.GONE);
            		additionEdit.setOnTouchListener(editTouchListener);
            	}
            }else if("MultiSel_T".equals(AnsType) || "TextMulSel".equals(AnsType)
            		|| "GP_Check_T".equals(AnsType)){
            	//混合
            	selChk.setTag(ResourceIds.String.view_tag_category, "3");
            	selChk.setOnClickListener(checkBoxClickListener);
               	// Category 3 matches by Name in the comma list: "A,B" checks options named A and
               	// B.
               	selChk.setChecked(("," + jsonObject.optString("AdditionalText") + ",")
               			.contains("," + data.get("Name") + ","));
            }else {
            	// Category 2 matches by Code in the comma list; other answer types get no click
            	// listener.
            	if("TextSel".equals(AnsType) || "MultiSel".equals(AnsType) || "GP_Check".equals(AnsType)){
	            	//多选
	            	selChk.setTag(ResourceIds.String.view_tag_category, "2");
	            	selChk.setChecked(("," + jsonObject.optString("AdditionalText") + ",")
	            			.contains("," + data.get("Code") + ","));
	            	selChk.setOnClickListener(checkBoxClickListener);
            	}
            }
            
            selChk.setClickable(clickable);
            additionEdit.setClickable(clickable);
            // Input type NULL stops the keyboard; typing goes through the edit dialog opened by
            // editTouchListener.
            additionEdit.setInputType(InputType.TYPE_NULL);
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count;
            JSONObject inGroup = getGroupItem(groupPosition);
            // A hidden item shows no options; otherwise position is the option count loadItems
            // stored.
            if(inGroup.optInt("Visible") == 0)
            	count = 0;
            else{
                count = itemInfos.get(selectedIndex + groupPosition + 1).position;
            }
            return count;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
        	View view = super.getGroupView(groupPosition, isExpanded, convertView, parent);
        	// true when the item is read-only
        	boolean versionEdit;
            JSONObject jsonObject = getGroupItem(groupPosition);
            versionEdit = false;
            // Set by either the sheet-wide readOnly flag or the item's ReadOnly of 1. Both disable
            // the name, the button and the bound item view.
            if(readOnly || jsonObject.optInt("ReadOnly") == 1)
            	versionEdit = true;
            // Group positions map to item indices the same way as in getChildView.
            int itemIndex = selectedIndex + groupPosition + 1;
            view.setBackgroundColor(getResources().getColor(ResourceIds.Color2.transparent));
            // Hidden items collapse to one pixel rather than being removed, so group positions
            // stay aligned with items.
            if(jsonObject.optInt("Visible") == 0){
            	view.setVisibility(View.GONE);
            	view.getLayoutParams().height = 1;
            }else{
            	view.setVisibility(View.VISIBLE);
            	view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            	
            	View[] groupResources = (View[])view.getTag();
            	View itemPanel = view.findViewById(ResourceIds.Id.sheetdetail_pnl);
            	TextView nameView=(TextView) groupResources[0];
            	Button loadButton = (Button)groupResources[1];
            	loadButton.setClickable(!versionEdit);
            	
                ValSheetDetailItemView itemView =(ValSheetDetailItemView) groupResources[2];
                ValSheetDetailItemNumberView numButtonView =(ValSheetDetailItemNumberView) groupResources[3];
                loadButton.setVisibility(View.GONE);
            	numButtonView.setVisibility(View.GONE);
            	nameView.setVisibility(View.VISIBLE);
            	nameView.setGravity(Gravity.LEFT);
            	nameView.setTextColor(Color.BLACK);
            	nameView.setOnClickListener(null);
            	nameView.setClickable(!versionEdit);
            	nameView.setText(ConvertUtils.replaceNewline(jsonObject.optString("Name")));
            	//获取项目属性
            	String lineSetting = jsonObject.optString("LineFormat");
                String answerType = jsonObject.optString("AnswerType");
                String loadType = jsonObject.optString("LoadType");
                String loadResult = jsonObject.optString("LoadResult");
                //动态设置单据项目样式
                styleGroupRow(itemPanel, lineSetting, answerType, jsonObject);
                
            	// LineFormat "10" with Show is a centred heading; "1" shows only the name; "11",
            	// "12" and "0" fall through like other rows.
            	if("10".equals(lineSetting)){
            		if("Show".equals(answerType)){
            			itemView.setVisibility(View.GONE);
            			nameView.setGravity(Gravity.CENTER);
            			return view;
            		}
            	}else if("11".equals(lineSetting) || "12".equals(lineSetting) || "0".equals(lineSetting)){
            		
            	}else if("1".equals(lineSetting)){
	            	itemView.setVisibility(View.GONE);
	            	return view;
            	}
            	if("Show".equals(answerType)){
            		itemView.setVisibility(View.GONE);
            	}else{
	            	// Buttons replace the name with a clickable button whose tag is the item
	            	// index.
	            	if("Button".equals(answerType)){
	            		loadButton.setText(jsonObject.optString("Name"));
	            		loadButton.setVisibility(View.VISIBLE);
	            		nameView.setVisibility(View.INVISIBLE);
	            		itemView.setVisibility(View.GONE);
	            		loadButton.setOnClickListener(itemClickListener);
	            		loadButton.setTag(ResourceIds.String.view_tag_code, Integer.valueOf(itemIndex));
	            	}else if("NumBtn".equals(answerType)){
	            		itemView.setVisibility(View.GONE);
	            		numButtonView.setVisibility(View.VISIBLE);
	            		numButtonView.setOnSheetItemNumberListener(numberItemListener);
	            		numButtonView.bind(itemIndex, jsonObject, versionEdit);
	            	}else{
	            		// Items whose load opens the selection dialog get an underlined blue name
	            		// that starts the load.
	            		if(isListType(loadResult) && (sqlLoadType.equals(loadType) || sqlSaveType.equals(loadType) 
	        				|| methodSaveType.equals(loadType) || eventLoadType.equals(loadType))) {
		            		nameView.setText(Html.fromHtml("<u>" + jsonObject.optString("Name") + "</u>"));
		            		nameView.setTextColor(Color.BLUE);
		            		nameView.setOnClickListener(itemClickListener);
		            		nameView.setTag(ResourceIds.String.view_tag_code, Integer.valueOf(itemIndex));
	            		}
		            	itemView.setVisibility(View.VISIBLE);
		            	ItemModel curModel = itemInfos.get(itemIndex);
		            	// Option-group items hide their item view because the options appear as
		            	// children.
		            	if(curModel.position > 0)
		            		itemView.setVisibility(View.GONE);
		            	
		            	itemView.setOptionParseListener(SheetDetailBase.this.optionParser);
		            	itemView.setOptionNoticeListener(sheetOptionListener);
		            	itemView.setOnSheetItemListener(detailItemListener);
		            	// Media and Bool items use the narrow width, ImageShow the full image
		            	// width, and other types the name-column width.
		            	if("Bool".equals(answerType)
		            			|| "Image".equals(answerType)
		            			|| "ImageEdit".equals(answerType)
		            			|| "Audio".equals(answerType)
		            			|| "Video".equals(answerType))
		            		itemView.getLayoutParams().width = maxImageHeight;
	            		else if("ImageShow".equals(answerType)) {
	            			nameView.setVisibility(View.INVISIBLE);
	            			itemView.getLayoutParams().width = imageShowWidth;
	            		}else
	            			itemView.getLayoutParams().width = leftColumnWidth;
		            	itemView.bind(itemIndex, jsonObject, versionEdit);
	            	}
            	}
            }
            return view;
        }
    }
}
