/*
 * Shows route options from a start point to a hospital target. Coordinates and the target title
 * come from the launching intent. Tapping a transit, driving or walking tab asks RouteSearchHelper
 * for plans, and its callback fills three parallel lists: group summaries, child step rows and
 * RouteLine objects. An expandable list shows those rows, and a group's map button draws the
 * matching RouteLine on a lazily created Baidu map. Tapping a route's "Navi" child row hands the
 * start and end points to the Baidu navigation engine, but only after that engine has reported a
 * successful init.
 */
package com.ralderel.pit.hospital;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.TransitRouteLine;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.util.common.StringUtils;
import com.ralderel.common.adapter.MapExpandableAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.RouteSearchHelper;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.model.DrivingRouteOverlay;
import com.ralderel.model.TransitRouteOverlay;
import com.ralderel.model.WalkingRouteOverlay;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 导航线路
 */
public class HospRouteLineActivity extends BaseActivity
{
	// 当前城市;
	private String city = "";
	// 终点
	private String targetTitle = "";
	// 是否自动搜索
	private boolean autoSearch = false;
	// 搜索类型：0=公交;1=驾车;2=步行;
	private int searchIndex = 0;
	// 导航服务是否初始化成功;
	private static boolean naviReady = false;
	/**
	 * Shown instead of the route list when a search returns no groups; refreshList sets its text
	 * each time it runs.
	 */
	private TextView emptyView = null;
	// 显示概要信息的列表;
	private ExpandableListView routeListView;
	/**
	 * Holds the MapView once showRoute creates it; its visibility is toggled against
	 * listContainer, so only one of the two is shown.
	 */
	private FrameLayout mapContainer;
	/**
	 * Rebuilt on the first refreshList after each new search, because onViewClick sets it back to
	 * null.
	 */
	private MapExpandableAdapter routeAdapter;
	// 显示线路;
	private MapView mapView = null;
	/**
	 * Taken from mapView when the map is created; showRoute clears its overlays before drawing
	 * each new route.
	 */
	private BaiduMap baiduMap = null;

	// 出发地;
	private LatLng startPoint = null;
	/**
	 * Filled from TLat/TLng in the launching bundle; stays null if no "PoiLatLng" bundle was
	 * passed.
	 */
	private LatLng endPoint = null;

	// 路径搜索;
	private RouteSearchHelper routeSearch;

	/**
	 * Store returned by AppGlobal.getPrefStore(); it is only used to look up the hospital's city.
	 */
	private HospitalDataAccess dbHelper;
	/**
	 * Application object cast to AppGlobal in onInitData; a plain Application would make that cast
	 * throw.
	 */
	private AppGlobal appGlobal3;

	/**
	 * Holds the tab buttons and the route list, and is hidden while the map is shown.
	 */
	private RelativeLayout listContainer;

