package com.elmetia.model;

/**
 * The session of the user logged in to the community.
 */
public class SessionInfo {
    /** The logged-in user's id; 0 while nobody is logged in. */
    public static long id;
}
