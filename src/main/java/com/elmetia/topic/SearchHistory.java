/*
 * Keeps search keywords in a local SQLite table named search, with an autoincrement _id and a
 * search_info text column. The nested SearchDbHelper creates the table, and the outer class wraps
 * one writable connection from it. openDatabase must run before any other method, because it alone
 * sets the database field they all use.
 */
package com.elmetia.topic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elmetia.model.SearchEntry;

public class SearchHistory {
    protected static String databaseName = "seach.db";
    private SQLiteDatabase database;
    private SearchDbHelper dbHelper;

    /**
     * The outer constructor fixes the version at 1, and both onCreate and the version-1 upgrade
     * run the same CREATE TABLE IF NOT EXISTS.
     */
    public class SearchDbHelper extends SQLiteOpenHelper {

        public SearchDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        private void createTable(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS search (_id  INTEGER PRIMARY KEY AUTOINCREMENT, search_info TEXT);");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            switch (newVersion) {
                case 1:
                    createTable(db);
                    break;
            }
        }
    }

    public SearchHistory(Context context) {
        dbHelper = new SearchDbHelper(context, databaseName, null, 1);
    }

    /**
     * Closing an already open handle first means repeated calls still leave exactly one handle in
     * the field.
     */
    public void openDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
        database = dbHelper.getWritableDatabase();
    }

    public void deleteById(int id) {
        database.delete("search", "_id = ?", new String[]{String.valueOf(id)});
    }

    public void addSearchEntry(SearchEntry entry) {
        database.beginTransaction();
        try {
            // A null _id lets AUTOINCREMENT assign the key, and the row commits only if
            // setTransactionSuccessful runs before endTransaction.
            database.execSQL("INSERT INTO search VALUES(null, ?)",
                    new Object[]{entry.keyword});

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void clearAll() {
        // AUTOINCREMENT keys start at 1, so _id >= 0 matches every row.
        database.delete("search", "_id >= ?", new String[]{String.valueOf(0)});
    }

    public Cursor loadEntries() {
        // The caller owns and closes the returned Cursor, and with no ORDER BY the rows come back
        // in SQLite's own order.
        return database.rawQuery("SELECT * FROM search", null);
    }

    public void closeDatabase() {
        database.close();
    }
}
