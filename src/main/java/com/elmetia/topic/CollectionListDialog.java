/*
 * Loads every collection with PublishApi.getCollections and shows one CollectionItem each. A row's
 * action 1 pushes a CollectionDialog for that collection, with "source" set to "home_page".
 */
package com.elmetia.topic;

import android.content.Context;
import android.content.Intent;

import com.elmetia.adapter.CollectionItem;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.BackListPage;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.model.CollectionModel;
import com.elmetia.model.JsonModel;
import com.elmetia.model.ItemListResponse;
import com.elmetia.res.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every featured collection, which the home page's "view more" opens; a tapped collection opens
 * its topics.
 */
public class CollectionListDialog extends BackListPage {

    public CollectionListDialog(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
    }

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.kt_section_collections);
    }

    @Override
    protected void reload() {
        addRequest(PublishApi.getCollections(createRowsAdapter()));
    }

    @Override
    protected ArrayList<ListItem> buildRows(Object data) {
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        // Each entry is taken as a CollectionModel.
        for (JsonModel collection : ((ItemListResponse) data).getEntries()) {
            rows.add(new CollectionItem(this, (CollectionModel) collection));
        }
        return rows;
    }

    @Override
    public void onItemAction(ListItem item, int action, Object data) {
        // Only action 1 opens anything. Its data goes in as "model", which CollectionDialog reads
        // as a CollectionModel.
        if (action == 1) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("model", data);
            params.put("source", "home_page");
            pushPage(new CollectionDialog(getHostContext(), null, params));
        }
    }
}
