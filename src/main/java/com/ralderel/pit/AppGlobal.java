/*
 * Application-wide object that builds and holds the services the activities share: preference
 * store, database helper, sync service, user session, message center, location and display
 * helpers. Most getters create their object on the first call and return it after that; release()
 * drops those references so the next call builds a new one. Login state is a flag that isLoggedIn
 * also turns off once the session token is empty. setLoggedIn blanks the session's user fields and
 * starts or stops the QA service to match. onCreate hooks in the doctor-patient and drug modules
 * and applies the theme saved in the preference store.
 */
package com.ralderel.pit;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.ralderel.common.data.DataService;
import com.ralderel.common.message.MessageSender;
import com.ralderel.common.storage.BaseDbUpdate;
import com.ralderel.common.storage.DbConfigStore;
import com.ralderel.common.storage.MessageSync;
import com.ralderel.common.storage.SchemaOpenHelper;
import com.ralderel.common.stats.StatsManager;
import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.util.StringUtils;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.data.LocalDataSync;
import com.ralderel.data.MobPitDbHelper;
import com.ralderel.data.MsgDataUpdater;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.drug.DrugGlobal;
import com.ralderel.dp.notify.SmsManager;
import com.ralderel.dp.service.QAService;
import com.ralderel.launcher.MainLauncher;
import com.ralderel.location.LocationHelper;
import com.ralderel.media.LogUtils;
import com.ralderel.media2.AsyncDrawableLoader;
import com.ralderel.media2.CardBackgroundManager;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.provider.AppProvider;
import com.ralderel.pit.tj.bag.BagManager;
import com.ralderel.pitcsfy.R;
import com.ralderel.service.PitTransService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppGlobal extends BaseGlobal {

	// 数据
	private Map<String, JSONObject> codeCache = new HashMap<String, JSONObject>();		// 分类编码缓存
	/**
	 * getFlag reads this map and returns false for a key that was never put and for a null value.
	 */
	private Map<String,Boolean> flags = new HashMap<String,Boolean>();	// 标记
	
	// 数据服务
	private LocalDataSync syncService;
	private MobPitDbHelper taskService;
	private MsgDataUpdater dataService;
	
	// 共享访问
	private PitTransService userSession;
	private HospitalDataAccess prefStore;
	
	// 运行参数
	private boolean loggedIn;	
	private boolean debugMode;
	/**
	 * Guards initMapSdk so SDKInitializer.initialize runs at most once for this object; release()
	 * does not touch this flag.
	 */
	private boolean mapSdkInitialized;	// SDK是否初始化
	
	// 上下文对象	
	private Activity currentActivity;
	
	// 应用配置
	private volatile AsyncDrawableLoader appConfig;
	
	// 工具
	private MessageSync networkHelper;
	private LocationHelper locationHelper;
	private MainLauncher messageCenter;
	private StatsManager statsManager;
	private CardBackgroundManager displayManager;	

	// 方法
	public AsyncDrawableLoader getAppConfig() {
		// Double-checked locking on the AsyncDrawableLoader class object; the volatile field lets
		// other threads see the finished loader once it is assigned.
		if (appConfig == null) {
			synchronized (AsyncDrawableLoader.class) {
				if (appConfig == null) {
					appConfig = new AsyncDrawableLoader();
				}
			}
		}
		return appConfig;
	}

	public MsgDataUpdater getDataService() {
		if (dataService == null) {
			dataService = new MsgDataUpdater(this);
		}
		return dataService;
	}

	
	public Map<String, JSONObject> getCodeCache() {
		return codeCache;
	}

	public boolean isLoggedIn() {
		// The token is checked only while the flag is set, thanks to the short-circuit &&.
		// Example: setLoggedIn(true), then the session token is cleared; the next call resets the
		// flag and returns false, and it stays false until setLoggedIn(true) runs again.
		if (loggedIn && TextUtils.isEmpty(this.getUserSession2().getToken())) {
			loggedIn = false;
		}
		return loggedIn;
	}

	/**
	 * Kept between calls so that a logout can stop the same QA service that the last login
	 * started; if no login has happened, there is nothing to stop.
	 */
	protected Intent serviceIntent;
	
	protected void refreshQaService(){
		// Start or stop errors are only logged under the app code, so a failure here never breaks
		// setLoggedIn.
		try {
			if(this.loggedIn){
				serviceIntent = new Intent(this, QAService.class);
				serviceIntent.putExtra("action", "QA_REFRESH");
				startService(serviceIntent);
			}else{
				if(serviceIntent != null){
					stopService(serviceIntent);
				}
			}
		} catch (Exception e) {			
			LogUtils.logException(this.getAppCode(), e);
		}
	}
	
	/**
	 * checkLowMemoryRestore runs only on the call that creates the store. getTaskService and
	 * getUserSession2 follow the same rule.
	 */
	public HospitalDataAccess getPrefStore() {
		if (prefStore == null) {
			prefStore = new HospitalDataAccess(this);
			this.checkLowMemoryRestore();
		}
		return prefStore;
	}

	public LocalDataSync getSyncService() {
		if (syncService == null) {
			syncService = new LocalDataSync(this);
		}
		return syncService;
	}


	public MobPitDbHelper getTaskService() {
		if (taskService == null) {
			taskService = new MobPitDbHelper(this, null);
			this.checkLowMemoryRestore();
		}
		return taskService;
	}

	public LocationHelper getLocationHelper() {
		if (locationHelper == null) {
			locationHelper = new LocationHelper(this);
		}
		return locationHelper;
	}

	public PitTransService getUserSession2() {
		if (userSession == null) {
			userSession = new PitTransService(this);
			this.checkLowMemoryRestore();
		}
		return userSession;
	}
	
	public MainLauncher getMessageCenter() {
		if (messageCenter == null) {
			messageCenter = new MainLauncher(this);
		}
		return messageCenter;
	}

	public CardBackgroundManager getDisplayManager() {
		if(displayManager == null){
			displayManager = new CardBackgroundManager(this);
		}
		return displayManager;
	}
	
	public void initMapSdk(){
		if(!mapSdkInitialized){
			SDKInitializer.initialize(this);
			mapSdkInitialized = true;
		}
	}
	
	// 重载及部分实现
	@Override
	public DbConfigStore getDatabase() {
		// The base class's database is the preference store, so this call may create the store and
		// run checkLowMemoryRestore.
		return getPrefStore();
	}

	@Override
	public String getAppCode() {
		return "MobPIT";
	}

	@Override
	public String getServerName() {
		return "MobPIT";
	}

	@Override
	public String getAppName() {
		return "就医宝";
	}	

	@Override
	public void onInitData(String processName) {
	}

	@Override
	public boolean isDebugMode() {
		return false;
	}

	@Override
	public int initializeData() {
		return 0;
	}	
	
	
	public void putFlag(String key,Boolean value){
		// A null value is stored as-is, and getFlag then reads it as false.
		this.flags.put(key,value);
	}


	public void cacheCode(JSONObject code) {
		// The key is the object's "Code" value. The first object cached under a key wins, and
		// later objects with the same Code are ignored.
		String key = code.optString("Code");
		if (!this.codeCache.containsKey(key)) {
			this.codeCache.put(key, code);
		}
	}


	protected void applyTheme() {
		// selectedTheme is set before the test. An empty saved theme resets ThemeHelper through
		// setTheme(null); otherwise the HIS theme and the suffix are loaded as well.
		ThemeHelper.selectedTheme = getPrefStore().getCachedConfig("Theme"); 
    	if(StringUtils.isNullOrEmpty(ThemeHelper.selectedTheme)){
    		ThemeHelper.setTheme((String)null);
    	}else {
     		ThemeHelper.currentTheme = getPrefStore().getCachedConfig("Theme_HIS");
    		ThemeHelper.themeSuffix = getPrefStore().getCachedConfig("Theme_Suffix");
    	}		
	}


	public String getToken() {
		return getUserSession2().getToken();
	}

	public String getUserName() {
		return getUserSession2().getUserName();
	}

	public String getUserCode() {
		return getUserSession2().getUserCode();
	}

	


	public Activity getCurrentActivity() {
		return currentActivity;
	}

	@Override
	public BaseDbUpdate getDataSync() {
		return this.getSyncService();
	}


	public void removeCachedCode(JSONObject code) {
		// Removes by the same "Code" key that cacheCode stores under.
		this.removeCode(code.optString("Code"));		
	}

	@Override
	public DataService getUserSession() {
		return this.getUserSession2();
	}

	@Override
	public void deleteLocalFile(String filePath) {
		File file = new File(filePath);
		// A missing file is a no-op, and the result of delete() is not checked.
		if(file.exists()){
			file.delete();
		}	
	}

	@Override
	public SchemaOpenHelper getDatabaseHelper() {		
		return this.getTaskService();
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
		// A logout blanks only the in-memory session fields and the bag manager; the values that
		// setUserCode and setUserName saved in the preference store stay.
		if(!this.loggedIn){
			this.getUserSession2().setUserCode("");
			this.getUserSession2().setUserName("");
			this.getUserSession2().setQuery("");
			BagManager.getInstance().reset();
		}
		// Runs on both login and logout, so the QA service starts or stops to follow the new
		// state.
		this.refreshQaService();
	}

	@Override
	public MessageSender getMessageSender() {
		return getMessageCenter();
	}
	
	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	@Override
	public MessageSync getPreferences() {
		if(this.networkHelper == null){
			this.networkHelper = new MessageSync(this);
		}
		return this.networkHelper;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	public boolean getFlag(String key){
		Boolean val = this.flags.get(key);
		return (val != null && val.booleanValue());
	}

	public void removeCode(String key) {
		if (this.codeCache.containsKey(key)) {
			this.codeCache.remove(key);
		}
	}

	public void setUserCode(String userCode) {
		// Saved in the store first and then in the session, so the value both persists and is seen
		// by the live session.
		getPrefStore().setCachedConfig("usercode", userCode);
		getUserSession2().setUserCode(userCode);

	}

	public void setPatAccountId(String patAccountId) {
		getPrefStore().setCachedConfig("pataccountid", patAccountId);
		// The patient account id is kept in the session's query field; getPatAccountId reads only
		// the stored copy.
		getUserSession2().setQuery(patAccountId);
	}

	public String getPatAccountId() {
		return getPrefStore().getCachedConfig("pataccountid");
	}

	public String getPatAccountName() {
		return getPrefStore().getCachedConfig("pataccountname");
	}

	public void setPatAccountName(String patAccountName) {
		getPrefStore().setCachedConfig("pataccountname", patAccountName);
	}

	/**
	 * The platform name the market defaults are saved under: the app's own name.
	 */
	public String getPlatformName() {
		return getAppName();
	}

	/**
	 * The push (XMPP) client of the doctor-patient module.
	 */
	public SmsManager getPushService() {
		return DoctorPatientGlobal.getInstance().getSession();
	}

	@Override
	public void initConfig() {
		super.initConfig();
		
		DbConfigStore preferences = this.getPrefStore(); 
		ThemeHelper.autoTheme = false;
		String textSize = preferences.getCachedConfig("app_textsize");
		// "-1" selects the small size and "1" the large one; any other value, null included, sets
		// 0.
		if("-1".equals(textSize)){
			ThemeHelper.textSize = this.getResources().getDimension(R.dimen.textsize_small);
		}else if("1".equals(textSize)){
			ThemeHelper.textSize = this.getResources().getDimension(R.dimen.textsize_large);
		}else{
			ThemeHelper.textSize = 0;
		}		

		// 更新背景配置
		this.getDisplayManager().loadAdHidden();
	}

	public void setUserName(String userCode) {
		getPrefStore().setCachedConfig("username", userCode);
		getUserSession2().setUserName(userCode);

	}

	@Override
	public void release() {
		// Teardown order: stop location updates, clear the message center, drop the cached
		// services, and close the store's database before dropping it. The base release runs last.
		// The getters rebuild any of these on their next call.
		if(this.locationHelper != null){
			this.locationHelper.stop();
		}
		if(this.messageCenter != null){
			this.messageCenter.clear();
			this.messageCenter = null;
		}
		this.loggedIn = false;
		this.syncService = null;
		this.networkHelper = null;
		this.userSession = null;
		this.statsManager = null;
		
		if(this.prefStore != null){
			this.prefStore.closeDatabase();
			this.prefStore = null;
		}
		this.taskService = null;
		super.release();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Each module gets its own AppProvider wrapping this application.
		DoctorPatientGlobal.init(new AppProvider(this));
		DrugGlobal.init(new AppProvider(this));
		// applyTheme reads the preference store, so the store is created while the app starts.
		this.applyTheme(); 
	}

	/**
	 * Reopens the store only if one was open. It builds HospitalDataAccess directly, so
	 * checkLowMemoryRestore is not run again.
	 */
	@Override
	public void onLowMemory() {
		if(this.prefStore != null){
			this.prefStore.closeDatabase();
			this.prefStore = new HospitalDataAccess(this);			
		}
		super.onLowMemory();
	}
	
	@Override
	public void onTerminate() {
		this.release();
		super.onTerminate();
	}
	
}
