/*
 * Searches for places around the hospital by keyword and lists the results page by page, with a
 * map of one chosen result and links to route planning. onInitData reads saved keyword tags, the
 * hospital coordinates used as search centre, and a start point from the intent. onInitListeners
 * builds the layout. A search resets paging and calls PoiSearchHelper; each result is turned into
 * JSON and appended to resultArray, and pulling up fetches the next page. A row's map button picks
 * its PoiInfo and swaps the list for a map with one marker. Transit, driving or walking buttons
 * there open HospRouteLineActivity.
 */
package com.ralderel.pit.hospital;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.navisdk.util.common.StringUtils;
import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.view.pull.BasePullToFreshLayout;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.media2.ActivityHelper;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.ColorPalette;
import com.ralderel.media2.PoiSearchHelper;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院周边检索
 */
public class HospNearByActivity extends BaseActivity {
	
	/**
	 * Wraps resultList; pulling up calls onLoad to fetch the next page.
	 */
	private PullToFreshLayoutList pullLayout;
	/**
	 * showMapView shows mapContainer and listContainer one at a time.
	 */
	private FrameLayout mapContainer; 
	private ListView resultList;
	private RelativeLayout listContainer;
	
	
	private HospitalDataAccess database;
	private TextView emptyView;
	private EditText searchInput;
	private AppGlobal appGlobal2;
	
	private BaseAdapter resultAdapter;
	private PoiSearchHelper poiSearcher;
	/**
	 * Results collected over all pages of the current search; it is null after a reset until the
	 * first page arrives. Each row position indexes it, which onNearToMapClick relies on.
	 */
	private JSONArray resultArray;
	/**
	 * pageIndex is reset to 0 (pages count from 0) on every new search.
	 */
	private int pageSize = 10;
	/**
	 * Advanced by appendResults only when a page added rows.
	 */
	private int pageIndex; 
	/**
	 * Filled from column 2 of the NearBy rows and shown as tappable tags.
	 */
	private List<String> historyKeywords = new ArrayList<String>();//关键字(标签显示)
	/**
	 * The hospital coordinates, used as the search centre and as the first map target.
	 */
	private LatLng userLocation = null;//用户位置
	/**
	 * Start point sent to route planning; it is (0, 0) when the intent has no PoiLatLng bundle.
	 */
	private LatLng sourceLocation = null;//导航规划起始位置
	private String keyword = "";
	private MapView mapView = null;
	private BaiduMap baiduMap = null;
	private BitmapDescriptor markerIcon = null;
	/**
	 * Set by onNearToMapClick and cleared when the map is hidden again.
	 */
	private PoiInfo selectedPoi = null;
	
