package com.ralderel.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.ralderel.common.ResourceIds;
import com.ralderel.common.adapter.JsonExpandableListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.model.ItemModel;
import com.ralderel.common.model.ItemOption;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.helper.WorkThread;
import com.ralderel.common.keypad.SmartKeypad;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity for one sheet's detail screen. It holds the sheet's item list, the shared edit
 * dialog, parameter resolution, validation before save and the result handed back when the
 * activity closes.
 */
public abstract class SheetDetailBase extends BaseActivity {
	protected static String rootDir;
	protected EditText firstEditText;
	protected EditText passwordEdit;
	protected int editPosition;
	protected AlertDialog alertDialog;
	private SmartKeypad asyncTask;
	private boolean saving;
	protected ExpandableListView listView;
	protected TextView subtitleView;
	protected TextView statusView;
	protected SheetRepository auditService;
	protected JsonExpandableListAdapter itemAdapter2 = null;
	protected String sheetId;
	protected String parentId;
	protected String sheetCode;
	protected String lastSheetId;
	protected String sheetCode2;
	protected String sheetName;
	protected String keyValue;
	protected String opUpdate;
	protected String needCheck;
	protected String extValue;
	protected String calcScript;
	protected int pageIndex;
	protected boolean checkRequired;
	protected boolean addNew;
	protected boolean addParentNew;
	protected boolean cloneMode;
	protected boolean auditDone = false;
	protected boolean deleteDone = false;
	protected boolean busy = false;
	protected boolean dataReady = false;
	public static String eventLoadType = "Event_L";
	protected Date bizTime;
	protected double totalValue;
	protected int status;
	protected List<JSONObject> items;
	protected List<JSONObject> groupItems;
	protected List<String> itemCodes;
	protected HashMap<String, Object> paramMap;
	protected HashMap<String, View> namedViews;
	protected HashMap<String, ArrayList<HashMap<String, String>>> childOptions;
	protected List<ItemModel> itemInfos;
	protected int itemCount;
	protected BaseGlobal appContext;
	protected ImageView pendingImageView;
	protected HashMap<String, SoftReference<CachedImage>> imageCache;
	private static class CachedImage {
		Bitmap bitmap;
		int width;
		int height;
	}
	protected boolean cacheEnabled;
	protected SparseArray<List<Integer>> dependencies;
	protected int properties;
	protected static String checkEventValue = "CheckValue";

