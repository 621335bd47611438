package com.elmetia.stub.server;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.List;

/**
 * The base of the account endpoints of the community server stand-in. Accounts are the records of
 * the "users" table (user_id, username, email, phone_number, nickname, ..., user_token); their
 * passwords are in "passwords" ({user_id, password}), the codes texted to phones in "codes"
 * ({phone, type, code}) and the mails sent in "mails" ({to, kind}). Nothing is really sent.
 */
abstract class AccountEndpoint extends Endpoint {
    static final SecureRandom random = new SecureRandom();

    /** The account whose key has the value, or null. */
    JSONObject find(String key, String value) {
        for (JSONObject user : data.table("users")) {
            if (value != null && value.equals(user.optString(key, null))) {
                return user;
            }
        }
        return null;
    }

    /** Sets the account's password. */
    void setPassword(String userId, String password) throws Exception {
        List<JSONObject> passwords = data.table("passwords");
        passwords.removeIf(p -> userId.equals(p.optString("user_id")));
        passwords.add(new JSONObject().put("user_id", userId).put("password", password));
    }

    void sendMail(String to, String kind) throws Exception {
        data.table("mails").add(new JSONObject().put("to", to).put("kind", kind));
    }
}
