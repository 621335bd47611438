package com.elmetia.stub.server;

import org.json.JSONObject;

import java.util.UUID;

/**
 * account/login/sns (sns_type, sns_token, nickname): the account that the network's token belongs
 * to (its "sns_list" holds sns_type: sns_token), made with the network's nickname the first time;
 * answers the account's record with a new session token.
 */
class SnsLoginEndpoint extends AccountEndpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String type = request.param("sns_type");
        String token = request.param("sns_token");
        if (token.isEmpty()) {
            throw new Failure(401, "no sign-in token");
        }
        for (JSONObject user : data.table("users")) {
            JSONObject sns = user.optJSONObject("sns_list");
            if (sns != null && token.equals(sns.optString(type, null))) {
                return user.put("sns_type", type).put("user_token", UUID.randomUUID().toString());
            }
        }
        int id = 10001;
        for (JSONObject user : data.table("users")) {
            id = Math.max(id, user.optInt("user_id") + 1);
        }
        JSONObject user = new JSONObject().put("user_id", String.valueOf(id)).put("username", "user" + id)
                .put("nickname", request.param("nickname")).put("new_registered", 1).put("sns_type", type)
                .put("sns_list", new JSONObject().put(type, token)).put("user_token", UUID.randomUUID().toString());
        data.table("users").add(user);
        return user;
    }
}
