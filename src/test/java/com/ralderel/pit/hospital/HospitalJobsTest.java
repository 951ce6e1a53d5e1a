package com.ralderel.pit.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.AppTests;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.HotClickView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HospitalJobsTest {

	private AppGlobal app;

	/** Hospital 1001 chosen, and its basic data fetched (getBasicInfo) and kept as HospMainActivity does. */
	@Before
	public void syncHospital() throws Exception {
		AppTests.server();
		app = AppTests.chooseHospital("1001", "市第一人民医院");
		TransDataResult got = app.getUserSession2().transactTenant("CommonSvr",
				"{\"getBasicInfo\":{\"AppCode\":\"\",\"TenantID\":1001,\"LastTime\":null}}");
		app.getSyncService().updateBasicInfoRemote(got.getRows("BasicInfo"),
				got.getTabAttr("BasicInfo", "LastTime"), got.getTabAttrAsInt("BasicInfo", "EmptyData"));
	}

	@Test
	public void hospInfoShowsIntroductionAndTraffic() throws Exception {
		HospInfoActivity info = Robolectric.buildActivity(HospInfoActivity.class).setup().get();
		assertTrue(((TextView) info.findViewById(R.id.hosp_traffic_desc)).getText().toString().contains("人民广场站"));
		WebView intro = (WebView) info.findViewById(R.id.hosp_intro_desc);
		assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("1950"));
	}

	/** The floor picture and its areas come from the server; a tap on a map area opens its own map. */
	@Test
	public void hotMapAreaOpensItsNestedMap() throws Exception {
		HospInfoActivity info = Robolectric.buildActivity(HospInfoActivity.class).setup().get();
		TabHost tabs = (TabHost) info.findViewById(R.id.tabbottom_host);
		ShadowTabHost.ShadowTabSpec hotMapTab = Shadow.extract(shadowOf(tabs).getSpecByTag("HotMap"));
		HotMapActivity hotMap = Robolectric.buildActivity(HotMapActivity.class, hotMapTab.getContentAsIntent()).setup().get();
		final HotClickView floor = (HotClickView) hotMap.findViewById(R.id.hosp_hot_view);
		AppTests.idleUntil(() -> floor.getDrawable() != null);
		float[] lab = { 50, 75 };
		floor.getImageMatrix().mapPoints(lab);
		floor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, lab[0], lab[1], 0));
		shadowOf(Looper.getMainLooper()).idle();
		Intent area = shadowOf(hotMap).getNextStartedActivity();
		assertNotNull(area);
		HotMapDetailActivity detail = Robolectric.buildActivity(HotMapDetailActivity.class, area).setup().get();
		final HotClickView nested = (HotClickView) detail.findViewById(R.id.hosp_hot_detail_map);
		AppTests.idleUntil(() -> nested.getDrawable() != null);
	}

	@Test
	public void mapShowsMyLocationAndRoutesToTheHospital() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.24);
		here.setLongitude(121.48);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		MapMainActivity map = Robolectric.buildActivity(MapMainActivity.class).setup().get();
		final BaiduMap baiduMap = ((MapView) ((ViewGroup) map.findViewById(R.id.map_main_v_map)).getChildAt(0)).getMap();
		AppTests.idleUntil(() -> baiduMap.getLocationData() != null);
		map.findViewById(R.id.map_main_btn_traffic).performClick();
		assertTrue(baiduMap.isTrafficEnabled());
		map.findViewById(R.id.map_main_btn_line).performClick();
		Bundle ends = shadowOf(map).getNextStartedActivity().getBundleExtra("PoiLatLng");
		assertEquals(31.24, ends.getDouble("SLat"), 1e-6);
		assertEquals(31.230416, ends.getDouble("TLat"), 1e-6);
		assertEquals("市第一人民医院", ends.getString("TargetTitle"));
	}

	/** Pages count from 0: the first search shows the first page, a pull adds the next. */
	@Test
	public void nearbySearchPagesAndOpensARoute() throws Exception {
		Bundle from = new Bundle();
		from.putDouble("SLat", 31.24);
		from.putDouble("SLng", 121.48);
		HospNearByActivity nearby = Robolectric.buildActivity(HospNearByActivity.class,
				new Intent(app, HospNearByActivity.class).putExtra("PoiLatLng", from)).setup().get();
		assertEquals(5, ((GridView) nearby.findViewById(R.id.map_nearby_gv_tag)).getAdapter().getCount());
		((EditText) nearby.findViewById(R.id.map_nearby_et_searchkey)).setText("餐饮");
		nearby.findViewById(R.id.map_nearby_imgbtn_search).performClick();
		final ListView list = ((PullToFreshLayoutList) nearby.findViewById(R.id.map_nearby_pv)).getRefreshListView();
		AppTests.idleUntil(() -> list.getAdapter() != null);
		assertEquals(10, rows(list));
		nearby.pullListener.onLoad(null);
		AppTests.idleUntil(() -> rows(list) != 10);
		assertEquals(11, rows(list));
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.map_nearby_item_imgbtn_onmap).performClick();
		nearby.findViewById(R.id.map_nearby_tv_walk).performClick();
		Bundle ends = shadowOf(nearby).getNextStartedActivity().getBundleExtra("PoiLatLng");
		assertEquals("兰州拉面", ends.getString("TargetTitle"));
		assertEquals(2, ends.getInt("SearchIndex"));
	}

	@Test
	public void nearbySearchWithNoResultSaysSo() throws Exception {
		HospNearByActivity nearby = Robolectric.buildActivity(HospNearByActivity.class).setup().get();
		((EditText) nearby.findViewById(R.id.map_nearby_et_searchkey)).setText("加油站");
		nearby.findViewById(R.id.map_nearby_imgbtn_search).performClick();
		final TextView empty = (TextView) nearby.findViewById(R.id.map_nearby_tv_empty);
		AppTests.idleUntil(() -> empty.getText().length() > 0);
		assertEquals("没有找到相关地点", empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	/** The navigation key check is a licence server's: it refuses, so the Navi row starts no guidance. */
	@Test
	public void routePlansButGuidanceStaysBehindTheRefusedKey() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bundle ends = new Bundle();
		ends.putDouble("SLat", 31.24);
		ends.putDouble("SLng", 121.48);
		ends.putDouble("TLat", 31.230416);
		ends.putDouble("TLng", 121.473701);
		ends.putString("TargetTitle", "市第一人民医院");
		HospRouteLineActivity route = Robolectric.buildActivity(HospRouteLineActivity.class,
				new Intent(app, HospRouteLineActivity.class).putExtra("PoiLatLng", ends)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("导航授权验证失败", ShadowToast.getTextOfLatestToast());
		route.findViewById(R.id.map_routeline_tv_walk).performClick();
		ExpandableListView plans = (ExpandableListView) route.findViewById(R.id.map_routeline_rv_list);
		// the plan is searched on a thread of its own
		AppTests.idleUntil(() -> plans.getExpandableListAdapter() != null);
		assertEquals(1, plans.getExpandableListAdapter().getGroupCount());
		View plan = plans.getExpandableListAdapter().getGroupView(0, false, null, plans);
		assertEquals("约1.224公里", ((TextView) plan.findViewById(R.id.map_routeline_group_item_tv_distance)).getText().toString());
		plans.expandGroup(0);
		plans.performItemClick(plans, 4, 0); // the group's Navi row: Start, the step, End, Navi
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(route).getNextStartedActivity());
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