	/*-------------------------------------------------------------------------
	 * 显示地图/显示列表事件;
	 -------------------------------------------------------------------------*/
	private View.OnClickListener toggleListListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Hides the toggle button itself, so it only reappears when onGroupBtnClick shows the
			// map again.
			v.setVisibility(View.INVISIBLE);
			listContainer.setVisibility(View.VISIBLE);
			mapContainer.setVisibility(View.GONE);
		}
	};

	/**
	 * Adds nothing to the base class; the views and data are set up in the onInitListeners and
	 * onInitData overrides.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * 当前视图销毁时执行操作
	 */
	@Override
	protected void onDestroy()
	{
		// The map is released here and the field is nulled, so any later showRoute would build a
		// fresh MapView.
		if (mapView != null)
		{
			mapView.onDestroy();
			mapView = null;
		}
		super.onDestroy();
	}

	/**
	 * 在地图上显示线路
	 */
	public void onGroupBtnClick(View view)
	{
		// Switches from the list to the map and shows the button that leads back to the list.
		listContainer.setVisibility(View.GONE);
		mapContainer.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);

		// The tag is the group position that RouteLineAdapter.getGroupView stored on the button.
		// routeLines is filled in the same loop as groupData, so the same index picks that group's
		// route.
		int index = (Integer) view.getTag();
		showRoute(routeLines.get(index));
	}

	/**
	 * 显示地图;
	 */
	private void showRoute(RouteLine<?> line)
	{
		// Built on first use only, with compass and zoom controls off, centred on startPoint at
		// zoom 15; later calls reuse it.
		if (mapView == null)
		{
			mapView = new MapView(this, new BaiduMapOptions().compassEnabled(false).zoomControlsEnabled(false).mapStatus(
					new MapStatus.Builder().zoom(15).target(startPoint).build()));
			baiduMap = mapView.getMap();
			mapContainer.addView(mapView);
		}
		// Removes the previous route's overlays, so only one route is drawn at a time.
		baiduMap.clear();
		// Any exception while drawing puts the list back in view, hides the toggle button and
		// shows a toast.
		try
		{
			// 定义路线起始点与终点;
			OverlayManager overlayManager = null;
			// The overlay class is chosen from the route's runtime type. The three cases match the
			// three result listeners that fill routeLines.
			if (line instanceof DrivingRouteLine)
			{
				overlayManager = new DrivingRouteOverlay(baiduMap);
				((DrivingRouteOverlay) overlayManager).setData((DrivingRouteLine) line);
			}
			else if (line instanceof WalkingRouteLine)
			{
				overlayManager = new WalkingRouteOverlay(baiduMap);
				((WalkingRouteOverlay) overlayManager).setData((WalkingRouteLine) line);
			}
			else if (line instanceof TransitRouteLine)
			{
				overlayManager = new TransitRouteOverlay(baiduMap);
				((TransitRouteOverlay) overlayManager).setData((TransitRouteLine) line);
			}
			// The overlay manager gets the marker taps for the drawn route.
			baiduMap.setOnMarkerClickListener(overlayManager);
			overlayManager.addToMap();
			// 缩放定位;
			LatLng location = line.getStarting().getLocation();
			// Moves the map centre to the route's starting location, keeping the current zoom.
			if (location != null)
			{
				baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(location));
			}
		}
		catch (Exception ex)
		{
			AppLog.logException(ex);
			listContainer.setVisibility(View.VISIBLE);
			mapContainer.setVisibility(View.GONE);
			okButton.setVisibility(View.INVISIBLE);
			MessageDialogs.showToast(this, getString(R.string.routeline_poi_error));
		}
	}

	/**
	 * 开始导航
	 */
	private void startNavigation(BNaviPoint sPoint, BNaviPoint tPoint)
	{
		// The navigation start is routed through the listener below: onJumpToNavigator opens
		// BNavigatorActivity with the config bundle it receives, and onJumpToDownloader is left
		// empty.
		BaiduNaviManager.getInstance().launchNavigator(this, sPoint, tPoint, 2, true,
				1, new BaiduNaviManager.OnStartNavigationListener()
				{ // 跳转监听;

					@Override
					public void onJumpToNavigator(Bundle configParams)
					{
						// The config bundle from the engine is passed on whole to the navigator
						// screen.
						Intent intent = new Intent(HospRouteLineActivity.this, BNavigatorActivity.class);
						intent.putExtras(configParams);
						startActivity(intent);
					}

					@Override
					public void onJumpToDownloader()
					{
					}
				});
	}

	// 初始化标题栏与内容视图;
	@Override
	protected void onInitListeners()
	{
		// Sets up the title bar; the toggle button stays hidden until a route is shown on the map.
		super.onInitListeners();
		titleText.setText(R.string.routeline_title);
		okButton.setText(R.string.titlebar_list);
		okButton.setVisibility(View.INVISIBLE);
		okButton.setOnClickListener(toggleListListener);

		// 显示内容;
		View contentView = inflater.inflate(R.layout.map_routeline, null);
		// The content layout must be added before the findViewById calls below, or they would
		// return null.
		addContent(contentView);

		listContainer = (RelativeLayout) findViewById(R.id.map_routeline_fy_list);
		mapContainer = (FrameLayout) findViewById(R.id.map_routeline_fy_map);
		emptyView = (TextView) findViewById(R.id.map_routeline_tv_empty);
		routeListView = (ExpandableListView) findViewById(R.id.map_routeline_rv_list);
		// autoSearch and searchIndex are set in onInitData from the launching bundle. When
		// autoSearch is true, the tab matching searchIndex is clicked for the user, which starts a
		// search right away.
		if (autoSearch)
		{
			onViewClick(findViewById(getSelectedTabId()));
		}
	}

	// 获取默认选中的;
	private int getSelectedTabId()
	{
		// Maps searchIndex to a tab id: 1 gives driving, 2 gives walking, and 0 or any other value
		// falls back to transit.
		int id = R.id.map_routeline_tv_transit;
		switch (searchIndex)
		{
		case 1:
			id = R.id.map_routeline_tv_driving;
			break;
		case 2:
			id = R.id.map_routeline_tv_walk;
			break;
		}
		return id;
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void onInitData()
	{
		// The default city resource is used unless the query below returns a row. Transit planning
		// needs this city name.
		city = getString(R.string.routeline_city_def);
		appGlobal3 = (AppGlobal) getApplication();
		dbHelper = appGlobal3.getPrefStore();
		// Only the first row is read, and its third column (index 2) holds the city value. An
		// empty cursor keeps the default, and the cursor is closed either way.
		Cursor c = dbHelper.queryBasicInfo(ThemeHelper.tenantId, "HospInfo", "City", "1");
		if (c != null)
		{
			c.moveToFirst();
			if (!c.isAfterLast())
			{
				city = c.getString(2);
			}
			c.close();
		}

		// All seven values come from the "PoiLatLng" bundle. Missing doubles read as 0.0, and a
		// missing bundle leaves startPoint and endPoint null.
		Intent intent = getIntent();
		if (intent != null)
		{ // 获取传递参数;
			Bundle poiLatLng = intent.getBundleExtra("PoiLatLng");
			if (poiLatLng != null)
			{
				double sLat = poiLatLng.getDouble("SLat");
				double sLng = poiLatLng.getDouble("SLng");
				double tLat = poiLatLng.getDouble("TLat");
				double tLng = poiLatLng.getDouble("TLng");
				targetTitle = poiLatLng.getString("TargetTitle");
				autoSearch = poiLatLng.getBoolean("AutoSearch", false);
				searchIndex = poiLatLng.getInt("SearchIndex", 0);
				startPoint = new LatLng(sLat, sLng);
				endPoint = new LatLng(tLat, tLng);
			}
		}
		// 路线检索类;
		routeSearch = new RouteSearchHelper();
		routeSearch.setDrivingListener(drivingCallback); // 驾驶;
		routeSearch.setTransitListener(transitCallback); // 公交;
		routeSearch.setWalkingListener(walkingCallback); // 搜索结果回调-步行;

		// Navigation engine init runs on every onInitData. naviReady is static, so a result from
		// an earlier instance carries over.
		initNaviEngine();
	}

	/**
	 * The engine is given the external storage root as its working path, which may be null when no
	 * card is mounted. naviReady becomes true only through naviInitListener, and a failed key
	 * check sets it back to false.
	 */
	private void initNaviEngine()
	{
		// 初始化导航引擎;
		BaiduNaviManager.getInstance().initEngine(HospRouteLineActivity.this, getSdcardPath(), naviInitListener,
				new LBSAuthManagerListener()
				{ // 返回授权结果;
					@Override
					public void onAuthResult(int status, String msg)
					{
						// A status other than 0 counts as an auth failure: child "Navi" taps are
						// then ignored and the user sees a toast.
						if (status != 0)
						{
							naviReady = false;
							MessageDialogs.showToast(HospRouteLineActivity.this,
									getString(R.string.routeline_veritifykey_fail));
						}
					}
				});
	}

	/**
	 * Returns the external storage directory path when the state is MEDIA_MOUNTED, compared
	 * ignoring case, and null otherwise.
	 */
	private String getSdcardPath()
	{
		String sdcardPath = null;
		boolean sdcardExist = Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
		if (sdcardExist)
		{
			sdcardPath = Environment.getExternalStorageDirectory().toString();
		}
		return sdcardPath;
	}

	// 初始化;
	private BNaviEngineManager.NaviEngineInitListener naviInitListener = new BNaviEngineManager.NaviEngineInitListener()
	{
		// 引擎初始化成功;
		@Override
		public void engineInitSuccess()
		{
			// This is the only place naviReady becomes true, which is what lets child "Navi" rows
			// start navigation.
			naviReady = true;
		}

		// 引擎正在初始化;
		@Override
		public void engineInitStart()
		{
		}

		// 引擎初始化失败;
		@Override
		public void engineInitFail()
		{
		}
	};

	/**
	 * Turns each driving plan into one group row: Title, Distance and Duration. Each step becomes
	 * a child row whose StepType comes from getStepType on its instruction text.
	 */
	private RouteSearchHelper.DrivingResultListener drivingCallback = new RouteSearchHelper.DrivingResultListener()
	{
		@Override
		public void onResult(Object result)
		{
			// A null result still refreshes the list and hides the progress, so the empty view
			// appears.
			if (result != null)
			{
				List<DrivingRouteLine> routeLines = ((DrivingRouteResult) result).getRouteLines();
				if (routeLines != null)
				{
					for (DrivingRouteLine line : routeLines)
					{
						// The route is added to routeLines in step with groupData, which keeps
						// index alignment for onGroupBtnClick.
						HospRouteLineActivity.this.routeLines.add(line);
						// 显示组信息;
						Map<String, String> myGroup = new HashMap<String, String>();
						List<Map<String, String>> myChild = new ArrayList<Map<String, String>>();
						AppLog.logDebug("----------Driving------------");
						myGroup.put("Distance", formatDistance(line.getDistance()));
						myGroup.put("Duration", formatDuration(line.getDuration()));
						Map<String, String> cur;

						// 显示组下子信息;
						for (DrivingRouteLine.DrivingStep item : line.getAllStep())
						{
							cur = new HashMap<String, String>();
							String content = item.getInstructions();
							cur.put("Description", content);
							cur.put("StepType", getStepType(content));
							myChild.add(cur);
						}
						myGroup.put("Title", getString(R.string.routeline_group_driving));
						// Child order ends up as Start, the steps, End, then Navi. Start is
						// inserted at index 0 after End and Navi are appended.
						cur = new HashMap<String, String>();
						cur.put("StepType", "End");
						cur.put("Description", targetTitle);
						myChild.add(cur);
						cur = new HashMap<String, String>();
						cur.put("StepType", "Navi");
						cur.put("Description", getString(R.string.routeline_hit_to_navi));
						myChild.add(cur);
						cur = new HashMap<String, String>();
						cur.put("StepType", "Start");
						cur.put("Description", getString(R.string.routeline_st_position));
						myChild.add(0, cur);

						childData.add(myChild);
						groupData.add(myGroup);
					}
				}
			}
			// 显示到界面;
			refreshList();
			hideProgress();
		}
	};

	// 创建公交搜索监听对象;
	private RouteSearchHelper.TransitResultListener transitCallback = new RouteSearchHelper.TransitResultListener()
	{
		@Override
		public void onResult(Object result)
		{
			if (result != null)
			{
				List<TransitRouteLine> routeLines = ((TransitRouteResult) result).getRouteLines();
				if (routeLines != null)
				{
					for (TransitRouteLine line : routeLines)
					{
						HospRouteLineActivity.this.routeLines.add(line);
						// 显示组信息;
						Map<String, String> myGroup = new HashMap<String, String>();
						List<Map<String, String>> myChild = new ArrayList<Map<String, String>>();
						AppLog.logDebug("----------Transit------------");
						myGroup.put("Distance", formatDistance(line.getDistance()));
						myGroup.put("Duration", formatDuration(line.getDuration()));
						Map<String, String> cur;
						String title1 = null;
						String title2 = null;
						// 显示组下子信息;
						for (TransitRouteLine.TransitStep item : line.getAllStep())
						{
							cur = new HashMap<String, String>();
							cur.put("Description", item.getInstructions());
							cur.put("StepType", TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING.name());
							// The first vehicle title goes into title1, and each later subway or
							// bus step overwrites title2. For example, bus A, then subway B, then
							// bus C gives title1 A and title2 C.
							if (item.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY)
							{
								if (title1 == null)
									title1 = item.getVehicleInfo().getTitle();
								else
									title2 = item.getVehicleInfo().getTitle();
								cur.put("StepType", TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY.name());
							}
							else if (item.getStepType() == TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE)
							{
								if (title1 == null)
									title1 = item.getVehicleInfo().getTitle();
								else
									title2 = item.getVehicleInfo().getTitle();
								cur.put("StepType", TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE.name());
							}

							myChild.add(cur);
						}
						// For the example above the group title is "A -> C". A single vehicle
						// gives just its title, and a walk-only plan gets no Title key.
						if (title1 != null || title2 != null)
							myGroup.put("Title", title1 + (title2 != null ? " -> " + title2 : ""));

						cur = new HashMap<String, String>();
						cur.put("StepType", "End");
						cur.put("Description", targetTitle);
						myChild.add(cur);
						cur = new HashMap<String, String>();
						cur.put("StepType", "Navi");
						cur.put("Description", getString(R.string.routeline_hit_to_navi));
						myChild.add(cur);
						cur = new HashMap<String, String>();
						cur.put("StepType", "Start");
						cur.put("Description", getString(R.string.routeline_st_position));
						myChild.add(0, cur);

						childData.add(myChild);
						groupData.add(myGroup);
					}
				}
			}
			// 显示到界面;
			refreshList();
			hideProgress();
		}
	};

	/**
	 * These three lists stay parallel: each callback appends one entry to every list per route,
	 * and onViewClick clears all three before each search.
	 */
	private List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	private List<RouteLine<?>> routeLines = new ArrayList<RouteLine<?>>();

	// 创建步行搜索监听对象;
	private RouteSearchHelper.WalkingResultListener walkingCallback = new RouteSearchHelper.WalkingResultListener()
	{
		@Override
		public void onResult(Object result)
		{
			if (result != null)
			{
				List<WalkingRouteLine> routeLines = ((WalkingRouteResult) result).getRouteLines();
				if (routeLines != null)
				{
					for (WalkingRouteLine line : routeLines)
					{
						HospRouteLineActivity.this.routeLines.add(line);
						// 显示组信息;
						Map<String, String> myGroup = new HashMap<String, String>();
						List<Map<String, String>> myChild = new ArrayList<Map<String, String>>();
						AppLog.logDebug("----------Transit------------");
						myGroup.put("Distance", formatDistance(line.getDistance()));
						myGroup.put("Duration", formatDuration(line.getDuration()));
						Map<String, String> cur;

						// Logs each walking plan's title, distance and duration under the "Walk"
						// tag.
						Log.d("Walk", line.getTitle() + "," + line.getDistance() + "," + line.getDuration());
						// 显示组下子信息;
						for (WalkingRouteLine.WalkingStep item : line.getAllStep())
						{
							cur = new HashMap<String, String>();
							String content = item.getInstructions();
							cur.put("Description", content);
							cur.put("StepType", getStepType(content));
							myChild.add(cur);
						}
						myGroup.put("Title", getString(R.string.routeline_group_walk));
						cur = new HashMap<String, String>();
						cur.put("StepType", "End");
						cur.put("Description", targetTitle);
						myChild.add(cur);
						cur = new HashMap<String, String>();
						cur.put("StepType", "Navi");
						cur.put("Description", getString(R.string.routeline_hit_to_navi));
						myChild.add(cur);
						cur = new HashMap<String, String>();
						cur.put("StepType", "Start");
						cur.put("Description", getString(R.string.routeline_st_position));
						myChild.add(0, cur);

						childData.add(myChild);
						groupData.add(myGroup);
					}
				}
			}
			// 显示到界面;
			refreshList();
			hideProgress();
		}
	};

	/**
	 * 格式化时间显示
	 */
	private String formatDuration(int duration)
	{
		// Splits seconds into hours and whole minutes; leftover seconds are dropped unless the
		// seconds branch runs. For example, 3725 gives hour 1 and min 2, so the hour text followed
		// by the minute text. When hour is above 0, the hour text replaces the leading "about"
		// text rather than following it.
		String timeString = "";
		int hour = duration / 3600, min = (duration - hour * 3600) / 60;
		timeString = getString(R.string.routeline_about);
		if (hour > 0)
		{
			timeString = String.format(getString(R.string.routeline_hour), hour + "");
		}
		if (min > 0)
		{
			timeString += String.format(getString(R.string.routeline_minute), min + "");
		}
		// The seconds text, holding the full duration, is added only when the string so far is
		// exactly one character long.
		if (timeString.length() == 1)
		{
			timeString += String.format(getString(R.string.routeline_second), duration + "");
		}
		return timeString;
	}

	/**
	 * 选中指定选项卡
	 */
	private void selectTab(View v)
	{
		// Marks the clicked tab as selected and clears the selected state on each other TextView
		// in the button row; children that are not TextViews are left alone.
		LinearLayout grpBtns = (LinearLayout) findViewById(R.id.map_routeline_ly_btns);
		int cnt = grpBtns.getChildCount();
		View cur;
		for (int i = 0; i < cnt; i++)
		{
			cur = grpBtns.getChildAt(i);
			if (cur instanceof TextView)
			{
				cur.setSelected(v == cur);
			}
		}
	}

	/**
	 * 格式化距离显示
	 */
	private String formatDistance(int distance)
	{
		// Metres are shown whole below 1000; above that, kilometres get a three-digit fraction.
		// For example, 800 gives "800" metres, 2050 gives "2.050" km and 3000 gives "3" km, each
		// after the "about" prefix.
		String timeString = "";
		int km = distance / 1000;
		int m = distance - km * 1000;
		timeString = getString(R.string.routeline_about);
		if (km == 0)
		{
			timeString += String.format(getString(R.string.routeline_m), distance + "");
		}
		else
		{
			timeString += String.format(getString(R.string.routeline_km), "" + km + (m == 0 ? "" : "." + String.format("%03d", m)));
		}

		return timeString;
	}

	/**
	 * 获取步骤文本描述类型
	 */
	private String getStepType(String instructions)
	{
		// The first phrase found wins, in the order checked below. An instruction that has both
		// the turn-right and end phrases gets the turn-right key, and null or empty text keeps
		// "Default".
		String key = "Default";
		if (StringUtils.isNotEmpty(instructions))
		{
			if (instructions.contains(getString(R.string.routeline_redirect_turn_r)))
				key = getString(R.string.routeline_redirect_turn_r);
			else if (instructions.contains(getString(R.string.routeline_redirect_turn_l)))
				key = getString(R.string.routeline_redirect_turn_l);
			else if (instructions.contains(getString(R.string.routeline_redirect_turn_b)))
				key = getString(R.string.routeline_redirect_turn_b);
			else if (instructions.contains(getString(R.string.routeline_redirect_turn_f)))
				key = getString(R.string.routeline_redirect_turn_f);
			else if (instructions.contains(getString(R.string.routeline_redirect_side_l)))
				key = getString(R.string.routeline_redirect_side_l);
			else if (instructions.contains(getString(R.string.routeline_redirect_side_r)))
				key = getString(R.string.routeline_redirect_side_r);
			else if (instructions.contains(getString(R.string.routeline_redirect_side_c)))
				key = getString(R.string.routeline_redirect_side_c);
			else if (instructions.contains(getString(R.string.routeline_redirect_end)))
				key = getString(R.string.routeline_redirect_end);
			else if (instructions.contains(getString(R.string.routeline_redirect_ring)))
				key = getString(R.string.routeline_redirect_ring);
			else if (instructions.contains(getString(R.string.routeline_redirect_walk_f)))
				key = getString(R.string.routeline_redirect_walk_f);
		}
		return key;
	}

	/**
	 * 获取步骤描述图标
	 */
	private int getStepIcon(String type)
	{
		// Turns a StepType key into a drawable. It covers the phrase keys from getStepType, the
		// transit step type names and the Start, End and Navi markers. "Default", null or any
		// other key falls through to the last drawable.
		if (StringUtils.isNotEmpty(type))
		{
			if (type.equals(getString(R.string.routeline_redirect_turn_r)))
				return R.drawable.nav_turn_right_s;
			if (type.equals(getString(R.string.routeline_redirect_turn_l)))
				return R.drawable.nav_turn_left_s;
			if (type.equals(getString(R.string.routeline_redirect_turn_b)))
				return R.drawable.nav_turn_back_s;
			if (type.equals(getString(R.string.routeline_redirect_turn_f)))
				return R.drawable.nav_turn_front_s;
			if (type.equals(getString(R.string.routeline_redirect_side_l)))
				return R.drawable.nav_turn_left_side_s;
			if (type.equals(getString(R.string.routeline_redirect_side_r)))
				return R.drawable.nav_turn_right_side_s;
			if (type.equals(getString(R.string.routeline_redirect_side_c)))
				return R.drawable.nav_turn_branch_center_s;
			if (type.equals(getString(R.string.routeline_redirect_end)))
				return R.drawable.icon_route_detail_end;
			if (type.equals(getString(R.string.routeline_redirect_ring)))
				return R.drawable.nav_turn_ring_s;
			if (type.equals(getString(R.string.routeline_redirect_walk_f)))
				return R.drawable.nav_turn_front_s;
			if (TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY.name().equals(type))
				return R.drawable.icon_route_detail_train;
			if (TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE.name().equals(type))
				return R.drawable.icon_route_detail_bus;
			if (TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING.name().equals(type))
				return R.drawable.icon_route_detail_walk;
			if ("Navi".equals(type))
				return R.drawable.icon_nav;
			if ("Start".equals(type))
				return R.drawable.nav_route_result_start_point;
			if ("End".equals(type))
				return R.drawable.nav_route_result_end_point;
		}
		return R.drawable.nav_over_speed;
	}

	/**
	 * 列表子项点击事件
	 */
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			// Taps do nothing until the engine has reported a successful init. After that, only
			// the "Navi" child row reacts, and it starts navigation from startPoint to endPoint.
			if (naviReady)
			{
				Map<String, ?> childData = routeAdapter.getChildData(groupPosition, childPosition);
				String stepType = (String) childData.get("StepType");
				if ("Navi".equals(stepType))
				{
				    // BNaviPoint gets longitude before latitude here, with the "my position"
				    // string as the start name and targetTitle as the end name.
				    startNavigation(
				    		new BNaviPoint(startPoint.longitude, startPoint.latitude, getString(R.string.routeline_poi_mine))
						    , new BNaviPoint(endPoint.longitude, endPoint.latitude, targetTitle));
				}
			}
			// Returns false, so the click is reported as not consumed.
			return false;
		}
	};

	private void refreshList()
	{
		// The adapter is created only once per search and uses the same group layout for expanded
		// and collapsed rows. It binds Title, Distance and Duration to the group views and
		// Description to the child views.
		if (routeAdapter == null)
		{
			routeAdapter = new RouteLineAdapter(
					this,
					(List<? extends Map<String, ?>>) groupData,
					R.layout.map_routeline_group_item,
					R.layout.map_routeline_group_item,
					// 组数据;
					new String[] { "Title", "Distance", "Duration" },
					new int[] { R.id.map_routeline_group_item_title, R.id.map_routeline_group_item_tv_distance, R.id.map_routeline_group_item_tv_time },
					// 元素数据;
					childData, R.layout.map_routeline_child_item, new String[] { "Description" }, new int[] { R.id.map_routeline_child_item_detail });
			routeListView.setOnChildClickListener(childClickListener);
			routeListView.setAdapter(routeAdapter);
		}
		// An empty result hides the list and shows emptyView with the "no results" text.
		boolean hasData = groupData.size() > 0;
		if (hasData)
			routeAdapter.notifyDataSetChanged();
		emptyView.setText(R.string.routeline_search_empty);

		routeListView.setVisibility(hasData ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(hasData ? View.GONE : View.VISIBLE);
	}

	/**
	 * 菜单按钮点击事件
	 */
	public void onViewClick(View view)
	{
		// The progress shown here is hidden by whichever result callback runs.
		showProgress(getString(R.string.routeline_searching));
		routeListView.setVisibility(View.GONE);
		// 首先清除以下列表数据;
		groupData.clear();
		childData.clear();
		routeLines.clear();
		if (mapContainer.getVisibility() == View.VISIBLE)
		{
			mapContainer.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
		}
		// Dropping the adapter makes refreshList build a new one for this search's results.
		routeAdapter = null;
		// Transit planning also takes the city and puts shortest time first, and driving also puts
		// time first. Walking only takes the two points. An unknown view id starts no search.
		switch (view.getId())
		{// 选择公交换乘路线;
		case R.id.map_routeline_tv_transit:
			routeSearch.planTransit(city, PlanNode.withLocation(startPoint), PlanNode.withLocation(endPoint),
					TransitRoutePlanOption.TransitPolicy.EBUS_TIME_FIRST);
			break;
		// 驾车查询;
		case R.id.map_routeline_tv_driving:
			routeSearch.planDriving(PlanNode.withLocation(startPoint), PlanNode.withLocation(endPoint), DrivingRoutePlanOption.DrivingPolicy.ECAR_TIME_FIRST);
			break;

		case R.id.map_routeline_tv_walk: // 步行
			routeSearch.planWalking(PlanNode.withLocation(startPoint), PlanNode.withLocation(endPoint));
			break;
		}
		selectTab(view);
	}

	/**
	 * 窗口切换到后台
	 */
	@Override
	protected void onPause()
	{
		// MapView lifecycle calls are forwarded only after showRoute has created the map.
		super.onPause();
		if (mapView != null)
			mapView.onPause();
	}

	/**
	 * 窗口切换到前台;
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (mapView != null)
			mapView.onResume();
	}

	/*-------------------------------------------------------------------------
	 * 适配器;
	 -------------------------------------------------------------------------*/

	private class RouteLineAdapter extends MapExpandableAdapter
	{
		public RouteLineAdapter(Context context, List<? extends Map<String, ?>> groupData, int groupLayout, int expandedGroupLayout, String[] groupFrom,
				int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData, int childLayout, String[] childFrom, int[] childTo)
		{
			super(context, groupData, groupLayout, expandedGroupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			View child = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			Map<String, ?> childData = getChildData(groupPosition, childPosition);
			// The icon is chosen from the child's StepType key through getStepIcon.
			ImageView typeIcon = (ImageView) child.findViewById(R.id.map_routeline_child_item_type);
			String stepType = (String) childData.get("StepType");
			// 设置步骤图标
			typeIcon.setImageResource(getStepIcon(stepType));
			return child;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			View group = super.getGroupView(groupPosition, isExpanded, convertView, parent);
			// With focus off, the button does not take focus away from the row, so the row still
			// expands on click while the button stays clickable.
			ImageButton toMap = (ImageButton) group.findViewById(R.id.map_routeline_group_item_imgbtn_onmap);
			// 不可获取焦点
			toMap.setFocusable(false);
			// 可点击
			toMap.setClickable(true);
			// The tag is read back as an Integer in onGroupBtnClick to pick the route to draw.
			toMap.setTag(groupPosition);
			return group;
		}
	}
}
