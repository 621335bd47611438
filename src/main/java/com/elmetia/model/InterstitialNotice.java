/*
 * Models one notice read from a server object and writes it back with toJSON under the same keys,
 * so fromJSON can read a stored notice again. expanded and maxLines belong to the row that shows
 * the notice, and neither method reads or writes them.
 */
package com.elmetia.model;

import com.elmetia.core.CellData;
import com.lanvotec.util.KTLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of the message box, or a notice pushed over the game. type is "reward",
 * "notification", "invite", "deeplink", "gotopic" or "gocollection"; target and modelId name what
 * it opens. readStatus is "0" while unread; state "2" means the reward was taken. pushMode 0
 * shows it at once, 1 stacks it, 3 keeps it as an interstitial. time is in seconds.
 */
public class InterstitialNotice implements CellData, JsonModel {
    public String id;
    public String modelId;
    public String readStatus;
    public String imageUrl;
    public String message;
    public String content;
    public String state;
    public String target;
    public long time;
    public String title;
    public String type;
    public int pushMode;
    /** Whether the row shows all its lines; kept on the notice, not sent. */
    public boolean expanded;
    public int maxLines;

    /** The key of the notice's row. */
    public String getItemKey() {
        return id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj != null) {
            id = obj.optString("id");
            modelId = obj.optString("model_id");
            // A missing read_status reads as "0", so such a notice starts unread.
            readStatus = obj.optString("read_status", "0");
            imageUrl = obj.optString("image_url");
            message = obj.optString("message");
            content = obj.optString("content");
            // A missing state reads as "0", so such a reward counts as not taken.
            state = obj.optString("state", "0");
            target = obj.optString("target");
            time = obj.optLong("time");
            title = obj.optString("title");
            type = obj.optString("type");
            // A missing push_mode reads as 0, which is the show-at-once mode.
            pushMode = obj.optInt("push_mode");
        }
    }

    /**
     * Writes the keys that fromJSON reads, for the notices kept between runs.
     */
    public JSONObject toJSON() {
        // JSONObject.put with a null value removes the key, so a null String field is left out.
        // When read back, it becomes "" or, for read_status and state, "0".
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("model_id", modelId);
            json.put("read_status", readStatus);
            json.put("image_url", imageUrl);
            json.put("message", message);
            json.put("content", content);
            json.put("state", state);
            json.put("target", target);
            json.put("time", time);
            json.put("title", title);
            json.put("type", type);
            json.put("push_mode", pushMode);
        } catch (JSONException e) {
            KTLog.e("InterstitialNotice", "toJSON failed", e);
        }
        return json;
    }
}
