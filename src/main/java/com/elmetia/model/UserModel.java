/*
 * Holds a user's profile, counters, login data and linked social tokens, and moves them between
 * JSON, KTUser and other UserModel instances. fromJSON fills every field from a server object, and
 * toJson writes them back. mergeFrom copies another instance in, keeping current values where the
 * incoming ones are empty unless a full replace is asked for; it does this through the shared
 * merging flag read by mergeString and mergeInt. For the logged-in user, getAvatar loads the
 * avatar bitmap once in the background and posts a kt.avatar.changed notification when it arrives.
 */
package com.elmetia.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapLoadCallback;
import com.elmetia.account.UserManager;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.open.KTUser;
import com.elmetia.tools.ImageUrlBuilder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * KTUser for cell
 */
public class UserModel implements CellData, JsonModel, Cloneable {
    /**
     * Maps a social platform key to its token; fromJSON clears and refills it, keeping only
     * non-empty tokens.
     */
    public Hashtable<String, String> snsList = new Hashtable<String, String>();
    /**
     * fromJSON maps any gender of 3 or more to 0.
     */
    public int gender = 0;
    public String snsType = null;
    public String birthday;
    public String username;
    public String headUrl;
    public String city;
    public int beLikedCount;
    public int favoriteCount;
    public int replyCount;
    public int topicFollowCount;
    public int topicCount;
    /** The topics and replies that the user published in this session. */
    public int postCount;
    public String email;
    public String newUsername;
    public String userId;
    public String nickname;
    /**
     * Raw email_active value; 1 means active and -1 means unknown, as derived into emailActive and
     * emailActiveKnown.
     */
    public int emailActiveState;
    public int friendCount;
    public int snsCount;
    public int requireUsername;
    public int password;
    public String userToken;
    public long lastLikeDate;
    /**
     * lastLikeDate times 1000, treating the server value as seconds.
     */
    public long lastLikeDateMs;
    public boolean requireNickname;
    public String loginUserId;
    public String phoneNumber;
    public String phoneRegionCode;
    public boolean emailActive;
    public boolean emailActiveKnown;
    public boolean newRegistered;
    public String platformLoginCode;
    public boolean chatActive;
    public int videoWaitingCount;
    public int role;
    /**
     * True only during a mergeFrom with replaceAll set. It makes mergeString and mergeInt take
     * incoming values even when those are empty or zero, and mergeFrom resets it to false before
     * leaving.
     */
    public boolean merging;

    /**
     * Returns incoming unless merging is false and incoming is null or empty; in that case the
     * current value is kept.
     */
    private String mergeString(String incoming, String current) {
        if (!merging && TextUtils.isEmpty(incoming)) {
            return current;
        }
        return incoming;
    }

    /**
     * Like mergeString for ints. Any value of 0 or below counts as missing. Example: incoming 0,
     * current 5 gives 5 normally and 0 while merging. An emailActiveState of -1 also keeps the
     * current value.
     */
    private int mergeInt(int incoming, int current) {
        // Locking here is reentrant when called from mergeFrom, which already holds this monitor.
        synchronized (this) {
            if (!merging && incoming <= 0) {
                return current;
            }
        }
        return incoming;
    }

    /**
     * Cached avatar bitmap of the logged-in user, set by the load callback and cleared by
     * clearAvatar.
     */
    private Bitmap avatar;

    /**
     * Guards against starting a second load while one is in flight; both callbacks reset it.
     */
    private boolean avatarLoading;

    /**
     * A null obj yields an instance with only default values.
     */
    public static final UserModel parse(JSONObject obj) {
        UserModel user = new UserModel();
        user.fromJSON(obj, null);
        return user;
    }

    /**
     * Does nothing while a load is pending or when headUrl is empty; otherwise it requests a
     * square, avatar-sized thumbnail through the thumbnail cache.
     */
    private void loadAvatar() {
        synchronized (this) {
            if (avatarLoading) {
                return;
            }

            if (TextUtils.isEmpty(headUrl)) {
                return;
            }

            avatarLoading = true;
            ImageCacheManager.getThumbnailCache().load(ImageUrlBuilder.buildSizedUrl(headUrl, ImageSize.AVATAR, ImageSize.AVATAR), new BitmapLoadCallback() {

                @Override
                public void onLoaded(String url, final Bitmap bitmap) {
                    // A null bitmap clears the loading flag without storing or announcing
                    // anything, so the next getAvatar retries.
                    if (bitmap != null) {
                        avatar = bitmap;
                        Notification n = new Notification("kt.avatar.changed");
                        n.obj = bitmap;
                        NotificationCenter.postNotification(n);
                    }
                    avatarLoading = false;
                }

                @Override
                public void onLoadFailed(String url) {
                    // A failed load lets the next getAvatar ask again.
                    avatarLoading = false;
                }
            });
        }
    }

