/*
 * Shows the detail of one MapArea passed in the "HotArea" extra, choosing a presentation by the
 * area's tip: "Sheet" lists its children, "Map" loads a nested hot map, "Html" opens a web page,
 * and anything else renders its content as HTML. The layout holds ViewStubs that are inflated only
 * for the chosen branch. An empty-text view stays visible until a branch hides it. Clicking a hot
 * area in a nested map opens another instance of this activity, so detail screens stack. The back
 * key calls exit().
 */
package com.ralderel.pit.hospital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.adapter.MapListAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热点区域详情
 */
public class HotMapDetailActivity extends BaseActivity {

	/**
	 * 热点地图
	 */
	protected HotClickView mapView;

	/**
	 * 网页内容
	 */
	protected WebView webView;

	/**
	 * 列表
	 */
	protected ListView listView;

	/**
	 * Created only by the Sheet branch.
	 */
	private BaseAdapter sheetAdapter;

	/**
	 * One row per child area with keys Code, Name and Desc. The item click reads it back by list
	 * position, which works because the adapter is built on this same list.
	 */
	private List<Map<String, String>> sheetRows;

	/**
	 * 热点对象
	 */
	private MapArea hotArea;

	/**
	 * 区域类型
	 */
	private String areaType;

	/**
	 * 无内容
	 */
	private TextView emptyView;

	/**
	 * 图片加载器
	 */
	private MapImageLoader mapLoader;

	/**
	 * 图片目录
	 */
	private String mapImageDir;

