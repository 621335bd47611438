/*
 * Parses one message-box page from JSON into its next-page id and a list of InterstitialNotice
 * models.
 */
package com.elmetia.protocol.response;

import com.elmetia.model.InterstitialNotice;
import com.elmetia.model.JsonModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One page of the message box: its notices and the id of the next page.
 */
public class MessageListResponse implements JsonModel {
    /** The next page's id, as numeric text; "0" when there is none. */
    public String nextPage = "0";
    private ArrayList<JsonModel> messages = new ArrayList<JsonModel>();

    public ArrayList<JsonModel> getMessages() {
        return messages;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        // A null object changes nothing, leaving the previous or default values.
        if (obj != null) {
            nextPage = obj.optString("next_page", "0");
            // A fresh list replaces the old one, so repeated parses never append; a list got
            // earlier from getMessages keeps its old entries.
            messages = new ArrayList<JsonModel>();
            JSONArray array = obj.optJSONArray("messages");
            // A missing or non-array "messages" key gives an empty list.
            for (int i = 0; array != null && i < array.length(); i++) {
                InterstitialNotice notice = new InterstitialNotice();
                notice.fromJSON(array.optJSONObject(i), null);
                messages.add(notice);
            }
        }
    }
}
