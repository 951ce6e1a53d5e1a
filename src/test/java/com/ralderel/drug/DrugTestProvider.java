package com.ralderel.drug;

import android.database.sqlite.SQLiteOpenHelper;

import com.ralderel.drug.data.DatabaseProvider;
import com.ralderel.drug.data.RemoteService;

/**
 * The provider the drug tests hand to DrugGlobal; every drug test installs it and sets what it
 * needs before use.
 */
public class DrugTestProvider implements DatabaseProvider {

	private static final DrugTestProvider INSTANCE = new DrugTestProvider();

	public static SQLiteOpenHelper database;
	public static RemoteService service;

	public static DrugGlobal install() throws Exception {
		// the app's own start may have made the instance already: this run's provider replaces it
		java.lang.reflect.Field instance = DrugGlobal.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		DrugGlobal.init(INSTANCE);
		return DrugGlobal.getInstance();
	}

	@Override
	public SQLiteOpenHelper getDatabase() {
		return database;
	}

	@Override
	public RemoteService getRemoteService() {
		return service;
	}
}
