package com.elmetia.topic;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elmetia.adapter.ContentItem;
import com.elmetia.adapter.PostAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.Analytics;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.core.ui.ListPage;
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
public class DetailDialog extends ListPage {
    private final FeaturedModel topic;
    private final boolean standalone;

    public DetailDialog(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        topic = (FeaturedModel) params.get("model");
        standalone = intent != null && intent.getBooleanExtra("standalone-mode", false);
    }

    @Override
    protected View createContentView(Context context) {
        HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
        header.showBackButton = true;
        header.standalone = standalone;
        header.title = context.getString(R.string.kt_topic_title);
        return HeaderFactory.createHeader(context, this, header);
    }

    @Override
    protected void onViewCreated(Context context, View contentView) {
        super.onViewCreated(context, contentView);
        bindListView(getListView());
        reloadData();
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
