package com.ralderel.common.ui;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.ralderel.common.action.ActionItem;
import com.ralderel.common.storage.SheetRepository;
import com.ralderel.common.helper.WorkThread;
import com.ralderel.common.model.ItemModel;
import com.ralderel.common.model.ItemOption;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SheetDetailBase extends BaseActivity {
	protected static String moreButton = "MOREBTN";
	protected static String emptyTag = "";
	protected static String nextAction = "NEXT";
	protected static String addButton = "";
	protected static String auditAction = "AUDIT";
	protected static String audit2Action = "AUDIT2";
	protected static String saveAction = "SAVE";
	protected static String TypeSheet = "Sheet";
	protected static String inputAction = "INPUT";

	protected List<ItemModel> itemInfos;
	protected List<String> itemCodes;
	protected SparseArray<List<Integer>> dependencies;
	protected String parentId;
	protected double totalValue;
	protected String lastSheetId;
	protected String opUpdate;
	protected String keyValue;
	protected BaseGlobal appContext;
	protected boolean busy = false;
	protected String baseSheetId;
	protected String needCheck;
	protected int status;
	protected ViewGroup container;
	protected com.ralderel.common.adapter.JsonExpandableListAdapter itemAdapter2 = null;
	protected boolean addNew;
	protected boolean checkRequired;
	protected int selectedIndex;
	protected View selectedView;
	protected String fieldName;
	protected boolean addParentNew;
	protected ViewGroup bottomBar;

	public abstract Cursor query(String glance, String params);

	protected List<JSONObject> items;
	protected String sheetCode;
	protected String sheetId;
	protected String extValue;
	protected boolean cacheEnabled;

	protected List<ContentValues> originalValues;
	protected List<ContentValues> deletedRecords;
	protected Date bizTime;

	protected boolean modified;
	protected boolean initialized;
	protected boolean dataReady = false;
	protected int editPosition;
	protected com.ralderel.common.view.DateRangePickerDialog dateTimePicker;

	protected boolean readOnly;
	protected SheetRepository auditService;
	protected TextView statusView;

	protected List<JSONObject> groupItems;
	protected int pageIndex;

	protected boolean hasParent() {
		return !"-1".equals(parentId);
	}

	protected void cloneSheet() {
		hideLoading2();
		// 清除已加载的数据
		originalValues.clear();
		deletedRecords.clear();
				// 是否允许复制下级
				String copySheetId = sheetId;
				boolean copySubSheet = canClone(copySheetId);

				this.extValue = "";
				// 变单方为操作人
				this.opUpdate = fieldName;
				this.lastSheetId = this.opUpdate;
				// 生成单号
				sheetId = com.ralderel.common.helper.DisplayUtils.newId();
				addNew = true;
				// 取服务器时间
				bizTime = com.ralderel.common.helper.DisplayUtils.serverNow();
				status = 0;
				dataReady = false;
				cacheEnabled = false;
				busy = false;
				initParams();
				// 复制明细
				putParam("P_CloneSheet", 1);
				cloneDetailItems();
				putParam("P_CloneSheet", 2);
				updateButtonVisibility();
				setDate(bizTime);
				// 显示状态
				statusView.setText("");
				totalValue = weightedTotal();
				showTotal();

				confirmCopySubSheet(copySheetId, copySubSheet);
			}

	protected void cloneDetailItems() {
		if (items != null) {
			int count = items.size();
			if (count != 0) {
				groupItems.clear();
				for (int i = 0; i < count; i++) {
					JSONObject item = this.getItem(i);
					String hasValue = this.getItemField(i, "HasData");
					try {
						if ("1".equals(hasValue)) {
							if (item.optInt("DisableClone", 0) == 0) {
								// 可复制数据
								item.put("Status", 1);
								item.put("UpdateFlag", 1);
								item.put("NewFlag", 1);
							} else {
								// 禁止复制数据,清空
								item.put("Status", 0);
								item.put("Value", (String) "");
								item.put("WeightedValue", (String) "");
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

						item.put("",
								"");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				if (selectedView == null) {
					// 显示全部明细
					groupItems.addAll(items);
				} else {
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

	protected void resetSheet() {
		hideLoading2();
		// 清空数据
				this.totalValue = 0;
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
				showBizDate(bizTime);
				// 设置可输入
				setViewVisibility(saveAction, 0);
				showTotal();
				// 清空参数
				initParams();
				clearAndHide();
	}
	
	protected void updateButtonVisibility() {
		int nHasParent = 8;
		int isAddNew = 4;
		// 审核按钮显示
		this.putParam("SheetStatus", this.status);
		this.putParam("SheetCheck", this.needCheck);
		if ("1".equals(needCheck)) {
			if (status == 0) {
				setButtonText(auditAction, "");
				setItemEnabled(auditAction, true);
				setButtonText(audit2Action,"");
				setItemEnabled(audit2Action, false);
			} else if (status == 1) {
				setButtonText(auditAction, "");
				setItemEnabled(auditAction, false);
				setButtonText(audit2Action,"");
				setItemEnabled(audit2Action, true);
			} else if (status == 2) {
				setButtonText(auditAction,"");
				setItemEnabled(auditAction, false);
				setButtonText(audit2Action,"");
				setItemEnabled(audit2Action, false);
			} else {
				setButtonText(auditAction, "");
				setItemEnabled(auditAction, false);
				setButtonText(audit2Action,"");
				setItemEnabled(audit2Action, false);
			}
		} else {
			setButtonText(auditAction, "");
			setItemEnabled(auditAction, false);
			setButtonText(audit2Action, "");
			setItemEnabled(audit2Action, false);

		}
		setViewVisibility(addButton, hasParent() ? nHasParent : 0);
		setViewVisibility(emptyTag, hasParent() ? isAddNew : 0);
		setViewVisibility(nextAction, hasParent() ? isAddNew : 0);
		setViewVisibility(moreButton, !hasParent() || !addNew ? 0 : isAddNew);
		if (bottomBar != null) {
			bottomBar.setVisibility(!addNew ? 0 : nHasParent);
		}
	}

	public Cursor queryCursor(String glance, String[] params) {
		if (StringUtils.isNullOrEmpty(glance))
			return null;
		
		if (glance.startsWith("")) {
			return appContext.getDatabase().rawQuery(
					glance.substring(4), params);
		} else if (glance.toLowerCase(Locale.getDefault()).contains("from")) {
			return appContext.getDatabase().query(glance, params);
		} else {
			return appContext.getDatabase().rawQuery(glance, params);
		}
	}

	protected String mergeQueryValue(int selectIndex, String query, String tag) {
		String value = "";
		List<String> paraNames = new ArrayList<String>();
		try {
			query = expandExpression(selectIndex, query, paraNames, false);
			Cursor c = queryCursor(query,
					(String[]) paraNames.toArray(new String[paraNames.size()]));
			ArrayList<Object> data = new ArrayList<Object>();
			String[] columns = c.getColumnNames();
			c.moveToFirst();
			while (!c.isAfterLast()) {
				data.add(appContext.getDatabase().cursorToMap(c, columns));
				c.moveToNext();
			}
			c.close();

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

	protected String mergeItemValues(int index, String whenExpr,
			String whereExpr, String itemExpr, String splitter) {
		StringBuilder sb = new StringBuilder();
		List<String> pa = new ArrayList<String>();
		try {
			boolean whenValue = true;
			if (!StringUtils.isNullOrEmpty(whenExpr)) {
				whenValue = "1".equals(querySingleValue(index, whenExpr, pa,
						false));
			}
			if (!whenValue)
				return sb.toString();

			String exWhere = "", exItem = "";
			List<String> exWherePa = new ArrayList<String>();
			List<String> exItemPa = new ArrayList<String>();
			exWhere = expandExpression(index, whereExpr, exWherePa, false);
			exItem = expandExpression(index, itemExpr, exItemPa, false);
			for (int i = 0; i < items.size(); i++) {
				boolean filter = true;
				if (!StringUtils.isNullOrEmpty(whereExpr)) {
					pa.clear();
					for (String s : exWherePa) {
						if (s.startsWith("Item."))
							pa.add(this.getItemField(i, s.substring("Item."
									.length())));
						else
							pa.add(s);
					}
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
					if (!TextUtils.isEmpty(val)) {
						if (sb.length() > 0) {
							sb.append(splitter);
						}
					}
					sb.append(val);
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
		Cursor c = queryCursor(query, params);
		if (c.moveToFirst() && c.getColumnCount() > 0) {
			result = c.getString(0);
		}
		c.close();
		return result;
	}

	protected String buildSheetDetailJson(Long lastTime) {
		showProgress("下载明细。。。");
		StringBuilder sb = new StringBuilder("{");
		sb.append("\"getSingleSheetDetail\":")
				.append("{").append("")
				.append(sheetId).append("\"")
				.append(",\"LastTime\":").append(ConvertUtils.Date2Json(lastTime.longValue()))
				.append("}");
		sb.append("}");
		return sb.toString();
	}

	protected String formatDate(String format, Date date) {
		if ("Date".equals(format)) {
			return ConvertUtils.getDate2Str(date, "yyyy-MM-dd");
		} else if ("Time".equals(format)) {
			return ConvertUtils.getDate2Str(date, "");
		} else if ("DateTime".equals(format)) {
			return ConvertUtils.getDate2Str(date, "yyyy-MM-dd HH:mm");
		} else {
			return ConvertUtils.getDate2Str(date, "yyyy-MM-dd");
		}
	}

	public void openSheet() {
		appContext.onActivityStart(this, fieldName);
	}


	protected void addTotal(double value) {
		totalValue += value;
		showTotal();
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

	protected void selectItem(int index) {
		// 取合并填写明细
		this.selectedIndex = -1;
		this.groupItems.clear();
		this.itemCodes.clear();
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

	protected void addDependency(int source, int depend) {
		if (dependencies.indexOfKey(source) < 0) {
			dependencies.put(source, new ArrayList<Integer>());
		}
		List<Integer> deps = dependencies.get(source);
		deps.add(depend);
	}

	protected void handleResult(int requestCode, Intent data) {
		switch (requestCode) {
		case 201:
			Bundle bundle = data.getExtras();
			putParam("ResultTotal", ConvertUtils.getNum2Str(bundle.getDouble("Total"),"0.#####"));
			putParam(
					"ResultBizTime",
					bundle.getLong(""));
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
			if (!loadItem(editPosition, true)) {
				refreshDependents(editPosition);
			} else if (itemAdapter2 != null) {
				itemAdapter2.notifyDataSetChanged();
			}
			modified = true;
			break;
		}
	}

	protected void onItemSelected(int index, ActionItem actionItem) {
		int indexFrom = indexOfItem(actionItem.getTarget());
		if (indexFrom != -1) {
			triggerDependents(indexFrom);
		}
	}

	protected void registerItemDependencies(int selectedIndex, ItemModel item) {
		if (!StringUtils.isNullOrEmpty(item.summary)
				|| !StringUtils.isNullOrEmpty(item.link)) {
			if (!StringUtils.isNullOrEmpty(item.subtitle)) {
				// 获取依赖项
				String[] depends = item.subtitle.split(",");
				for (String dependItem : depends) {
					int indexFrom = indexOfItem(dependItem.trim());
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
		final String text = formatDate((String) picker.tag, startDate);
		this.putParam(inputAction, text);
		ItemOption opt = loadItemInfo(index);
		this.removeParam(inputAction);
		if (opt != null && !TextUtils.isEmpty(opt.getMessage())) {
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
										detailItemListener.onValueSet(index,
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
		detailItemListener.onValueSet(index, text);
	}

	protected void openSheetRecord(final int index, final String sheetId,
			String SheetCode, boolean bDownload, JSONObject ext) {
		try {
			Cursor c = appContext.getDataSync().getSheetRepository()
					.querySheetByCode(sheetId, SheetCode);
			if (!c.moveToFirst()) {
				com.ralderel.common.dialog.MessageDialogs.showAlert(this, getItemTitle(index)
						+ "");
				c.close();
				return;
			}

			if (StringUtils.isNullOrEmpty(c.getString(1))) {
				if (bDownload && !StringUtils.isNullOrEmpty(sheetId)) {
					c.close();
					if (!StringUtils.isNullOrEmpty(this.baseSheetId))
						downloadSheet(index, sheetId);
					return;
				}
			}

			long lastTime = !StringUtils.isNullOrEmpty(sheetId) ? c
					.getLong(4) : com.ralderel.common.helper.DisplayUtils.serverTimeMillis();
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
			if ((c.getInt(13) & 4) == 4)
			// 主从结构
			{
				bd.putString("SheetParentCode", "-1");
				bd.putString("ParentID", this.sheetId);
			} else {
				// 独立表单
				bd.putString("ParentID", "-1");
			}
			bd.putString("",
					sheetId);
			bd.putString("SheetCode", SheetCode);
			bd.putString("SheetName", c.getString(3));
			bd.putLong("",
					lastTime);
			bd.putDouble("TotalValue", c.getDouble(5));
			bd.putString("OP_Update", c.getString(7));
			bd.putInt("Status", c.getInt(6));
			bd.putString("NeedCheck", c.getString(10));
			bd.putString("OP_Create", c.getString(11));
			if (ext != null && ext.length() > 0) {
				StringBuilder sb = new StringBuilder("{");
				String other = "";
				JSONArray names = ext.names();
				for (int k = 0; k < names.length(); k++) {
					String key = names.optString(k);
					sb.append(other).append("\"").append(key).append("\":\"")
							.append(this.resolveValue(ext.optString(key)))
							.append("\"");
					other = ",";
				}
				bd.putString("ExtValue", sb.append("}").toString());
			}
			detail.putExtras(bd);
			c.close();
			editPosition = index;
			this.startActivityForResult(detail, 201);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	protected void downloadSheet(int index, String recordId) {
		StringBuffer buffer = new StringBuffer("{");
		buffer.append("\"getSingleSheet\":")
				.append("{").append("")
				.append(recordId).append("\"")
				.append("}");
		buffer.append(",\"getSingleSheetDetail\":")
				.append("{").append("")
				.append(recordId).append("\"")
				.append(",\"LastTime\":").append(ConvertUtils.Date2Json(ConvertUtils.minDateTime.longValue()))
				.append("}");
		buffer.append("}");
		showLoading("下载表单。。。");
		final String payload = buffer.toString();
		WorkThread thread = new WorkThread(payload, index, 0, recordId) {

			@Override
			public void run() {
				int position = this.priority;
				String sheetId = (String) this.payload;
				TransDataResult resp = null;
				try {
					resp = SheetDetailBase.this.appContext.getUserSession()
							.queryTrans(
									SheetDetailBase.this.getDownloadType(),
									name);
					if (resp.getRet() == 1) {
						SheetRepository sheetService = SheetDetailBase.this.appContext
								.getDataSync().getSheetRepository();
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

	private static class CachedImage {
		Bitmap bitmap;
		int width;
		int height;
	}
}
