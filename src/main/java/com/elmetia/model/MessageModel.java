/*
 * Models one conversation read from a server object whose "user" key holds the other side. Its id
 * is that user's id, or null when no user was read.
 */
package com.elmetia.model;

import com.elmetia.core.CellData;

import org.json.JSONObject;

/**
 * A chat conversation, shown by the user on its other end.
 */
public class MessageModel implements CellData, JsonModel {
    public UserModel user;

    @Override
    public String getId() {
        return user == null ? null : user.userId;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj != null) {
            user = ContentModel.readUser(obj, "user");
        }
    }
}
