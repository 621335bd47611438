/*
 * Holds a user's profile fields and the games that user has authorized, all filled from one JSON
 * object. Each entry of the authorized_games array is parsed into its own AuthorizedGame.
 */
package com.elmetia.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.elmetia.core.CellData;

public class AuthorizedUser implements CellData, JsonModel {
    private String userId;
    private String nickname;
    private String headUrl;
    private String username;
    private ArrayList<AuthorizedGame> authorizedGames;

    public String getUserId() {
        return userId;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    @Override
    public String getId() {
        // No id is exposed for cell lookups; the user id is read through getUserId instead.
        return null;
    }

    public ArrayList<AuthorizedGame> getAuthorizedGames() {
        return authorizedGames;
    }

    @Override
    public void fromJSON(JSONObject obj, final String uuid) {
        userId = obj.optString("user_id");
        nickname = obj.optString("nickname");
        headUrl = obj.optString("head_url");
        username = obj.optString("username");

        JSONArray authArray = obj.optJSONArray("authorized_games");
        // A missing array counts as zero entries, and the list is always replaced, so a second
        // parse drops the games from the first.
        int count = authArray == null ? 0 : authArray.length();
        authorizedGames = new ArrayList<AuthorizedGame>();
        for (int i = 0; i < count; i++) {
            AuthorizedGame authorizedGame = new AuthorizedGame();
            authorizedGame.fromJSON(authArray.optJSONObject(i), null);
            authorizedGames.add(authorizedGame);
        }
    }
}
