/*
 * Loads a list in chunks. reloadData marks a load, shows the loading state and calls reload, and
 * the subclass's request then calls finishLoading. finishLoading records the row count and whether
 * another chunk follows, rebinds the scroll listener and shows or hides the empty text. Reaching
 * the end of the list starts the next load when one is due and none is running, and refresh starts
 * again from the first chunk. offset, loading and hasMore are the shared state, and only
 * finishLoading moves offset and hasMore forward.
 */
package com.elmetia.core.ui;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.page.PageController;
import com.elmetia.widget.PullRefreshView;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.notification.Notification;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A page that shows a list loaded by pages of 15 rows: reload loads the page at getOffset, the
 * list's end loads the next one, and a pull refreshes it from the first. finishLoading closes a
 * load; while the list has no rows it shows the texts of getExtraIds. Its cells' actions reach the
 * page through CellInfo. Without a layout it shows a plain list.
 */
public abstract class ListPage extends PageController implements CellInfo {
    /**
     * Rows already in the list; the next load starts here.
     */
    private int offset;
    /**
     * Set for a whole load, so scrolling doesn't start a second load on top of it.
     */
    private boolean loading;
    /**
     * Stays false until a load fills its chunk, so an empty or short list never loads on scroll.
     */
    private boolean hasMore;
    private TextView emptyText;
    /**
     * The adapter that already has the empty-text observer, so each adapter gets only one.
     */
    private ListAdapter watchedAdapter;

