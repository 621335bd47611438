/*
 * Abstract source that a list's page starts and stops and then asks for the rows to show.
 */
package com.elmetia.core;

import android.widget.AbsListView;

import com.lanvotec.util.TaskQueue;

import java.util.List;

/**
 * A source of a list's items, started and stopped with the list's page.
 */
public abstract class BaseListProvider {
    public abstract void onStart();

    public abstract void onStop();

    /** The items to show in listView now. */
    public abstract List<ListItem> loadItems(AbsListView listView);

    /** The queue whose tasks the items show. */
    public abstract TaskQueue getManager();
}
