/*
 * Loads one collection's topics from "collection/topics" by the collection's id and shows one
 * ContentItem per topic. A tap on a topic opens it in a DetailDialog; any other tapped data goes
 * to UiHelper.onItemClicked. Of the params, only "model" is read.
 */
package com.elmetia.topic;

import android.content.Context;
import android.content.Intent;

import com.elmetia.adapter.ContentItem;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.BackListPage;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.model.CollectionModel;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.JsonModel;
import com.elmetia.model.ItemListResponse;
import com.elmetia.res.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The topics of one collection, opened from the home page, a notification or the message box
 * (the param "source"). A tapped topic opens it, a tapped user the user's profile.
 */
public class CollectionDialog extends BackListPage {
    private final CollectionModel collection;

    public CollectionDialog(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        // params must hold a CollectionModel under "model"; reload reads its id.
        collection = (CollectionModel) params.get("model");
    }

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.kt_collection_title);
    }

    @Override
    protected void reload() {
        addRequest(PublishApi.getTopics("collection/topics", "collection_id", collection.id, createRowsAdapter()));
    }

    @Override
    protected ArrayList<ListItem> buildRows(Object data) {
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        // Each entry is taken as a FeaturedModel, in the order the response gives.
        for (JsonModel topic : ((ItemListResponse) data).getEntries()) {
            rows.add(new ContentItem(this, (FeaturedModel) topic));
        }
        return rows;
    }

    @Override
    public void onItemAction(ListItem item, int action, Object data) {
        if (data instanceof FeaturedModel) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("model", data);
            pushPage(new DetailDialog(getHostContext(), null, params));
        } else {
            // All data other than a topic, whatever its type, is handed to UiHelper.onItemClicked.
            UiHelper.onItemClicked(this, data);
        }
    }
}
