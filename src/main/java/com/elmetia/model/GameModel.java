/*
 * Holds one game read from a server object, with its id, name, icon url and url. The id also
 * serves as the cell id, and the name as the section title.
 */
package com.elmetia.model;

import com.elmetia.core.CellData;

import org.json.JSONObject;

/**
 * A game shown in the community, opened by its url.
 */
public class GameModel implements CellData, JsonModel {
    public String gameId;
    public String name;
    public String iconUrl;
    public String url;

    public String getGameId() {
        return gameId;
    }

    public String getName() {
        return name;
    }

    public String getSectionTitle() {
        return name;
    }

    @Override
    public String getId() {
        return gameId;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        // A null object leaves every field unchanged, and a missing key reads as an empty string.
        if (obj != null) {
            gameId = obj.optString("game_id");
            name = obj.optString("name");
            iconUrl = obj.optString("icon_url");
            url = obj.optString("url");
        }
    }
}
