package com.ralderel.drug;

import android.database.sqlite.SQLiteOpenHelper;

import com.ralderel.drug.data.DatabaseProvider;
import com.ralderel.drug.data.RemoteService;

/**
 * The provider the drug tests hand to DrugGlobal. DrugGlobal keeps the first provider it is given
 * for the whole run, so every drug test installs this one and sets what it needs before use.
 */
public class DrugTestProvider implements DatabaseProvider {

	private static final DrugTestProvider INSTANCE = new DrugTestProvider();

	public static SQLiteOpenHelper database;
	public static RemoteService service;

	public static DrugGlobal install() {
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