    public ListPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
    }

    /** The list that the page shows without a layout of its own. */
    private ListView defaultList;

    @Override
    protected View createDefaultView(Context context) {
        defaultList = new ListView(context);
        return defaultList;
    }

    protected ListView getListView() {
        return defaultList;
    }

    /** Loads the rows at getOffset: the subclass sends its request and then calls finishLoading. */
    protected void reload() {
    }

    /** Builds the header. */
    protected View createContentView(Context context) {
        return null;
    }

    @Override
    protected View createHeaderView(Context context) {
        return createContentView(context);
    }

    @Override
    protected View createView(Context context) {
        return onCreateView(context);
    }

    protected View onCreateView(Context context) {
        return super.createView(context);
    }

    @Override
    protected void onViewCreated(Context context, View contentView) {
        super.onViewCreated(context, contentView);
        onViewReady(contentView);
    }

    public void onViewReady(View view) {
    }

    /** The item views' ids that the list's cells report; none by default. */
    public int[] getEventTypes() {
        return null;
    }

    @Override
    protected void onNotification(Notification notification) {
        super.onNotification(notification);
        onEvent(notification);
    }

    protected void onEvent(Notification notification) {
    }

    /**
     * Watches the list: reaching its end loads the next page. The list's adapter still hears the
     * scrolling, after the page.
     */
    protected void bindListView(ListView listView) {
        if (listView == null) {
            return;
        }
        // This replaces any scroll listener the list had, which is why the adapter's own scroll
        // handling is called from here.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ListAdapter adapter = ListAdapter.from(view);
                if (adapter != null) {
                    adapter.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // With 15 rows and rows 10 to 14 visible, 10 + 5 >= 15, so the next chunk loads.
                // The total > 0 test keeps an empty list from loading on its first layout.
                if (hasMore && !loading && total > 0 && first + visible >= total) {
                    reloadData();
                }
                ListAdapter adapter = ListAdapter.from(view);
                if (adapter != null) {
                    adapter.onScroll(view, first, visible, total);
                }
            }
        });
    }

    /** With reset, the next load starts again from the first page. */
    protected void refreshList(boolean reset) {
        if (reset) {
            resetListState();
        }
    }

    protected void resetListState() {
        offset = 0;
        hasMore = false;
    }

    protected void reloadData() {
        // loading is set before reload, so a scroll event during the request is ignored.
        loading = true;
        showLoading();
        reload();
    }

    /** The pull's callback: loads the list again from the first page. */
    public void refresh() {
        // offset returns to 0 and hasMore to false, so a scroll can't load while the refresh runs.
        resetListState();
        reloadData();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    protected int getOffset() {
        return offset;
    }

    protected int getPageSize() {
        return 15;
    }

    protected boolean isRetryAllowed() {
        return true;
    }

    protected boolean isFirstPage(int offset) {
        return offset == 0;
    }

    /** The key under which the list's answers are cached, if they are. */
    protected String getCacheKey() {
        return null;
    }

    /**
     * Ends a load: stops the pull and the loading view, and watches the list again (a new adapter
     * takes its scrolling). After a load that did not fail, the next
     * page starts after the rows now in the list, and there is one when this load filled its page.
     */
    protected void finishLoading(Object response, boolean failed, int pageSize) {
        loading = false;
        hideLoading();
        PullRefreshView refreshView = getPullToRefreshView();
        if (refreshView != null) {
            refreshView.stop();
        }
        // The listener is bound again after every load, since the subclass may have set a new
        // adapter during it.
        bindListView(getListView());
        int rows = rowCount();
        if (!failed) {
            // hasMore is measured against the old offset. From 0, a load giving 15 rows with a
            // page size of 15 sets hasMore and moves offset to 15. A next load giving 7 more makes
            // 22 rows; 22 - 15 = 7 < 15, so hasMore turns false. A failed load keeps both values,
            // so the same chunk can be asked for again.
            hasMore = rows - offset >= pageSize;
            offset = rows;
        }
        // The empty text also shows after a failure when the list stays empty.
        showEmptyText(rows == 0);
        // Rows that the page drops later (a delete, a clear) show the empty text too.
        final ListAdapter adapter = ListAdapter.from(getListView());
        if (adapter != null && adapter != watchedAdapter) {
            watchedAdapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    showEmptyText(adapter.getCount() == 0);
                }
            });
        }
        if (failed) {
            onLoadFailed();
        } else {
            onLoadSucceeded();
        }
    }

    /**
     * An adapter for a request whose answer is the whole list: buildRows makes the rows of its
     * data; a failure shows its error.
     */
    protected KTNetRequestAdapter createRowsAdapter() {
        return new KTNetRequestAdapter() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean succeeded, Object data, Object error) {
                // A released page's views must not be touched, so a late answer is dropped without
                // calling finishLoading.
                if (isReleased()) {
                    return;
                }
                if (succeeded) {
                    // A new adapter is set every time, so the whole list is replaced, not appended
                    // to.
                    getListView().setAdapter(new ListAdapter(getContext(), getListView(), buildRows(data)));
                    showContent();
                } else {
                    UiHelper.showError(error);
                    forceShowContent();
                }
                // With Integer.MAX_VALUE as the page size, rows - offset never reaches it, so
                // hasMore stays false and the end of the list never loads more.
                finishLoading(data, !succeeded, Integer.MAX_VALUE);
            }
        };
    }

    protected ArrayList<ListItem> buildRows(Object data) {
        return null;
    }

    /** A load ended: the content shows. */
    protected void onLoadSucceeded() {
        showContent();
    }

    protected void onLoadFailed() {
        forceShowContent();
    }

    private int rowCount() {
        ListView list = getListView();
        ListAdapter adapter = list == null ? null : ListAdapter.from(list);
        return adapter == null ? 0 : adapter.getCount();
    }

    private void showEmptyText(boolean empty) {
        ListView list = getListView();
        int[] ids = getExtraIds();
        if (list == null || ids == null) {
            return;
        }
        // The footer is built once; later calls only switch its visibility.
        if (emptyText == null) {
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                // Zero ids are skipped, so ids {a, 0, b} give the texts of a and b on two lines.
                if (id != 0) {
                    text.append(text.length() > 0 ? "\n" : "").append(getContext().getString(id));
                }
            }
            // With no text, nothing is added and the next call tries again.
            if (TextUtils.isEmpty(text)) {
                return;
            }
            emptyText = new TextView(getContext());
            emptyText.setText(text);
            emptyText.setPadding(0, 48, 0, 48);
            emptyText.setGravity(android.view.Gravity.CENTER);
            // A non-selectable footer scrolls with the rows, and taps on it are not item clicks.
            list.addFooterView(emptyText, null, false);
        }
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** String ids of the texts that an empty list shows. */
    protected int[] getExtraIds() {
        return null;
    }

    protected void showLoading() {
        requestRefresh();
    }

    protected void hideLoading() {
        cancelRefresh();
    }

    protected Context getContext() {
        return getHostContext();
    }

    protected PullRefreshView getPullToRefreshView() {
        return getRefreshView();
    }
}
