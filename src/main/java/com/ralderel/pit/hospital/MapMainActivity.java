/*
 * Shows a Baidu map centred on a hospital whose coordinates and name come from a local basic-info
 * query. Buttons zoom, toggle traffic, switch the map type, mark the hospital, open route or
 * nearby pages, and cycle the my-location mode. onCreate runs loadHospital, bindClicks, initMap
 * and startLocation in that order. The map needs hospitalLocation, and location tracking needs
 * baiduMap. One click listener serves both the main buttons and the layer popup, dispatching by
 * view id. The loading dialog opened in bindClicks closes once the map-loaded callback and the
 * first location fix have both arrived, which two shared flags track.
 */
package com.ralderel.pit.hospital;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pitcsfy.R;

/**
 * Also serves as the map-loaded callback registered in startLocation, so onMapLoaded can help
 * decide when the loading dialog goes away.
 */
public class MapMainActivity extends Activity implements BaiduMap.OnMapLoadedCallback{
    private MapView mapView;
	private BaiduMap baiduMap;
	private HospitalDataAccess dbHelper;
	private AppGlobal appGlobal;
	private BitmapDescriptor markerIcon;
	private LatLng hospitalLocation;
	/**
	 * Starts empty, so the route page gets an empty title when the query returns no Name row.
	 */
	private String hospitalName="";
	private LocationClient locationClient;
	/**
	 * Created with the activity so the same instance can be registered in startLocation and
	 * unregistered in onDestroy.
	 */
	private LocationListener locationListener=new LocationListener();
	/**
	 * Stays null until startLocation sets it to NORMAL, and cycleLocationMode switches on it, so
	 * that button only works after startLocation has run.
	 */
	private MyLocationConfigeration.LocationMode locationMode;
	/**
	 * Handles the main buttons bound in bindClicks and the popup views bound when the popup is
	 * first built, choosing the action by view id.
	 */
	private View.OnClickListener clickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int id=v.getId();
			switch (id) {
			case R.id.map_main_btn_zoomin:
				zoomIn();
				break;
			case R.id.map_main_btn_zoomout:
				zoomOut();
				break;
			case R.id.map_main_btn_traffic:
				toggleTraffic(v);
				break;
			case R.id.map_main_btn_layyer:
				toggleLayerPopup(v);
				break;
			case R.id.map_main_btn_hospital:
				showHospital();
				break;
			case R.id.map_main_btn_line:
				openRouteLine();
				break;
			case R.id.map_main_btn_around:
				openNearby();
				break;
			case R.id.map_main_btn_mylocation:
				cycleLocationMode(v);
				break;
			// The close button and a tap on the popup background both dismiss the popup; the null
			// check covers presses before the popup exists.
			case R.id.map_layyer_btn_close:
			case R.id.map_layyer_ly_container:
				if(layerPopup != null) {
					if(layerPopup.isShowing()) {
						layerPopup.dismiss();
					}
				}
				break;
			case R.id.map_layyer_ly_2d:
			case R.id.map_layyer_state:				
				// The 2D tile selects the normal map and the other tile selects satellite.
				switchMapType(id == R.id.map_layyer_ly_2d);
				break;
			default:
				break;
			}
		}
	};
    /**
     * Built on the first layer-button press, reused after that, and cleared in onDestroy.
     */
    private PopupWindow layerPopup = null;
    private void initMap(){
        // The view is built in code so the first camera (zoom 15, centred on hospitalLocation) is
        // fixed at construction, which requires loadHospital to have run already.
        mapView = new MapView(this,
                new BaiduMapOptions()
                .compassEnabled(false) 
                .zoomControlsEnabled(false)
                .mapStatus(new MapStatus.Builder()
                        .zoom((float) 15.0) 
                        .target(hospitalLocation)
                        .build()));
        FrameLayout m=(FrameLayout)findViewById(R.id.map_main_v_map);
        // Empties the container so this map view is its only child.
        m.removeAllViews();
        m.addView(mapView); 
        baiduMap=mapView.getMap();
    }
	private void toggleTraffic(View v){
		// Reads the current state from the map itself, so the icon and the toast always match what
		// the map shows.
		boolean on=!baiduMap.isTrafficEnabled();
		ImageButton ib=(ImageButton)v;
		int resid=on?R.drawable.icon_roadcondition_on:R.drawable.icon_roadcondition_off;
		ib.setImageResource(resid);
		baiduMap.setTrafficEnabled(on);//显示关闭交通图
		String s=on?"路况开启！":"路况关闭！";
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Backgrounds of the two map-type tiles; they stay null until toggleLayerPopup inflates the
	 * popup, and only popup views call switchMapType.
	 */
	private LinearLayout layout2d;
	private LinearLayout layoutSatellite;
	private void switchMapType(boolean is2d){
		// 2 dp in pixels; the padding is set again after each background change because setting a
		// drawable background can replace the view's padding.
		int px = ThemeHelper.dipToPixels(this,2.0F);
		if (is2d) {
			layout2d.setBackgroundResource(R.drawable.icon_lookaround_mx);
			layoutSatellite.setBackgroundColor(0);
		} else {
			layout2d.setBackgroundColor(0);
			layoutSatellite.setBackgroundResource(R.drawable.icon_lookaround_mx);
		}
		layout2d.setPadding(px, px, px, px);
		layoutSatellite.setPadding(px, px, px, px);
		baiduMap.setMapType(is2d?BaiduMap.MAP_TYPE_NORMAL:BaiduMap.MAP_TYPE_SATELLITE);
	}
	private void loadHospital(){
		// Both axes default to 0, so a missing Latitude or Longitude row leaves 0 for that axis.
		double lat=0,lng=0,n;//经纬度
        appGlobal=(AppGlobal)getApplication();
        dbHelper=appGlobal.getPrefStore();
		// A failed map SDK init is only logged, and the hospital data is still read.
		try{
			appGlobal.initMapSdk();
		}
		catch(Exception e){
			Log.d("MobPIT", String.valueOf(e.getMessage()));
		}
		// Each row is a key/value pair: column 1 holds the key, column 6 an integer coordinate and
		// column 2 the Name text.
		Cursor ch=dbHelper.queryBasicInfo(ThemeHelper.tenantId, "HospInfo", "-1", "1");		
		if(ch!=null){
			ch.moveToFirst();  
		  	while(!ch.isAfterLast()){
		  		String key=ch.getString(1);
		  		if("Latitude".equals(key)){
		  			//纬度
		  			n=ch.getInt(6);
		  			// n is a double, so this is floating-point division; a stored 31230000 gives
		  			// 31.23.
		  			lat=n/1000000;
		  		}
		  		else if("Longitude".equals(key)){
		  			//经度
		  			n=ch.getInt(6);
		  			lng=n/1000000;
		  		}else if("Name".equals(key)){
		  			hospitalName=ch.getString(2);
		  		}
		  		ch.moveToNext();
		  	}
		  	// A null cursor skips the loop, so the location falls back to (0, 0).
		  	ch.close();
		}	
		//设置医院地址
		hospitalLocation=new LatLng(lat, lng);
	}
	private void cycleLocationMode(View v){
		// The FOLLOWING case keeps this default icon, so the button cycles NORMAL, then COMPASS,
		// then FOLLOWING, then back to NORMAL.
		int srcId=R.drawable.icon_location;
		switch(locationMode){
		case NORMAL:
			locationMode=MyLocationConfigeration.LocationMode.COMPASS;
			srcId=R.drawable.icon_compass;
			break;
		case COMPASS:
			locationMode=MyLocationConfigeration.LocationMode.FOLLOWING;
			srcId=R.drawable.icon_follow;
			break;
		case FOLLOWING:
			locationMode=MyLocationConfigeration.LocationMode.NORMAL;
			break;
		}
		ImageView iv=(ImageView)v;
		iv.setImageResource(srcId);
		// Applies the new mode with direction display on and a null icon for the location marker.
		baiduMap.setMyLocationConfigeration(new MyLocationConfigeration(locationMode, true, null));
	}
	private void startLocation(){
		//开启定位图层
		baiduMap.setMyLocationEnabled(true);
		//注册事件
		baiduMap.setOnMapLoadedCallback(this);
		locationClient = new LocationClient(getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        locationMode=MyLocationConfigeration.LocationMode.NORMAL;
        //配置定位参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // Fixes come back in this coordinate type and go to setMyLocationData unconverted.
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 1000 ms, and each one reaches LocationListener.onReceiveLocation.
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        //启动定位
        locationClient.start();
	}
	private void toggleLayerPopup(View v){
		if(layerPopup == null) {
			View popView = LayoutInflater.from(this).inflate(R.layout.map_layyer, null);
			// Full screen; the background drawable together with outside-touchable and focusable
			// lets outside taps and the back key dismiss it.
			layerPopup=new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layerPopup.setBackgroundDrawable(new BitmapDrawable());
			layerPopup.setOutsideTouchable(true);
			layerPopup.setFocusable(true);
			layout2d = (LinearLayout)popView.findViewById(R.id.map_layyer_ly_2d_bg);
			layoutSatellite = (LinearLayout)popView.findViewById(R.id.map_layyer_ly_satellite_bg);
			//绑定事件
			popView.findViewById(R.id.map_layyer_ly_2d).setOnClickListener(clickListener);
			popView.findViewById(R.id.map_layyer_state).setOnClickListener(clickListener);
			popView.findViewById(R.id.map_layyer_btn_close).setOnClickListener(clickListener);
			popView.findViewById(R.id.map_layyer_ly_container).setOnClickListener(clickListener);
			// Moves the close button down to the bottom edge of the pressed layer button; this is
			// computed only when the popup is first built.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)popView.findViewById(R.id.map_layyer_btn_close).getLayoutParams();
			lp.topMargin = v.getBottom();
		}
		// The same button both opens and closes the popup.
		if(layerPopup.isShowing()) {
			layerPopup.dismiss();
		} else {
			layerPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
		}
	}
	//绑定事件
	private void bindClicks(){
		findViewById(R.id.map_main_btn_zoomin).setOnClickListener(clickListener);
		findViewById(R.id.map_main_btn_zoomout).setOnClickListener(clickListener);
		findViewById(R.id.map_main_btn_traffic).setOnClickListener(clickListener);
		findViewById(R.id.map_main_btn_layyer).setOnClickListener(clickListener);
		findViewById(R.id.map_main_btn_hospital).setOnClickListener(clickListener);
		findViewById(R.id.map_main_btn_line).setOnClickListener(clickListener);
		findViewById(R.id.map_main_btn_around).setOnClickListener(clickListener);
		findViewById(R.id.map_main_btn_mylocation).setOnClickListener(clickListener);
		// Opens the loading dialog before the map exists; it stays open until both onMapLoaded and
		// the first fix have happened.
		showLoading();
	}
	private void zoomIn(){
		MapStatusUpdate su = MapStatusUpdateFactory.zoomIn();
		baiduMap.animateMapStatus(su);
	}
	private void zoomOut(){
		MapStatusUpdate su = MapStatusUpdateFactory.zoomOut();
		baiduMap.animateMapStatus(su);
	}
	private void showHospital(){
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(hospitalLocation);
		//标志
		markerIcon=BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
		MarkerOptions markerOptions=new MarkerOptions().position(hospitalLocation).icon(markerIcon).zIndex(9);
		// Removes every overlay first, so repeated presses leave a single hospital marker.
		baiduMap.clear();
		baiduMap.addOverlay(markerOptions);
		baiduMap.animateMapStatus(u); 
	}
	private void openNearby(){
		//打开周边服务页面
		MyLocationData locData=baiduMap.getLocationData();
		if(locData==null)return;
		Intent i = new Intent(this,HospNearByActivity.class);
   	 	Bundle b=new Bundle();
   	 	b.putDouble("SLat", locData.latitude);
   	 	b.putDouble("SLng", locData.longitude);
   	 	i.putExtra("PoiLatLng", b);
   	 	startActivity(i);
	}
	private void openRouteLine(){
		//打开选择路线页面
		if(baiduMap.getLocationData()==null)return;
		Intent i = new Intent(this,HospRouteLineActivity.class);
   	 	Bundle b=new Bundle();
   	 	b.putDouble("SLat", baiduMap.getLocationData().latitude);
   	 	b.putDouble("SLng", baiduMap.getLocationData().longitude);
   	 	b.putDouble("TLat", hospitalLocation.latitude);
   	 	b.putDouble("TLng", hospitalLocation.longitude);
   	 	b.putString("TargetTitle", hospitalName);
   	 	i.putExtra("PoiLatLng", b);
   	 	startActivity(i);
	}
	private ProgressDialog progressDialog;
	private void showLoading(){
		// The dialog is created once and reused.
		if(progressDialog == null){
			progressDialog = MessageDialogs.createProgressDialog(this, "地图加载中...");
		}
		progressDialog.show();
	}
	private void hideLoading(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_main);
		loadHospital();
		bindClicks();
		initMap();
		startLocation();
	}    
	@Override
    protected void onDestroy() {
    	// Tears down the dialog, then the location client, then the map; mapView is set to null so
    	// a late location callback returns early.
    	hideLoading();
    	locationClient.unRegisterLocationListener(locationListener);    //注销掉监听
    	locationClient.stop();
        mapView.onDestroy();
        mapView=null;
        if(markerIcon != null) {
        	markerIcon.recycle();
        }
        if(layerPopup != null){
	        if(layerPopup.isShowing()) {
	        	layerPopup.dismiss();
	        }
	        layerPopup = null;
        }
    	super.onDestroy();
    }
	@Override
	protected void onPause() {
		//关闭定位图层
		baiduMap.setMyLocationEnabled(false);
		mapView.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		mapView.onResume();
		baiduMap.setMyLocationEnabled(true);
		super.onResume();
	}
	public class LocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation loc) {
			// mapView is null after onDestroy, so callbacks that arrive after teardown are
			// ignored.
			if (loc == null || mapView == null) {
                return;
            }
            // The direction is fixed at 100 rather than taken from the fix.
            MyLocationData locData = new MyLocationData.Builder()
                .accuracy(loc.getRadius())
                .direction(100).latitude(loc.getLatitude())
                .longitude(loc.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            // Only the first fix moves the camera to the user; later fixes only move the location
            // dot.
            if (firstLocation) {
            	firstLocation = false;
                LatLng ll = new LatLng(loc.getLatitude(), loc.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                baiduMap.animateMapStatus(u);
                // firstLocation was just cleared, so this hides the dialog if the map has already
                // loaded; if not, onMapLoaded does it.
                if(mapLoaded && !firstLocation) hideLoading();
            }
		}
		
	}
	/**
	 * Together these two flags gate hideLoading, so whichever of onMapLoaded and the first fix
	 * comes second closes the dialog.
	 */
	private boolean firstLocation = true;
	private boolean mapLoaded = false;
	@Override
	public void onMapLoaded() {
		mapLoaded = true;
		if(mapLoaded && !firstLocation) hideLoading();
	}
}
