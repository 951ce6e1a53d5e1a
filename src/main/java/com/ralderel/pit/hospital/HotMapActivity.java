/*
 * Shows a hospital hot-spot map screen: a row of tab buttons, one per map record read from tenant
 * settings, above a clickable map image. onInitData fills hospMaps from the settings cursor, and
 * it must be filled before onInitListeners turns each entry into a tab tagged with its code and
 * opens the first one. A tab click looks up that code's config, shows progress and asks the
 * MapImageLoader for the image. The loader's callbacks hide progress and pass the file path to the
 * view. A click on a hot area arrives as message 100 and opens the detail screen for that area.
 */
package com.ralderel.pit.hospital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.util.StringUtils;
import com.ralderel.media2.FileHelper;
import com.ralderel.media2.MapImageLoader;
import com.ralderel.media2.MapImageLoader.CompleteCallback;
import com.ralderel.media2.MapImageLoader.FailureCallback;
import com.ralderel.media2.MapImageLoader.InvalidCallback;
import com.ralderel.model.MapArea;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.HotClickView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 医院热点图
 */
public class HotMapActivity extends BaseActivity {

	/**
	 * 图文内容区域
	 */
	private HotClickView hotClickView;

	/**
	 * 按钮容器
	 */
	private LinearLayout buttonGroup;

	/**
	 * 图集
	 */
	private Map<String, Map<String, String>> hospMaps;

	/**
	 * 图片加载器
	 */
	private MapImageLoader mapLoader;

	// 消息处理
	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while the activity is finishing are dropped, so no detail
			// screen is started from a closing one.
			if (!isFinishing()) {
				switch (msg.what) {
				// 100 is the what-code registered through setClickHandler in onInitListeners; obj
				// carries the clicked MapArea.
				case 100:
					MapArea hotArea = (MapArea) msg.obj;
					Intent intent = new Intent(HotMapActivity.this, HotMapDetailActivity.class);
					intent.putExtra("HotArea", hotArea);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}
	};

