package com.ralderel.common.ui;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.action.TypedValue2;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.WorkThread;
import com.ralderel.common.imageedit.ImageEditActivity;
import com.ralderel.common.storage.SheetRepository;
import com.ralderel.common.view.DateRangePickerDialog;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.FileUtils;
import com.ralderel.core.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SheetDetailBase extends BaseActivity {
	
	protected static String rootDir;
	protected BaseGlobal appContext;

	protected View selectedView;
	protected boolean sectionMode;
	protected List<JSONObject> groupItems;

	protected List<JSONObject> items;
	protected List<String> itemCodes;
	protected boolean cloneMode = false;

	protected SheetRepository auditService;

	protected void showBizDate(Date date) {
		dateView.setText(ConvertUtils.getDate2Str(date, getResources().getString(ResourceIds.String.view_format_date)));
	}

	//明细项的加载方式
	public static String eventLoadType = "Event_L";

	/**
	 * Copies AdditionalText from the saved rows into items that are loaded by a "Sheet" event and
	 * have not disabled cloning. WeightedValue is reset to 0 for those items. Empty texts are
	 * skipped, and when several rows match, the last non-empty one wins.
	 */
	protected void applyAdditionalTexts(List<ContentValues> values) {
		if (items != null) {
			int itemCount = items.size();
			JSONObject item;
			ContentValues v;
			String code, txt;
			for (int i = 0; i < itemCount; i++) {
				item = items.get(i);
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

	protected int selectedIndex;
	/**
	 * Group 2 is "@" followed by everything up to a delimiter (; , space ( ) + - * / | ! < > =
	 * quote or CR). Group 1 requires a non-word character or the start of the string before it, so
	 * an "@" directly after a letter or digit is not a parameter.
	 */
	protected Pattern paramPattern = Pattern.compile("([\\W]+|^)(@[^;, ()+\\-*/|!<>=\"'\r]+)");

	protected String getItemField(int index, String name) {
		JSONObject item = getItem(index);
		String result;
		// "1" when either Value or AdditionalText is non-empty, otherwise "0".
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
			// Unknown names read the raw item field of that name.
			result = item.optString(name);
		}
		return result;
	}

	/**
	 * Expands an expression in one of two modes and returns the result; null or empty input comes
	 * back unchanged with parameters untouched. Placeholders "?" and the entries added to
	 * parameters stay in the same order, so the caller can bind them by position.
	 */
	protected String expandExpression(int index, String expr, List<String> parameters, boolean dataFill) throws Exception {
		if (!StringUtils.isNullOrEmpty(expr)) {
			Matcher m;
			int e;
			StringBuffer sb = new StringBuffer();
			//使用$符的表达式解析
			if(expr.contains("$") && getExpressionEngine().isExpression(expr)) {
				TypedValue2[] vals = getExpressionEngine().parse(index, expr);
				final int len = vals.length;
				List<String> ls = new ArrayList<String>();
				for (int i = 0; i < len; i++) {
					if (vals[i].isCalc) {
						sb.append("?");
						parameters.add("" + vals[i].value);
					} else {
						ls.clear();
						sb.append(expandExpression(index, "" + vals[i].value, ls, false));
						parameters.addAll(ls);
					}
				}
				expr = sb.toString();
			} else {
				// Pattern mode: each @name is replaced either by its resolved value inline
				// (dataFill) or by "?" plus a parameter. For example, "a=@Code" becomes "a=?" with
				// parameters [resolveValue("@Code")].
				m = paramPattern.matcher(expr);
				e = 0;
				while (m.find()) {
					if (dataFill) {
						// Copying up to start(2) keeps the delimiter matched by group 1 and drops
						// only the @name itself.
						sb.append(expr.substring(e, m.start(2))).append(resolveValue(m.group(2)));
					} else {
						sb.append(expr.substring(e, m.start(2))).append("?");
						parameters.add(resolveValue(m.group(2)));
					}
					e = m.end(2);
				}
				sb.append(expr.substring(e));
				expr = sb.toString();
			}
		}
		return expr;
	}

	protected boolean dataReady = false;

	private static class CachedImage {
		Bitmap bitmap;
		int height, width;
	}

	public abstract boolean saveDetailRows(List<ContentValues> values, List<ContentValues> deletes);

	protected int uncheckedCount;
	protected int status;
	protected String calcScript;
	protected double totalValue;
	protected String keyValue, parentId, lastSheetId;
	protected String sheetId;
	protected String sheetName;
	protected String sheetCode, sheetCode2;
	protected String opUpdate;
	protected boolean addParentNew;
	protected Date bizTime;

	protected String fieldName,needCheck,callFrom, extValue;
	protected ViewGroup container;
	protected DateRangePickerDialog dateTimePicker;
	protected HashMap<String, View> namedViews;
	protected int editPosition;
	/**
	 * 临时图片保存路径
	 */
	protected String photoPath;
	protected TextView dateView;

	protected void setItemEnabled(String code, boolean enabled) {
		// Does nothing when no views are registered or the code is unknown.
		if (namedViews != null) {
			View v = namedViews.get(code);
			if (v != null) {
				v.setEnabled(enabled);
				v.setBackgroundDrawable(enabled ? getResources().getDrawable(ResourceIds.Drawable2.pub_selector_green) : getResources()
						.getDrawable(ResourceIds.Drawable2.pub_sharp_disabled));
			}
		}
	}

	protected boolean addNew;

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

	public abstract Cursor queryRows(String criteria, String orderBy, String codes);

	protected void setItemValue(String itemCode, String value, String text) {
		JSONObject p = findItemByName(itemCode);
		if(p!=null) {
			try {
				// Status becomes 1 only when the value actually changes.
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

	protected void applyItemSettings(String itemCode, boolean visible, String title, String additionText, boolean allowNull, String index,
			String optionList, Long format) {
		
	}

	/**
	 * Only Audio or Video values that are non-empty and have no "/" after position 0 are moved.
	 * The file goes from rootDir/tmp/ to rootDir/Upload/<cache path>/<value>, and the returned
	 * value becomes "<cache path>/<value>". If the temp file is missing, the value is returned
	 * unchanged.
	 */
	protected String moveTempFile(String datatype, String value) {
		if(("Audio".equals(datatype) || "Video".equals(datatype)) && !StringUtils.isNullOrEmpty(value)
				&& value.indexOf("/") <= 0) {
			String path = rootDir + "tmp/" + value;
			File tmpFile = new File(path);
			if(tmpFile.exists()) {
				value = ConvertUtils.getNowCachePath() + "/" + value;
				path = rootDir + "Upload/" + value;
				FileUtils.checkFilePath(path);
				tmpFile.renameTo(new File(path));
			}
		}
		return value;
	}

	protected void confirmCopySubSheet(String itemCode,boolean hasSubSheet) {
		// Does nothing without a sub-sheet. Only "是" goes on to load using the item code.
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
	 * Everything is cleared before rebuilding. Section mode applies when the first item's
	 * AnswerType is "Section". groupItems gets all items only if building the section buttons left
	 * no view selected.
	 */
	protected void resetSheetState() {
		sectionMode = false;
		selectedIndex = -1;
		groupItems.clear();
		selectedView = null;
		container.removeAllViews();
		itemCodes.clear();
		if (items != null && items.size() > 0) {
			JSONObject item = getItem(0);
			if ("Section".equals(item.optString("AnswerType"))) {
				findViewById(ResourceIds.Id.datalist_header).setVisibility(View.VISIBLE);
				this.buildSectionButtons();
			}
			if (this.selectedView == null) {
				groupItems.addAll(items);
			}
		}
	}

	protected void clearPreviousSelection(int index) {
		cloneMode = true;
		// When leaving a different, previously selected item that has neither value nor text, that
		// item is updated with the current user id and a zero value.
		if (this.selectedIndex != -1 && this.selectedIndex != index) {
			JSONObject p = getItem(this.selectedIndex);
			if (StringUtils.isNullOrEmpty(p.optString("Value")) && StringUtils.isNullOrEmpty(p.optString("AdditionalText"))) {
				this.detailItemListener.updateItem(this.selectedIndex, this.fieldName, 0.0, this.appContext.getUserSession().getUserId(), this.appContext.getUserSession().getUserId(), "0");
			}
		}
	}

	protected void showDateTimePicker(final int itemIndex, String format, EditText editText) {
		this.editPosition = itemIndex;
		if (this.dateTimePicker == null) {
			// The picker is built once and reused, so the callbacks read the editPosition field
			// instead of capturing itemIndex, which would stay frozen at the first call's value.
			this.dateTimePicker = new DateRangePickerDialog(this,
					new DateRangePickerDialog.OnRangeSelectedListener() {
						@Override
						public void onCancelled(DateRangePickerDialog dialog) {
							if (!"BizTime".equals(dialog.tag)) {
								SheetDetailBase.this.detailItemListener.updateItemText(editPosition, "");
							}
						}

						@Override
						public void onConfirmed(DateRangePickerDialog dialog, int type, Date start, Date end) {
							String f = (String) dialog.tag;
							if ("BizTime".equals(f)) {
								SheetDetailBase.this.confirmBizTime(start);
							} else {
								applyDateSelection(editPosition, f, dialog, start, end);
							}
						}
					});
		}

		// The tag carries the format to the callbacks. "BizTime" goes to confirmBizTime, and
		// cancelling it does not clear any item text.
		this.dateTimePicker.tag = format;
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
	 * Saves the returned detail rows and hands back their LastTime attribute.
	 */
	protected String updateLastTime(TransDataResult result) {
		String tabAttr = result.getTabAttr("SheetDetail","LastTime");
		auditService.saveSheetDetails(sheetId, keyValue, result.getRows("SheetDetail"), tabAttr);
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
						// The first bound parameter decides visibility when there is one;
						// otherwise the expanded text itself does.
						boolean visible = "0".equals(parameters.size()>0 ? parameters.get(0):txt)?false:true;
						row.put("Visible", visible ? 1 : 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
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
							// -1 marks a flag the query did not supply. Only the first row of the
							// result is used.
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
								// Positional fallback: column 0 hides only on "0", column 2
								// forbids null only on "0", and columns 1, 3 and 4 are set only on
								// "1". Because visible is always set here, the flags are always
								// applied after this branch.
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
			// The appended space guarantees indexOf(" ") finds a match. The first token must be
			// "Class:Method"; for example, "Svc:Load @Code" gives class "Svc" and method "Load".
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
					// Only the collected parameters are used here; the expanded string is
					// discarded.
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
				// itemIndex travels as priority and the progress flag as timeout. They come back
				// as arg1 and arg2 of message 1011, which dispatchMessage hands to chooseRefItem.
				WorkThread thread = new WorkThread(buf.toString(),itemIndex, progress?1:0) {
					@Override
					public void run() {
						try {
							TransDataResult result = appContext.getUserSession().callWebMethod(getDownloadType(), name);
							getHandler().sendMessage(getHandler().obtainMessage(1011, priority, timeout, result));
						} catch (Exception e) {
							Log.e(appContext.getAppCode(), "loadSqlData " + e.getMessage());
						}
					}
				};
				thread.start();
			}
		}
	}

	protected void openMediaAction(int itemIndex,String itemCode,boolean autoClone,String actionName) {

		Intent intent = new Intent();
		Bundle b = new Bundle();
		JSONObject p = getItemAt(itemIndex);
		Object img = p.opt("Image");
		byte[] imageData = null;
		if (img != null) {
			if (img instanceof byte[]) {
				imageData = (byte[]) img;
			}
		}

		String txt = p.optString("AdditionalText");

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
			// The photo screen opens when there is no stored text, when the image resolves to a
			// name, or when DownState is nonzero. Stored image bytes are written to photoPath and
			// take precedence over the name.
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
				// Request code 12 is shared by the photo and image-edit screens; the signature
				// screen uses 11.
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
			b.putString("Retain", "0");
			if (imageData != null) {
				b.putByteArray("PatSign", imageData);
			}
			intent.putExtras(b);
			intent.setClass(this, SignatureActivity.class);
			startActivityForResult(intent, 11);

		}
		
	}

	protected void setAnswerText(int itemIndex, JSONObject item, String text) {
		// A null text leaves the item alone. Status is marked 1 only if the formatted text differs
		// from the stored one.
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
		applyItemList(itemIndex, p, expression, calcResult, parameters, ",");
	}

	public abstract void saveRow(ContentValues row);

	protected void readArguments(Bundle b) {
		callFrom = b.getString("CallFrom");
		keyValue = b.getString("KeyValue");
		parentId = b.getString("ParentID");
		sheetId = b.getString("ID");
		sheetCode2=b.getString("SheetCode");
		sheetName = b.getString("SheetName");
		// A missing BizTime reads as 0, i.e. the epoch. AddNew and AddParentNew are true only for
		// the value 1.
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

	protected void dispatchMessage(Message msg) {
		if(msg.what == 2) {
			this.dataReady = true;
			showLoadError();
		} else if(msg.what == 20) {
			reload(true);
			refreshSheet();
			hideProgress();
		} else if(msg.what == 21) {
			applyResult((TransDataResult) msg.obj);
		} else if(msg.what == 1010) {
			saveSheet2();
		} else if (msg.what == 1011) {
			TransDataResult result = (TransDataResult) msg.obj;
			if (result.getRet() == 1) {
				chooseRefItem(msg.arg1, msg.arg2 == 1, result.getRows("SqlResult"));
			} else {
				MessageDialogs.showAlert(SheetDetailBase.this, getItemTitle(msg.arg1) + "获取服务数据失败！" + result.getMsg());
			}
			hideProgress();
		} else if (msg.what == 1012) {
			if (msg.arg1 == 1) {
				loadItemByType(msg.arg2, false);
			}
			hideProgress();
		} else if (msg.what == 1013) {
			hideProgress(); // 隐藏进度条
			final String[] tags = (String[]) msg.obj;
			final int index = msg.arg2;
			if (msg.arg1 != 0) {
				String userName = appContext.getDatabase().getUserName(tags[1]);
				detailItemListener.updateItem(index, tags[1], 0.0, "", userName, "0");
			} else {
				MessageDialogs.showMessage(SheetDetailBase.this, "警告", tags[tags.length - 1], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showPasswordDialog(index, "UserText", null);
					}
				});
			}
		}
	}

	protected void confirmBizTime(final Date date) {
		// 604800000 ms is 7 days (7 * 24 * 3600 * 1000). A larger change needs confirmation, and
		// declining leaves bizTime as it was.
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


}
