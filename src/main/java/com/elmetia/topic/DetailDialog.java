package com.elmetia.topic;

import android.content.Context;
import android.content.Intent;

import com.elmetia.adapter.ContentItem;
import com.elmetia.adapter.PostAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.Analytics;
import com.elmetia.core.ui.BackListPage;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.Reply;
import com.elmetia.res.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One topic with its replies, loaded by the topic's id (the model given may hold only the id). In
 * standalone mode its back button closes the window. A tapped user opens the user's profile.
 */
public class DetailDialog extends BackListPage {
    private final FeaturedModel topic;

    public DetailDialog(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        topic = (FeaturedModel) params.get("model");
    }

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.kt_topic_title);
    }

    @Override
    protected void reload() {
        addRequest(PublishApi.getTopic(topic.id, createRowsAdapter()));
    }

    @Override
    protected ArrayList<ListItem> buildRows(Object data) {
        FeaturedModel loaded = (FeaturedModel) data;
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        rows.add(new ContentItem(this, loaded));
        for (Reply reply : loaded.replies) {
            rows.add(new PostAdapter(this, reply));
        }
        return rows;
    }

    @Override
    public void onItemAction(ListItem item, int action, Object data) {
        Analytics.onItemClicked(this, data);
    }
}