	// Tab点击事件处理
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showMapForTab(v);
		}
	};

	// 开始加载图片事件处理
	private InvalidCallback loadingStartListener = new InvalidCallback() {

		@Override
		public void onInvalid(String code) {
			// Only a toast: the progress shown in showMapForTab stays up until the failure or
			// completion callback hides it.
			MessageDialogs.showToast(HotMapActivity.this,getString(R.string.load_loading));
		}
	};

	// 加载图片失败事件处理
	private FailureCallback loadResultListener = new FailureCallback() {

		@Override
		public void onFailure(String code, String version, String mapPath) {
			hideProgress();
			// Even after a failed load, a file already at mapPath is displayed; the error toast
			// appears only when no file exists.
			if (FileHelper.fileExists(mapPath)) {
				hotClickView.showMap(version, mapPath, (short) 1);
			} else {
				MessageDialogs.showToast(HotMapActivity.this,getString(R.string.load_error));
			}
		}
	};

	// 加载图片完成事件处理
	private CompleteCallback loadDoneListener = new CompleteCallback() {

		@Override
		public void onComplete(String code, String version, String mapPath) {
			hideProgress();
			hotClickView.showMap(version, mapPath, (short) 1);
		}
	};

	@Override
	protected void init(Bundle savedInstanceState, boolean isNeedReInitUI) {
		// Always passes false for isNeedReInitUI, whatever the caller asked for.
		super.init(savedInstanceState, false);
	}

	/**
	 * 显示地图
	 * 
	 * @param tabView 被点击的Tab，其tag为地图编码
	 */
	protected void showMapForTab(View tabView) {
		// A null view does nothing at all. A null tag, empty code or code missing from hospMaps
		// all fall through to the config-error toast.
		if (tabView != null) {
			Object tagObject = tabView.getTag();
			if (tagObject != null) {
				String mapCode = tagObject.toString();
				if (!StringUtils.isNullOrEmpty(mapCode)) {
					Map<String, String> mapConfig = hospMaps.get(mapCode);
					if (mapConfig != null) {
						String mapVersion = mapConfig.get("Version");// 对应数据中Reserved1的值（即为版本）
						String mapUrl = mapConfig.get("Url");
						String mapType = mapConfig.get("MapType");
						showProgress(getString(R.string.web_load_loading));
						// Argument order is code, url, version, type; the detail screen's loadMap
						// follows the same order.
						mapLoader.loadMapImage(mapCode, mapUrl, mapVersion, mapType);
						// The tab is marked selected as soon as loading starts, so the selection
						// moves even if the load then fails.
						selectTab(tabView);
						return;
					}
				}
			}
			MessageDialogs.showToast(this, getString(R.string.load_config_error));
		}
	}

	/**
	 * 选中Tab
	 * 
	 * @param selectedTab 要选中的Tab
	 */
	private void selectTab(View selectedTab) {
		// The array stored as the group's tag in onInitListeners. It is always set here, because a
		// config is only found when hospMaps is non-empty.
		View[] tabViews = (View[]) buttonGroup.getTag();
		for (View tabView : tabViews) {
			// Identity comparison leaves exactly the clicked tab selected and clears all others.
			tabView.setSelected(tabView == selectedTab);
		}
	}

	@Override
	protected void onInitData() {
		mapLoader = new MapImageLoader(appGlobal);
		mapLoader.setInvalidListener(loadingStartListener);
		mapLoader.setFailureListener(loadResultListener);
		mapLoader.setCompleteListener(loadDoneListener);
		
		// LinkedHashMap keeps the cursor's row order, so tabs follow the query order and the first
		// row becomes the default tab. A duplicate code replaces the earlier config but keeps the
		// earlier position.
		hospMaps = new LinkedHashMap<String, Map<String, String>>();
		// A null cursor leaves hospMaps empty, and the screen then shows no tabs and loads
		// nothing.
		Cursor hospMapsCur = settings.queryTenantBasic("HospMaps", "-1", "1");
		if (hospMapsCur != null) {
			hospMapsCur.moveToFirst();
			while(!hospMapsCur.isAfterLast()) {
				// The map type is read from the PropCount column.
				String mapType = hospMapsCur.getString(hospMapsCur.getColumnIndex("PropCount"));
				Map<String, String> hosMap = new HashMap<String, String>();
				String code = hospMapsCur.getString(hospMapsCur.getColumnIndex("Code"));
				String name = hospMapsCur.getString(hospMapsCur.getColumnIndex("Name"));
				String version = hospMapsCur.getString(hospMapsCur.getColumnIndex("Reserved1"));
				String url = hospMapsCur.getString(hospMapsCur.getColumnIndex("Reserved2"));
				hosMap.put("Code", code);
				hosMap.put("Name", name);
				hosMap.put("Version", version);
				hosMap.put("Url", url);
				hosMap.put("MapType", mapType);
				hospMaps.put(code, hosMap);
				hospMapsCur.moveToNext();
			}
			hospMapsCur.close();
		}
	}

	/**
	 * 初始化界面
	 */
	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		addContent(inflater.inflate(R.layout.hosp_hot_map, null));

		hotClickView = (HotClickView) findViewById(R.id.hosp_hot_view);
		// Registers the handler with what-code 100, which handleMessage matches.
		hotClickView.setClickHandler(messageHandler, 100);

		buttonGroup = (LinearLayout) findViewById(R.id.hosp_hot_ly);
		// Clears any children from the layout so the group holds only the generated tabs, and
		// child indexes match tabViews.
		buttonGroup.removeAllViews();
		
		// 构建按钮，并添加到按钮组中
		LayoutParams buLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		ColorStateList  btnTextColors = getResources().getColorStateList(R.color.txt_selector_phyexamine_orderpay_btngroup);
		if (!hospMaps.isEmpty()) {
			View[] tabViews = new View[hospMaps.size()];
			int index = 0;
			for (String code : hospMaps.keySet()) {
				Map<String, String> map = hospMaps.get(code);
				TextView button = new TextView(this);
				button.setClickable(true);
				button.setText(map.get("Name"));
				button.setGravity(Gravity.CENTER);
				// The tag is the key that showMapForTab uses to find this map's config.
				button.setTag(map.get("Code"));
				button.setOnClickListener(clickListener);
				buttonGroup.addView(button, buLayout);
				button.setTextColor(btnTextColors);
				button.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed_night);
				tabViews[index] = button;
				index++;
			}
			// Stored so selectTab can reach every tab without walking the layout.
			buttonGroup.setTag(tabViews);
		}
		
		// 根据按钮个数修改背景
		int count = buttonGroup.getChildCount();
		// A single tab gets its own background. With two or more, only the first and last are
		// changed; for three tabs, the middle one keeps the background set in the loop.
		if (count > 0) {
			if (count == 1) {
				buttonGroup.getChildAt(0).setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_normal_night);
			} else {
				// 改第一个图片的背景
				buttonGroup.getChildAt(0).setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_pressed);
				// 改最后一个的图片
				buttonGroup.getChildAt(count - 1).setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_normal);
			}
			View tabView = buttonGroup.getChildAt(0);
			if (tabView != null) {
				// Opens the first tab automatically so a map is shown without a click.
				showMapForTab(tabView);
			}
		}
	}
}
