package com.elmetia.login;

/**
 * The settings of one login flow, handed from page to page under "login_settings".
 */
public class LoginSettings {
    /** Where the flow was started from; the server gets it with the flow's requests. */
    public int scene;
}
