/*
 * Shows one topic and its replies as a list page. reload asks PublishApi for the topic by the id
 * of the model passed in, and buildRows turns the loaded topic into a content row followed by one
 * row per reply, replacing the held topic. Row actions toggle a reply's like through TopicActions,
 * open a reply draft, or fall through to UiHelper's shared click handling. The page listens for
 * like, unlike and reply-created notifications: a created reply reloads the page, while a like
 * change updates only the matching row in place.
 */
package com.elmetia.topic;

import android.content.Context;
import android.content.Intent;

import com.elmetia.adapter.ContentItem;
import com.elmetia.adapter.PostAdapter;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.BackListPage;
import com.elmetia.draft.DraftManager;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.Reply;
import com.elmetia.res.R;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;
import com.lanvotec.notification.Notification;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One topic with its replies, loaded by the topic's id (the model given may hold only the id). In
 * standalone mode its back button closes the window. A tapped user opens the user's profile; a
 * reply's like button likes it, or takes the like back, and its row follows; a reply's counter or row
 * opens the topic's reply draft, and a reply posted reloads the page.
 */
public class DetailDialog extends BackListPage {
    /** The topic given, then the one loaded. */
    private FeaturedModel topic;

    public DetailDialog(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        // The "model" param must be present, because reload reads topic.id before any data has
        // arrived.
        topic = (FeaturedModel) params.get("model");
    }

    @Override
    protected String getTitle(Context context) {
        return context.getString(R.string.kt_topic_title);
    }

    @Override
    protected void reload() {
        // Each reload fetches by the current topic's id, which after the first load is the id of
        // the topic last loaded.
        addRequest(PublishApi.getTopic(topic.id, createRowsAdapter()));
    }

    @Override
    protected ArrayList<ListItem> buildRows(Object data) {
        // The loaded topic replaces the one given, so later checks such as the locked flag, and
        // the reply draft, use the loaded data.
        topic = (FeaturedModel) data;
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        // The topic itself is always row 0, and the replies follow in the order the response lists
        // them. An empty replies list leaves just the topic row.
        rows.add(new ContentItem(this, topic));
        for (Reply reply : topic.replies) {
            rows.add(new PostAdapter(this, reply));
        }
        return rows;
    }

    @Override
    public void onItemAction(ListItem item, int action, Object data) {
        // The like toggles on the reply's liked flag: 1 means it is liked now, so it is unliked,
        // and any other value likes it. The row changes only when the matching notification
        // reaches onEvent.
        if (action == 6 && item instanceof PostAdapter) {
            Reply reply = (Reply) data;
            if (reply.liked == 1) {
                TopicActions.unlikeReply(getHostContext(), reply, this);
            } else {
                TopicActions.likeReply(getHostContext(), reply, this);
            }
            return;
        }
        // The reply counter (10) and the row (7) answer the topic in its reply draft, as the topic
        // list's reply does.
        if ((action == 10 || action == 7) && item instanceof PostAdapter) {
            // Without a login the action is dropped here.
            if (!UiHelper.isLoggedIn(this)) {
                return;
            }
            // A locked topic takes no reply, so a message is shown and no draft opens.
            if (topic.locked) {
                ImageUrlBuilder.showMessage(Resources2.Strings.topicLocked);
                return;
            }
            HashMap<String, Object> draftParams = new HashMap<String, Object>();
            // The draft is built from the topic, not from the tapped reply, so every reply row
            // answers the topic itself.
            draftParams.put("draft", DraftManager.newRepostDraft(getHostContext(), topic));
            pushPageInContext(getHostContext(), new DraftPage(getHostContext(), new Intent(), draftParams));
            return;
        }
        // Every other action, including taps on the topic row, goes to UiHelper's shared click
        // handling with the row's data.
        UiHelper.onItemClicked(this, data);
    }

    @Override
    protected String[] getNotificationNames() {
        return new String[] {"kt.likedreply", "kt.unlikedreply", "kt.createdreply"};
    }

    /**
     * A posted reply reloads the page; the liked or unliked reply's row shows its like (event 2
     * marks a new like) or its loss.
     */
    @Override
    protected void onEvent(Notification notification) {
        if (notification.matchesName("kt.createdreply")) {
            refresh();
            return;
        }
        // Rows are matched by identity, so only a row whose data is the very Reply object carried
        // by the notification is updated.
        ListAdapter adapter = ListAdapter.from(getListView());
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ListItem row = adapter.getItem(i);
            if (row.getData() == notification.obj) {
                // Any notification other than a created reply reaches this point, so the unliked
                // one falls to 1.
                row.update(notification.matchesName("kt.likedreply") ? 2 : 1, 0, null);
            }
        }
    }
}