	/**
	 * Builds the edit dialog on the first call and reuses it afterwards. Later calls only reset
	 * the text, the input type, the title and the tags on the shared edit field.
	 */
	protected void showEditDialog(int keyCode, String inputType, EditText itemEdit) {
		this.editPosition = keyCode;
		if (this.alertDialog == null) {
			LinearLayout localLinearLayout = new LinearLayout(this);
			// 1 is LinearLayout.VERTICAL, and -1/-2 below are MATCH_PARENT/WRAP_CONTENT.
			localLinearLayout.setOrientation(1);
			this.firstEditText = new EditText(this);
			this.firstEditText.setMinLines(2);
			this.firstEditText.setMaxLines(5);
			this.firstEditText.setSingleLine(false);
			this.firstEditText.setGravity(Gravity.TOP);
			this.firstEditText.setScrollBarStyle(0);
			this.firstEditText.setHintTextColor(Color.GRAY);
			LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -2);
			localLinearLayout.addView(this.firstEditText, localLayoutParams);

			this.passwordEdit = new EditText(this);
			this.passwordEdit.setHint("请输入密码");
			// 129 is TYPE_CLASS_TEXT (1) | TYPE_TEXT_VARIATION_PASSWORD (128).
			this.passwordEdit.setInputType(129);
			localLinearLayout.addView(this.passwordEdit, localLayoutParams);
			
			passwordEdit.setVisibility(View.GONE);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(DisplayUtils.getDefaultIcon(this))
					.setTitle("编辑").setNeutralButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							// The input type is read back from the tag set at the end of
							// showEditDialog, so that tag must be set before the dialog can be
							// confirmed.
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
							// Detaches the keypad from the field on cancel, because the same
							// EditText is reused by the next edit.
							if (SheetDetailBase.this.asyncTask != null)
								SheetDetailBase.this.asyncTask.setTarget((EditText) null);
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface paramDialogInterface, int keyCode, KeyEvent event) {
							// Action 0 is ACTION_DOWN and 1 is ACTION_UP. Keys reach the app
							// handler only in debug mode; returning false otherwise leaves the
							// default dialog handling in place.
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
			// Touching outside must not cancel, or typed input would be dropped without
			// confirmation.
			this.alertDialog.setCanceledOnTouchOutside(false);
			this.alertDialog.setView(localLinearLayout);
		}
		// UserText always starts blank instead of showing the current value. When itemEdit is
		// null, whatever text the last edit left stays in the field.
		if (itemEdit != null) {
			if ("UserText".equals(inputType)) {
				this.firstEditText.setText("");
				this.passwordEdit.setText("");
			} else {
				this.firstEditText.setText(itemEdit.getText().toString());
			}
		}
		if ("Number".equals(inputType))
			firstEditText.setInputType(8194);
		else if ("NumNeg".equals(inputType)) {
			this.firstEditText.setInputType(12290);
		} else if ("NumInt".equals(inputType)) {
			this.firstEditText.setInputType(2);
		} else if ("NumNegInt".equals(inputType)) {
			this.firstEditText.setInputType(4098);
		} else if ("NumText".equals(inputType)) {
			this.firstEditText.setInputType(1);
			this.firstEditText.setMaxLines(5);
			// The listener accepts any text but reports a numeric input type, so the soft keyboard
			// opens on digits.
			this.firstEditText.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, true) {
				public int getInputType() {
					return 2;
				}
			});
		} else if ("UserText".equals(inputType)) {
			this.firstEditText.setInputType(1);
		} else {
			this.firstEditText.setInputType(131073);
			this.firstEditText.setMaxLines(5);
		}
		
		this.alertDialog.setTitle(getItemCaption(keyCode, "编辑"));

		this.alertDialog.show();
		Button localButton = this.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (localButton != null) {
			// The positive button is turned into the symbol picker only once, because the dialog
			// and its buttons are reused across calls.
			if (!this.saving) {
				this.saving = true;
				localButton.setText("符号");
				localButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView) {
						attachSymbolPicker(firstEditText);
					}
				});
			}
			// The symbol button appears only for free-text types; see isTextInput.
			localButton.setVisibility(isTextInput(inputType) ? View.VISIBLE : View.GONE);
		}
		this.firstEditText.setTag(ResourceIds.String.view_tag_id, Integer.valueOf(keyCode));
		this.firstEditText.setTag(ResourceIds.String.view_tag_code, inputType);
		this.firstEditText.setHint("");
		this.firstEditText.requestFocus();
		this.firstEditText.setSelection(this.firstEditText.length());
		this.firstEditText.setEnabled(true);
		this.firstEditText.setTextColor(Color.BLACK);
		// The password field is hidden again on every call, whatever the previous edit showed.
		this.passwordEdit.setVisibility(View.GONE);
		this.passwordEdit.setHint("");
	}

	protected void removeParam(String paramName) {
		paramName = "@" + paramName;
		if (this.paramMap.containsKey(paramName))
			this.paramMap.remove(paramName);
	}

	protected void loadData(boolean hasParent) {
		this.showLoading("获取数据...");
		this.dataReady = false;
		// When adding a new sheet with more than one item, the mode stays 0 with an empty string,
		// and the worker then only sends message 20.
		int i = 0;
		String str = "";
		if (this.addNew) {
			if (this.itemCount == 1) {
				str = this.getExtraPrefix();
				i = 1;
			}
		} else {
			if (hasParent) {
				str = this.buildSheetDetailJson(Long.valueOf(0L));
			} else {
				str = this.getItemValue();
			}
			i = 2;
		}
		// The list stays hidden and busy stays set until the handler processes the worker's
		// message.
		this.listView.setVisibility(View.GONE);
		this.busy = true;
		new WorkThread(str, i, 0) {
			public void run() {
				try {
					// Message codes: 20 for nothing to load or no timestamp update, 21 carries the
					// query result, and 2 for a failed query or an empty updateLastTime.
					if (StringUtils.isNullOrEmpty(name)) {
						getHandler().sendEmptyMessage(20);
					} else if (priority == 1) {
						reload(false);
						TransDataResult result = appContext.getUserSession().queryData(getDownloadType(), name);
						// This result is passed to the handler without being closed, so the
						// receiver owns it.
						getHandler().sendMessage(getHandler().obtainMessage(21, 0, 0, result));
					} else if (priority == 2) {
						TransDataResult result = appContext.getUserSession().queryData(getDownloadType(), name);
						if (result.getRet() == 1) {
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
					// busy is cleared here only on an exception; normal completion leaves that to
					// the handler.
					busy = false;
				}
			}
		}.start();
	}

	protected String getParam(String paramName) {
        paramName = "@" + paramName;
        if (this.paramMap.containsKey(paramName)) {
            return (String) this.paramMap.get(paramName);
        } else {
            return "";
        }
    }

	/**
	 * A numeric string in a date or time field is taken as epoch milliseconds. Non-numeric text,
	 * and a value whose parse fails, come back unchanged.
	 */
	protected String formatValue(String editMode, String value) {
		if (("Date".equals(editMode)) || ("Time".equals(editMode)) || ("DateTime".equals(editMode))) {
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
	 * The key is an item index or a negative trigger code such as -102 for SAVE. Each listed
	 * dependent item is reloaded in list order.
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
			// Stores the name relative to the temp folder, e.g. rootDir + "tmp/a.jpg" becomes
			// "a.jpg".
			additionalText = additionalText.replace(rootDir + "tmp/", "");
			JSONObject localJSONObject = getItemAt(position);
			try {
				localJSONObject.put("AdditionalText", additionalText);
				localJSONObject.put("Status", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			this.pendingImageView = null;
			this.itemAdapter2.notifyDataSetChanged();
		}
	}

	protected void loadAdjacentSheet(boolean isNext) {
		if (!hasParent()) {
			// The column positions read below (1, 4, 5, 6, 7, 10) must match the column order
			// returned by querySheetNeighbor.
			Cursor cursor = this.auditService.querySheetNeighbor(this.keyValue, Long.valueOf(this.bizTime.getTime()),
					this.sheetCode2, isNext);
			if (cursor.getCount() == 0) {
				MessageDialogs.showToast((Context) this, isNext ? "后面已没有表单!" : "前面已没有表单!");
			} else {
				this.pageIndex = this.listView.getFirstVisiblePosition();
				cursor.moveToFirst();
				this.extValue = "";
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

	protected JSONObject getItem(int index) {
		return items.get(index);
	}

	protected void showTotal() {
		// Totals within ±0.000001 count as zero and show blank, e.g. 3.5 shows "3.5分" and 2.0
		// shows "2分".
		if ((this.totalValue > -1.E-006D) && (this.totalValue < 1.E-006D))
			this.subtitleView.setText(" ");
		else
			this.subtitleView.setText(ConvertUtils.getNum2Str(this.totalValue, "0.##") + "分");
	}

	/**
	 * Rows must come sorted by group code (column 1). A new option list starts each time the code
	 * changes, and an empty option value becomes "0".
	 */
	protected void loadGroups(String paramString) {
        loadSheetInfo(paramString);
        String str = "";
        this.childOptions = new HashMap();
        ArrayList localArrayList = null;
        Cursor localCursor = query(this.sheetCode2, "-1");
        localCursor.moveToFirst();
        while (!localCursor.isAfterLast()) {
            String str2 = localCursor.getString(1);
            if (!str.equals(str2)) {
                str = str2;
                localArrayList = new ArrayList();
                this.childOptions.put(str, localArrayList);
            }
            HashMap<String, String> temp = new HashMap();
            temp.put("Code", localCursor.getString(2));
            temp.put("Name", localCursor.getString(3));
            String str1 = localCursor.getString(4);
            if (StringUtils.isNullOrEmpty(str1))
                str1 = "0";
            temp.put("Value", str1);
            temp.put("NeedAdditon", localCursor.getString(5));
            temp.put("AdditionalTpl","");
            localArrayList.add(temp);
            localCursor.moveToNext();
        }
        localCursor.close();
    }

	protected void setButtonText(String paramString1, String paramString2) {
		Button localButton;
		if ((this.namedViews != null) && ((this.namedViews.get(paramString1)) != null)
				&& ((this.namedViews.get(paramString1) instanceof Button))) {
			localButton = (Button) (this.namedViews.get(paramString1));
			localButton.setText(paramString2);
		}
	}

	protected double weightedTotal() {
		double d = 0.0D;
		if (items != null)
			for (int i = 0; i < items.size(); i++)
				d += getItem(i).optDouble("WeightedValue", 0.0D);
		return d;
	}

	protected JSONObject getItemAt(int index) {
		return this.items.get(index);
	}

	protected void loadSheetInfo(String sheetCode) {
		// Reset first, so that when no definition row exists the sheet ends with properties 0 and
		// an empty script.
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
	 * Only Event_L items whose LoadScript JSON has Event "CheckValue" and a CheckSql are queried.
	 * The first row gives the value (column 0) and, if present, an extra value (column 1). Returns
	 * null otherwise or on any error.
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

	public boolean trySave() {
		return this.save();
	}

	/**
	 * cacheEnabled marks a save in progress. It is set before validation so a repeated tap only
	 * shows the wait alert, and cleared again if validation fails. On success it stays set until
	 * clearSaving.
	 */
	public boolean save() {
		boolean bool = false;
		if (this.cacheEnabled) {
			MessageDialogs.showAlert(this, "正在保存,请稍候!");
		} else {
			this.cacheEnabled = true;
			if (!validateSheet()) {
				this.cacheEnabled = false;
			} else {
				getHandler().sendEmptyMessage(1010);
				bool = true;
			}
		}
		return bool;
	}

	protected boolean isListType(String paramString) {
		return (paramString != null) && (paramString.startsWith("List"));
	}

	/**
	 * The order of the checks matters. "@&x.y" is returned literally as "x.y" before the
	 * dotted-reference check. Any other "@" name containing a dot never reaches paramMap. An
	 * unknown "@" name yields "", and plain text is returned as is.
	 */
	protected String resolveValue(String paramString) {
		String str1 = paramString;
		if (StringUtils.isNullOrEmpty(str1)) {
			str1 = "";
		} else if (str1.startsWith("$")) {
			String str2 = null;
			str2 = str1;
			List<String> localList = new ArrayList();
			try {
				String str3 = expandExpression(-1, str2, localList, false);
				str1 = str3;
				// When the expansion collects arguments, the first argument replaces the expanded
				// text.
				if (localList.size() > 0)
					str1 = localList.get(0);
			} catch (Exception localException) {
				Log.d("SheetDetailActivity", "getParamValue:" + str2 + "," + localException.getMessage());
				str1 = str2;
			}
		} else if (str1.startsWith("@&")) {
			str1 = str1.substring(2);
		} else if ((str1.contains(".")) && (str1.startsWith("@"))) {
			// "@Group.Field" refers to a field of another item
			str1 = resolveRef(str1.substring(1));
		} else if ("@Now".equals(str1))
			str1 = "" + DisplayUtils.serverTimeMillis();
		else if ("@Date".equals(str1))
			str1 = "" + ConvertUtils.getDateDay(Long.valueOf(DisplayUtils.serverTimeMillis()));
		else if ("@OperMode".equals(str1))
			str1 = this.cloneMode ? "1" : "0";
		else if ("@Today".equals(str1))
			str1 = "" + ConvertUtils.getDateDay(Long.valueOf(DisplayUtils.serverTimeMillis()));
		else if (("@Total".equals(str1)) || ("@Sheet_Total".equals(str1)))
			str1 = ConvertUtils.getNum2Str(this.totalValue, "0.#####");
		else if (("@BizTime".equals(str1)) || ("@Sheet_BizTime".equals(str1)))
			str1 = "" + this.bizTime.getTime();
		else if ("@TriggerFrom".equals(str1)) {
			if (this.itemCodes.size() == 0)
				str1 = "";
			else
				str1 = this.itemCodes.get(0);
		} else if (this.paramMap.containsKey(str1)) {
			str1 = "" + this.paramMap.get(str1);
		} else if (str1.startsWith("@")) {
			str1 = "";
		}
		return str1;
	}

	protected void clearSaving() {
		this.cacheEnabled = false;
	}

	protected JSONObject findItemByName(String paramString) {
		if (!StringUtils.isNullOrEmpty(paramString)) {
			for (int i = 0; i < this.groupItems.size(); i++) {
				JSONObject localJSONObject = this.groupItems.get(i);
				if (paramString.equals(localJSONObject.optString("Item")))
					return localJSONObject;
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
			int k = itemInfos.size();
			for (int j = 0; j < k; j++) {
				ItemModel itemModel = itemInfos.get(j);
				if (itemCode.equals(itemModel.title))
					return j;
			}
		}
		return i;
	}
	
	@Override
	protected void closeActivity() {
		this.hideLoading2();
		if (this.auditDone) {
			Intent localIntent = new Intent();
			localIntent.putExtra("ParentID", this.parentId);
			localIntent.putExtra("SheetID", this.sheetId);
			localIntent.putExtra("Total", this.totalValue);
			localIntent.putExtra("BizTime", this.bizTime.getTime());
			if (this.deleteDone) {
				// After a delete, ResultState is fixed at "4", and @P_Return_State is skipped so
				// it cannot override that.
				localIntent.putExtra("ResultState", "4");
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
			setResult(-1, localIntent);
		}
		this.imageCache.clear();
		finish();
	}

	/**
	 * Expects "Group.Field" without the "@" and with a dot present. "Item.*" is returned
	 * unchanged, and special codes give their negative index rather than -1.
	 */
	protected String resolveRef(String itemCode) {
		int i = itemCode.indexOf(".");
		String str1 = itemCode.substring(0, i);
		if ("Item".equals(str1))
			return itemCode;
		String str2 = itemCode.substring(i + 1);
		i = indexOfItem(str1);
		if (i != -1)
			return getItemField(i, str2);
		return "";
	}

	protected boolean isTextInput(String inputType) {
		return (!("Number".equals(inputType))) && (!("NumNeg".equals(inputType))) && (!("NumInt".equals(inputType)))
				&& (!("NumNegInt".equals(inputType))) && (!("BarText".equals(inputType))) && 
				(!("UserText".equals(inputType)));
	}

	protected boolean validateSheet() {
		boolean bool = false;
		if (items == null) {
			MessageDialogs.showAlert(this, "加载失败，不能保存。");
			return bool;
		}
		// -102 is the index of the SAVE trigger
		refreshLinked(-102);
		if (checkRequired) {
			for (int i = 0; i < items.size(); i++) {
				JSONObject localJSONObject = getItem(i);
				// A missing AllowNull counts as 0, so the item is required. A non-empty
				// AdditionalText alone satisfies it.
				if (((localJSONObject.optInt("AllowNull") == 0)
						&& (StringUtils.isNullOrEmpty(localJSONObject.optString("Value"))))
						&& (StringUtils.isNullOrEmpty(localJSONObject.optString("AdditionalText")))) {
					MessageDialogs.showAlert(this, "项目[" + localJSONObject.optString("Name") + "]" + "不允许为空。");
					return bool;
				}
			}
		}
		final String checkFailMsg = getParam("P_CheckFailMsg");
		final String checkFailTitle = getParam("P_CheckFailTitle");
		if (!TextUtils.isEmpty(checkFailMsg)) {
			final String failState = getParam("P_CheckFailState");
			// The check-fail parameters are consumed here, so the next save attempt sees them only
			// if they are set again.
			removeParam("P_CheckFailMsg");
			removeParam("P_CheckFailState");
			removeParam("P_CheckFailTitle");
			if ("2".equals(failState)) {
				// State "2" only informs the user, and the save still goes ahead.
				MessageDialogs.showMessage(this, (TextUtils.isEmpty(checkFailTitle) ? "校验不成功，请检查！" : checkFailTitle) + "\n" + checkFailMsg);
			} else if ("3".equals(failState)) {
				DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface paramDialogInterface, int paramInt) {
						// Confirming a "3" failure posts the save message directly and skips
						// validation. The in-progress flag that save() cleared is set again here.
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

	protected String getFileName(String fileName) {
		// Without a "/", lastIndexOf gives -1 and the whole name is returned.
		return fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code relies on pendingImageView carrying the item position in view_tag_id.
		// For 12, an existing file is preferred over the "Photograph" bytes.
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

}
