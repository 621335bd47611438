package com.elmetia.stub.server;

import org.json.JSONObject;

/**
 * account/lookup (name: user name or e-mail): how the account's password can be recovered.
 * type 1 with the e-mail in value, to which a recovery mail is sent; else type 2 with the phone
 * number; else type 0.
 */
class AccountLookupEndpoint extends AccountEndpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String name = request.param("name");
        JSONObject user = find("username", name);
        if (user == null) {
            user = find("email", name);
        }
        if (user == null) {
            throw new Failure(404, "no such account: " + name);
        }
        String email = user.optString("email");
        String phone = user.optString("phone_number");
        if (!email.isEmpty()) {
            sendMail(email, "recovery");
            return new JSONObject().put("type", 1).put("value", email);
        }
        if (!phone.isEmpty()) {
            return new JSONObject().put("type", 2).put("value", phone);
        }
        return new JSONObject().put("type", 0);
    }
}
