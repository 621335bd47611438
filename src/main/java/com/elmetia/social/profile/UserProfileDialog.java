package com.elmetia.social.profile;

import android.content.Context;
import android.content.Intent;

import com.elmetia.adapter.ContentItem;
import com.elmetia.adapter.UserItem;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.BackListPage;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.JsonModel;
import com.elmetia.model.UserListResponse;
import com.elmetia.model.UserModel;
import com.elmetia.topic.DetailDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user's profile: the user's row, then the topics the user wrote; a tapped topic opens it.
 */
public class UserProfileDialog extends BackListPage {
    private final UserModel user;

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
        addRequest(PublishApi.getTopics("topic/list", "user_id", user.userId, createRowsAdapter()));
    }

    @Override
    protected ArrayList<ListItem> buildRows(Object data) {
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        rows.add(new UserItem(this, user));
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
        }
    }
}
