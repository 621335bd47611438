/*
 * Builds the account requests of the password-recovery and profile pages as KTHttpRequest objects,
 * each with a path and named params; nothing is sent until a page runs the request. Recovery is a
 * chain: lookupAccount's "type" picks the route, sendVerifyCode texts a code, and
 * resetPasswordWithPhone submits that code with the new password. updateProfile alone wraps the
 * caller's adapter, so the reply updates the shared current user before the caller hears of it.
 */
package com.elmetia.account.api;

import com.elmetia.account.UserManager;
import com.elmetia.model.UserModel;
import com.elmetia.network.RequestOptions;
import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

import org.json.JSONObject;

/**
 * The community server's account requests. Each returns the request, to be run
 * (PageController.addRequest); its data on success is the server's JSON.
 */
public class AccountApi {

    /**
     * Looks up the account by name, for recovering its password. The answer's "type" tells how:
     * 0 no way (help page), 1 a mail was sent to the e-mail in "value", 2 by a code sent to the
     * phone number in "value".
     */
    public static KTNetRequest lookupAccount(String name, KTNetRequestAdapter adapter) {
        // No options are given, so the request carries only the name; the caller branches on the
        // reply's "type" and "value".
        return new KTHttpRequest("account/lookup", null, adapter).addParam("name", name);
    }

    /**
     * Has the server text a verification code of the type (2: password reset) to the phone.
     */
    public static KTNetRequest sendVerifyCode(String phone, int type, KTNetRequestAdapter adapter) {
        // PhoneBasePage passes its getCodeType() as type and its accountPhone as phone.
        return new KTHttpRequest("account/code/send", null, adapter).addParam("phone", phone).addParam("type", type);
    }

    /**
     * Sets a new password for the account of the phone, with the code texted to it.
     */
    public static KTNetRequest resetPasswordWithPhone(int scene, String phone, String password, String code,
            KTNetRequestAdapter adapter) {
        // The code must be the one sent by sendVerifyCode to the same phone; scene is passed
        // through unchanged.
        return new KTHttpRequest("account/password/reset", null, adapter).addParam("scene", scene)
                .addParam("phone", phone).addParam("password", password).addParam("code", code);
    }

    /**
     * Saves the logged-in user's nickname, gender, birthday (yyyyMMdd, if set) and avatar (JPEG, if
     * any). On success the server's record is merged into the current user.
     */
    public static KTNetRequest updateProfile(UserModel profile, RequestOptions options, byte[] avatar,
            final KTNetRequestAdapter adapter) {
        // The user is read once, here, so the reply is merged into the user who was current when
        // the request was built, even if a different one is current when it completes.
        final UserModel self = UserManager.getCurrentUser();
        KTHttpRequest request = new KTHttpRequest("account/profile/update", options, new KTNetRequestAdapter() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                // data is cast to JSONObject only on success; on failure the current user is left
                // untouched.
                if (success && self != null) {
                    self.mergeFrom(UserModel.parse((JSONObject) data));
                }
                // The caller's adapter is always called, and after the merge, so on success it
                // already sees the updated current user.
                adapter.onNetRequestComplete(request, success, data, error);
            }
        });
        // With no one logged in, the request goes out without a user_token.
        if (self != null) {
            request.addParam("user_token", self.userToken);
        }
        // Nickname and gender are always sent; birthday and avatar are sent only when present.
        request.addParam("nickname", profile.nickname).addParam("gender", profile.gender);
        if (profile.birthday != null) {
            request.addParam("birthday", profile.birthday);
        }
        if (avatar != null) {
            request.addFile("avatar", avatar);
        }
        return request;
    }
}
