package com.lanvotec.plugin.sns;

/**
 * Stand-in for the social-network sign-in plug-in's user (outside this project): the profile that
 * a network gives, here only its nickname.
 */
public class KTSNSUser
{
    private final String nickname;

    public KTSNSUser(String nickname)
    {
        this.nickname = nickname;
    }

    public String getNickname()
    {
        return nickname;
    }
}
