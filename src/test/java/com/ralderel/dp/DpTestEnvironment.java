package com.ralderel.dp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.webservice.support.HttpPostServiceImpl;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.diagqa.DiagDbSchema;
import com.ralderel.dp.helper.AppConfig;
import com.ralderel.dp.notify.SmsManager;
import com.ralderel.dp.spi.AppEnvironment;
import com.ralderel.dp.spi.DataAccess;
import com.ralderel.dp.spi.ServerApi;
import com.ralderel.net.NetworkClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import server.PitServer;

/**
 * The host the doctor-patient tests hand to DoctorPatientGlobal, in place of the app layer's
 * provider: patient 13800000000 of hospital 1001, a fresh SQLite database with the module's tables and
 * the synced settings it reads, the sync times in memory, and the server stand-in as the tenant
 * server. DoctorPatientGlobal keeps the first host for the process, so install() replaces it.
 */
public class DpTestEnvironment implements AppEnvironment {

	public static final String USER = "13800000000";
	public static final String TENANT = "1001";
	public static final String DEVICE = "dev01";
	public static final String APP_CODE = "MobPIT";
	public static final String BASE = "http://127.0.0.1:" + PitServer.PORT + "/";

	private final Application app;
	private final SQLiteOpenHelper database;
	private final Map<String, Long> times = new HashMap<String, Long>();
	private SmsManager session;

	public static DpTestEnvironment install() throws Exception {
		PitServer.start().reset();
		Field instance = DoctorPatientGlobal.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		DpTestEnvironment env = new DpTestEnvironment(RuntimeEnvironment.getApplication());
		// the push hosts, where the app's NetworkClient reads them
		((com.ralderel.common.ui.BaseGlobal) env.app).getDatabaseHelper().getWritableDatabase().execSQL(
				"INSERT INTO appconfig (TenantID, Category, Code, Val) VALUES ('-1', 'Sms', 'HostList', '127.0.0.1:15222')");
		DoctorPatientGlobal.init(env);
		return env;
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	private DpTestEnvironment(Application app) {
		this.app = app;
		this.database = new SQLiteOpenHelper(app, null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				DiagDbSchema.createTables(db);
				db.execSQL("CREATE TABLE appconfig (Category VARCHAR, Code VARCHAR, VAL VARCHAR)");
				setting(db, "Payment/Weixinpay", "AppID", "wx0000000000000001");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	private static void setting(SQLiteDatabase db, String category, String code, String value) {
		ContentValues v = new ContentValues();
		v.put("Category", category);
		v.put("Code", code);
		v.put("VAL", value);
		db.insert("appconfig", null, v);
	}

	private final DataAccess dataAccess = new DataAccess() {
		@Override
		public long getCount(String key, String lastTime) {
			return Math.max(getLongValue(key), ConvertUtils.Json2Long(lastTime));
		}

		@Override
		public Long getLongValue(String key) {
			Long v = times.get(key);
			return v == null ? AppConfig.minDate : v;
		}

		@Override
		public JSONArray parseRows(Cursor cursor, String excluded) {
			JSONArray rows = new JSONArray();
			try {
				while (cursor.moveToNext()) {
					JSONObject row = new JSONObject();
					for (int i = 0; i < cursor.getColumnCount(); i++)
						if (!("," + excluded + ",").contains("," + cursor.getColumnName(i) + ","))
							row.put(cursor.getColumnName(i), cursor.getString(i));
					rows.put(row);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return rows;
		}

		@Override
		public String getStringValue(String key, String code, String defaultValue) {
			return defaultValue;
		}

		@Override
		public void putLongValue(String key, Long time) {
			times.put(key, time);
		}

		@Override
		public String getText(String key) {
			return TENANT + "_" + key;
		}
	};

	private final ServerApi serverApi = new ServerApi() {
		private HttpPostServiceImpl client;

		private TransDataResult post(String name, String data) {
			if (client == null) {
				client = new HttpPostServiceImpl("WebPost/DitTenantHandler.ashx");
				client.setGlobal(app, APP_CODE, DEVICE);
			}
			return new TransDataResult(client.TransMsgData(BASE, name, data));
		}

		@Override
		public String getSessionId() {
			return BASE;
		}

		@Override
		public TransDataResult request(String name, String data) {
			return post(name, data);
		}

		@Override
		public String getAuthToken(String userCode) {
			return BASE + "WebPost/SmartPlatformHandler.ashx?method=Download&userCode=" + userCode;
		}

		@Override
		public TransDataResult requestSecure(String name, String data) {
			return post(name, data);
		}

		@Override
		public String getVersion() {
			return BASE;
		}

		@Override
		public String getServerHost() {
			return BASE + "WebPost/MergeFileHandler.ashx";
		}
	};

	@Override
	public String getAppKey() {
		return APP_CODE;
	}

	@Override
	public int[] getThemeIds(Activity activity) {
		return new int[] {480, 800};
	}

	@Override
	public boolean isDebug() {
		return true;
	}

	@Override
	public String getAppName() {
		return USER;
	}

	@Override
	public String getChannelId() {
		return TENANT;
	}

	@Override
	public Drawable getDefaultIcon() {
		return null;
	}

	@Override
	public String getDeviceId() {
		return DEVICE;
	}

	@Override
	public String getVersionName() {
		return "张三";
	}

	@Override
	public SQLiteOpenHelper getDatabase() {
		return database;
	}

	@Override
	public Application getApplication() {
		return app;
	}

	@Override
	public String getServerUrl() {
		return "Patient";
	}

	@Override
	public SmsManager getUserSession() {
		if (session == null)
			session = new NetworkClient((com.ralderel.common.ui.BaseGlobal) app);
		return session;
	}

	@Override
	public DataAccess getAppTheme() {
		return dataAccess;
	}

	@Override
	public ServerApi getConfig() {
		return serverApi;
	}

	@Override
	public String getSignKey() {
		return app.getFilesDir().getAbsolutePath() + File.separator;
	}
}