	/**
	 * The title-bar button toggles map and list, and the three route buttons open route planning.
	 * Any other view, such as the search icon, starts a new search.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == okButton)
				showMapView();
			else if (v.getId() != R.id.map_nearby_tv_transit && v.getId() != R.id.map_nearby_tv_driving
					&& v.getId() != R.id.map_nearby_tv_walk) {
				// An empty keyword shows a toast and no search is sent.
				if (StringUtils.isEmpty(searchInput.getText().toString())){
					MessageDialogs.showToast(HospNearByActivity.this, getString(R.string.qry_search_condition));
					return;
				}
				
				showProgress(getString(R.string.map_nearby_around));
				// Must run before startSearch, since it copies the input into keyword and sets
				// pageIndex to 0.
				resetSearch(searchInput);
				poiSearcher.startSearch(keyword, userLocation, pageSize, pageIndex, 5000);
			}
			else {
				openRouteLine(v);
				return;
			}
		}
	};
	
	private PoiSearchHelper.PoiResultListener poiSearchListener = new PoiSearchHelper.PoiResultListener() {
		
		// Every callback, even one for a failed search, ends the pull and hides progress. Pull-up
		// is turned off once rsMore is false, and a missing rsMore counts as true.
		@Override
		public void onPoiResult(PoiResult result) {
			JSONObject json = toPoiJson(result);
			appendResults(json);
			pullLayout.finishPulling();
			if (!json.optBoolean("rsMore", true))
				pullLayout.setSupportPullUp(false);
			hideProgress();
		}
	};
	
	protected BasePullToFreshLayout.OnPullFreshListener pullListener = new BasePullToFreshLayout.OnPullFreshListener() {
		
		@Override
		public void onRefresh(BasePullToFreshLayout pullFreshLayout) {
			
		}
		
		@Override
		public void onLoad(BasePullToFreshLayout pullFreshLayout) {
			// Asks for page pageIndex, which appendResults already advanced after the last page
			// that added rows.
			poiSearcher.startSearch(keyword, userLocation, pageSize, pageIndex, 5000);
		}
	};

	/**
	 * Builds the rsCode/rsDatas/rsMore shape that appendResults reads. A null or failed result
	 * gives an empty rsDatas. rsMore is true while the current page plus one is below the total:
	 * page 0 of 3 gives true, page 2 of 3 gives false.
	 */
	private JSONObject toPoiJson(PoiResult result) {
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				for (PoiInfo poi : result.getAllPoi()) {
					JSONObject elem = new JSONObject();
					// The PoiInfo object itself is stored so onNearToMapClick can read its
					// location and name later.
					elem.put("Info", poi);
					elem.put("Name", poi.name);
					elem.put("Address", poi.address);
					array.put(elem);
				}
			}
			json.put("rsCode", 200);
			json.put("rsDatas", array);
			json.put("rsMore", result != null && result.getCurrentPageNum() + 1 < result.getTotalPageNum());
		} catch (JSONException e) {
			AppLog.logException(e);
		}
		return json;
	}
	
	private void showMapView() {
		// A visible map means this press goes back to the list and forgets the selection.
		if (mapContainer.getVisibility() == View.VISIBLE) {
			mapContainer.setVisibility(View.GONE);
			listContainer.setVisibility(View.VISIBLE);
			okButton.setVisibility(View.INVISIBLE);
			selectedPoi = null;
		} else {
			// Opening the map needs a POI chosen from a row's map button.
			if (selectedPoi == null) {
				MessageDialogs.showToast(HospNearByActivity.this, getString(R.string.map_nearby_lbs_fail));
				return;
			}
			// Built only once: a MapView centred on userLocation at zoom 15, placed inside
			// mapContainer, with the route buttons wired to clickListener.
			if (mapView == null) {
				markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
				mapView = new MapView(this, new BaiduMapOptions().compassEnabled(false).zoomControlsEnabled(false)
							.mapStatus(new MapStatus.Builder().zoom(15).target(userLocation).build()));
				baiduMap = mapView.getMap();
				View view = LayoutInflater.from(HospNearByActivity.this).inflate(R.layout.map_nearby_map, mapContainer, true);
				FrameLayout mapViewContainer = (FrameLayout)view.findViewById(R.id.map_nearby_map_view);
				mapViewContainer.addView(mapView);

				view.findViewById(R.id.map_nearby_tv_transit).setOnClickListener(clickListener);
				view.findViewById(R.id.map_nearby_tv_driving).setOnClickListener(clickListener);
				view.findViewById(R.id.map_nearby_tv_walk).setOnClickListener(clickListener);
			}
			// Clearing first leaves only the marker for the current selection, and the map is
			// re-centred on it.
			baiduMap.clear();
			MarkerOptions markerOptions = new MarkerOptions().position(selectedPoi.location).icon(markerIcon).zIndex(9);
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(selectedPoi.location));
			baiduMap.addOverlay(markerOptions);
			
			mapContainer.setVisibility(View.VISIBLE);
			listContainer.setVisibility(View.GONE);
			okButton.setVisibility(View.VISIBLE);
		}
	}	
	
	/**
	 * Sends the start from sourceLocation and the target from the selected POI under PoiLatLng,
	 * with AutoSearch set so the route activity searches at once.
	 */
	private void openRouteLine(View v) {
		if (selectedPoi == null)
			MessageDialogs.showToast(HospNearByActivity.this, getString(R.string.map_nearby_poi_null));
		else {
			Bundle bundPosition = new Bundle();
			final Intent intent = new Intent(HospNearByActivity.this, HospRouteLineActivity.class);
			intent.putExtra("PoiLatLng", bundPosition);
			bundPosition.putDouble("SLat", sourceLocation.latitude);
			bundPosition.putDouble("SLng", sourceLocation.longitude);
			bundPosition.putDouble("TLat", selectedPoi.location.latitude);
			bundPosition.putDouble("TLng", selectedPoi.location.longitude);
			bundPosition.putString("TargetTitle", selectedPoi.name);
			bundPosition.putBoolean("AutoSearch", true);
			// The index is 0 for transit, 1 for driving and 2 for walking.
			bundPosition.putInt("SearchIndex", v.getId() == R.id.map_nearby_tv_driving ? 1
					: (v.getId() == R.id.map_nearby_tv_walk ? 2 : 0));
			startActivity(intent);
		}
	}

	/**
	 * A new adapter is built only when resultArray has rows, which happens on the first page after
	 * a reset; later pages append to the same array and use notifyDataSetChanged. The pull layout
	 * and the empty view swap visibility.
	 */
	private void updateResultList() {
		boolean isEmpty = resultArray == null || resultArray.length() == 0;
		if (!isEmpty) {
			resultAdapter = new NearbyResultAdapter(this, resultArray, R.layout.map_nearby_item,
						new String[] {"Name", "Address"},
						new int[] {R.id.map_nearby_item_title, R.id.map_nearby_item_desc});
			resultList.setVerticalScrollBarEnabled(false);
			resultList.setAdapter(resultAdapter);
		}
		pullLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		emptyView.setText(R.string.map_nearby_empty);
	}	
	
	/**
	 * Tags each row's map button with its row position for onNearToMapClick, and keeps the button
	 * from taking focus from the list row.
	 */
	class NearbyResultAdapter extends JsonListAdapter {

		public NearbyResultAdapter(Context context, JSONArray data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View result = super.getView(position, convertView, parent);
			ImageButton btn = (ImageButton)result.findViewById(R.id.map_nearby_item_imgbtn_onmap);
			btn.setTag(position);
			btn.setClickable(true);
			btn.setFocusable(false);
		    return result;
		}
	}	
	
	protected void appendResults(JSONObject jsonObject) {
		// isEmpty first records whether rsCode is 200. It is then reused to mean that this is the
		// first page after a reset, when resultArray was still null. Example: after a reset a page
		// of 10 rows creates the array, adds 10 rows, builds the adapter and moves pageIndex from
		// 0 to 1. A first page with no rows still calls updateResultList, which shows the empty
		// view.
		boolean isEmpty = 200 == jsonObject.optInt("rsCode");
		int currentSize = 0;
		if (isEmpty) {
			JSONArray newDatas = jsonObject.optJSONArray("rsDatas");
			if (resultArray == null) {
				isEmpty = true;
				resultArray = new JSONArray();
			} else 
				isEmpty = false;
			currentSize = newDatas.length();
			boolean hasNext = currentSize < pageSize ? false : jsonObject.optBoolean("rsMore", false);
			
			JSONObject newData;
			for (int i = 0; i < currentSize; i++) {
				newData = newDatas.optJSONObject(i);
				AppLog.logDebug(newData.optString("Name") + "," + newData.optString("Address"));
				resultArray.put(newData);
			}
			if (isEmpty)
				updateResultList();
		}
		// The next page is asked for and the refresh runs only when this page added rows.
		if (currentSize > 0) {
			pageIndex++;
			refreshResultList(jsonObject);
		}
	}
	
	protected void resetSearch(View control) {
		// The keyboard is hidden. keyword is read from the input here, so callers must set the
		// input text before calling.
		ActivityHelper.setSoftInputVisible(this, control, false);
		// A new search restarts at the first page, drops earlier results and enables pull-up
		// loading again.
		pageIndex = 0;
		resultArray = null;
		keyword = searchInput.getText().toString();
		resultList.setVisibility(View.GONE);
		pullLayout.setSupportPullUp(true);
	}
	
	protected void refreshResultList(JSONObject result) {
		// The list is shown and the adapter notified only while the activity is not finishing and
		// rows exist.
		if (!isFinishing() && result != null) {
			if (200 == result.optInt("rsCode") && resultArray != null && resultArray.length() > 0) {
				resultList.setVisibility(View.VISIBLE);
				if (resultAdapter != null)
					resultAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	protected void onInitData() {
		appGlobal2 = (AppGlobal)getApplication();
		database = appGlobal2.getPrefStore();
		/// 加载历史关键字
		Cursor cursor = database.queryBasicInfo(ThemeHelper.tenantId, "NearBy", "-1", "1");
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				historyKeywords.add(cursor.getString(2));
				cursor.moveToNext();
			}
			cursor.close();
		}
		double userLat = 0.0, userLng = 0.0;
		// 获取用户位置，即医院位置(注：国际偏移量要除以1E6还原成实际经纬度)
		cursor = database.queryBasicInfo(ThemeHelper.tenantId, "HospInfo", "-1", "1");
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Rows are matched on column 1, and column 6 holds the coordinate in millionths of
				// a degree; 31234567 becomes 31.234567. A missing row leaves 0.0.
				if ("Latitude".equals(cursor.getString(1)))
					userLat = ((double)cursor.getInt(6)) / 1E6;
				else if ("Longitude".equals(cursor.getString(1)))
					userLng = ((double)cursor.getInt(6)) / 1E6;
				cursor.moveToNext();
			}
			cursor.close();
		}
		userLocation = new LatLng(userLat, userLng);
		///////////////////////////////////////////////////////////////////
		Intent intent = getIntent();
		double sLat = 0.0, sLng = 0.0;
		Bundle bundle;
		// Without the PoiLatLng bundle both start values stay 0.0.
		if (intent != null ) {
		    bundle = intent.getBundleExtra("PoiLatLng");
		    if (bundle != null) {
		        sLat = bundle.getDouble("SLat");    // 起点  
		        sLng = bundle.getDouble("SLng");
		    }
		}
		sourceLocation = new LatLng(sLat, sLng);
		// init poi search helper
		poiSearcher = new PoiSearchHelper();
		poiSearcher.setResultListener(poiSearchListener);
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		// The title-bar button stays hidden until the map is shown, and is labelled for going back
		// to the list.
		okButton.setVisibility(View.INVISIBLE);
		okButton.setText(R.string.titlebar_list);
		titleText.setText(R.string.map_nearby_title);

		View view = (View) inflater.inflate(R.layout.map_nearby, null);
		pullLayout = (PullToFreshLayoutList)view.findViewById(R.id.map_nearby_pv);
		pullLayout.setOnPullFreshListener(pullListener);
		pullLayout.setSupportPullDown(false);// can't pull-down
		mapContainer = (FrameLayout)view.findViewById(R.id.map_nearby_fy_map);
		listContainer = (RelativeLayout)view.findViewById(R.id.map_nearby_ry_list);
		resultList = pullLayout.getRefreshListView();

		emptyView = (TextView)view.findViewById(R.id.map_nearby_tv_empty);
		searchInput = (EditText)view.findViewById(R.id.map_nearby_et_searchkey);
		GridView tagLayout = (GridView)view.findViewById(R.id.map_nearby_gv_tag);
		// This local is the search icon; the title-bar button is reached as this.okButton below.
		ImageButton okButton = (ImageButton)view.findViewById(R.id.map_nearby_imgbtn_search);
		okButton.setOnClickListener(clickListener);
		
		///////////// 初始化页面 ////////////////
		emptyView.setVisibility(View.VISIBLE);
		pullLayout.setVisibility(View.GONE);
		this.okButton.setOnClickListener(clickListener);
		// The tag grid is shown only when saved keywords exist.
		if (historyKeywords.size() != 0) {
			tagLayout.setAdapter(new TagAdapter(this, R.layout.map_nearby_tag_item,
					R.id.map_nearby_name, historyKeywords));
			tagLayout.setVisibility(View.VISIBLE);
		}
		addContent(view);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The marker icon and the map exist only if the map was ever shown, hence the null checks.
		poiSearcher.release();
		if (markerIcon != null) {
			markerIcon.recycle();
			markerIcon = null;
		}
		if (mapView != null) {
			mapView.onDestroy();
			mapView = null;
		}
		super.onDestroy();
	}

	//////////// event handlers ///////////
	public void onItemClick(View control) {
		// Copies the tag text into the input with the cursor at its end, then runs a new search
		// for it.
		showProgress(getString(R.string.map_nearby_around));
		String tagName = ((TextView)control).getText().toString();
		searchInput.setText(tagName);
		searchInput.setSelection(tagName.length());
		resetSearch(searchInput);
		poiSearcher.startSearch(keyword, userLocation, pageSize, pageIndex, 5000);
	}
	
	public void onNearToMapClick(View control) {
		// The tag is the row position set in NearbyResultAdapter, which indexes resultArray.
		int position = (Integer) control.getTag();
		JSONObject item = resultArray.optJSONObject(position);
		selectedPoi = (PoiInfo)item.opt("Info");
		showMapView();
	}
	
	@Override
	protected void onPause() {
		// Map lifecycle calls are forwarded only once the map has been created.
		if (mapView != null)
			mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mapView != null)
			mapView.onResume();
		super.onResume();
	}

	///////////// inner classes //////////////
	private class TagAdapter extends ArrayAdapter<String> {
		/**
		 * Gives each tag a background colour by its position in the grid.
		 */
		private ColorPalette colorHelper;
		public TagAdapter(Context context, int resource, int textViewResourceId,
				List<String> objects) {
			super(context, resource, textViewResourceId, objects);
			colorHelper = new ColorPalette();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = super.getView(position, convertView, parent);
			result.setBackgroundColor(colorHelper.colorAt(position));
			return result;
		}
	}
}
