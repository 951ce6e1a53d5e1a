/*
 * Stand-in for the map SDK's PoiSearch (the SDK can't be had here). It answers from the small
 * list of places below, all in one city around 31.230416, 121.473701: a place matches a keyword
 * found in its name or its kinds. Nearby searches keep the matches within the radius, nearest
 * first; city and box searches keep them in list order. Results come a page at a time, pages
 * counting from 0. The answer goes to the listener before the search call returns.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	private static final String CITY = "上海";

	/** uid, name, address, latitude, longitude, kinds. */
	private static final Object[][] PLACES = {
			{ "p01", "广场东停车场", "人民路18号", 31.231216, 121.476201, "停车场" },
			{ "p02", "医院南门停车场", "人民路2号", 31.229216, 121.473301, "停车场" },
			{ "p03", "东风大药房", "人民路25号", 31.232516, 121.475001, "药店 药房" },
			{ "p04", "仁和药店", "西藏路140号", 31.219916, 121.481901, "药店 药房" },
			{ "p05", "老街面馆", "福州路36号", 31.231916, 121.476801, "餐饮 美食" },
			{ "p06", "清香小吃", "福州路58号", 31.227116, 121.475601, "餐饮 美食 快餐" },
			{ "p07", "福寿宾馆", "九江路77号", 31.234716, 121.468601, "酒店 宾馆 住宿" },
			{ "p08", "江南大酒店", "延安路300号", 31.210316, 121.488901, "酒店 住宿 餐饮" },
			{ "p09", "城市银行广场支行", "人民路40号", 31.233116, 121.472101, "银行 ATM" },
			{ "p10", "便民超市", "汉口路12号", 31.228616, 121.471101, "超市 购物" },
			{ "p11", "人民路公交站", "人民路与福州路路口", 31.230916, 121.474601, "公交站 公交" },
			{ "p12", "广场地铁站", "人民广场", 31.233416, 121.470701, "地铁站 地铁" },
			{ "p13", "湖滨宾馆", "湖滨路8号", 31.290416, 121.453701, "酒店 宾馆 住宿" },
			{ "p14", "远郊药房", "沪太路900号", 31.310416, 121.543701, "药店 药房" },
			{ "p15", "南京路小笼馆", "南京路102号", 31.234016, 121.474901, "餐饮 美食" },
			{ "p16", "川味小厨", "福州路80号", 31.228916, 121.477301, "餐饮 美食" },
			{ "p17", "粤港茶餐厅", "九江路45号", 31.233816, 121.477001, "餐饮 美食" },
			{ "p18", "兰州拉面", "汉口路30号", 31.229516, 121.470301, "餐饮 美食 快餐" },
			{ "p19", "本帮菜馆", "西藏路66号", 31.226216, 121.479101, "餐饮 美食" },
			{ "p20", "素心斋", "人民路88号", 31.236116, 121.473201, "餐饮 美食" },
			{ "p21", "饺子馆", "延安路120号", 31.224816, 121.472601, "餐饮 美食 快餐" },
			{ "p22", "西点咖啡", "南京路210号", 31.235216, 121.480101, "餐饮 咖啡" },
	};

	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		final LatLng centre = option.location;
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		if (centre != null) {
			for (PoiInfo poi : match(option.keyword)) {
				if (DistanceUtil.getDistance(centre, poi.location) <= option.radius) {
					found.add(poi);
				}
			}
			Collections.sort(found, new Comparator<PoiInfo>() {
				@Override
				public int compare(PoiInfo a, PoiInfo b) {
					return Double.compare(DistanceUtil.getDistance(centre, a.location),
							DistanceUtil.getDistance(centre, b.location));
				}
			});
		}
		answer(found, option.pageCapacity, option.pageNum);
		return true;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		if (option.city != null && (option.city.contains(CITY) || CITY.contains(option.city))) {
			found = match(option.keyword);
		}
		answer(found, option.pageCapacity, option.pageNum);
		return true;
	}

	public boolean searchInBound(PoiBoundSearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		if (option.bound != null) {
			for (PoiInfo poi : match(option.keyword)) {
				if (option.bound.contains(poi.location)) {
					found.add(poi);
				}
			}
		}
		answer(found, option.pageCapacity, option.pageNum);
		return true;
	}

	public boolean searchPoiDetail(PoiDetailSearchOption option) {
		boolean found = false;
		for (Object[] place : PLACES) {
			found |= place[0].equals(option.uid);
		}
		if (listener != null) {
			listener.onGetPoiDetailResult(new PoiDetailResult(found));
		}
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private void answer(List<PoiInfo> found, int capacity, int pageNum) {
		if (listener != null) {
			int pages = capacity > 0 ? (found.size() + capacity - 1) / capacity : 0;
			listener.onGetPoiResult(new PoiResult(page(found, capacity, pageNum), pageNum, pages));
		}
	}

	private static List<PoiInfo> match(String keyword) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		if (keyword == null) {
			return found;
		}
		keyword = keyword.trim();
		for (Object[] place : PLACES) {
			if (((String) place[1]).contains(keyword) || ((String) place[5]).contains(keyword)) {
				PoiInfo poi = new PoiInfo();
				poi.uid = (String) place[0];
				poi.name = (String) place[1];
				poi.address = (String) place[2];
				poi.location = new LatLng((Double) place[3], (Double) place[4]);
				found.add(poi);
			}
		}
		return found;
	}

	private static List<PoiInfo> page(List<PoiInfo> found, int capacity, int pageNum) {
		int from = Math.max(0, pageNum) * capacity;
		if (capacity <= 0 || from >= found.size()) {
			return new ArrayList<PoiInfo>();
		}
		return new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + capacity)));
	}
}
