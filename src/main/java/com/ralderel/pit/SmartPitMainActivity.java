/*
 * Fetches the list of tenants ("SvrList") through DataLoader and arranges the rows into top-level
 * groups and their children. It shows them in an expandable list with a custom adapter; tapping a
 * leaf group or a child saves that tenant's addresses and opens HospMainActivity. Network
 * callbacks only post messages, so list building and error display run in the handler. A long
 * press on the title opens a code dialog that can launch the platform chooser, and an OK result
 * from the chooser stores the new platform addresses and reloads. The loading indicator is shared:
 * the list view and the indicator's empty state take turns being visible.
 */
package com.ralderel.pit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.adapter.MapExpandableAdapter;
import com.ralderel.common.ui.ChoiceTenantActivity;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.dp.error.AppException;
import com.ralderel.media.AndroidUtils;
import com.ralderel.media.DataCache;
import com.ralderel.media2.ActivityHelper;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.AppTextUtils;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.CompositeScrollView;
import com.ralderel.view.ExpandableListHeightView;
import com.ralderel.view.LoadingIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医院选择主页面
 * 
 */
public class SmartPitMainActivity extends BaseActivity {

	/**
	 * Used both as the request ID passed to fetchData and as the message code, because onResult
	 * posts the request ID as msg.what.
	 */
	private static final int MSG_LOAD_COMPLETE = 21;
	/**
	 * Every failure is posted under this code, whatever request raised it.
	 */
	private static final int MSG_ERROR = 2;
	
	/** 二级列表控件 */
	private ExpandableListHeightView groupList;

	/** 网络请求对象 */
	protected DataLoader requestSender;

	/** 进度指示器 */
	protected LoadingIndicator loadingView;
	
	/** 一级列表上层的额外View控件容器 */
	private LinearLayout topLayout2;
	
	private MapExpandableAdapter adapter;

	/** 一级列表数据 */
	private List<HashMap<String, String>> groups;

	/** 二级列表数据 */
	private List<List<HashMap<String, String>>> children;
	
