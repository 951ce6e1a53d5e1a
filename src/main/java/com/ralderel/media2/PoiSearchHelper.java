/*
 * Runs Baidu POI searches one at a time and hands the results back through a Handler. startSearch,
 * under a lock, either reports busy or starts a SearchThread that issues the search. The PoiSearch
 * callbacks clear the searching flag and post the result to the handler, which calls the listener
 * on the handler's thread. release must be the last call, since it destroys the PoiSearch.
 */
package com.ralderel.media2;

import android.os.Handler;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

public class PoiSearchHelper implements OnGetPoiSearchResultListener {
	private PoiResultListener resultListener;
	private PoiDetailListener detailListener;
	private BusyListener busyListener;
	/**
	 * Carries one search's arguments to a worker thread; the public constructor sets nearby mode,
	 * and run picks the search method by mode.
	 */
	class SearchThread extends Thread {

		private String city;
		private String keyword;
		private LatLng location;
		private LatLngBounds bounds;
		private int pageCapacity;
		private int pageNum;
		private int radius;
		private String uid;
		private int mode;

		public SearchThread(String keyword, LatLng location, int pageCapacity,
				int pageNum, int radius) {
			this.keyword = keyword;
			this.location = location;
			this.pageCapacity = pageCapacity;
			this.pageNum = pageNum;
			this.radius = radius;
			this.mode = modeNearby;
		}

		@Override
		public void run() {
			if (this.mode == modeCity) {
				searchCity(city, keyword, pageCapacity, pageNum);
			} else if (this.mode == modeNearby) {
				searchNearby(keyword, location, pageCapacity, pageNum, radius);
			} else if (this.mode == modeBound) {
				searchBound(keyword, bounds, pageCapacity, pageNum);
			} else if(this.mode==modeDetail){
				searchDetail(uid);
			}
		}
	}

	/**
	 * Mode values also serve as handler message codes: lists are posted with what 2 and details
	 * with what 4.
	 */
	private int modeCity = 1;
	private int modeNearby = 2;
	private int modeBound = 3;
	private int modeDetail=4;

	/**
	 * Guards the check-and-start in startSearch, so two callers cannot both start a worker while
	 * searching is false.
	 */
	private Object lock = new Object();
	private PoiSearch poiSearch = null;
	/**
	 * Set when a worker starts and cleared by the result callbacks or joinSearchThread; while it
	 * is true, startSearch only reports busy.
	 */
	private boolean searching = false;
	private SearchThread searchThread = null;

	public PoiSearchHelper() {
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(this);
	}

	private void searchDetail(String uid) {
		PoiDetailSearchOption option=new PoiDetailSearchOption();
		option.poiUid(uid);
		poiSearch.searchPoiDetail(option);
	}

	private void searchBound(String keyword, LatLngBounds bounds,
			int pageCapacity, int pageNum) {
		PoiBoundSearchOption option = new PoiBoundSearchOption();
		option.keyword(keyword)
		.bound(bounds)
		.pageCapacity(pageCapacity)
		.pageNum(pageNum);
		poiSearch.searchInBound(option);
	}

	private void searchCity(String city, String keyword, int pageCapacity,
			int pageNum) {
		PoiCitySearchOption option = new PoiCitySearchOption();
		option.city(city)
		.keyword(keyword)
		.pageCapacity(pageCapacity)
		.pageNum(pageNum);
		poiSearch.searchInCity(option);
	}

	/**
	 * Waits for the previous worker, retrying the join after an interrupt, then drops the
	 * reference; searching is cleared here only if the thread was still alive.
	 */
	private void joinSearchThread() {
		if (searchThread != null) {
			while (searchThread.isAlive()) {
				try {
					searchThread.join();
				} catch (InterruptedException e) {
					Log.e("Tag", "waitThread ....");
				}
				searching = false;
			}
			searchThread = null;
		}
	}

	private void searchNearby(String keyword, LatLng location,
			int pageCapacity, int pageNum, int radius) {
		PoiNearbySearchOption option = new PoiNearbySearchOption();
		option.keyword(keyword)
		.location(location)
		.pageCapacity(pageCapacity)
		.pageNum(pageNum)
		.radius(radius);
		poiSearch.searchNearby(option);
	}

	/**
	 * Waits for any worker, drops queued results so no listener runs afterwards, then destroys the
	 * PoiSearch; no search can run after this.
	 */
	public void release() {
		joinSearchThread();
		handler.removeCallbacksAndMessages(null);
		poiSearch.destroy();
	}

	public void setResultListener(PoiResultListener listener) {
		this.resultListener = listener;
	}

	public void startSearch(String keyword, LatLng location, int pageCapacity,
			int pageNum, int radius) {
		synchronized (lock) {
			if (searching) {
				if (this.busyListener != null) {
					busyListener.onBusy();
				}
			} else {
				// Any earlier worker is joined before its reference is replaced.
				joinSearchThread();
				searching = true;
				searchThread = new SearchThread(keyword, location, pageCapacity,
						pageNum, radius);
				searchThread.start();
			}
		}
	}
	
	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {
		if (this.detailListener != null) {
			// Posted only when a detail listener is set; the handler's detail branch relies on
			// that.
			handler.obtainMessage(modeDetail, arg0).sendToTarget();
		}
		this.searching = false;
	}

	///////Poi查询结果回调，在handler中通知给resultListener
	@Override
	public void onGetPoiResult(PoiResult result) {
		if (this.resultListener != null) {
			// Every list result is posted with the nearby code, so city and bound results take the
			// same handler branch.
			handler.obtainMessage(modeNearby, result).sendToTarget();
		}
		this.searching = false;
	}

	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that constructs this
	 * object, and the listeners run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == modeNearby) {
				if (resultListener != null) {
					resultListener.onPoiResult((PoiResult) msg.obj);
				}
			} else if(msg.what==modeDetail){
				detailListener.onDetailResult((PoiDetailResult)msg.obj);
			}
		}
	};

	public interface PoiResultListener {
		public void onPoiResult(PoiResult result);
	}
	
	public interface PoiDetailListener{
		public void onDetailResult(PoiDetailResult result);
	}

	public interface BusyListener {
		public void onBusy();
	}
}
