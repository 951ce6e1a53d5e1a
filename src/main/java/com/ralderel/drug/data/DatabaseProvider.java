/*
 * Supplies the local SQLite helper and the remote data service together.
 */
package com.ralderel.drug.data;

import android.database.sqlite.SQLiteOpenHelper;

public interface DatabaseProvider {
    SQLiteOpenHelper getDatabase();

    RemoteService getRemoteService();
}