	private CompositeScrollView scrollView;
	private EditText codeInput;
	private AlertDialog verifyDialog;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops messages that arrive after finishing has begun, so views of a closing page are
			// not touched.
			if (isFinishing()) {
				AppLog.logDebug("ControlboardActivity except finish");
				return;
			}
			if (msg.what == MSG_LOAD_COMPLETE) {
				handleSvrList(msg.obj);
			} else if(msg.what == MSG_ERROR) {
				// The cast holds because errorCallback wraps every exception in AppException
				// before posting.
				AppException e = (AppException) msg.obj;
				showError(e.getMessage());
			} 
		}
	};
	
	/** 请求成功回调 */
	private DataLoader.ResultListener requestCallback = new DataLoader.ResultListener() {
		@Override
		public void onResult(int requestID, TransDataResult result) {
			// The result object travels as msg.obj; a request ID other than MSG_LOAD_COMPLETE or
			// MSG_ERROR reaches the handler but is ignored.
			SmartPitMainActivity.this.handler.obtainMessage(requestID, result)
					.sendToTarget();
		}
	};
	
	/** 请求失败回调 */
	private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {
		@Override
		public void onError(int requestID, Exception e) {
			SmartPitMainActivity.this.handler.obtainMessage(MSG_ERROR,
					new AppException(e)).sendToTarget();
		}
	};
	
	@Override
    protected void onInitViews() {
		titleText.setText(R.string.titlebar_title);
		backButton.setVisibility(View.INVISIBLE);
		okButton.setVisibility(View.VISIBLE);
		//打开隐藏的选择医院的界面
		titleText.setLongClickable(true);
		titleText.setOnLongClickListener(longClickListener);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
		if (okButton instanceof Button) {
			okButton.setText(R.string.titlebar_refresh);
		}
		
	}

    @Override
    protected void onInitData() {
		// 初始化网络请求对象
		requestSender = DataLoader.getInstance(appGlobal);
		// 初始化列表数据
		groups = DataCache.newList();
		children = DataCache.newList();
	}

    @Override
    protected void onInitListeners() {
		// The views must exist before reload runs at the end, because reload touches groupList and
		// scrollView.
		super.onInitListeners();
		scrollView = (CompositeScrollView) inflater.inflate(R.layout.pub_scrolllist, null);
		contentLayout.addView(scrollView);
		topLayout2 = (LinearLayout) findViewById(R.id.pub_scrolllist_top_ly);
		topLayout2.setVisibility(View.GONE);
		groupList = new ExpandableListHeightView(this);
		groupList.setDivider(getResources().getDrawable(
				R.drawable.pub_bg_thick_divider));
		groupList.setChildDivider(new ColorDrawable(Color.TRANSPARENT));
		groupList.setGroupIndicator(null);
		LinearLayout v = (LinearLayout) findViewById(R.id.pub_scrolllist_content_ly);
		int padding = (int)getResources().getDimension(R.dimen.padding_normal);
		// Padding goes on left, top and right, with none at the bottom.
		v.setPadding(padding, padding, padding, 0);
		v.addView(groupList, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		
		View loadingPage = LayoutInflater.from(this).inflate(R.layout.loading_page, null); 
		// The indicator sits below the list in the same container; showError and handleSvrList
		// switch between them.
		loadingView = new LoadingIndicator(this, loadingPage,
				getString(R.string.pitmain_load_loading), getString(R.string.pitmain_load_empty));
		v.addView(loadingPage, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		groupList.setOnGroupClickListener(groupClickListener);
		groupList.setOnGroupCollapseListener(groupCollapseListener);
		groupList.setOnGroupExpandListener(groupExpandListener);
		addFooterLogo();
		reload();
	}
	
    private void reload() {
		// Order matters: updateTitle hands any cached platform URLs to dataManager before
		// requestSvrList sends the request.
		groupList.setVisibility(View.GONE);
		updateTitle();
		requestSvrList();
		scrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Success needs a non-null result, a non-zero ret and a SvrList array. Anything else falls
	 * through to an error message: the server's msg, or the default empty-list text if that is
	 * blank or there is no result.
	 */
	private void handleSvrList(Object obj) {
		loadingView.stopAnimation();
		groupList.setVisibility(View.GONE);
		TransDataResult result = null;
		if(obj != null){
			result = (TransDataResult)obj;
		}
		if (result!=null && result.getRet() != 0) {
			JSONArray rows = result.getRows("SvrList");
			if (rows != null) {
				// Marking the install once makes later requests send Refresh "0" instead of "2"
				// (see buildSvrListRequest).
				if(!"1".equals(settings.getCachedConfig("Sys_Installed"))){
					settings.setCachedConfig("Sys_Installed", "1");
				}
				loadTenants(rows);
				// Groups and children both bind "TenantName" to their text views. The group layout
				// is passed for both ordinary and last groups.
				adapter = new TenantListAdapter(this,
						groups,
						R.layout.smart_pit_group_item,
						R.layout.smart_pit_group_item,
						new String[] {
								"TenantName" },
						new int[] {
								R.id.pit_hosp_group_item_tv_hosp },
						children, R.layout.smart_pit_child_item,
						new String[] {
								"TenantName" },
						new int[] {
								R.id.pit_hosp_child_item_tv_hosp });
				groupList.setAdapter(adapter);
				groupList.setVisibility(View.VISIBLE);
				loadingView.hideLoading();
				return;
			}
		}
		if (result != null) {
			String msg = result.getMsg();
			if(AppTextUtils.isNullOrEmpty(msg)){
				msg = getString(R.string.pitmain_list_empty);
			}
			showError(msg);
		} else {
			showError(getString(R.string.pitmain_list_empty));
		}
	}
	
	/**
	 * Gives children a background chosen by their position within the group, and swaps the group's
	 * icon and button depending on HasSub.
	 */
	class TenantListAdapter extends MapExpandableAdapter {
		
		private int itemMargin = 0;
		
		public TenantListAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				int lastGroupLayout, String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, lastGroupLayout, groupFrom, groupTo,
					childData, childLayout, childFrom, childTo);
			// 6dp converted to pixels once; it becomes the top margin of a group's first or only
			// child.
			itemMargin = AndroidUtils.dipToPx(getApplicationContext(), 6.0F);
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are never selectable through the list. Taps are caught by the click
			// listener on the inner item view instead.
			return false;
		}
		
		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v;
			// 如果已有存储的View实例，则直接使用
			if (convertView != null) {
				v = convertView;
			} else {
				// 否则创建新的View
				v = newChildView(isLastChild, parent);
				// The listener is attached only when a row is first created. Because it reads the
				// positions from tags at click time, a recycled row still opens the item it
				// currently shows. It reads the tags from the clicked view's parent, which must be
				// the row view tagged below.
				v.findViewById(R.id.pit_hosp_child_item).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RelativeLayout itemTopLayout = (RelativeLayout) v.getParent();
							int col=(Integer)itemTopLayout.getTag(R.string.view_tag_col);
							int id=(Integer)itemTopLayout.getTag(R.string.view_tag_id);
							HashMap<String, String> item = children.get(col).get(id);
							enterTenant(item);
						}
					}
				);
			}
			// 绑定新的数据
			bindViewValues(v, getChildData(groupPosition, childPosition), childFromKeys, childToIds, true);
			// The tags are reset on every bind, so recycled rows report their current group and
			// child positions.
			v.setTag(R.string.view_tag_id, childPosition);
			v.setTag(R.string.view_tag_col, groupPosition);
			
			View splitView = v.findViewById(R.id.pit_hosp_child_split);
			RelativeLayout childLayout = (RelativeLayout)v.findViewById(R.id.pit_hosp_child_item);
			ImageView arrowView = (ImageView) v.findViewById(R.id.pit_hosp_child_top_arrow);
			// Example for a group with 3 children. Child 0 gets the progress background, an arrow
			// and the 6dp margin. Child 1 gets the tunnel background, no arrow and margin 0. Child
			// 2, the last, shows the split line, no arrow, margin 0 and the trafficlightcamera
			// background. A lone child gets the outferry background with arrow and margin.
			int count = childData.get(groupPosition).size();
			((RelativeLayout.LayoutParams)childLayout.getLayoutParams()).topMargin = itemMargin;
			// Arrow, split line and margin are reset on each bind because a recycled row may still
			// hold another position's settings.
			arrowView.setVisibility(View.VISIBLE);
			splitView.setVisibility(View.GONE);
			if(count==1){
				childLayout.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_turn_outferry);
			}else{
				if(childPosition==0){
					childLayout.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_assist_progress);
				}else if(isLastChild){
					splitView.setVisibility(View.VISIBLE);
					arrowView.setVisibility(View.GONE);
					((RelativeLayout.LayoutParams)childLayout.getLayoutParams()).topMargin = 0;
					childLayout.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_trafficlightcamera);
				}else{
					arrowView.setVisibility(View.GONE);
					childLayout.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_tunnel);
					((RelativeLayout.LayoutParams)childLayout.getLayoutParams()).topMargin = 0;
				}
			}
			return v;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View gv = super.getGroupView(groupPosition, isExpanded,
					convertView, parent);
			// Reads from the activity's groups list, which is the same list handed to the adapter,
			// so the positions line up.
			Map<String, String> map = SmartPitMainActivity.this.groups.get(groupPosition);
			String hasSub = map.get("HasSub");
			View HospButton = (View) gv
					.findViewById(R.id.pit_hosp_group_item_img_godetail);
			ImageView imgExpand = (ImageView) gv
					.findViewById(R.id.pit_hosp_group_item_img_expand);
			ImageView imgHosp = (ImageView) gv
					.findViewById(R.id.pit_hosp_group_item_img_hosp);
			// The group position tag lets the collapse and expand listeners find this icon with
			// findViewWithTag.
			imgExpand.setTag(groupPosition);

			// A missing, empty or "0" HasSub marks a leaf tenant: the detail button shows and the
			// expand icon is hidden but keeps its space.
			if (AppTextUtils.isNullOrEmpty(hasSub) || "0".equals(hasSub)) {
				// 无下级分类，切换为显示医院详细
				HospButton.setVisibility(View.VISIBLE);
				imgExpand.setVisibility(View.INVISIBLE);
				imgHosp.setImageResource(R.drawable.pic_item_hosp);

			} else {
				imgHosp.setImageResource(R.drawable.pic_item_area);
				imgExpand.setVisibility(View.VISIBLE);
				HospButton.setVisibility(View.INVISIBLE);
			}
			return gv;
		}
	}
	
	/** 一级列表点击，打开分类或者医院 */
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			Map<String, String> map = groups.get(groupPosition);
			String hasSub = map.get("HasSub");
			// Leaf groups open the tenant and return true to consume the click, so they never
			// expand. Others return false so the list expands or collapses them.
			if (AppTextUtils.isNullOrEmpty(hasSub) || "0".equals(hasSub)) {
				enterTenant(map);
				return true;
			}
			return false;
		}
	};
	
	/** 一级列表关闭，切换icon */
	private ExpandableListView.OnGroupCollapseListener groupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
		@Override
		public void onGroupCollapse(int groupPosition) {
			// Only group views currently in the list can be found; if the view is not attached,
			// the lookup returns null and no icon changes.
			View iconView = groupList.findViewWithTag(groupPosition);
			if (iconView != null) {
				ImageView iconImg = (ImageView) iconView;
				iconImg.setImageResource(R.drawable.icon_collection);
			}
		}
	};
	
	/** 一级列表展开，切换icon */
	private ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			View iconView = groupList.findViewWithTag(groupPosition);
			if (iconView != null) {
				ImageView iconImg = (ImageView) iconView;
				iconImg.setImageResource(R.drawable.icon_expand);
			}
		}
	};
	
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			showVerifyDialog();
			// Returning false leaves the long press unconsumed after the dialog is shown.
			return false;
		}
	};
	
	protected boolean platformChanged = false;
	
	/**
	 * Errors are shown in the loading indicator's empty state, with the list hidden.
	 */
	protected void showError(String message) {
		groupList.setVisibility(View.GONE);
		loadingView.stopAnimation();
		loadingView.showEmptyState(message);
	}

	/**
	 * Example: with AppCode "X" and Sys_Installed "1", the result is
	 * {"getSvrList":{"AppCode":"X","Refresh":"0"}}. With any other installed value, Refresh is
	 * "2".
	 */
	private String buildSvrListRequest(){
		String installed = settings.getCachedConfig("Sys_Installed");
		StringBuffer requestJson = new StringBuffer("{");
		requestJson.append("\"getSvrList\":{").append(
				"\"AppCode\":\"").append(appGlobal.getAppCode())
				.append("\",\"Refresh\":\"")
				.append(("1".equals(installed)?"0":"2"))
				.append("\"").append("}").append("}");
		return requestJson.toString();
	}
	
	private void requestSvrList() {
		loadingView.setLoadingText(getString(R.string.load_tenant));
		String body = buildSvrListRequest();
		// The result and error listeners only post to the handler, which does the real handling.
		requestSender.fetchData(MSG_LOAD_COMPLETE,
				"getSvrList", body, requestCallback, errorCallback,false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any OK result whose extras carry platformsvr "1" counts
		// as a platform change. openChoiceTenant launches with code 1.
		if(resultCode == RESULT_OK){
			Bundle bd = data.getExtras();
			if("1".equals(bd.getString("platformsvr"))){
				//平台地址有更改
				platformChanged = true;
				// Saving before reload lets updateTitle read the new name and URLs from settings.
				savePlatform(bd.getString("svrname"),
						bd.getString("svraddr"), bd.getString("svraddr2"));
				reload();
			}
		}
	}
	
	private void checkFinish() {
		// Leaving is handed to confirmExit, so the back key does not close this page directly.
		appGlobal.confirmExit(this, 0);
	}
	
	private void showVerifyDialog() {
		// The input box and the dialog are built once and reused; the text is cleared on every
		// show.
		if(codeInput==null){
			codeInput = new EditText(this);
		}
		codeInput.setText("");
		if(verifyDialog==null){
			verifyDialog = new AlertDialog.Builder(this)
			.setIcon(ThemeHelper.getAppIconResId(this))  
			.setTitle(getString(R.string.dialog_title_verifimsg))  
			.setPositiveButton(getString(R.string.dialog_btn_positive),   
				new android.content.DialogInterface.OnClickListener(){  
				    public void onClick(DialogInterface dialog, int whichButton){  
				    String code = codeInput.getText().toString();
				    // Input equal to the dialog_verificode string opens the tenant chooser.
				    // "export" copies "mobpit.db" and shows a toast, logging any failure with a
				    // printed stack trace. Any other input just closes the dialog.
				    if(getString(R.string.dialog_verificode).equals(code)){
				    	ActivityHelper.setSoftInputVisible(SmartPitMainActivity.this, codeInput, false);
				    	openChoiceTenant();
				    }else if("export".equals(code)){
				    	try {
							appGlobal.copyDatabase("mobpit.db");
							Toast.makeText(SmartPitMainActivity.this, "导出成功.", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}
				    }
				    dialog.cancel();
				    }   
			})  
			.setNegativeButton(getString(R.string.dialog_btn_negative),   
				new android.content.DialogInterface.OnClickListener(){  
				    public void onClick(DialogInterface dialog, int whichButton){  
				    	dialog.cancel();
				    }   
			})  
			.create();
			// The input box is attached after create, so the reused dialog keeps the same EditText
			// that the positive button reads.
			verifyDialog.setView(codeInput);
		}
		verifyDialog.show();
    }
	
	private void openChoiceTenant() {
		//启动选择医院界面
		ThemeHelper.choosingTenant = true;
		
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		bd.putString("platformsvr", "1");
		bd.putString("tenantid", "0");
		bd.putString("svrname", "");
		bd.putString("svraddr", "");
		intent.putExtras(bd);
		intent.setClass(this, ChoiceTenantActivity.class);
		// Request code 1; the result comes back through onActivityResult.
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.nsdk_anim_rg_slide_in_top,
				R.anim.nsdk_anim_rg_slide_out_left);
	}
	
	private void updateTitle() {
		String pfName = settings.getCachedConfig("PlatformName");
		String pfUrl = settings.getCachedConfig("PlatformUrl");
		String pfUrl2 = settings.getCachedConfig("PlatformUrl2");
		// Nothing happens unless the cached platform name is longer than one character. Both
		// branches pass the URLs to dataManager, but only when isUrlSet(pfUrl) is false does the
		// title get a suffix. Example: name "AB" gives app_name + "_AB".
		if(pfName.length()>1){
			if(!dataManager.isUrlSet(pfUrl)){
				dataManager.setServiceUrls(pfUrl, pfUrl2);
				setTitle(getString(R.string.app_name)+"_"+pfName);
			}else{
				dataManager.setServiceUrls(pfUrl, pfUrl2);
				setTitle(getString(R.string.app_name));
			}
		}
	}
	
	private void savePlatform(String name, String addr, String addr2){
		settings.setCachedConfig("PlatformName", name);
		settings.setCachedConfig("PlatformUrl", addr);
		settings.setCachedConfig("PlatformUrl2", addr2);
		// The new addresses go to dataManager right away, not only into settings.
		dataManager.setServiceUrls(addr, addr2);
	}
	
	private void saveTenant(String id, String name, String addr, String addr2) {
		// Drops the cached settings so tenant-scoped values are read again for the new tenant.
		settings.clearCaches();
		settings.setCachedConfig("tenantid", id);
		settings.setCachedConfig("tenantname", name);
		settings.setCachedConfig("tenantaddr", addr);
		settings.setCachedConfig("tenantaddr2", addr2);
		dataManager.saveServiceUrls(addr, addr2);
		
		// The id and name are also copied into static fields on DisplayUtils.
		DisplayUtils.tenantId = id;
		DisplayUtils.channel = name;
	}
	
	@Override
	protected void onDestroy() {
		if(loadingView!=null){
			// Hides the indicator before the base class tears down the page.
			loadingView.hideLoading();
		}
		super.onDestroy();
	}
	
	private void addFooterLogo() {
		footerLayout.setVisibility(View.VISIBLE);
		View v = inflater.inflate(R.layout.pitlogo, null);
		// Text and image are hidden before the view is added. The icon is then looked up by the
		// drawable name from appGlobal.getIconName.
		v.findViewById(R.id.mainfooter_logo_txt).setVisibility(View.GONE);
		v.findViewById(R.id.mainfooter_logo_img).setVisibility(View.GONE);
		footerLayout.addView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ImageView iconImage = (ImageView)findViewById(R.id.mainfooter_logo_img);
		// Any exception from the lookup or from setting the image is logged, so a missing icon
		// does not stop page setup.
		try{
			int iconID = getResources().getIdentifier(
					appGlobal.getIconName(), 
					"drawable",
					appGlobal.getPackageName());
			iconImage.setImageResource(iconID);
		}catch (Exception e) {
			AppLog.logException(e);
		}
	}
	
	/**
	 * Reads TenantID, TenantName, ServiceURL and ServiceURL2 from a group or child map and saves
	 * them as the current tenant. It then starts HospMainActivity with LoadBasic true and
	 * finishes, so back does not return here.
	 */
	protected void enterTenant(Map<String, String> map) {
		String id = map.get("TenantID");
		String name = map.get("TenantName");
		String addr = map.get("ServiceURL");
		String addr2 = map.get("ServiceURL2");
		saveTenant(id, name, addr, addr2);
		// 加载基础数据
		Intent intent = new Intent(this, HospMainActivity.class);
		// Debug mode is switched off each time a tenant is entered.
		appGlobal.setDebugMode(false);
		intent.putExtra("LoadBasic", true);
		startActivity(intent);
		overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
				R.anim.nsdk_anim_rg_menu_enter);
		finish();
	}
	
	/**
	 * Rows with an empty ParentID become groups, each with its own empty child list. A row with a
	 * ParentID is added under the group whose TenantID matches, but only if that group appeared
	 * earlier in the array; otherwise it is dropped. Example: [A, B(parent A), C(parent Z)] gives
	 * groups [A] and children [[B]].
	 */
	protected void loadTenants(JSONArray rows) {
		groups.clear();
		children.clear();
		if (rows == null) {
			return;
		}
		int groupCount = rows.length();
		if (groupCount <= 0) {
			return;
		}
		// Holds TenantIDs in the same order as groups, so indexOf gives the matching index into
		// children.
		List<String> groupStr = new ArrayList<String>();
		JSONObject row;
		String tenantid;
		String tenantname;
		String tenantaddr;
		String tenantaddr2;
		String address;
		String parentCode;
		String hasSub;
		for (int index = 0; index < groupCount; index++) {
			row = rows.optJSONObject(index);
			// optString returns an empty string for a missing key, so every map gets all seven
			// keys.
			tenantid = row.optString("TenantID");
			tenantname = row.optString("TenantName");
			tenantaddr = row.optString("ServiceURL");
			tenantaddr2 = row.optString("ServiceURL2");
			address = row.optString("Address");
			parentCode = row.optString("ParentID");
			hasSub=row.optString("HasSub");
			Map<String, String> group = new HashMap<String, String>();
			group.put("TenantID", tenantid);
			group.put("TenantName", tenantname);
			group.put("ServiceURL", tenantaddr);
			group.put("ServiceURL2", tenantaddr2);
			group.put("Address", address);
			group.put("ParentID", parentCode);
			group.put("HasSub",hasSub);
			if (AppTextUtils.isNullOrEmpty(parentCode)) {
				groupStr.add(tenantid);
				// The cast holds because group is always created as a HashMap.
				groups.add((HashMap<String, String>) group);
				children.add(new ArrayList<HashMap<String, String>>());
			} else {
				int groupIndex = groupStr.indexOf(parentCode);
				if (groupIndex != -1) {
					List<HashMap<String, String>> childMap = children.get(groupIndex);
					childMap.add((HashMap<String, String>) group);
				}
			}
		}
		groupStr.clear();
	}
	
	@Override
	protected void onPause() {
		// Paired with the registration in onResume, so "LoginUpdate" messages reach the handler
		// only while the page is in the foreground.
		appGlobal.getMessageCenter().removeListener("LoginUpdate");
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and routed to checkFinish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppLog.logDebug("Dashboard checkFinish" + keyCode);
			checkFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		appGlobal.getMessageCenter()
				.register("LoginUpdate", handler);
	}
}
