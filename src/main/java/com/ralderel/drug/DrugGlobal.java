/*
 * Holds one process-wide instance, created by init from a DatabaseProvider; getInstance throws
 * until init has run. The instance creates one search history writer and one reader on first
 * request, hands each of them itself, and exposes the provider's SQLiteOpenHelper so they can
 * reach the database.
 */
package com.ralderel.drug;

import android.database.sqlite.SQLiteOpenHelper;

import com.ralderel.drug.data.DatabaseProvider;
import com.ralderel.drug.search.SearchHistoryReader;
import com.ralderel.drug.search.SearchHistoryWriter;

/**
 * DrugGlobal：用药应用全局实体类
 */
public class DrugGlobal {
	private static DrugGlobal instance;
	private DatabaseProvider config;  // 数据库操作工具类
	
	private SearchHistoryWriter cache; // 搜索历史写入操作实体
	private SearchHistoryReader dao; // 搜索历史读取操作实体
	
	private DrugGlobal(DatabaseProvider config) {
		this.config = config;
	}
	
	/**
	 * 获取实例，未初始化时抛出异常
	 */
	public static DrugGlobal getInstance() {
		// Callers must run init first; ExceptionInInitializerError is unchecked, so nothing forces
		// them to catch it.
		if (instance == null)
			throw new ExceptionInInitializerError("DrugGlobal not init");
		return instance;
	}
	
	/**
	 * 获取数据库操作实例
	 */
	public SQLiteOpenHelper getDatabase() {
		return getConfig().getDatabase();
	}
	
	//************ 公有方法 ****************//
	/**
	 * 初始化实例
	 */
	public static void init(DatabaseProvider config) {
		// The check is repeated inside the lock so that two threads racing here create only one
		// instance; once it is set, later calls keep the first config and ignore theirs.
		if (instance == null) {
			synchronized (DrugGlobal.class) {
				if (instance == null) {
					instance = new DrugGlobal(config);
				}
			}
		}
	}
	
	/**
	 * Created on first call and reused afterwards, so every caller shares one writer.
	 */
	public SearchHistoryWriter getCache() {
		if (cache == null)
			cache = new SearchHistoryWriter(this);
		return cache;
	}
	
	public SearchHistoryReader getDao() {
		if (dao == null)
			dao = new SearchHistoryReader(this);
		return dao;
	}
	
	public DatabaseProvider getConfig() {
		return config;
	}
}
