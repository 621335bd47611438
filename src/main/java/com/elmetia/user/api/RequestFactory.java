/*
 * Builds unsent requests for user lists. Each is an anonymous KTHttpRequest subclass whose parse
 * turns the JSON reply into an ItemListResponse. Parameters are attached with addParam on the new
 * request before it is returned.
 */
package com.elmetia.user.api;

import com.elmetia.model.FeedItem;
import com.elmetia.model.ItemListResponse;
import com.elmetia.model.UserModel;
import com.elmetia.network.RequestOptions;
import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

import org.json.JSONObject;

/**
 * The community server's user list requests.
 */
public class RequestFactory {
    /** The most active users, at most limit ("user/active"), as UserModels. The caller runs it. */
    public static KTNetRequest getActiveUsers(RequestOptions options, int limit, KTNetRequestAdapter adapter) {
        return new KTHttpRequest("user/active", options, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                // The constructor reference decides what each list entry is built as: here
                // UserModel, and FeedItem in getReplies.
                ItemListResponse response = new ItemListResponse(UserModel::new);
                response.fromJSON(json, null);
                return response;
            }
        }.addParam("limit", limit);
    }

    /**
     * The replies that a user wrote ("reply/list", with user_id), newest first, as FeedItems: each
     * a reply with the topic it answers. The caller runs it.
     */
    public static KTNetRequest getReplies(String userId, KTNetRequestAdapter adapter) {
        // Unlike getActiveUsers, no RequestOptions are passed; the only input is the user id
        // parameter.
        return new KTHttpRequest("reply/list", null, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                ItemListResponse response = new ItemListResponse(FeedItem::new);
                response.fromJSON(json, null);
                return response;
            }
        }.addParam("user_id", userId);
    }
}
