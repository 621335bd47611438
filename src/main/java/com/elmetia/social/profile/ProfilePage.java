/*
 * Opens the user profile dialog on the logged-in user by passing it a params map whose "model"
 * entry is UserManager's current user.
 */
package com.elmetia.social.profile;

import android.content.Context;
import android.content.Intent;

import com.elmetia.account.UserManager;

import java.util.HashMap;

/**
 * The logged-in user's own profile: the user's row and topics, as UserProfileDialog shows another
 * user's.
 */
public class ProfilePage extends UserProfileDialog {

    public ProfilePage(Context context, Intent intent) {
        // currentUser is static because an argument to super() can't use the instance being built.
        super(context, intent, currentUser());
    }

    private static HashMap<String, Object> currentUser() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("model", UserManager.getCurrentUser());
        return params;
    }
}
