/*
 * Shows a user's profile from two chained requests: the user's topics first, then, only after they
 * succeed, the user's replies. The topics callback stores its response in topics, and buildRows
 * reads that field together with the replies' data. The two loads must happen in this order
 * because buildRows needs topics to be set. Taps on the rows go to onItemAction, which opens a
 * DetailDialog for any topic it can reach.
 */
package com.elmetia.social.profile;

import android.content.Context;
import android.content.Intent;

import com.elmetia.adapter.ContentItem;
import com.elmetia.adapter.UserItem;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.BackListPage;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.feed.cell.FeedItemAdapter;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.FeedItem;
import com.elmetia.model.JsonModel;
import com.elmetia.model.ItemListResponse;
import com.elmetia.model.UserModel;
import com.elmetia.topic.DetailDialog;
import com.elmetia.user.api.RequestFactory;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user's profile: the user's row, the topics the user wrote, then the user's replies, each
 * quoting its topic (feed rows); a tapped topic, reply or quote opens the topic.
 */
public class UserProfileDialog extends BackListPage {
    private final UserModel user;
    /** The topics that the last load got, shown when the replies come. */
    private ItemListResponse topics;

    public UserProfileDialog(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        user = (UserModel) params.get("model");
    }

    @Override
    protected String getTitle(Context context) {
        return user.nickname;
    }

    @Override
    protected void reload() {
        // This one adapter gets either the failed topics result or the replies request, so the
        // rows are built from a single callback per reload.
        final KTNetRequestAdapter rowsAdapter = createRowsAdapter();
        addRequest(PublishApi.getTopics("topic/list", "user_id", user.userId, new KTNetRequestAdapter() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean succeeded, Object data, Object error) {
                // On failure, or once the page is released, the topics result goes to rowsAdapter
                // unchanged and no replies are requested.
                if (!succeeded || isReleased()) {
                    rowsAdapter.onNetRequestComplete(request, succeeded, data, error);
                    return;
                }
                // Kept for buildRows, which runs later with the replies as its data.
                topics = (ItemListResponse) data;
                addRequest(RequestFactory.getReplies(user.userId, rowsAdapter));
            }
        }));
    }

    @Override
    protected ArrayList<ListItem> buildRows(Object data) {
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        rows.add(new UserItem(this, user));
        // topics comes from the earlier response of the same reload; the replies are only
        // requested after it is set.
        for (JsonModel topic : topics.getEntries()) {
            rows.add(new ContentItem(this, (FeaturedModel) topic));
        }
        for (JsonModel reply : ((ItemListResponse) data).getEntries()) {
            rows.add(new FeedItemAdapter(this, (FeedItem) reply, 3));
        }
        return rows;
    }

    @Override
    public void onItemAction(ListItem item, int action, Object data) {
        // For a reply row, any action other than 3 swaps the FeedItem for its quoted topic, so the
        // next check opens that topic; with action 3 the FeedItem itself goes to the next check.
        if (data instanceof FeedItem && action != 3) {
            data = ((FeedItem) data).topic;
        }
        // Data that is not a FeaturedModel, such as that of the user's row, opens nothing.
        if (data instanceof FeaturedModel) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("model", data);
            pushPage(new DetailDialog(getHostContext(), null, params));
        }
    }
}
