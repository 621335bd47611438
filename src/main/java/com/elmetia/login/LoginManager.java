package com.elmetia.login;

import android.content.Context;

import com.elmetia.account.UserManager;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.page.PageController;
import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import org.json.JSONObject;

/**
 * Logs the user in to the community: the user that a login or registration gives becomes
 * UserManager's current user, and "kt.loginstatus.changed" is posted.
 */
public class LoginManager {
    /** The logged-in user, or null: UserManager's. */
    public static UserModel getCurrentUser() {
        return UserManager.getCurrentUser();
    }

    /**
     * Registers an account with the e-mail and password, to which the server sends a verification
     * mail; the new account is logged in. The request is to be run (PageController.addRequest).
     */
    public static KTNetRequest registerWithEmail(String email, String password,
            final KTAccountManager.KTLoginListener listener) {
        return new KTHttpRequest("account/register/email", null, new KTNetRequestAdapter() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                if (success) {
                    UserModel user = UserModel.parse((JSONObject) data);
                    UserManager.setCurrentUser(user);
                    NotificationCenter.postNotificationByName("kt.loginstatus.changed");
                    listener.onLoginResult(true, user.toKtUser(), null);
                } else {
                    listener.onLoginResult(false, null, (KTError) error);
                }
            }
        }).addParam("email", email).addParam("password", password);
    }

    /**
     * Ends the login flow that the page belongs to: "kt.loginregister.finish" is posted with the
     * flow's settings, for the flow's pages that wait for it.
     */
    public static void finishLogin(Context context, LoginSettings settings, PageController page) {
        Notification notification = new Notification("kt.loginregister.finish");
        notification.obj = settings;
        NotificationCenter.postNotification(notification);
    }
}
