package com.ralderel.common.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ralderel.common.ResourceIds;
import com.ralderel.common.action.ActionParser;
import com.ralderel.common.action.FormulaEvaluator;
import com.ralderel.common.action.ScriptFunction;
import com.ralderel.common.adapter.JsonExpandableListAdapter;
import com.ralderel.common.dialog.BaseDataListDialog;
import com.ralderel.common.dialog.BaseListDialog;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.helper.SheetCopier;
import com.ralderel.common.keypad.SmartKeypad;
import com.ralderel.common.model.ItemModel;
import com.ralderel.common.storage.SheetRepository;
import com.ralderel.common.view.ValSheetDetailItemNumberView;
import com.ralderel.common.view.ValSheetDetailItemView;
import com.ralderel.common.view.sheetoption.OptionCallbacks;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.FileUtils;
import com.ralderel.core.util.StringUtils;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Base activity for sheet detail screens: lifecycle, item list and sub-sheet copying.
public abstract class SheetDetailBase extends BaseActivity 
{
	protected static String cacheSubDir;
	static protected String sqlLoadType = "SQL_L";
	static protected String sqlSaveType = "SQL_S";
	static protected String methodSaveType = "Method_S";
	static public String eventLoadType = "Event_L";

	protected String callFrom;
	protected String keyValue;
	protected String parentId;
	protected String sheetId;
	protected String sheetCode;
	protected String sheetCode2;
	protected String sheetName;
	protected String needCheck;
	protected String extValue;
	protected int status;
	protected Date bizTime;
	protected String sheetId2;
	protected boolean addNew;
	protected boolean addParentNew;
	protected String calcScript;

	protected boolean cloneMode = false;
	protected boolean busy = false;
	protected double totalValue;
	protected String baseSheetId;
	protected int uncheckedCount;
	protected String fieldName;
	private SmartKeypad asyncTask;

	protected FormulaEvaluator dataAdapter;
	protected ActionParser itemAdapter;
	protected HashMap<String, Object> paramMap;

	protected ExpandableListView listView;
	protected List<JSONObject> items;
	protected List<JSONObject> groupItems;
	protected String opUpdate;
	protected boolean editable;
	protected HashMap<String, ArrayList<HashMap<String, String>>> childOptions;
	protected View selectedView;
	protected int selectedIndex;
	protected ViewGroup headerContainer;
	protected List<ItemModel> itemInfos;
	protected BaseListDialog imageLoader;
	protected int maxImageHeight;
	protected int leftColumnWidth;
	protected int minItemHeight;
	
	// group index to scroll to after the list is refreshed
	protected int pageIndex;
	
	protected HashMap<String, SoftReference<CachedImage>> imageCache;
	protected String photoPath;
	protected int imageShowWidth;
	protected boolean cacheEnabled;
	protected SheetRepository auditService;
	protected SheetCopier dataLoader;
	protected BaseGlobal appContext;
	protected List<ContentValues> originalValues;
	protected List<ContentValues> deletedRecords;

