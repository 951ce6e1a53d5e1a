package com.ralderel.common.ui;

import android.database.sqlite.SQLiteDatabase;

import com.ralderel.common.data.DataService;
import com.ralderel.common.message.MessageSender;
import com.ralderel.common.storage.BaseDbUpdate;
import com.ralderel.common.storage.DbConfigStore;
import com.ralderel.common.storage.MessageSync;
import com.ralderel.common.storage.SchemaOpenHelper;

/**
 * The Application the common-screen tests run under: BaseGlobal with the common local database,
 * its config store and a data service; no sync or push services.
 */
public class TestGlobal extends BaseGlobal {

	private SchemaOpenHelper databaseHelper;
	private DbConfigStore database;
	private DataService session;
	private MessageSender sender;

	@Override
	public DbConfigStore getDatabase() {
		if (database == null)
			database = new DbConfigStore(this) {
			};
		return database;
	}

	@Override
	public DataService getUserSession() {
		if (session == null)
			session = new DataService(this);
		return session;
	}

	@Override
	public int initializeData() {
		return 0;
	}

	@Override
	public MessageSync getPreferences() {
		return null;
	}

	@Override
	public String getAppName() {
		return "掌上医院";
	}

	@Override
	public String getAppCode() {
		return "MobPIT";
	}

	@Override
	public boolean isDebugMode() {
		return false;
	}

	@Override
	public String getServerName() {
		return "";
	}

	@Override
	public BaseDbUpdate getDataSync() {
		return null;
	}

	@Override
	public SchemaOpenHelper getDatabaseHelper() {
		if (databaseHelper == null) {
			databaseHelper = new SchemaOpenHelper(this, "common-test.db", null, 1) {
				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return databaseHelper;
	}

	@Override
	public MessageSender getMessageSender() {
		if (sender == null)
			sender = new MessageSender(this);
		return sender;
	}

	@Override
	public void onInitData(String result) {
	}
}
