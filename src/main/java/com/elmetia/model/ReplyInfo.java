/*
 * Reads the answer to a vote. readOptions turns an "options" array into PollOption rows, and any
 * class of the package can call it on another object that holds such an array. The id is the
 * lastIds text, so it changes with the chosen set.
 */
package com.elmetia.model;

import com.elmetia.core.CellData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to a vote: the poll's options with their new state and what was chosen.
 */
public class ReplyInfo implements CellData, JsonModel {
    /** Comma-separated ids of the chosen options. */
    public String lastIds;
    public String lastText;
    public ArrayList<PollOption> options = new ArrayList<PollOption>();

    @Override
    public String getId() {
        return lastIds;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj != null) {
            lastIds = obj.optString("last_ids");
            lastText = obj.optString("last_text");
            // A new list is made each time, so options left from an earlier answer do not stay.
            options = readOptions(obj);
        }
    }

    /** The "options" array of obj; empty when it is missing. */
    static ArrayList<PollOption> readOptions(JSONObject obj) {
        ArrayList<PollOption> list = new ArrayList<PollOption>();
        JSONArray array = obj.optJSONArray("options");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            PollOption option = new PollOption();
            // A non-object element still adds an option, with id 0, type 0 and null strings, so
            // the list keeps the array's length.
            if (json != null) {
                option.id = json.optInt("id");
                option.imageUrl = json.optString("image_url");
                option.text = json.optString("text");
                option.type = json.optInt("type");
            }
            list.add(option);
        }
        return list;
    }

    /** One option of a poll. */
    public static class PollOption implements CellData {
        public int id;
        public String imageUrl;
        public String text;
        public int type;

        @Override
        public String getId() {
            // The int id as text, so an id of 3 gives "3".
            return String.valueOf(id);
        }
    }
}
