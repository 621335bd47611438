/*
 * Holds one ranking row (score fields plus the ranked user's profile) parsed from JSON. toKtUser
 * converts it into a KTUser for callers that need the open user type.
 */
package com.elmetia.model;

import android.text.TextUtils;

import com.lanvotec.util.JsonHelper;
import com.elmetia.core.CellData;
import com.elmetia.open.KTUser;

import org.json.JSONObject;

/**
 * Ranking entry in game.
 */
public class RankingEntry implements CellData, JsonModel {
    public String friendRank;
    public String rank;
    public String score;
    public String scoreTag;
    public long originScore;

    //user info
    public String userId;
    public String nickname;
    public String headUrl;
    public String gameUserId;
    public int gender;
    private int isFriend;
    private String city;
    private String province;
    private String country;

    public KTUser toKtUser() {
        KTUser user = new KTUser();
        user.setUserId(userId);
        user.setNickname(nickname);
        user.setHeaderUrl(headUrl);
        user.setScore(score);
        // Prefers the global rank and falls back to friendRank when rank is empty; for example
        // rank "" and friendRank "3" give rank 3, and both empty give 0.
        String rank = this.rank;
        if(TextUtils.isEmpty(this.rank)){
        	rank = this.friendRank;
        }
        
        // A rank that is not a plain integer makes Long.parseLong throw NumberFormatException.
        user.setRank(TextUtils.isEmpty(rank) ? 0 : Long.parseLong(rank));
        user.setScoreTag(scoreTag);
        user.setOriginScore(originScore);
        user.setGameUserId(gameUserId);
        user.setGender(gender);
        user.setCity(city);
        return user;
    }

    @Override
    public String getId() {
        // The friend rank string serves as the cell id, so rows without one share the empty id
        // that optString returns.
        return friendRank;
    }

    @Override
    public void fromJSON(JSONObject obj, final String uuid) {
        // A null result from JsonHelper.parse leaves every field unchanged.
        JSONObject json = JsonHelper.parse(uuid, obj);
        if (null != json) {
            friendRank = json.optString("friend_rank");
            rank = json.optString("rank");
            score = json.optString("score");
            scoreTag = json.optString("score_tag");
            originScore = json.optLong("origin_score");

            userId = json.optString("user_id");
            nickname = json.optString("nick_name");
            headUrl = json.optString("head_url");
            // The game-side user id comes from the login_user_id key.
            gameUserId = json.optString("login_user_id");
            gender = json.optInt("gender");
            isFriend = json.optInt("is_friend");
            city = json.optString("city");
            province = json.optString("province");
            country = json.optString("country");
        }
    }
}
