/*
 * Turns network sign-ins and e-mail registrations into the community's current user. loginWithSns
 * runs the network's own login, then sends its token to account/login/sns. registerWithEmail
 * builds a request that the caller runs. Both paths end in logIn, which sets the user, syncs
 * permissions and posts the change notification last. Failures and cancellations go out as
 * notifications or through the caller's listener.
 */
package com.elmetia.login;

import android.content.Context;

import com.elmetia.account.UserManager;
import com.elmetia.core.AppContext;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.model.UserModel;
import com.elmetia.model.UserPermissions;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.page.PageController;
import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.net.RequestRunner;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.plugin.sns.KTSNS;
import com.lanvotec.plugin.sns.KTSNSUser;

import org.json.JSONObject;

import java.util.Observable;
import java.util.Observer;

/**
 * Logs the user in to the community: the user that a login or registration gives becomes
 * UserManager's current user, its role and permissions are synced (UserPermissions.syncUserInfo), and
 * "kt.loginstatus.changed" is posted.
 */
public class LoginManager {
    /**
     * Kept in a static field so the same observer is registered each time; the notification's obj
     * must be the network's name as a String.
     */
    private static final Observer snsLoginRequests = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            loginWithSns((String) ((Notification) data).obj);
        }
    };

    /** From the SDK's start, a network's sign-in request (SnsLoginItem's) signs in with it. */
    public static void listenForSnsLogin() {
        // Until this runs, sign-in requests posted under "kt.snslogin.request" reach no one here.
        NotificationCenter.addObserver(snsLoginRequests, "kt.snslogin.request");
    }

    /**
     * Signs in with the named network (KTSNS), then to the community with the network's token: the
     * account becomes the current user and "kt.loginstatus.changed" is posted. When no one signs in
     * with the network, or the server refuses the token, "kt.login.cancel" is posted.
     */
    public static void loginWithSns(final String snsName) {
        // The network's login calls back with a null user when no one signs in, and that ends the
        // flow as a cancel.
        new KTSNS(snsName).login(AppContext.getContext(), new KTSNS.LoginListener() {
            @Override
            public void onLoginResult(KTSNSUser snsUser) {
                if (snsUser == null) {
                    NotificationCenter.postNotificationByName("kt.login.cancel");
                    return;
                }
                // The community request carries the network's name, token and nickname. On success
                // its data is parsed as the user.
                RequestRunner.run(new KTHttpRequest("account/login/sns", null, new KTNetRequestAdapter() {
                    @Override
                    public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                        if (success) {
                            logIn(UserModel.parse((JSONObject) data));
                        } else {
                            // On refusal the user sees the error, and listeners get the same
                            // cancel as for an abandoned network login.
                            UiHelper.showError(error);
                            NotificationCenter.postNotificationByName("kt.login.cancel");
                        }
                    }
                }).addParam("sns_type", snsName).addParam("sns_token", snsUser.getToken())
                        .addParam("nickname", snsUser.getNickname()));
            }
        });
    }

    /** The user becomes the current user, its role and permissions are synced, and the change is posted. */
    private static void logIn(UserModel user) {
        // The notification is posted last, so observers that read getCurrentUser already see the
        // new user.
        UserManager.setCurrentUser(user);
        UserPermissions.syncUserInfo();
        NotificationCenter.postNotificationByName("kt.loginstatus.changed");
    }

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
        // The request is only built here; nothing is sent until the caller runs it.
        return new KTHttpRequest("account/register/email", null, new KTNetRequestAdapter() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                if (success) {
                    UserModel user = UserModel.parse((JSONObject) data);
                    // logIn runs before the listener, so the listener finds the new user already
                    // current.
                    logIn(user);
                    listener.onLoginResult(true, user.toKtUser(), null);
                } else {
                    // The listener gets no user and the request's error as a KTError.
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
        // Observers of "kt.loginregister.finish" find the settings in the notification's obj.
        Notification notification = new Notification("kt.loginregister.finish");
        notification.obj = settings;
        NotificationCenter.postNotification(notification);
    }
}
