/*
 * Lists share entries read from the local settings store, each row showing a title and an icon
 * loaded in the background from the server. onInitData fills shareItems from a cursor, taking Name
 * as Title and Reserved2 as Url. onInitListeners inflates the page and calls setupAdapter. getView
 * turns each relative Url into a full address and tags the row's ImageView with it, so
 * imageLoadCallback can find the view again when the image arrives. When a load fails, the item's
 * Url is cleared so later rebinds skip it.
 */
package com.ralderel.pit.setting;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.ralderel.core.util.StringUtils;
import com.ralderel.media2.AsyncDrawableLoader;
import com.ralderel.media2.BitmapHelper;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Each map holds "Title", the only key the adapter binds, and "Url", a relative image path
	 * that becomes "" once its load has failed.
	 */
	private List<HashMap<String, String>> shareItems;
	private final String shareCategory = "MobPIT/Share";
	/**
	 * Server address prefixed to every non-empty item Url; it is set in onInitData before any row
	 * is bound.
	 */
	private String imageBaseUrl = "";
	// 需要取得异步载入图片的图片宽度
	private int imageSize = 128;
	private AsyncDrawableLoader imageLoader;

	/***
	 * 
	 * 
	 * 初始化ListView的ADAPTER
	 * 
	 ****/
	@SuppressWarnings("unchecked")
	protected void setupAdapter() {

		// Only Title is bound automatically; the icon and progress bar are set by hand in getView
		// on every bind, including recycled views.
		SimpleAdapter adapter = new SimpleAdapter(this, shareItems,
				R.layout.sharedetail_list_item, new String[] { "Title" },
				new int[] { R.id.sharedetail_list_item_tv_title }) {
			@Override
			public android.view.View getView(int position, View convertView,
					ViewGroup parent) {
				// 默认的View
				View view = super.getView(position, convertView, parent);
				// 隐藏进度条
				view.findViewById(R.id.sharedetail_list_item_prog)
						.setVisibility(View.GONE);

				// 取得ImageView
				ImageView imgView = (ImageView) view
						.findViewById(R.id.sharedetail_list_item_img_icon);
				// 将当前的position保存到View
				imgView.setTag(R.string.app_key, position);
				// 取得图片路径
				String url = (String) ((Map<String, String>) shareItems
						.get(position)).get("Url");
				// Resetting the tag stops a recycled view from still matching an earlier row's
				// URL, which would let that row's late callback draw into this view.
				imgView.setTag("");

				try {
					Drawable drawable = null;
					// 有图片路径，就直接读取
					if (!StringUtils.isNullOrEmpty(url)) {
						// 将图片的路径保存到View
						url = imageBaseUrl + url;
						imgView.setTag(url); // 通过tag保持对应的url，取消不可见项显示
						view.findViewById(R.id.sharedetail_list_item_prog)
								.setVisibility(View.VISIBLE);
						// A non-null return is scaled and shown at once; a null leaves the icon
						// empty until imageLoadCallback runs.
						drawable = imageLoader.loadAsync(ShareActivity.this,
								url, url, "", -1, -1, false, imageLoadCallback);
						if (drawable != null) // 设置图片宽度，和高度
							drawable = BitmapHelper.scaleDrawable(
									(BitmapDrawable) drawable, imageSize,
									imageSize);
					}
					// 设置图片或不设置
					imgView.setImageDrawable(drawable);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return view;
			}
		};

		listView.setAdapter(adapter);
	};

	/****
	 * 
	 * 异步载入图片回调函数
	 * 
	 */
	protected AsyncDrawableLoader.LoadCallback imageLoadCallback = new AsyncDrawableLoader.LoadCallback() {

		@SuppressWarnings("unchecked")
		@Override
		public void onLoaded(String url, String alias, Object data) {
			// 从url获取ImageView
			View imgView = listView.findViewWithTag(url);
			if (imgView == null)
				// 没有找到可用的ImageView，返回
				return;
			// 获取图片父容器
			RelativeLayout imgPanel = (RelativeLayout) imgView.getParent();
			// 隐藏进度条
			imgPanel.findViewById(R.id.sharedetail_list_item_prog)
					.setVisibility(View.GONE);

			try {
				// 设置图片
				Drawable drawable = null;
				// A null result means the load failed; the position saved under R.string.app_key
				// finds the item, and an empty Url makes getView skip it later.
				if (data == null) {
					// 清除有误的图片的Url，下次不再载入
					Integer pos = (Integer) imgView.getTag(R.string.app_key);
					((HashMap<String, String>) shareItems.get(pos)).put("Url",
							"");
				} else {
					drawable = (Drawable) data;
				}
				// 设置宽高
				if (drawable != null) // 设置图片宽度，和高度
					drawable = BitmapHelper.scaleDrawable(
							(BitmapDrawable) drawable, imageSize, imageSize);
				// 设置图片
				((ImageView) imgView).setImageDrawable(drawable);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	};

	@Override
	protected void onInitViews() {
		titleText.setText(R.string.share_title);
		okButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onInitData() {
		// 最小为128像素
		imageSize = Math.max(128,ThemeHelper.dipToPixels(this, (int)(appGlobal.getScreenSize(this)[0]*0.8f))); 
		// 共同服务器的地址
		imageBaseUrl = appGlobal.getUserSession2().getBaseUrl(); 
		imageLoader = new AsyncDrawableLoader();

		Cursor cursor;

		// 从数据库中获取原始数据
		shareItems = new ArrayList<HashMap<String, String>>();

		// Only the category argument varies here; it selects the share rows from the settings
		// store.
		cursor = settings.queryBasicInfo("-1",
				shareCategory, "-1", 
				"1");
		if (cursor != null) {
			// Each cursor row becomes one item in cursor order, so list positions match query
			// order and a repeated name gives a repeated row.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				HashMap<String, String> item = new HashMap<String, String>();
				String name = cursor.getString(cursor.getColumnIndex("Name"));
				String url = cursor
						.getString(cursor.getColumnIndex("Reserved2"));
				item.put("Title", name);
				item.put("Url", url);
				shareItems.add(item);
			}
			cursor.close();
		}
		if (cursor != null) {
			cursor.close();
		}
	}

	@Override
	protected void onInitListeners() {
		inflater.inflate(R.layout.sharedetail_page, contentLayout);
		// 初始化显示
		listView = (ListView) findViewById(R.id.sharepage_list);
		// setupAdapter uses listView, so it must run after the findViewById above.
		setupAdapter();

	}

}
