/*
 * Opens SearchHistory's database, reads the search_info column of every stored entry into
 * SearchEntry objects, and closes the cursor and the database in a finally block. Each row is
 * inserted at the front, so the result reverses the cursor's order.
 */
package com.elmetia.topic;

import android.content.Context;
import android.database.Cursor;

import com.elmetia.model.SearchEntry;

import java.util.ArrayList;

/**
 * Reads the search keywords that SearchHistory keeps, the latest first.
 */
public class SearchHistoryLoader {
    public static ArrayList<SearchEntry> loadHistory(Context context) {
        ArrayList<SearchEntry> entries = new ArrayList<SearchEntry>();
        SearchHistory history = new SearchHistory(context);
        history.openDatabase();
        Cursor cursor = history.loadEntries();
        try {
            int column = cursor.getColumnIndex("search_info");
            while (cursor.moveToNext()) {
                SearchEntry entry = new SearchEntry();
                entry.keyword = cursor.getString(column);
                entries.add(0, entry);
            }
        } finally {
            cursor.close();
            history.closeDatabase();
        }
        return entries;
    }
}
