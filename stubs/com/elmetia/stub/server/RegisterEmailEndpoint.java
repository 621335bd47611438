package com.elmetia.stub.server;

import org.json.JSONObject;

import java.util.UUID;

/**
 * account/register/email (email, password): a new account with that e-mail, not yet verified, and
 * a verification mail to it; answers the account's record with its session token.
 */
class RegisterEmailEndpoint extends AccountEndpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String email = request.param("email");
        String password = request.param("password");
        if (find("email", email) != null) {
            throw new Failure(409, "this e-mail is already registered");
        }
        int id = 10001;
        for (JSONObject user : data.table("users")) {
            id = Math.max(id, user.optInt("user_id") + 1);
        }
        JSONObject user = new JSONObject().put("user_id", String.valueOf(id)).put("username", "user" + id)
                .put("email", email).put("email_active", 0).put("password", 1).put("new_registered", 1)
                .put("user_token", UUID.randomUUID().toString());
        data.table("users").add(user);
        setPassword(String.valueOf(id), password);
        sendMail(email, "verify");
        return user;
    }
}