    /**
     * Returns null when the type has no token.
     */
    public String getSnsToken(String type) {
        String sns = null;
        if (snsList != null) {
            sns = snsList.get(type);
        }
        return sns;
    }

    public UserModel() {
        snsType = null;
        gender = 0;
    }

    /**
     * Booleans are written as 1 or 0 so that fromJSON's > 0 checks read them back. A JSONException
     * is logged, and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Null string fields are left out, since JSONObject.put with a null value removes the
            // key.
            json.put("user_token", userToken);
            json.put("user_id", userId);
            json.put("nickname", nickname);
            json.put("require_username", requireUsername);
            json.put("email_active", emailActiveState);
            json.put("newusername", newUsername);
            json.put("birthday", birthday);
            json.put("username", username);
            json.put("gender", gender);
            json.put("email", email);
            json.put("head_url", headUrl);
            json.put("city", city);
            json.put("reply_count", replyCount);
            json.put("topic_count", topicCount);
            json.put("topic_follow_count", topicFollowCount);
            json.put("be_liked_count", beLikedCount);
            json.put("favorite_count", favoriteCount);
            json.put("password", password);
            json.put("last_like_date", lastLikeDate);
            json.put("login_user_id", loginUserId);
            json.put("count", friendCount);
            json.put("require_nickname", requireNickname ? 1 : 0);
            json.put("phone_number", phoneNumber);
            json.put("phone_regioncode", phoneRegionCode);
            json.put("platform_login_code", platformLoginCode);
            json.put("chat_active", chatActive ? 1 : 0);

            json.put("video_waiting_count", videoWaitingCount);
            JSONObject snsJson = new JSONObject();
            // Each social token is copied into a nested sns_list object keyed by platform.
            Enumeration<String> enumKey = snsList.keys();
            while (enumKey.hasMoreElements()) {
                String key = enumKey.nextElement();
                snsJson.put(key, snsList.get(key));
            }
            json.put("sns_list", snsJson);
            json.put("sns_type", snsType);
            json.put("role", role);
        } catch (JSONException e) {
            KTLog.e("UserModel", "toJson failed", e);
        }
        return json;
    }

    /**
     * Merge data from source UserModel. Those properties for which newUser is
     * null or 0 are not merged.
     *
     * @param newUser source UserModel
     */
    public void mergeFrom(UserModel newUser) {
        // Same as a merge with replaceAll false; the two-argument form reenters the outer lock.
        synchronized (this) {
            mergeFrom(newUser, false);
        }
    }

    /**
     * Merge data from source UserModel. Those properties for which newUser is
     * null or 0 are not merged.
     *
     * @param newUser source UserModel
     * @param replaceAll whether we should replace the old profile
     */
    public void mergeFrom(UserModel newUser, boolean replaceAll) {
        synchronized (this) {
            // Setting merging first makes every mergeString and mergeInt call below follow
            // replaceAll; for example, with replaceAll true an incoming empty city replaces the
            // current one.
            merging = replaceAll;
            if (newUser != null) {
                headUrl = mergeString(newUser.headUrl, headUrl);
                nickname = mergeString(newUser.nickname, nickname);
                emailActiveState = mergeInt(newUser.emailActiveState, emailActiveState);
                birthday = mergeString(newUser.birthday, birthday);
                beLikedCount = mergeInt(newUser.beLikedCount, beLikedCount);
                favoriteCount = mergeInt(newUser.favoriteCount, favoriteCount);
                topicCount = mergeInt(newUser.topicCount, topicCount);
                city = mergeString(newUser.city, city);
                replyCount = mergeInt(newUser.replyCount, replyCount);
                email = mergeString(newUser.email, email);
                newUsername = mergeString(newUser.newUsername, newUsername);
                friendCount = mergeInt(newUser.friendCount, friendCount);
                gender = mergeInt(newUser.gender, gender);
                password = mergeInt(newUser.password, password);
                snsCount = mergeInt(newUser.snsCount, snsCount);
                username = mergeString(newUser.username, username);
                topicFollowCount = mergeInt(newUser.topicFollowCount, topicFollowCount);
                userId = mergeString(newUser.userId, userId);
                // These three booleans are always copied from newUser, whatever replaceAll is.
                requireNickname = newUser.requireNickname;
                newRegistered = newUser.newRegistered;
                chatActive = newUser.chatActive;
                platformLoginCode = mergeString(newUser.platformLoginCode, platformLoginCode);
                // Fields such as role, userToken, loginUserId, snsList and the phone fields are
                // not touched by a merge.
                videoWaitingCount = mergeInt(newUser.videoWaitingCount, videoWaitingCount);
            }
            // Cleared even when newUser is null, so later helper calls use the keep-current rule.
            merging = false;
        }
    }

