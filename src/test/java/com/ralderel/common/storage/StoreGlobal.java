package com.ralderel.common.storage;

import android.database.sqlite.SQLiteDatabase;

import com.ralderel.common.data.DataService;
import com.ralderel.common.message.MessageSender;
import com.ralderel.common.ui.BaseGlobal;

/**
 * The application as far as the storage classes need it: a schema database, a config store over
 * it, a session and the message bus.
 */
public class StoreGlobal extends BaseGlobal {
	private SchemaOpenHelper helper;
	private DbConfigStore database;
	private DataService session;
	private MessageSender sender;

	@Override
	public SchemaOpenHelper getDatabaseHelper() {
		if (helper == null) {
			helper = new SchemaOpenHelper(this, "storetest.db", null, 1) {
				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		return helper;
	}

	@Override
	public DbConfigStore getDatabase() {
		if (database == null) {
			database = new DbConfigStore(this) {
			};
		}
		return database;
	}

	@Override
	public DataService getUserSession() {
		if (session == null) {
			session = new DataService(this);
		}
		return session;
	}

	@Override
	public MessageSender getMessageSender() {
		if (sender == null) {
			sender = new MessageSender(this);
		}
		return sender;
	}

	@Override public int initializeData() { return 0; }
	@Override public MessageSync getPreferences() { return null; }
	@Override public String getAppName() { return "掌上医院"; }
	@Override public String getAppCode() { return "MobPIT"; }
	@Override public boolean isDebugMode() { return false; }
	@Override public String getServerName() { return "MobPIT"; }
	@Override public BaseDbUpdate getDataSync() { return null; }
	@Override public void onInitData(String result) { }
}
