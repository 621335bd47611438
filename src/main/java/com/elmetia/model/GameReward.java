/*
 * Parses a game's reward state: whether it has a reward and, when a reward object is present, its
 * message id and a list of reward items built by KTRewardItem.
 */
package com.elmetia.model;

import com.lanvotec.util.JsonHelper;
import com.elmetia.core.CellData;
import com.elmetia.open.KTRewardItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reward info of a game.
 */
public class GameReward implements CellData, JsonModel {
    public int gameId;
    public boolean hasReward;
    public ArrayList<JsonModel> rewards;
    public String msgId;

    @Override
    public String getId() {
        return null;
    }

    @Override
    public void fromJSON(JSONObject obj, final String uuid) {
        JSONObject json = JsonHelper.parse(uuid, obj);
        if (null != json) {
            gameId = json.optInt("game_id");
            // Any positive has_reward counts as true.
            hasReward = json.optInt("has_reward") > 0;
            JSONObject rewardJson = json.optJSONObject("reward");

            // Without a reward object, msgId and rewards keep their earlier values; rewards stays
            // null on a fresh instance.
            if (null != rewardJson) {
                msgId = rewardJson.optString("msg_id");
                JSONArray rewardArray = rewardJson.optJSONArray("contents");
                int count = rewardArray == null ? 0 : rewardArray.length();
                rewards = new ArrayList<JsonModel>();
                for (int i = 0; i < count; i++) {
                    JSONObject current = rewardArray.optJSONObject(i);
                    // Each element is handed to KTRewardItem.createFromJSON as is, including a
                    // null from a non-object element.
                    rewards.add(KTRewardItem.createFromJSON(current));
                }
            }
        }
    }
}
