/*
 * Holds one authorized game (its id, icon and url) filled from JSON. getId exposes the game id so
 * the object can serve as cell data.
 */
package com.elmetia.model;

import org.json.JSONObject;

import com.lanvotec.util.JsonHelper;
import com.elmetia.core.CellData;

public class AuthorizedGame implements CellData, JsonModel {
    public String gameId;
    public String icon;
    public String url;

    @Override
    public String getId() {
        return gameId;
    }

    @Override
    public void fromJSON(JSONObject obj, final String uuid) {
        // When JsonHelper.parse returns null, every field keeps its previous value.
        JSONObject json = JsonHelper.parse(uuid, obj);
        if (null != json) {
            gameId = json.optString("game_id");
            icon = json.optString("icon");
            url = json.optString("url");
        }
    }
}
