package com.ralderel.common.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import com.ralderel.common.action.ActionParser;
import com.ralderel.common.adapter.JsonExpandableListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.helper.WorkThread;
import com.ralderel.common.storage.SheetRepository;
import com.ralderel.common.view.sheetoption.OptionCallbacks;
import com.ralderel.common.view.sheetoption.SheetOption;
import com.ralderel.common.view.sheetoption.SheetOptionController;
import com.ralderel.core.dataservice.DownloadManager;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SheetDetailBase extends BaseActivity {
	
	private static class CachedImage {
		Bitmap bitmap;
		// 图片大小
		int width;
		int height;
	}
	
	// 触发类事件名称
	protected static String TypeVar = "Var";		// 局部变量类型
	protected static String sqlLoadType = "SQL_L";
	protected static String sqlSaveType = "SQL_S";
	protected static String methodSaveType = "Method_S";
	public static String eventLoadType = "Event_L";
	// 定义事件参数类型
	protected static String TypeSetText = "SetText";
	protected static String TypeSetValue = "SetValue";
	protected static String TypeSheet = "Sheet";
	protected static String TypeDslExpr = "DSLExpr";
	protected static String TypeTrigger = "TrigerItem";// 触发刷新条目
	public static String TypeSheetOption = "SheetOption";		// 问卷选项
	
	
	protected List<JSONObject> groupItems;
	
	// 解析 JSON 代码的工具类
	protected ActionParser itemAdapter;

	protected String sheetId;
	protected String sheetCode;
	protected String parentId;
	protected boolean addParentNew;
	protected String keyValue;
	protected String sheetName;
	
	protected BaseGlobal appContext;
	protected SheetRepository auditService;
	protected boolean checkRequired;	// 需要检查必输字段
	
	protected String opUpdate;
	
	protected OptionCallbacks.ItemCodeFormatter optionParser = new OptionCallbacks.ItemCodeFormatter() {
		@Override
		public String formatItemCode(int index, String code, List<String> paramSql, boolean addValue) throws Exception {
			return expandExpression(index, code, paramSql, addValue);
		}
	};
	
	protected JsonExpandableListAdapter itemAdapter2 = null;
	
	protected void dispatchItemAction(final int index, String triggerType, final JSONObject ruleItem, final JSONObject shortItem, boolean result) {
		if (TypeSheet.equals(triggerType)) {
			//*** 调用其他模块
			String sheetId =  ruleItem.optString("ID");
			// A leading "@" marks a reference that is resolved before use. An empty ID falls back
			// to the item's AdditionalText.
			if(!StringUtils.isNullOrEmpty(sheetId)&&sheetId.startsWith("@")){
				sheetId = resolveValue(sheetId);
			}
			if (StringUtils.isNullOrEmpty(sheetId)) {
				sheetId = shortItem.optString("AdditionalText");
			}
			// 要打开的子表单的代码
			String sheetCode = ruleItem.optString("Code");
			if(!StringUtils.isNullOrEmpty(sheetCode)&&sheetCode.startsWith("@")){
				sheetCode = resolveValue(sheetCode);
			}
			// Without a sheet code nothing is opened, even when an ID is present.
			if(!StringUtils.isNullOrEmpty(sheetCode))
				openSheetRecord(index, sheetId, sheetCode, result, ruleItem.optJSONObject("Params"));
		} else if (TypeDslExpr.equals(triggerType)) { // 刷新其他项的值
			getScriptEngine().items.clear();
			// 是否自动单条选择或者弹出选择框
			boolean autoSelect = "1".equals(ruleItem.optString("AutoSel"));
			// 参数含义Title=表格行名称
			String title = ruleItem.optString("Title");
			// If evaluation fails, the unevaluated title is kept. An empty result falls back to
			// the default title below.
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
				registerItemDependencies(index, itemAdapter.items.get(0));
			} else {
				String[] items = new String[count];
				for (int i = 0; i < count; i++) {
					items[i] = itemAdapter.items.get(i).getName();
				}
				Dialog dlg = new AlertDialog.Builder(SheetDetailBase.this)
						.setIcon(DisplayUtils.getDefaultIcon(SheetDetailBase.this))
						.setTitle(title).setItems(items, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// The list is read when the user clicks, not copied when the
								// dialog is built.
								registerItemDependencies(index, itemAdapter.items.get(which));
							}
						}).setPositiveButton("\u9000\u51fa", null).create();
				// Touching outside does not dismiss the dialog. The user must pick an entry or
				// press the exit button.
				dlg.setCanceledOnTouchOutside(false);
				dlg.show();
			}
		} else if (TypeTrigger.equals(triggerType)) { // 刷新其他项的值
			int targetIndex = indexOfItem(ruleItem.optString("Target"));
			if (targetIndex != -1) {
				refreshItemView(targetIndex);
			}
		} else if (TypeSheetOption.equals(triggerType)) {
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
						// Reset to -1 before scanning so an earlier selection does not survive
						// when no entry matches. The loop breaks on the first match, so at most
						// one index is checked.
						int count = items.length();
						// 只取第一个匹配的选项
						soption.checkedIndex = -1;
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
						// A fresh array starts all false. Entries without "Code", or whose
						// ItemCode finds no item, stay unchecked.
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
						// -1 means nothing is selected, and sVal stays "". Indexes outside the
						// items array are ignored the same way.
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
						// Every option's ItemCode is written. The selected one gets its Code and
						// InputVal, and all others are cleared to "" so a previous choice does not
						// linger.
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
							// checked must have at least items.length entries. The click listener
							// allocates it with exactly that length.
							if (checked[i]) {
								// MultiSel joins Codes and MultiSel_T joins Names. Every part is
								// followed by a comma, so checked codes "A" and "C" give "A,C,"
								// with a trailing comma.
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
					// An index outside groupItems skips the answer text, but dependents are still
					// refreshed.
					if (index >= 0 && index < groupItems.size()) {
						JSONObject currItem = groupItems.get(index);
						setAnswerText(index, currItem, sVal);
					}
					// 刷新目标项
					refreshDependents(index);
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
		if(StringUtils.isNullOrEmpty(action)) return;	
		showProgress("\u52a0\u8f7d\u6570\u636e\u3002\u3002\u3002");	
		
		List<String> paramSql = new ArrayList<String>();
		try {
			// expandExpression rewrites the SQL and appends one value to paramSql per placeholder,
			// in order.
			action = expandExpression(index,action, paramSql,false);
		} catch (Exception e1) {
			MessageDialogs.showAlert(SheetDetailBase.this, this.getItemTitle(index)+"\u521d\u59cb\u5316sql\u5931\u8d25\uff01"+e1.getMessage());
			return;
		}
		// Action1 对象
		StringBuilder sb = new StringBuilder();
		// This builds {"loadSqlData":{"Sql":...,"Params":[{"Value":...},...]}}. With no
		// parameters, Params is an empty array.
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
		new WorkThread(sb.toString(), index ,result?1:0){
			@Override
			public void run() {
				try {
					// On success the result is posted as message 1011 with the TransDataResult as
					// obj. On an exception it is only logged, and no message is sent.
					TransDataResult transData = appContext.getDataService().request(getDownloadType(),name);
					// 结果作为 Handler 的附加参数回传
					getHandler().sendMessage(getHandler().obtainMessage(1011,priority,timeout, transData));
				} catch (Exception e){
					Log.e(appContext.getTag(),"loadSqlData "+e.getMessage());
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
			openMediaAction(index, answerType, isAttach, mediaFile);
		} else if ("Audio".equals(answerType)||"Video".equals(answerType)) {
			// 打开播放音频 视频
			openMedia(index, answerType, mediaFile);
		} else if ("ImageShow".equals(answerType)) {
			// 显示 URL 图片
			if (isAttach) {
				// A non-attachment ImageShow needs no file action. Redrawing the list lets the
				// adapter show the image.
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
		Log.d(appContext.getTag(), "check download:" + httpSource);
		// 下载文件
		final JSONObject item = getItem(index);
		// A missing DownState reads as 0. Any positive state (1 = downloading, 2 = done) returns
		// at once. State 0 or -2 goes on, but after a failure (-2) the download is only retried
		// when isAttach is true.
		final int downState = item.optInt("DownState");
		// 已经下载或正在下载，则不处理
		if (downState > 0) {
			return;
		}
		// 如果之前没有下载， 或者指定了重新下载 (isAttach == true)
		if (isAttach || downState == 0) {
			try {
				// Set to 1 before the download starts so a second call for the same item returns
				// early instead of starting a parallel download.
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
					hideProgress();
					// 将附件改名
					File file = new File(result + "");
					if (file.exists()) {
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
					hideProgress();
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
			// The lowercase prefix test also accepts "https" and "ftps". Anything else is treated
			// as a server-relative path, e.g. "/files/a.jpg" becomes getServerUrl() +
			// "/files/a.jpg".
			if (!httpSource.toLowerCase(Locale.getDefault()).startsWith("http") && !httpSource.toLowerCase(Locale.getDefault()).startsWith("ftp")) {
				filePathURI = appContext.getDataService().getServerUrl() + httpSource;
			}
			
			Log.d(appContext.getTag(), "download file:" + filePathURI);
			dm.obj = getFileName(filePathURI);
			showLoading("\u4e0b\u8f7d\u9644\u4ef6[" + dm.obj + "]");
			// The data is written to filePath + ".tmp" and only renamed to filePath on completion,
			// so a partly written file never sits at filePath. The error handler deletes the same
			// ".tmp" name.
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
		try {
			// -1 means "leave unchanged". Visible maps any non-zero value to 1, while ReadOnly,
			// DisableClone and TrigerEvent become 1 only for exactly 1. For example, 5 makes an
			// item visible but not read-only.
			if (visible != -1)
				item.put("Visible", visible == 0 ? 0 : 1);
			if (readonly != -1)
				item.put("ReadOnly", (1 == readonly ? 1 : 0));
			if (allowNull != -1) {
				// Once any item is made non-nullable, checkRequired is set and is not cleared
				// here.
				int nullable = allowNull == 0 ? 0 : 1;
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
			// -1 marks a column absent from the cursor. applyItemFlags is only called when at
			// least one flag column exists.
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
				// A WeightedValue of -1 in the cursor means "no weight" and leaves the item
				// untouched.
				if (xval != -1) {
					double prev = item.optDouble("WeightedValue", 0);
					item.put("WeightedValue", xval);
					// 如果修改的新值与旧值不等，置修改状态值为1
					if (xval != prev)
						item.put("Status", 1);
					// The running total is adjusted by the difference, not the new value. Previous
					// 2 and new 5 add 3; an unchanged value adds 0.
					addTotal(xval - prev);
				}
			}
			String name;
			// Every column whose name starts with "P_" is stored as a parameter under its full
			// column name, as a string.
			for (int k = 0; k < mCursor.getColumnCount(); k++) {
				name = mCursor.getColumnName(k);
				if (name.startsWith("P_")) {
					putParam(name, (Object) mCursor.getString(k));
				}
			}
			// Dependents are refreshed only after all columns have been applied, so they see the
			// final state.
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
		// There are three cases. With a matching option, its Code, Name and numeric Value are
		// copied. For Bool, "0" zeroes the score. Otherwise the score is kept and only the value
		// changes.
		HashMap<String, String> retMap = findOption(itemCode, answer);
		try {
			double prev = item.optDouble("WeightedValue", 0);
			double scoreValue = 0;
			if (retMap != null) {
				// A non-numeric option Value throws here before any field is written, and the
				// catch leaves the item and the total unchanged.
				scoreValue = Double.parseDouble(retMap.get("Value"));
				// addAnswer must not be null here. Status becomes 1 when the code, the additional
				// text or the score differs.
				if (!retMap.get("Code").equals(item.optString("Value")) || !addAnswer.equals(item.optString("AdditionalText"))
						|| prev != scoreValue) {
					item.put("Status", 1);
				}
				item.put("Value", retMap.get("Code"));
				item.put("WeightedValue", scoreValue);
				item.put("ValueText", retMap.get("Name"));
				item.put("AdditionalText", addAnswer);
			} else if ("Bool".equals(item.optString("AnswerType"))) {
				// Any Bool answer other than "0" keeps the previous score rather than restoring
				// one, so "1" after "0" stays at 0.
				scoreValue = "0".equals(answer) ? 0 : prev;
				if (!answer.equals(item.optString("Value")) || prev != scoreValue) {
					item.put("Status", 1);
				}
				item.put("WeightedValue", scoreValue);
				item.put("Value", answer);
			} else { // 无权重值
				scoreValue = prev;
				if (!answer.equals(item.optString("Value"))) {
					item.put("Status", 1);
					item.put("Value", answer);
					item.put("ValueText", "");
					item.put("AdditionalText", addAnswer);
				}
				item.put("WeightedValue", scoreValue);
			}
			// The total always changes by the score delta. In the non-weighted branch this is 0.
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
		// "Item" is set before any expression or SQL runs so they can refer to the current item
		// code.
		putParam("Item", (Object) itemCode);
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
			// For SQL_L, SQL_S and Method_S, a non-list answer type is handled by the load call
			// and returns. List types fall through to the Content handling below.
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
			// On the fall-through path the passed action is replaced by the item's own Content.
			action = item.optString("Content");
			if(TextUtils.isEmpty(action)) return;
			// The prefix test is case-sensitive: only a lowercase "select" is run as a SQL load.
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
}