    public ArrayList<String> getSnsKeys() {
        // Copies the keys into a new list, so changes to the list do not affect snsList.
        Set<String> keySet = snsList.keySet();
        ArrayList<String> keysList = new ArrayList<String>();
        if (keySet != null) {
            for (String key : keySet) {
                keysList.add(key);
            }
        }
        return keysList;
    }

    @Override
    public String getId() {
        return userId;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, which returns null if Object.clone refuses.
        return copy();
    }

    public UserModel copy() {
        UserModel user = null;
        try {
            // Object.clone makes a shallow copy, so the copy shares the same snsList table and
            // avatar bitmap.
            user = (UserModel) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return user;
    }

    public KTUser toKtUser() {
        // Only the identity and profile fields KTUser needs are carried over; loginUserId becomes
        // the game user id.
        KTUser user = new KTUser();
        user.setCity(city);
        user.setGender(gender);
        user.setHeaderUrl(headUrl);
        user.setNickname(nickname);
        user.setBirthday(birthday);
        user.setUserId(userId);
        user.setGameUserId(loginUserId);
        user.setNeedPresentNickname(requireNickname);
        return user;
    }

    public boolean isSelf() {
        // False when nobody is logged in; otherwise compares the current user's id with this one.
        return UserManager.isLoggedIn() ? UserManager.getCurrentUser().userId.equals(userId) : false;
    }

    @Override
    public void fromJSON(JSONObject obj, String uuid) {
        if (null != obj) {
            userId = obj.optString("user_id");
            role = obj.optInt("role");
            requireUsername = obj.optInt("require_username");
            emailActiveState = obj.optInt("email_active");
            // Example: email_active 1 gives active and known, 0 gives inactive and known, and -1
            // gives inactive and unknown.
            emailActive = emailActiveState == 1;
            emailActiveKnown = emailActiveState != -1;
            nickname = obj.optString("nickname");
            if (!TextUtils.isEmpty(nickname)) {
                nickname = nickname.trim();
            }
            birthday = obj.optString("birthday");
            if (!TextUtils.isEmpty(birthday)) {
                birthday = birthday.trim();
            }
            username = obj.optString("username");
            int g = obj.optInt("gender");
            // Example: gender 3 or 7 becomes 0, while 0, 1 and 2 pass through.
            gender = g >= 3 ? 0 : g;
            email = obj.optString("email");
            newUsername = obj.optString("newusername");
            headUrl = obj.optString("head_url");
            this.requireNickname = obj.optInt("require_nickname") > 0;
            city = obj.optString("city");
            replyCount = obj.optInt("reply_count");
            topicCount = obj.optInt("topic_count");
            topicFollowCount = obj.optInt("topic_follow_count");
            beLikedCount = obj.optInt("be_liked_count");
            favoriteCount = obj.optInt("favorite_count");
            lastLikeDate = obj.optLong("last_like_date");
            // The multiplication happens in long arithmetic, so large second values do not
            // overflow an int.
            lastLikeDateMs = 1000 * lastLikeDate;
            this.userToken = obj.optString("user_token");
            password = obj.optInt("password");
            loginUserId = obj.optString("login_user_id");
            phoneNumber = obj.optString("phone_number");
            phoneRegionCode = obj.optString("phone_regioncode");
            newRegistered = obj.optInt("new_registered") > 0;
            platformLoginCode = obj.optString("platform_login_code");
            chatActive = obj.optInt("chat_active") > 0;
            videoWaitingCount = obj.optInt("video_waiting_count");

            // opt returns any type here. A friends value that is not a JSON object makes the cast
            // throw ClassCastException, and a missing one leaves friendCount unchanged.
            JSONObject friends = (JSONObject) obj.opt("friends");
            if (friends != null) {
                friendCount = friends.optInt("count");
            }

            // The table is cleared before refilling so tokens from an earlier parse do not
            // survive.
            snsList.clear();
            snsType = obj.optString("sns_type");
            JSONObject snsJson = obj.optJSONObject("sns_list");
            if (snsJson != null && snsJson.length() > 0) {
                Iterator<String> keys = snsJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String token = snsJson.optString(key);
                    if (!TextUtils.isEmpty(token)) {
                        snsList.put(key, token);
                    }
                }
            }
            // snsCount counts only the non-empty tokens kept above.
            snsCount = snsList.size();
        }
    }

    public Bitmap getAvatar() {
        // Only the logged-in user's avatar is loaded; others always get null.
        if (isSelf()) {
            if (avatar != null) {
                return avatar;
            } else {
                // The first call starts the load and returns null; a later call returns the bitmap
                // once the callback has stored it.
                loadAvatar();
            }
        }
        return null;
    }

    /**
     * Clear current avatar so that it is reloaded when getAvatar() is called.
     */
    public void clearAvatar() {
        // Does not stop a load in flight, whose callback may set the avatar again.
        avatar = null;
    }

    public boolean isPasswordSet() {
        // Any positive password value counts as set.
        return password > 0;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
