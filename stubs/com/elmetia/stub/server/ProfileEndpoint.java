package com.elmetia.stub.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;

/**
 * account/profile/update (user_token, nickname, gender, birthday?, file avatar?): sets the profile of
 * the token's account; an avatar is kept under images/ and becomes its head_url. Answers the record.
 */
class ProfileEndpoint extends AccountEndpoint {
    private String host;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        host = exchange.getRequestHeaders().getFirst("Host");
        super.handle(exchange);
    }

    @Override
    protected Object answer(Request request) throws Exception {
        JSONObject user = find("user_token", request.params.get("user_token"));
        if (user == null) {
            throw new Failure(401, "not logged in");
        }
        user.put("nickname", request.param("nickname")).put("gender", Integer.parseInt(request.param("gender")));
        if (request.params.containsKey("birthday")) {
            user.put("birthday", request.params.get("birthday"));
        }
        byte[] avatar = request.files.get("avatar");
        if (avatar != null) {
            String name = "avatar_" + user.getString("user_id") + ".jpg";
            data.images.put(name, avatar);
            user.put("head_url", "http://" + host + "/images/" + name);
        }
        return user;
    }
}
