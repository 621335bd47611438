/*
 * Carries a user's profile for the game: the ids, nickname, header url, city, birthday, gender,
 * the needPresentNickname flag, and score data with a rank. The fields are private and are filled
 * one by one through setters, each of which stores its value as given, with no check or
 * conversion.
 */
package com.elmetia.open;

/**
 * A community user as the SDK hands it to the game.
 */
public class KTUser {
    private String userId;
    private String gameUserId;
    private String nickname;
    private String headerUrl;
    private String city;
    private String birthday;
    private int gender;
    private boolean needPresentNickname;
    private String score;
    /**
     * rank and originScore are longs, while score is kept as text.
     */
    private long rank;
    private String scoreTag;
    private long originScore;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setNeedPresentNickname(boolean needPresentNickname) {
        this.needPresentNickname = needPresentNickname;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public void setScoreTag(String scoreTag) {
        this.scoreTag = scoreTag;
    }

    public void setOriginScore(long originScore) {
        this.originScore = originScore;
    }
}
