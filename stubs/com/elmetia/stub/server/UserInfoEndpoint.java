package com.elmetia.stub.server;

import org.json.JSONObject;

/**
 * user/info (user_id): the record of that user in the "users" table, with the keys that UserModel
 * and UserPermissions read (user_id, nickname, head_url, role, permission, ...).
 */
class UserInfoEndpoint extends Endpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String userId = request.param("user_id");
        for (JSONObject user : data.table("users")) {
            if (userId.equals(user.optString("user_id"))) {
                return user;
            }
        }
        throw new Failure(404, "no such user: " + userId);
    }
}
