package com.lanvotec.plugin.sns;

/**
 * Stand-in for the social-network sign-in plug-in's user (outside this project): the profile that
 * a network gives, here its nickname and the token that the network gave the sign-in.
 */
public class KTSNSUser
{
    private final String nickname;
    private final String token;

    public KTSNSUser(String nickname, String token)
    {
        this.nickname = nickname;
        this.token = token;
    }

    public String getNickname()
    {
        return nickname;
    }

    public String getToken()
    {
        return token;
    }
}
