/*
 * Start-up screen that shows a welcome image, asks the server for app update, basic info and
 * config, and stores the replies before deciding where to go. Progress runs as a chain of handler
 * messages: the reply (105) saves the data and checks for an update, 2 downloads welcome metadata,
 * 3 downloads guide images, 4 decides between the guide and a delayed start, and 5 opens the main
 * screen. Guide pages come from downloaded images, or from bundled pit_guideNN drawables if none
 * are found. Tenant values in the preference store pick which main activity opens. Every bitmap
 * decoded here is recycled in onDestroy.
 */
package com.ralderel.pit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.data.LocalDataSync;
import com.ralderel.dp.error.AppException;
import com.ralderel.dp.message.Message2;
import com.ralderel.dp.message.MessageDispatcher;
import com.ralderel.download.DownloadTask;
import com.ralderel.media.AndroidUtils;
import com.ralderel.media.BitmapUtils;
import com.ralderel.media.DataCache;
import com.ralderel.media.FileUtils2;
import com.ralderel.media2.AppTextUtils;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pitcsfy.R;
import com.ralderel.service.PitTransService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GuideActivity extends Activity {

	protected static final String TAG = GuideActivity.class.getSimpleName();
	
	// 非公有属性	
	private long startTime = 0;
	private ProgressDialog progressDialog;	
	private MessageDispatcher handler = null;

	// 数据对象
	private LocalDataSync localData;
	private PitTransService userSession;
	private List<Bitmap> guideBitmaps;
	private Bitmap welcomeBitmap;
	private List<String> guidePaths;
	private List<View> guideViews;

	// 数据服务
	private HospitalDataAccess prefStore;
	private AppGlobal app;
	private DataLoader requestClient;

	// UI控件
	private ViewPager viewPager;
	private ImageView backgroundView;
	private LinearLayout ovalLayout;

	// 回调对象
	private DataLoader.ResultListener transferCallback = new DataLoader.ResultListener() {
		@Override
		public void onResult(int handle, TransDataResult result) {
			// The rows are saved before the result is posted, so the handler's 105 step sees the
			// stored data. A failed save also posts an AppException under the same handle.
			saveConfigResult(handle, result);
			handler.obtainMessage(handle, result).sendToTarget();
		}
	};

	private DataLoader.ErrorListener failureCallback = new DataLoader.ErrorListener() {
		@Override
		public void onError(int handle, Exception ex) {
			// Request errors reach the handler as an AppException under the request's own handle.
			handler.obtainMessage(handle, new AppException(ex)).sendToTarget();
		}
	};

	// 初始化字段
	private void initFields() {
		this.progressDialog = new ProgressDialog(this);
		this.guideBitmaps = DataCache.newList();
		this.guidePaths = DataCache.newList();
		// This cast requires the application class to be AppGlobal.
		this.app = (AppGlobal) this.getApplication();
		this.localData = this.app.getSyncService();
		this.userSession = this.app.getUserSession2();
		this.prefStore = this.app.getPrefStore();
		this.requestClient = DataLoader.getInstance(this.app);
	}

	// 初始化UI组件
	private void findViews() {
		ovalLayout = (LinearLayout) findViewById(R.id.guide_oval);
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		backgroundView = (ImageView) findViewById(R.id.guide_background);
	}

	// 选定示意图中的图标
	private void selectOval(int position) {
		int childrenCount = ovalLayout.getChildCount();
		// Exactly one dot is selected when position is in range; a position past the last dot
		// leaves all of them cleared.
		for (int i = 0; i < childrenCount; i++) {
			View childLayout = ovalLayout.getChildAt(i);
			childLayout.setSelected(position == i);
		}
	}
	
	// 添加引导项
	private void addGuidePage(LayoutInflater layoutInflater,Bitmap bitmap){
		// A null bitmap from a failed decode is skipped, so pages, bitmaps and dots stay in step:
		// page i always has dot i.
		if(bitmap != null)
		{
			View view = layoutInflater.inflate(R.layout.guide_page_detail, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.guide_detail_img);
			imageView.setImageBitmap(bitmap);
			guideBitmaps.add(bitmap);
			guideViews.add(view);
			this.addOvalIndicator();
		}		
	}
	
	// 添加示意图中的圆点
	private void addOvalIndicator() {
		// 添加示意标识
		TextView ovalIndicator = new TextView(this);
		// Each dot is an 8dp square with an 8dp gap on its left.
		int pixel2 = AndroidUtils.dipToPx(this, 8);
		ovalIndicator.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_limitcamera);
		LinearLayout.LayoutParams requestArguments = new LinearLayout.LayoutParams(pixel2, pixel2);
		requestArguments.leftMargin = AndroidUtils.dipToPx(this, 8);
		ovalLayout.addView(ovalIndicator, requestArguments);
	}

	// 引导视图翻页适配器
	class GuidePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return guideViews.size();
		}
		@Override
		public boolean isViewFromObject(View findViewById, Object object) {
			// instantiateItem returns the page view itself, so the view is its own key.
			return findViewById == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = guideViews.get(position);
			container.addView(view, 0);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(guideViews.get(position));
		}
	}

	// 初始化处理器
	private void initHandler() {
		this.handler = new MessageDispatcher(this) {
			@Override
			public void onMessage(Message msg) {
				// A plain message with what 28 re-enters the chain at step 2, the metadata check.
				if (msg.what == 28) {
					handler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onMessage(Message2 msg) {

				// Each step ends by starting the next one, through a direct call, a download
				// callback or a delayed message.
				if (msg.what == 105) {
					showProgress("更新配置信息...");

					// 保存提交数据
					TransDataResult result = msg.getSendData();
					saveConfigAndInfo(result);

					// 处理版本检测
					handleAppUpdate(result);

				} else if (msg.what == 2) {
					showProgress("元数据检测...");
					checkMetaData();

				} else if (msg.what == 3) {
					checkGuidePages();

				} else if (msg.what == 4) {
					checkGuideOrStart();

				} else if (msg.what == 5) {
					startMainActivity();
				}
			}
		};

		// The message center can now post to this handler under "LoginUpdate"; onStop removes it.
		this.app.getMessageCenter().register("LoginUpdate", this.handler.getHandler());
	}

	// 显示进度界面
	private void showProgress(String target) {
		progressDialog.setMessage(target);
		progressDialog.show();
	}

	// 隐藏进度界面
	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// hide() keeps the dialog for reuse by later steps; onDestroy dismisses it.
			progressDialog.hide();
		}
	}

	// 获得指南数据信息
	private void loadGuideImages() {
		List<String> names = DataCache.newList();
		// Collects the names of guide rows whose third column is "0", leaving out the ShowGuide
		// row itself.
		Cursor c = this.prefStore.queryConfigByCategory("Pit/GuidePage", "");
		if (c != null) {
			String name, lastTime;
			
			// 遍历指南项
			c.moveToFirst();
			while (!c.isAfterLast()) {
				name = c.getString(1);
				lastTime = c.getString(2);
				
				if (!"ShowGuide".equals(name) && "0".equals(lastTime)) {
					names.add(name);
				}
				c.moveToNext();
			}
			c.close();
		}
		
		// 存在需要介绍的内容
		if (!names.isEmpty()) {
			// Column 1 holds the guide name and column 6 the image file. Only files that exist
			// under the session's local path are kept.
			c = this.prefStore.queryBasicInfo("-1", "Pit/GuidePage", "-1", "1");
			if (c != null) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					String guideName = c.getString(1);
					String imgName = c.getString(6);
					
					if (names.contains(guideName) && !StringUtils.isNullOrEmpty(imgName)) {
						String filePath = AppTextUtils.keepFileName(this.userSession.getLocalPath()	+ imgName);
						if (FileUtils2.fileExists(filePath)) {
							this.guidePaths.add(filePath);
						}
					}					
					c.moveToNext();
				}
				c.close();
			}
		}
	}

	// 显示指南图片，或者直接进入主界面
	private void showGuide() {

		 this.hideProgress();			
		// 设置视图
		int[] screenSize = this.app.getScreenSize(this);
		this.guideViews = new ArrayList<View>();
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		if (this.guidePaths.isEmpty()) {
			// 内置引导图按序号依次查找
			String resPackage = this.getResources().getResourcePackageName(R.drawable.pit_guide01);
			// Walks the numbered drawables from pit_guide01 on; getIdentifier returns 0 for the
			// first missing name, which ends the loop. Example with three bundled images: 01 is
			// added, then the loop looks up pit_guide02 and pit_guide03, and the miss on
			// pit_guide04 stops it. From n = 10 on the name has no leading zero, as in
			// pit_guide10.
			for (int n = 1, i = R.drawable.pit_guide01; i != 0; n++, i = this.getResources().getIdentifier(
					(n < 10 ? "pit_guide0" : "pit_guide") + n, "drawable", resPackage)) {
				this.addGuidePage(layoutInflater,
						BitmapUtils.decodeScaledResource(this.getResources(), i,
								screenSize[0], screenSize[1]));
			}
		} else {
			for (String imagePath : this.guidePaths) {		
				this.addGuidePage(layoutInflater, BitmapUtils.decodeScaledFile(imagePath,
								screenSize[0], screenSize[1]));
			}
		}

		// 处理退出并不再显示
		if (!this.guideViews.isEmpty()) {
			// Only the last page shows its button. A tap stores ShowGuide as "2", and
			// checkGuideOrStart only shows the guide for "1", so it is not shown again.
			Button button = (Button) this.guideViews.get(this.guideViews
					.size() - 1).findViewById(R.id.guide_detail_btn);
			button
					.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							prefStore.putConfig("Pit/GuidePage", "ShowGuide", "2");
							startMainActivity();
						}
					});
			button.setVisibility(View.VISIBLE);

			// 通过绘制示意图，来判断是否显示
			viewPager.setAdapter(new GuidePagerAdapter());
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					selectOval(position);
				}
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int position) {

				}
			});
			// Marks the first dot by hand, because the listener only fires when the page changes.
			this.selectOval(0);

			// 显示指南项
			viewPager.setVisibility(View.VISIBLE);
			ovalLayout.setVisibility(View.VISIBLE);
			backgroundView.setVisibility(View.GONE);
		} else {
			// No page could be decoded, so the guide is skipped.
			this.startMainActivity();
		}
	}

	// 显示主窗口
	private void startMainActivity() {

		// 关闭进度提示
		this.hideProgress();
		
		Intent intent = new Intent();
		
		// HospMainActivity needs a tenant id plus at least one tenant address; these also go to
		// the session and DisplayUtils first. Without them SmartPitMainActivity opens. finish()
		// keeps this screen out of the back stack.
		String tenantId = this.prefStore.getCachedConfig("tenantid");
		String tenantAddr = this.prefStore.getCachedConfig("tenantaddr");
		String tenantAddr2 = this.prefStore.getCachedConfig("tenantaddr2");
		
		// 尝试自动设置地址和租户信息
		if(!StringUtils.isNullOrEmpty(tenantId) && 
				(!StringUtils.isNullOrEmpty(tenantAddr) ||!StringUtils.isNullOrEmpty(tenantAddr2)))
		{
			this.userSession.setTenantAddress(tenantAddr, tenantAddr2);
			DisplayUtils.tenantId = tenantId;
			DisplayUtils.channel = this.prefStore.getCachedConfig("tenantname");
			intent.setClass(GuideActivity.this, HospMainActivity.class);
		}else {
			intent.setClass(GuideActivity.this, SmartPitMainActivity.class);
		}
		
		startActivity(intent);
		finish();
	}

	// 保存更新信息
	private void saveConfigAndInfo(TransDataResult transData) {
		JSONArray jsonArray = transData.getRows("Config");
		JSONArray jsonArray2 = transData.getRows("BasicInfo");

		// BasicInfo rows feed the logo marks and the tenant config; Config rows feed the logo
		// update.
		this.localData.markLogoDownloads(jsonArray2);
		this.localData.applyTenantConfig(jsonArray2);
		this.localData.updateLogos(jsonArray);
	}

	// 获得欢迎图片
	private void loadWelcomeImage() {
		// The welcome image name is the Reserved2 field of the WelCome row. An unset name, a
		// missing file or a null decode all fall back to the bundled default.
		String imgName = this.prefStore.getBasicInfoField("Pit/WelCome","WelCome", "Reserved2", "-1", "");
		int[] screenSize = this.app.getScreenSize(this);
		
		// 设置了欢程图片
		if (!StringUtils.isNullOrEmpty(imgName)) {
			String path = AppTextUtils.keepFileName(this.app.getUserSession2().getLocalPath()	+ imgName);
			if(FileUtils2.fileExists(path))
			{
				welcomeBitmap = BitmapUtils.decodeScaledFile(path, screenSize[0],screenSize[1]);
			}
		}

		// 获取默认图片
		if (welcomeBitmap == null) {
			welcomeBitmap = BitmapUtils.decodeScaledResource(this.getResources(), R.drawable.hosp_wel_def, screenSize[0],screenSize[1]);
		}
		
		this.backgroundView.setImageBitmap(welcomeBitmap);
	}

	// 检查引导页
	private void checkGuidePages() {
		
		// The local cache is cleared before the guide downloads start.
		this.localData.clearLocalCache();
		
		Map<String,String> config = DataCache.newMap();
		Cursor c = this.prefStore.queryConfigByCategory("Pit/GuidePage", "");
		if (c != null) {
			String name, lastTime;
			// 遍历指南项
			c.moveToFirst();
			while (!c.isAfterLast()) {
				lastTime = c.getString(2);
				name = c.getString(1);
				if (!"ShowGuide".equals(name) && "1".equals(lastTime)) {
					// Download map: the column 1 name maps to column 0, for guide rows whose third
					// column is "1".
					config.put(c.getString(1),c.getString(0));
				}
				c.moveToNext();
			}
			c.close();
		}
		
		DownloadTask.create(this.app, "ShowGuide",config).setCallback(new DownloadTask.CompletionCallback() {
			
			@Override
			public void onComplete(Map<String, String> apps,Map<String, String> files) {
				
				// 发送消息检测指南页信息
				handler.obtainMessage(4).sendToTarget();
			}
		}).start();
	}

	// 检测引导页
	private void checkGuideOrStart() {

		// The guide shows only when ShowGuide is "1"; with no stored row, the market_firstguide
		// string is the default.
		if ("1".equals(prefStore.getConfigValue("Pit/GuidePage","ShowGuide", this.getString(R.string.market_firstguide)))) 
		{
			// 获取引导页
			this.loadGuideImages();
			
			// 显示引导界面
			this.showGuide();	
		} else {

			// 如果加载时间太短，需要延迟启动
			startTime = System.currentTimeMillis() - startTime;
			if (startTime > 3000L) {
				handler.sendEmptyMessage(5);
			} else {
				handler.sendEmptyMessageDelayed(5,3000L - startTime);
			}
		}		
	}

	// 检测元数据状态
	private void checkMetaData() {
		
		this.localData.markTenantConfigIfNeeded();
		Map<String,String> config = DataCache.newMap();
		
		//欢程页面
		if("1".equals(this.prefStore.getConfigValue("Pit/WelCome", "WelCome", ""))){
			config.put("WelCome", "Pit/WelCome");
		}
		
		DownloadTask.create(this.app, "",config).setCallback(new DownloadTask.CompletionCallback() {

			@Override
			public void onComplete(Map<String, String> apps,Map<String, String> files) {
				handler.obtainMessage(3).sendToTarget();
			}
		}).start();
	}

	// 保存更新信息
	private void saveConfigResult(int handle, TransDataResult msg) {
		JSONArray aryBasicInfo = msg.getRows("BasicInfo");
		JSONArray aryConfig = msg.getRows("Config");

		try {
			// 更新配置表
			this.localData.updateAppConfigLocal(aryConfig, msg.getTabAttr("Config","LastTime"), 0);

			// 刷新基础数据
			this.localData.updateBasicInfoLocal(aryBasicInfo,msg.getTabAttr("BasicInfo", "LastTime"),msg.getTabAttrAsInt("BasicInfo", "EmptyData"));
		} catch (Exception e) {
			this.handler.obtainMessage(handle, new AppException(e)).sendToTarget();
		}
	}

	// 处理Apk文件下载
	private void handleAppUpdate(TransDataResult transData) {

		JSONArray aryUpdate = transData.getRows("AppUpdate");
		// With update rows present, the chain does not go on from here; it goes on at step 2 only
		// when there are no rows, or later through onActivityResult with request code 100.
		if (aryUpdate != null) {
			this.hideProgress();
			
			// 是否自动提示更新
			localData.showUpdateDialog(this, aryUpdate,false);
		} else {
			this.handler.obtainMessage(2).sendToTarget();
		}
	}

	// 请求更新的信息
	private void requestUpdateInfo() {

		// Builds a single JSON request with three sections: getAppUpdate, getBasicInfo and
		// getAppConfig. Each sends the LastTime stored for it in the preference store; the reply
		// comes back under handle 105.
		StringBuffer params = new StringBuffer("{");
		params.append("\"getAppUpdate\":{");
		params.append("\"LastTime\":").append(
				ConvertUtils.Date2Json(this.prefStore.getBasicTimeAll("lastapptime").longValue()));
		params.append(",\"Build\":").append(
				ConvertUtils.str2Json("" + this.app.getVersionCode()));
		params.append(",\"AppCode\":").append(
				ConvertUtils.str2Json(this.app.getAppCode()));
		params.append("}");
		params.append(",\"getBasicInfo\":{");
		params.append("\"LastTime\":").append(
				ConvertUtils.Date2Json(this.prefStore.getBasicTimeAll("lastbasictime").longValue()));
		params.append("}");
		params.append(",\"getAppConfig\":{");
		params.append("\"AppCode\":").append(ConvertUtils.str2Json("MobPIT"));
		params.append(",\"LastTime\":").append(
				ConvertUtils.Date2Json(this.prefStore.getBasicTimeAll("lastconfigtime").longValue()));
		params.append("}}");
		this.showProgress("信息初始化...");
		requestClient.fetchData(105, "CommonSvr",
				params.toString(), this.transferCallback,
				this.failureCallback,false);
	}

	// 页面初始化
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.guide_page);

		// 记录进入时间
		startTime = System.currentTimeMillis();

		this.initFields();
		this.findViews();
		this.loadWelcomeImage();
		// The handler has to exist before the request is sent, because both callbacks post to it.
		this.initHandler();
		this.requestUpdateInfo();
	}

	@Override
	protected void onDestroy() {
		// Recycles the guide bitmaps and the welcome image, skipping any that are already
		// recycled.
		for (Bitmap bitmap : this.guideBitmaps) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		if (welcomeBitmap != null && !welcomeBitmap.isRecycled()) {
			welcomeBitmap.recycle();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 resumes the chain at step 2, the metadata check.
		if (requestCode == 100) {
			this.handler.sendEmptyMessage(2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点击返回按钮
			this.app.exitProcess();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.app.getMessageCenter().unregister("LoginUpdate");
	}
}
