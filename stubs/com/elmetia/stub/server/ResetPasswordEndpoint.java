package com.elmetia.stub.server;

import org.json.JSONObject;

/**
 * account/password/reset (scene, phone, password, code): with the password reset code last sent to
 * the phone, sets the password of the phone's account; the code is used up.
 */
class ResetPasswordEndpoint extends AccountEndpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String phone = request.param("phone");
        String code = request.param("code");
        JSONObject sent = null;
        for (JSONObject c : data.table("codes")) {
            if (phone.equals(c.optString("phone")) && "2".equals(c.optString("type"))) {
                sent = c;
            }
        }
        if (sent == null || !code.equals(sent.optString("code"))) {
            throw new Failure(400, "wrong verification code");
        }
        JSONObject user = find("phone_number", phone);
        if (user == null) {
            throw new Failure(404, "no account with this phone number");
        }
        data.table("codes").remove(sent);
        setPassword(user.getString("user_id"), request.param("password"));
        return new JSONObject().put("user_id", user.getString("user_id"));
    }
}
