package com.elmetia.draft.api;

import com.elmetia.model.CollectionModel;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.UserListResponse;
import com.elmetia.model.UserPermissions;
import com.elmetia.network.RequestHelper;
import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

import org.json.JSONObject;

/**
 * The community server's topic and user requests. Each returns the request's tag.
 */
public class PublishApi {

    /**
     * Asks for the user's info; its role and permissions go to UserPermissions, which is also the
     * answer's data.
     */
    public static int requestUserInfo(String userId, KTNetRequestAdapter adapter) {
        KTHttpRequest request = new KTHttpRequest("user/info", null, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                UserPermissions permissions = new UserPermissions();
                permissions.fromJSON(json, null);
                return permissions;
            }
        };
        request.addParam("user_id", userId);
        return RequestHelper.run(request);
    }

    /** One topic with its replies ("topic/detail"), as a FeaturedModel. The caller runs it. */
    public static KTNetRequest getTopic(long topicId, KTNetRequestAdapter adapter) {
        return new KTHttpRequest("topic/detail", null, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                FeaturedModel topic = new FeaturedModel();
                topic.fromJSON(json, null);
                return topic;
            }
        }.addParam("topic_id", topicId);
    }

    /**
     * The topics of a collection ("collection/topics", with collection_id), or of a user
     * ("topic/list", with user_id), as a UserListResponse of FeaturedModels. The caller runs it.
     */
    public static KTNetRequest getTopics(String path, String key, Object value, KTNetRequestAdapter adapter) {
        return new KTHttpRequest(path, null, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                UserListResponse response = new UserListResponse(FeaturedModel::new);
                response.fromJSON(json, null);
                return response;
            }
        }.addParam(key, value);
    }

    /** Every collection ("collection/list"), as a UserListResponse of CollectionModels. */
    public static KTNetRequest getCollections(KTNetRequestAdapter adapter) {
        return new KTHttpRequest("collection/list", null, adapter) {
            @Override
            protected Object parse(JSONObject json) {
                UserListResponse response = new UserListResponse(CollectionModel::new);
                response.fromJSON(json, null);
                return response;
            }
        };
    }
}
