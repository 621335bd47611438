package com.elmetia.stub.server;

import org.json.JSONObject;

import java.util.List;

/**
 * account/code/send (phone, type): keeps a new six-digit code of the type for the phone, in place of
 * an earlier one; a password reset code (type 2) needs an account with that phone.
 */
class SendCodeEndpoint extends AccountEndpoint {
    @Override
    protected Object answer(Request request) throws Exception {
        String phone = request.param("phone");
        String type = request.param("type");
        if ("2".equals(type) && find("phone_number", phone) == null) {
            throw new Failure(404, "no account with this phone number");
        }
        List<JSONObject> codes = data.table("codes");
        codes.removeIf(c -> phone.equals(c.optString("phone")) && type.equals(c.optString("type")));
        codes.add(new JSONObject().put("phone", phone).put("type", type)
                .put("code", String.format("%06d", random.nextInt(1000000))));
        return new JSONObject();
    }
}
