/*
 * Loads one category's topics a page at a time. reload asks createRequest for the page at
 * getOffset(). The first page replaces the list adapter with createLeadingRows plus its topics,
 * and later pages are appended to that adapter. Subclasses may override createRequest and
 * createLeadingRows. Every completed request, successful or not, ends in finishLoading.
 */
package com.elmetia.topic;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elmetia.adapter.FeedItem;
import com.elmetia.adapter.FeedItemAdapter;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.ReadMode;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.JsonModel;
import com.elmetia.model.ItemListResponse;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The topics of one category (the intent's "category_id", 0 for all), newest first, a page of 15
 * at a time, in the rows of the read mode.
 */
public class CategoryTopicPage extends TopicListPage {
    protected final int categoryId;

    public CategoryTopicPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        // With no intent, or no extra, every category is loaded, as 0.
        categoryId = intent == null ? 0 : intent.getIntExtra("category_id", 0);
    }

    /** A topic's row: a list row in list mode, a card in grid mode. */
    static ListItem createTopicRow(CellInfo info, FeaturedModel topic) {
        // ReadMode.currentMode is read when the row is made, so rows built before a mode change
        // keep their old style.
        return ReadMode.currentMode == ReadMode.LIST_MODE ? new FeedItem(info, topic) : new FeedItemAdapter(info, topic);
    }

    @Override
    protected void onViewCreated(Context context, View contentView) {
        super.onViewCreated(context, contentView);
        UiHelper.attach(listView);
        reloadData();
    }

    /** The request of the page of topics at offset. */
    protected KTNetRequest createRequest(int offset, KTNetRequestAdapter adapter) {
        return PublishApi.getTopicPage("topic/category", "category_id", categoryId, offset, getPageSize(), adapter);
    }

    /** The rows that the first page shows before its topics; none here. */
    protected ArrayList<ListItem> createLeadingRows() {
        return new ArrayList<ListItem>();
    }

    @Override
    protected void reload() {
        // Captured for the callback, which judges the first page by the offset this request used.
        final int offset = getOffset();
        addRequest(createRequest(offset, new KTNetRequestAdapter() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean succeeded, Object data, Object error) {
                // After release the callback touches nothing, not even finishLoading.
                if (isReleased()) {
                    return;
                }
                if (succeeded) {
                    // Leading rows come only before the first page's topics.
                    ArrayList<ListItem> rows = isFirstPage(offset) ? createLeadingRows() : new ArrayList<ListItem>();
                    for (JsonModel topic : ((ItemListResponse) data).getEntries()) {
                        rows.add(createTopicRow(CategoryTopicPage.this, (FeaturedModel) topic));
                    }
                    if (isFirstPage(offset)) {
                        // A new adapter replaces every earlier row, so loading offset 0 again
                        // drops the pages already shown.
                        listView.setAdapter(new ListAdapter(getContext(), listView, rows));
                    } else {
                        for (ListItem row : rows) {
                            // Appending uses the adapter the first page set, so a later page
                            // depends on the first page having loaded.
                            ListAdapter.from(listView).addItem(row);
                        }
                        ListAdapter.from(listView).notifyItemsChanged();
                    }
                    showContent();
                } else {
                    // The error is shown, and the content is forced visible even though no rows
                    // were added.
                    UiHelper.showError(error);
                    forceShowContent();
                }
                // Runs after success and failure alike, with the failure flag and the page size.
                finishLoading(data, !succeeded, getPageSize());
            }
        }));
    }
}