	// 消息处理
	@SuppressLint("HandlerLeak")
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
				case 100:
					// A message without a MapArea is ignored rather than opening an empty detail
					// screen.
					if (msg.obj != null) {
						MapArea hotArea = (MapArea) msg.obj;
						// Starts another instance of this same activity for the nested area.
						Intent intent = new Intent(HotMapDetailActivity.this, HotMapDetailActivity.class);
						intent.putExtra("HotArea", hotArea);
						startActivity(intent);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	// 开始加载图片事件处理
	private InvalidCallback loadingStartListener = new InvalidCallback() {
		@Override
		public void onInvalid(String code) {
			MessageDialogs.showToast(HotMapDetailActivity.this, getString(R.string.load_loading));
		}
	};

	// 加载图片失败事件处理
	private FailureCallback loadResultListener = new FailureCallback() {
		@Override
		public void onFailure(String code, String version, String mapPath) {
			hideProgress();
			// A file at mapPath is shown after a failure only for Map areas. Otherwise the map
			// view is hidden and the error text is shown in its place.
			if (FileHelper.fileExists(mapPath) && "Map".equals(areaType)) {
				mapView.showMap(version, mapPath, (short) 1);
			} else {
				emptyView.setText(R.string.hotmap_load_error);
				mapView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	};

	// 加载图片完成事件处理
	private CompleteCallback loadDoneListener = new CompleteCallback() {
		@Override
		public void onComplete(String code, String version, String mapPath) {
			hideProgress();
			// For any other area type, completion only hides the progress.
			if ("Map".equals(areaType)) {
				mapView.showMap(version, mapPath, (short) 1);
			}
		}
	};

	@Override
	protected void init(Bundle savedInstanceState, boolean isNeedReInitUI) {
		// Always passes true for isNeedReInitUI.
		super.init(savedInstanceState, true);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void onInitData() {
		// Base directory for resolving relative Html hrefs in loadWebPage.
		mapImageDir = appGlobal.getUserSession2().getBaseUrl() + "Images/Maps/";
		// The extra is required, because hotArea is dereferenced on the very next line.
		hotArea = (MapArea) getIntent().getSerializableExtra("HotArea");
		titleText.setText(hotArea.getTitle());
		// INVISIBLE hides the OK button but keeps its space in the title bar.
		okButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * 初始化界面
	 */
	@Override
	protected void onInitListeners() {
		inflater.inflate(R.layout.hosp_hot_detail, contentLayout);
		emptyView = (TextView) findViewById(R.id.hosp_detail_empty_tv);
		// Default text that each branch hides once it has content to show.
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setText(R.string.load_empty);
		if (hotArea != null) {
			areaType = hotArea.getTip();
			// A null or unrecognised tip falls through to loadText, since equals on a literal is
			// false for null.
			if ("Sheet".equals(areaType)) {
				loadSheet();
			} else if ("Map".equals(areaType)) {
				loadMap();
			} else if ("Html".equals(areaType)) {
				loadWebPage();
			} else {
				loadText();
			}
		}
	}

	/**
	 * 加载热点文本
	 */
	protected void loadText() {
		emptyView.setVisibility(View.GONE);
		ViewStub descViewStub = (ViewStub) findViewById(R.id.hosp_desc_vsb);
		descViewStub.inflate();
		webView = (WebView) findViewById(R.id.hosp_hot_detail_web);
		webView.getSettings().setBuiltInZoomControls(true);
		// Renders the area's content string directly as HTML, with no base URL.
		webView.loadData(hotArea.getContent(), "text/html; charset=UTF-8", null);
	}

	/**
	 * 加载热点网页，相对地址拼接到图片目录下
	 */
	@SuppressLint("DefaultLocale")
	protected void loadWebPage() {
		String href = hotArea.getHref();
		if (!StringUtils.isNullOrEmpty(href)) {
			String pageName;
			// The suffix check ignores case. "floor2" becomes "floor2.html" and then mapImageDir
			// plus "floor2.html". An href starting with "http" is loaded exactly as given, without
			// the added suffix.
			if (!href.toLowerCase().endsWith(".html")) {
				pageName = href + ".html";
			} else {
				pageName = href;
			}
			if (!pageName.toLowerCase().startsWith("http")) {
				href = this.mapImageDir + pageName;
			}
		}
		emptyView.setVisibility(View.GONE);
		ViewStub descViewStub = (ViewStub) findViewById(R.id.hosp_desc_vsb);
		descViewStub.inflate();
		webView = (WebView) findViewById(R.id.hosp_hot_detail_web);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(href);
	}

	/**
	 * 加载热点表格
	 */
	protected void loadSheet() {
		List<MapArea> sheetAreas = hotArea.getChildren();
		// An area with no children leaves the empty text showing.
		if (!sheetAreas.isEmpty()) {
			emptyView.setVisibility(View.GONE);
			sheetRows = new ArrayList<Map<String, String>>();
			for (MapArea dataArea : sheetAreas) {
				Map<String, String> data = new HashMap<String, String>();
				data.put("Code", dataArea.getAreaId());
				data.put("Name", dataArea.getTitle());
				data.put("Desc", dataArea.getContent());
				sheetRows.add(data);
			}
			ViewStub listViewStub = (ViewStub) findViewById(R.id.hosp_list_vsb);
			listViewStub.inflate();
			listView = (ListView) findViewById(R.id.hosp_hot_detail_list);
			// Only Name and Desc are bound to the item views; Code is kept for the click handler.
			sheetAdapter = new MapListAdapter(this, R.layout.hosp_hot_detail_item, sheetRows, new String[] { "Name", "Desc" },
					new int[] { R.id.hosp_hot_detail_item_title, R.id.hosp_hot_detail_item_desc });
			listView.setAdapter(sheetAdapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					Map<String, String> row = sheetRows.get(position);
					String code = row.get("Code");
					String desc = row.get("Desc");
					// Code and Desc are joined with no separator.
					MessageDialogs.showToast(HotMapDetailActivity.this, code + "" + desc);
				}
			});
		}
	}

	/**
	 * 加载热点地图
	 */
	protected void loadMap() {
		// Arguments go in the order code, url, version, type: the area id is the code, href fills
		// the url slot and alt the version slot.
		String mapCode = hotArea.getHref();
		String mapName = hotArea.getAlt();
		// Without an href, the stub is not inflated and the empty text stays visible.
		if (!StringUtils.isNullOrEmpty(mapCode)) {
			emptyView.setVisibility(View.GONE);
			ViewStub mapsViewStub = (ViewStub) findViewById(R.id.hosp_map_vsb);
			mapsViewStub.inflate();
			mapView = (HotClickView) findViewById(R.id.hosp_hot_detail_map);
			mapView.setClickHandler(messageHandler, 100);
			// The loader and its listeners are created once per activity and reused on later
			// calls.
			if (mapLoader == null) {
				mapLoader = new MapImageLoader(appGlobal);
				mapLoader.setInvalidListener(loadingStartListener);
				mapLoader.setFailureListener(loadResultListener);
				mapLoader.setCompleteListener(loadDoneListener);
			}
			showProgress(getString(R.string.load_loading));
			// shapeType "true" selects map type "2"; any other value selects "1".
			mapLoader.loadMapImage(hotArea.getAreaId(), mapCode, mapName, "true".equals(hotArea.getShapeType()) ? "2" : "1");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is consumed and handled by exit(); every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
