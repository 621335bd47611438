/*
 * Extends the category topic list with leading rows for the user's running uploads and unsent
 * drafts, placed before the topics. createLeadingRows collects them, clears the draft badge and
 * records how many there are, and getOffset subtracts that count so topic paging ignores them.
 * Draft rows' actions open the draft editor, open the quoted topic, or delete the draft after a
 * confirmation; other rows go to the base page. A completed queued task triggers a refresh, which
 * rebuilds the leading rows.
 */
package com.elmetia.topic;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.elmetia.core.BadgeManager;
import com.elmetia.core.ListItem;
import com.elmetia.draft.Draft;
import com.elmetia.draft.DraftManager;
import com.elmetia.draft.TopicUploadProvider;
import com.elmetia.feed.cell.PublishCell;
import com.elmetia.res.R;
import com.elmetia.ui.DialogHelper;
import com.lanvotec.notification.Notification;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The newest topics of every category, led on the first page by the user's own: the uploads that
 * run (TopicUploadProvider's rows, with their progress and cancel) and the drafts kept (tap: edit
 * and send again; its quoted topic: open it; more: delete it). Seeing the drafts clears their
 * badge. A finished publish reloads it.
 */
public class RecentTopicPage extends CategoryTopicPage {
    private int leadingRows;

    public RecentTopicPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
    }

    @Override
    protected ArrayList<ListItem> createLeadingRows() {
        // Upload rows come first, then draft rows.
        ArrayList<ListItem> rows = new ArrayList<ListItem>(TopicUploadProvider.getInstance().loadItems(listView));
        // Drafts are cleaned up before they are read, so the rows reflect DraftManager's state
        // after cleanup.
        DraftManager.cleanupDrafts(getContext());
        for (Draft draft : new ArrayList<Draft>(DraftManager.getDrafts())) {
            // Drafts with any status other than 0 get no row.
            if (draft.status == 0) {
                rows.add(new PublishCell(this, draft));
            }
        }
        BadgeManager.setBadge(512, false);
        // Counted after both kinds are added, so the count covers upload rows and draft rows.
        leadingRows = rows.size();
        return rows;
    }

    /** The topics' offset: the rows shown, less the leading ones. */
    @Override
    protected int getOffset() {
        // Example: 23 rows shown with 3 leading rows gives an offset of 20, and the max keeps it
        // at 0 when only leading rows are shown.
        return Math.max(0, super.getOffset() - leadingRows);
    }

    @Override
    protected String[] getNotificationNames() {
        String[] names = super.getNotificationNames();
        String[] all = new String[names.length + 1];
        System.arraycopy(names, 0, all, 0, names.length);
        // Appended to the base names, so the base page keeps receiving its own notifications.
        all[names.length] = "kt.queuedtask.execute.complete";
        return all;
    }

    @Override
    public void onNotification(Notification n) {
        // The base handling runs first for every notification.
        super.onNotification(n);
        if (n.matchesName("kt.queuedtask.execute.complete")) {
            refresh();
        }
    }

    @Override
    public void onCellAction(ListItem item, int action, Object data) {
        if (!(data instanceof Draft)) {
            super.onCellAction(item, action, data);
            return;
        }
        final Draft draft = (Draft) data;
        if (action == 3) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("draft", draft);
            pushPageInContext(getHostContext(), new DraftPage(getHostContext(), new Intent(), params));
        } else if (action == 6) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("model", draft.originalTopic);
            pushPageInContext(getHostContext(), new DetailDialog(getHostContext(), null, params));
        } else if (action == 5) {
            DialogHelper.showConfirmDialog(getHostContext(), null, getHostContext().getString(R.string.kt_draft_delete_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Deletes by id, then refreshes, which rebuilds the leading rows
                            // without that draft.
                            DraftManager.removeDraft(getHostContext(), draft.id);
                            refresh();
                        }
                    }, true);
        }
    }

    @Override
    public void onRelease(Context context) {
        // The upload provider is stopped before the base release.
        TopicUploadProvider.getInstance().onStop();
        super.onRelease(context);
    }
}
