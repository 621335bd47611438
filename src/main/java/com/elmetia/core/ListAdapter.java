/*
 * bindItems gives each item this adapter and its index. It runs at construction, after remove, and
 * on every notifyDataSetChanged, which the refresh-style methods all call. getView binds the item
 * again before building its row, so every row's item knows its adapter and index. Flinging is
 * tracked in busy through the scroll listener, and rows built while busy are bound again by
 * refreshImages when the fling ends.
 */
package com.elmetia.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of a list of ListItems. It keeps the list it is given (a caller may append to that
 * list and refresh), binds every item to itself with its position, and builds each row through
 * the item. While an AbsListView flings, rows are bound busy, so they start no downloads; when it
 * stops, refreshImages binds them again.
 */
public class ListAdapter extends BaseAdapter implements AdapterBinding, AbsListView.OnScrollListener {
    private AdapterView<?> view;
    final List<ListItem> items;
    private boolean busy;

    public ListAdapter(Context context, AdapterView<?> view, List<ListItem> items) {
        this.view = view;
        // A null list becomes a fresh private list; otherwise the caller's list object is used
        // directly, so appends by the caller show after a refresh.
        this.items = items != null ? items : new ArrayList<ListItem>();
        bindItems();
        // Only AbsListView reports scroll states, so under any other AdapterView busy stays false
        // and rows are always built not busy.
        if (view instanceof AbsListView) {
            ((AbsListView) view).setOnScrollListener(this);
        }
    }

    /** The ListAdapter shown by the view, through a header/footer wrapper; null if none. */
    public static ListAdapter from(AdapterView<?> view) {
        Object adapter = view == null ? null : view.getAdapter();
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof ListAdapter ? (ListAdapter) adapter : null;
    }

    private void bindItems() {
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            item.bindAdapter(this);
            item.position = i;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem item = items.get(position);
        item.bindAdapter(this);
        item.position = position;
        return item.buildView(convertView, busy);
    }

    public void addItem(ListItem item) {
        items.add(item);
        item.bindAdapter(this);
        // Only the new item is bound, and nothing notifies the view, so the row appears only after
        // a refresh.
        item.position = items.size() - 1;
    }

    public void remove(ListItem item) {
        items.remove(item);
        // Indexes after the removed item shift down by one, so every item is bound again.
        bindItems();
    }

    public void clear() {
        items.clear();
    }

    /** The first item whose key (ListItem.getTitle) equals key, or null. */
    public ListItem findItem(String key) {
        for (ListItem item : items) {
            // A null key matches nothing, and an item whose title is null never matches.
            if (key != null && key.equals(item.getTitle())) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Every item, on screen or not, gets its current index before the view redraws.
        bindItems();
        super.notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void notifyItemsChanged() {
        notifyDataSetChanged();
    }

    /** Binds the row of the item at position again if it is on screen. */
    public void refresh(int position) {
        View row = getRowView(position);
        // buildView hands back row itself when the holder in its tag is accepted and bound in
        // place; any other view means the row could not be reused, so the whole list is notified
        // instead.
        if (row != null && items.get(position).buildView(row, busy) != row) {
            notifyDataSetChanged();
        }
    }

    /** The row view of the item at position while it is on screen, else null. */
    View getRowView(int position) {
        if (view == null || position < 0 || position >= items.size()) {
            return null;
        }
        // Child index = header count + position - first visible position, since the first visible
        // position counts headers. For example, 1 header, position 5 and first visible 3 give
        // child 3. An index off screen yields null from getChildAt.
        int headers = view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0;
        return view.getChildAt(headers + position - view.getFirstVisiblePosition());
    }

    /** Binds the rows again as not busy, so their images load. */
    public void refreshImages() {
        busy = false;
        notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView list, int state) {
        boolean wasBusy = busy;
        // Only a fling counts as busy; touch scrolling and idle both bind rows normally, and
        // images load once a fling ends.
        busy = state == SCROLL_STATE_FLING;
        if (wasBusy && !busy) {
            refreshImages();
        }
    }

    @Override
    public void onScroll(AbsListView list, int first, int visible, int total) {
    }

    /** Cancels the items' pending image loads. */
    @Override
    public void pause() {
        for (ListItem item : items) {
            item.recycle();
        }
    }

    /** Frees every item and lets go of the view. */
    @Override
    public void release() {
        for (ListItem item : items) {
            item.release();
        }
        if (view instanceof AbsListView) {
            ((AbsListView) view).setOnScrollListener(null);
        }
        view = null;
    }
}
