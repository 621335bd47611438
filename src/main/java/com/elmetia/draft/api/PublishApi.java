package com.elmetia.draft.api;

import com.elmetia.model.UserPermissions;
import com.elmetia.network.RequestHelper;
import com.lanvotec.net.KTHttpRequest;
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
}
