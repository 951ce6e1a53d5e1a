package com.ralderel.drug.search;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralderel.drug.DrugGlobal;
import com.ralderel.drug.DrugTestProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

	private SQLiteOpenHelper database;
	private SearchHistoryWriter writer;
	private SearchHistoryReader reader;

	/** An in-memory database holding the table the app's database helper creates. */
	@Before
	public void setUp() throws Exception {
		database = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				SearchHistoryTable.createTable(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		DrugTestProvider.database = database;
		DrugGlobal drugGlobal = DrugTestProvider.install();
		writer = new SearchHistoryWriter(drugGlobal);
		reader = new SearchHistoryReader(drugGlobal);
	}

	@After
	public void tearDown() {
		database.close();
	}

	@Test
	public void keywordSearchedTwiceIsCountedOnceAndListedFirst() {
		writer.recordSearch("布洛芬");
		writer.recordSearch("阿司匹林");
		writer.recordSearch("阿司匹林");

		Cursor c = reader.queryHistory();
		try {
			assertEquals(2, c.getCount());
			c.moveToFirst();
			assertEquals("阿司匹林", c.getString(c.getColumnIndex("DrugName")));
			assertEquals(2, c.getInt(c.getColumnIndex("Number")));
			c.moveToNext();
			assertEquals("布洛芬", c.getString(c.getColumnIndex("DrugName")));
			assertEquals(1, c.getInt(c.getColumnIndex("Number")));
		} finally {
			c.close();
		}
	}

	@Test
	public void clearingEmptiesTheHistory() {
		writer.recordSearch("阿司匹林");
		writer.recordSearch("布洛芬");

		writer.clearAll();

		Cursor c = reader.queryHistory();
		try {
			assertEquals(0, c.getCount());
		} finally {
			c.close();
		}
	}
}
