/*
 * Keeps the logged-in user in one static field and copies that user's numeric id into
 * SessionInfo.id, which MessageReward.claim sends as user_id; logout passes null and resets the id
 * to 0.
 */
package com.elmetia.account;

import com.elmetia.model.SessionInfo;
import com.elmetia.model.UserModel;

/**
 * Who is logged in to the community.
 */
public class UserManager {
    private static UserModel currentUser;

    public static boolean isLoggedIn() {
        return currentUser != null;
    }

    /**
     * The logged-in user, or null.
     */
    public static UserModel getCurrentUser() {
        return currentUser;
    }

    /**
     * Called by the login with the user it logged in, and with null on logout. The session's id
     * is the user's numeric id.
     */
    public static void setCurrentUser(UserModel user) {
        currentUser = user;
        // currentUser is assigned first, so a userId that Long.parseLong cannot read (it throws
        // NumberFormatException) leaves the user set but the session id unchanged.
        SessionInfo.id = user == null ? 0 : Long.parseLong(user.userId);
    }
}
