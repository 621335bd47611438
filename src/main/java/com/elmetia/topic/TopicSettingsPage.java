/*
 * Shows three check boxes filled from the topic model passed in, and on save sends all three
 * values in one request. Only after the request succeeds does the callback copy each changed value
 * into the shared topic object and post one notification per changed flag, so unchanged flags post
 * nothing. The page then closes. On failure the error is shown, the model stays untouched and the
 * page stays open.
 */
package com.elmetia.topic;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.model.FeaturedModel;
import com.elmetia.page.PageController;
import com.elmetia.res.R;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import java.util.HashMap;

/**
 * A moderator's settings of a topic (param "model"; "type" 1, a topic): locked, pinned and
 * highlighted. Saving sends them, copies them into the topic and tells the lists of each change
 * (kt.locktopicchange, kt.toptopicchange, kt.highlighttopicchange or kt.unhighlighttopicchange,
 * with the topic), then closes the page.
 */
public class TopicSettingsPage extends PageController {
    private final FeaturedModel topic;
    private CheckBox locked;
    private CheckBox pinned;
    private CheckBox highlighted;

    public TopicSettingsPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        // This object is changed in place after a save, so other holders of the same model see the
        // new flags.
        topic = (FeaturedModel) params.get("model");
    }

    @Override
    protected void onOptionsChanged(Options outOptions) {
        super.onOptionsChanged(outOptions);
        outOptions.layoutId = R.layout.kt_topic_settings;
    }

    @Override
    protected View createHeaderView(Context context) {
        HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
        header.showBackButton = true;
        header.title = context.getString(R.string.kt_topic_settings_title);
        return HeaderFactory.createHeader(context, this, header);
    }

    @Override
    protected void onViewCreated(Context context, View contentView) {
        super.onViewCreated(context, contentView);
        locked = (CheckBox) contentView.findViewById(R.id.kt_setting_locked);
        pinned = (CheckBox) contentView.findViewById(R.id.kt_setting_pinned);
        highlighted = (CheckBox) contentView.findViewById(R.id.kt_setting_highlighted);
        locked.setChecked(topic.locked);
        pinned.setChecked(topic.pinned);
        highlighted.setChecked(topic.highlighted);
        contentView.findViewById(R.id.kt_setting_save).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                save();
            }
        });
        showContent();
    }

    private void save() {
        // The values are read when save is tapped, and the callback compares these rather than the
        // boxes, so later taps do not affect it.
        final boolean lock = locked.isChecked();
        final boolean pin = pinned.isChecked();
        final boolean highlight = highlighted.isChecked();
        requestRefresh();
        // All three flags are sent even when unchanged.
        addRequestTag(PublishApi.updateTopicSettings(topic.id, lock, pin, highlight, new KTNetRequestAdapter() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                cancelRefresh();
                if (!success) {
                    UiHelper.showError(error);
                    return;
                }
                // The comparison is with the model before the save. Example: locked was false and
                // lock is true, so the model is set and kt.locktopicchange posted, while an
                // unchanged pinned posts nothing.
                if (topic.locked != lock) {
                    topic.locked = lock;
                    post("kt.locktopicchange");
                }
                if (topic.pinned != pin) {
                    topic.pinned = pin;
                    post("kt.toptopicchange");
                }
                if (topic.highlighted != highlight) {
                    topic.highlighted = highlight;
                    // Highlighting is the only flag with separate names for turning it on and off.
                    post(highlight ? "kt.highlighttopicchange" : "kt.unhighlighttopicchange");
                }
                removePage(TopicSettingsPage.this);
            }
        }));
    }

    private void post(String name) {
        Notification notification = new Notification(name);
        // Listeners receive the topic object itself, already updated.
        notification.obj = topic;
        NotificationCenter.postNotification(notification);
    }
}
