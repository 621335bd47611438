package com.elmetia.topic;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elmetia.adapter.ContentItem;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.Analytics;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.core.ui.ListPage;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.model.CollectionModel;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.JsonModel;
import com.elmetia.model.UserListResponse;
import com.elmetia.res.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The topics of one collection, opened from the home page, a notification or the message box
 * (the param "source"). A tapped topic opens it, a tapped user the user's profile.
 */
public class ActionDialog extends ListPage {
    private final CollectionModel collection;
    private final boolean standalone;

    public ActionDialog(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        collection = (CollectionModel) params.get("model");
        standalone = intent != null && intent.getBooleanExtra("standalone-mode", false);
    }

    @Override
    protected View createContentView(Context context) {
        HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
        header.showBackButton = true;
        header.standalone = standalone;
        header.title = context.getString(R.string.kt_collection_title);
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
        addRequest(PublishApi.getTopics("collection/topics", "collection_id", collection.id, createRowsAdapter()));
    }

    @Override
    protected ArrayList<ListItem> buildRows(Object data) {
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        for (JsonModel topic : ((UserListResponse) data).getEntries()) {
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
            Analytics.onItemClicked(this, data);
        }
    }
}