	protected OptionCallbacks.ParseListener optionParser = new OptionCallbacks.ParseListener() {
		@Override
		public String parse(int index, String expression, List<String> list, boolean flag) throws Exception {
			return expandExpression(index, expression, list, flag);
		}
	};
	protected JsonExpandableListAdapter itemAdapter2 = null;
	protected View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			loadItemByType(((Integer) view.getTag(ResourceIds.String.view_tag_code)).intValue(), true);
		}
	};

	protected void showLoadError() {
		MessageDialogs.showAlert(this, "加载服务数据失败！请联系管理员。");
		getHandler().sendEmptyMessage(20);
	}
	
	//判断是否允许做子表单复制操作
	protected boolean canClone(String itemCode)
	{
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
			// Cloning is allowed only if some event-loaded item has a LoadScript JSON whose Event
			// is "Sheet", has DisableClone unset or 0, and has non-empty AdditionalText. A
			// LoadScript that fails to parse is logged and skipped.
			if(json.optInt("DisableClone", 0) == 0 && !StringUtils.isNullOrEmpty(json.optString("AdditionalText")))
				return true;
		}
		return false;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog rtnDialog=null;
		// Dialog id 10 is the list picker. It is built once with its listeners and then reused.
		if(id == 10) {
			if(imageLoader == null)
			{
				imageLoader = new BaseListDialog(this, appContext);
				imageLoader.setOnSearchListener(new BaseListDialog.OnSearchListener() {
					@Override
					public void onSearch(EditText editSearch) {
						attachSymbolPicker(editSearch);
					}
				});
				imageLoader.setOnSelectListener(new BaseDataListDialog.OnSelectListener() {
					
					@Override
					public void onSelect(BaseDataListDialog dialog, Object data, int index) {
						if(data != null) {
							// The clone flag is set before the item is filled, so the apply
							// methods see clone mode.
							SheetDetailBase.this.cloneMode = true;
							// The dialog's extra must hold the item index as an Integer. The cast
							// fails otherwise.
							int col = (Integer)imageLoader.extra;
							JSONObject item = getItem(col);
							int dataType = imageLoader.dataType;
							// Index -1 delivers a whole row: a Cursor for data type 1 or a
							// JSONObject for type 2. An index of 0 or more delivers a string list
							// together with the search text.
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
											(ArrayList<String>)data);
								}else if(dataType == 2) {
									addItemParams(col, item, item.optString("Item"), imageLoader.getSearchText(),
											(ArrayList<String>)data);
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
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(ResourceIds.Layout.pub_dataexpandlist);
		deletedRecords = new ArrayList<ContentValues>();
		originalValues = new ArrayList<ContentValues>();
		getHandler();
		//初始化
		appContext = (BaseGlobal)getApplication();
		auditService = appContext.getDataSync().getSheetRepository();
		fieldName = appContext.getUserSession().getUserId();
		Resources res = getResources();
		//获取屏幕参数
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// The value column is a quarter of the screen width, but never narrower than the
		// sheetitemwidth dimension. For example, a 720 px screen gives 180 px unless the dimension
		// is larger.
		leftColumnWidth = (int)Math.max(width * 0.25, res.getDimensionPixelSize(ResourceIds.Dimen.sheetitemwidth));
		maxImageHeight = res.getDimensionPixelSize(ResourceIds.Dimen.sheetitemwidth_s);
		// The image display width is the screen width minus the bound margin dimension.
		imageShowWidth = width - res.getDimensionPixelSize(ResourceIds.Dimen.sheetitemboundwidth);
		minItemHeight = res.getDimensionPixelSize(ResourceIds.Dimen.pub_listitem_minheight);

		cacheSubDir = "Image";
		// cacheSubDir is static, so it is shared by every instance. It is set before initDirs
		// runs.
		initDirs(appContext.getSheetDocPath());
		
		photoPath = appContext.getCachePath() + "tmppassimage.png";
		FileUtils.checkFilePath(photoPath);
		
		imageCache = new HashMap<String, SoftReference<CachedImage>>();
		
		openSheet();
	}

    public void clearAndHide() {
    	clearCloneFlag();
    	listView.setVisibility(View.GONE);
		loadData(false);
		updateButtonVisibility();
    }

	private void loadPatientInfo(final String recordNo) {
		Cursor data = auditService.querySheetRecord(recordNo);
		if(data != null) {
			if(data.moveToFirst()) {
				final String cureNo =data.getString(data.getColumnIndex("CureNo"));
				final String ward =data.getString(data.getColumnIndex("Ward"));
				
				// The copier and its listener are built once and reused. The listener reads
				// extValue and paramMap when each copy finishes, not when it was created.
				if(dataLoader == null) {
					dataLoader = new SheetCopier(this, getDownloadType());
					dataLoader.setListener(new SheetCopier.CopyListener() {
						@Override
						public void onArgsReady(HashMap<String, Object> params) {
							// Every key of the extValue JSON object is added to the copy
							// parameters as a string. For an empty object, names() is null, so the
							// exception is caught and logged and no extras are added.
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
								
								// Delete entries that belong to the current sheet are not deleted.
								// They are handed to applyAdditionalTexts, and only deletes for
								// other sheets are queued.
								iterator = deleteList.iterator();
								while(iterator.hasNext()) {
									curValues = iterator.next();
									if(curSheetId.equals(curValues.getAsString("SheetID")))
										removes.add(curValues);
								}
								addList.remove(mainSheet);
								deleteList.removeAll(removes);
								
								applyAdditionalTexts(removes);
								
								// Pending rows accumulate across copies until a save fails.
								originalValues.addAll(addList);
								if(!deleteList.isEmpty())
									deletedRecords.addAll(deleteList);
								
							    Iterator<Integer> idxIterator = result.subResults.keySet().iterator();
							    int colIdx = 0;
							    while(idxIterator.hasNext()) {
							    	colIdx = idxIterator.next();
							    	
							    	// Each sub-result is merged into paramMap only after
							    	// removeReturnEntries runs. The dependents of that column are
							    	// then refreshed.
							    	removeReturnEntries();
							    	logSheetValues(colIdx,result.subResults.get(colIdx));
							    	paramMap.putAll(result.subResults.get(colIdx));

							    	refreshDependents(colIdx);
							    }
							    //保存子项
							    if(!originalValues.isEmpty()) {
									boolean saveSuccess = auditService.saveSyncedRecords(originalValues, deletedRecords);
									// On a failed save both pending lists are dropped and the user
									// is told by toast.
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
			// The cursor is closed whether or not it had a row. When there is no row, no copy
			// starts.
			data.close();
		}
	}
	

	public void loadAllItems() {
		int i = 0; 
		JSONObject json;
		
		// The size is read on every pass, so the loop follows the current length of items.
		while(i < items.size()) {
			json = getItem(i);
			applyItemValue(i, json, json.optString("Item"), json.optString("LoadType"), json.optString("LoadResult"), json.optString("LoadScript"));
			i++;
		}
	}

	protected ActionParser getScriptEngine() {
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
		if(dataAdapter == null) {
			dataAdapter = new FormulaEvaluator(appContext, new FormulaEvaluator.ValueResolver() {
				@Override
				public Object onGetValue(Object o1, String expression) {
					// Expressions starting with "@Item." are passed back unchanged for the
					// evaluator. Everything else goes through resolveValue.
					return (expression.startsWith("@Item.") ? expression : resolveValue(expression));
				}
			});
			dataAdapter.registerFunction("MergeItem", new ScriptFunction("MergeItem", 3) {
				
				@Override
				public Object invoke(Object[] args) {
					// MergeItem is registered with 3 arguments, and a missing fourth becomes "".
					// Arguments are joined with "", so a null argument arrives as the text "null".
					// The evaluator context must be an Integer item index.
					return mergeItemValues((Integer)dataAdapter.getContext(),args[0]+"", args[1]+"", args[2]+"", args.length > 3? (args[3] + "") : "");
				}
			});
			dataAdapter.registerFunction("MergeQuery", new ScriptFunction("MergeQuery", 2) {
				
				@Override
				public Object invoke(Object[] args) {
					return mergeQueryValue((Integer)dataAdapter.getContext(),args[0]+"", args[1]+"");
				}
			});
			
			registerExtraFunctions(dataAdapter);
		}
		return dataAdapter;
	}
	
	protected String getDownloadType() {
		return "Download";
	}
	
	protected String getExtraPrefix() {
		return "";
	}

	//看是否需要加载单据明细数据
	protected String getItemValue() {
		String sheetJson;
		// Detail JSON is empty when flag5 is set, in default mode 1, or when no stored timestamp
		// exists (negative). Otherwise it is built from that timestamp.
		if(DisplayUtils.flag5)
			sheetJson = "";
		else if(defaultMode() == 1) {
			sheetJson = "";
		} else{
			Long timeStamp = auditService.getSheetDetailTimestamp(sheetId);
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
		
		// All groups are expanded on every refresh, so option rows stay visible without user
		// action.
		int i, count = itemAdapter2.getGroupCount();
		for(i = 0; i < count; i++) {
			listView.expandGroup(i);
		}
		
		if(pageIndex > 0) {
			// The scroll happens only when the target group is inside the list and off screen.
			// pageIndex is reset to 0 afterwards so the jump happens once, and 0 never scrolls.
			if(pageIndex < itemAdapter2.getGroupCount() && (listView.getFirstVisiblePosition() > pageIndex || listView.getLastVisiblePosition() <= pageIndex)) {
				listView.setSelection(pageIndex);
				pageIndex = 0;
			}
		}
	}

	//执行明细刷新			
	protected void refreshSheet() {
		refreshItemList();
		// busy is cleared only after the list has been rebuilt.
		cacheEnabled = false;
		busy = false;
	}

	protected void hideLoading2() {
		if(headerContainer != null)
			headerContainer.setVisibility(View.GONE);
	}
	
	@Override	
	public boolean onKeyDown(int keyCode, KeyEvent event)	
	{	
		// Back and Home both ask for exit confirmation and still pass the key on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK){	
			confirmExit(this);
	    }else if(keyCode == KeyEvent.KEYCODE_HOME)
	    {	
	    	confirmExit(this);
	    }
		return super.onKeyDown(keyCode, event);	
	}


	@Override
	protected void onDestroy() {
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
			// Removing the managed dialog stops the activity from keeping the picker after
			// destroy.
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
		super.onSaveInstanceState(outState);
		outState.putString("CallFrom", callFrom);
		outState.putString("KeyValue", keyValue);
		outState.putString("ParentID", parentId);
		outState.putString("ID", sheetId);
		// The "SheetCode" key holds sheetCode2, while sheetCode is saved under "SheetParentCode".
		// Restoring code must read them the same way.
		outState.putString("SheetCode", sheetCode2);
		outState.putString("SheetName", sheetName);
		// bizTime must be set before state is saved.
		outState.putLong("BizTime", bizTime.getTime());
		outState.putDouble("TotalValue", totalValue);
		// Booleans are stored as 1 or 0 ints.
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
        @Override
        public JSONObject getChildItem(int groupPosition, int childPosition) {
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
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
            // The sheet-wide editable flag locks the rows just as a ReadOnly of 1 does.
            if(editable || jsonObject.optInt("ReadOnly") == 1)
            	clickable = false;
            RelativeLayout parentLayout = (RelativeLayout)selChk.getParent();

            // Uses the same selectedIndex + groupPosition + 1 offset as getGroupView and
            // getChildrenCount. All three must change together or clicks reach the wrong item.
            parentLayout.setTag(ResourceIds.String.view_tag_idx, Integer.valueOf(selectedIndex + groupPosition + 1));
            parentLayout.setTag(ResourceIds.String.view_tag_data, data);
            if("SingleSel".equals(AnsType) || "GP_Radio".equals(AnsType)){
            	//单选
            	selChk.setTag(ResourceIds.String.view_tag_category, "1");
            	selChk.setOnClickListener(checkBoxListener);
            	// Single-select compares the option Code with the item's Value rather than
            	// AdditionalText. The extra text box appears only on the checked option whose
            	// NeedAdditon is "1".
            	selChk.setChecked(data.get("Code").equals(jsonObject.optString("Value")));
            	if(selChk.isChecked()){
            		additionEdit.setText(jsonObject.optString("AdditionalText"));
            		additionEdit.setVisibility("1".equals(data.get("NeedAdditon")) ? View.VISIBLE: View.GONE);
            		additionEdit.setOnTouchListener(touchListener);
            	}
            }else if("MultiSel_T".equals(AnsType) || "TextMulSel".equals(AnsType)
            		|| "GP_Check_T".equals(AnsType)){
            	//混合
            	selChk.setTag(ResourceIds.String.view_tag_category, "3");
            	selChk.setOnClickListener(checkBoxListener);
               	// Both sides are wrapped in commas so only whole entries match. AdditionalText
               	// "A,B" becomes ",A,B,", which contains ",A," but not ",AB,". Mixed mode matches
               	// option Names.
               	selChk.setChecked(("," + jsonObject.optString("AdditionalText") + ",")
               			.contains("," + data.get("Name") + ","));
            }else {
            	if("TextSel".equals(AnsType) || "MultiSel".equals(AnsType) || "GP_Check".equals(AnsType)){
	            	//多选
	            	selChk.setTag(ResourceIds.String.view_tag_category, "2");
	            	// Multi-select stores option Codes, not Names, in the same comma list.
	            	selChk.setChecked(("," + jsonObject.optString("AdditionalText") + ",")
	            			.contains("," + data.get("Code") + ","));
	            	selChk.setOnClickListener(checkBoxListener);
            	}
            }
            
            selChk.setClickable(clickable);
            additionEdit.setClickable(clickable);
            // TYPE_NULL keeps the soft keyboard from opening when the extra text box gets focus.
            additionEdit.setInputType(InputType.TYPE_NULL);
            return view;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count;
            JSONObject inGroup = getGroupItem(groupPosition);
            // A hidden group reports no children, so expanding it adds no option rows.
            if(inGroup.optInt("Visible") == 0)
            	count = 0;
            else{
                // Groups map to itemInfos at selectedIndex + groupPosition + 1, and that model's
                // position is used as the child count. getChildView indexes the option list with
                // these rows, so the count must not exceed that list's size.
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
            // Set by either the sheet-wide editable flag or the item's ReadOnly of 1. Both disable
            // the name, the button and the bound item view.
            if(editable || jsonObject.optInt("ReadOnly") == 1)
            	versionEdit = true;
            int itemIndex = selectedIndex + groupPosition + 1;
            // Rows may arrive as recycled convertViews, so every visual property is reset below
            // before the item's own settings apply.
            view.setBackgroundColor(getResources().getColor(ResourceIds.Color2.transparent));
            if(jsonObject.optInt("Visible") == 0){
            	view.setVisibility(View.GONE);
            	// A hidden group keeps a 1-pixel height. The visible branch restores WRAP_CONTENT
            	// because the same view may be reused for a visible item.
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
                
            	// LineFormat "10" with Show gives a centred title only. "1" gives the name with no
            	// value view. "11", "12" and "0" fall through to the normal answer handling.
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
	            		numButtonView.bind(groupPosition, jsonObject, versionEdit);
	            	}else{
	            		// Only list-type results from SQL, method or event loads get an underlined
	            		// blue name that opens the picker. The tag carries the item index that
	            		// itemClickListener reads back.
	            		if(isListType(loadResult) && (sqlLoadType.equals(loadType) || sqlSaveType.equals(loadType) 
	        				|| methodSaveType.equals(loadType) || eventLoadType.equals(loadType))) {
		            		nameView.setText(Html.fromHtml("<u>" + jsonObject.optString("Name") + "</u>"));
		            		nameView.setTextColor(Color.BLUE);
		            		nameView.setOnClickListener(itemClickListener);
		            		nameView.setTag(ResourceIds.String.view_tag_code, Integer.valueOf(itemIndex));
	            		}
		            	itemView.setVisibility(View.VISIBLE);
		            	// The same model drives the child count. An item with option rows
		            	// (position > 0) hides its inline view and shows the rows instead.
		            	ItemModel curModel = itemInfos.get(itemIndex);
		            	if(curModel.position > 0)
		            		itemView.setVisibility(View.GONE);
		            	
		            	itemView.setOptionParseListener(SheetDetailBase.this.optionParser);
		            	itemView.setOptionNoticeListener(sheetOptionListener);
		            	itemView.setOnSheetItemListener(detailItemListener);
		            	// Boolean and media answers get the narrow maxImageHeight width. ImageShow
		            	// hides the name and takes nearly the full screen width. Every other type
		            	// uses the left column width.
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

	private static class CachedImage {
		Bitmap bitmap;
		int width;
		int height;
	}

}
