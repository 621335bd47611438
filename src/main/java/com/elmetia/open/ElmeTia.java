/*
 * Connects the host game to the SDK through static calls that share one state. startWithAppKey has
 * to run first: it stores the key pair, points AppContext at the activity, and starts the loads
 * and listeners. onPause only broadcasts a notification, onResume points AppContext at the current
 * activity again, and dismiss finishes the community window when one is open.
 */
package com.elmetia.open;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmetia.account.UserManager;
import com.elmetia.core.AppContext;
import com.elmetia.core.Config;
import com.elmetia.core.ui.BaseActivity;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.core.ReadMode;
import com.elmetia.core.ResponseRecorder;
import com.elmetia.core.api.PromotionSender;
import com.elmetia.draft.DraftManager;
import com.elmetia.login.LoginManager;
import com.elmetia.model.FeatureGate;
import com.elmetia.res.Resources2;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.PreferenceUtil;
import com.lanvotec.resource.ResourceIds;

/**
 * The SDK's entry for the host game: the game starts it from its activity and tells it of the
 * activity's pause and resume.
 */
public final class ElmeTia {
    private static String appKey;
    private static String appSecret;

    private ElmeTia() {
    }

    /**
     * Starts the SDK in the host activity: keeps the key and secret for the SDK's requests, makes the
     * activity the SDK's context, turns the SDK on, loads the resource ids by name and the
     * community's features and categories from the server (FeatureGate), asks for the latest
     * messages (ResponseRecorder keeps what they bring), restores the topic lists' read mode and
     * loads the drafts (DraftManager, which then hears the pause); the social networks' sign-in
     * requests are heard from then on.
     */
    public static void startWithAppKey(Activity activity, String key, String secret) {
        appKey = key;
        appSecret = secret;
        // The context is set before the other steps, so any step below that reads AppContext gets
        // this activity.
        AppContext.set(activity);
        Config.enabled = true;
        Config.active = true;
        // Resource ids are loaded before FeatureGate and before the requests that follow.
        ResourceIds.loadIds(activity);
        Resources2.loadIds(activity);
        LoginManager.listenForSnsLogin();
        FeatureGate.load();
        SharedPreferences prefs = PreferenceUtil.getPreferences(activity);
        // The last message id kept in the preferences, or "0" when none was stored.
        PromotionSender.fetchLatest(prefs.getString("kt_query_last_msgid", "0"),
                new KTNetRequestAdapter() {
                    @Override
                    public void onNetRequestComplete(KTNetRequest request, boolean result, Object data, Object error) {
                        // Every outcome, success or failure, goes to ResponseRecorder with its
                        // data and error.
                        ResponseRecorder.getInstance().record(result, data, error);
                    }
                });
        // The mode is LIST_MODE when none was stored.
        ReadMode.currentMode = prefs.getInt("kt_community_read_model", ReadMode.LIST_MODE);
        // The handler is on the main looper, so handleMessage runs on the main thread whatever
        // thread DraftManager sends from.
        DraftManager.loadDrafts(activity, new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The drafts that were queued or sending when the app last stopped are sent again
                // for a logged-in user, else they wait to be sent.
                Context context = AppContext.getContext();
                // Only a message whose what is 99000 acts here, and the && calls cleanupDrafts
                // only for that message. Nothing is sent again when cleanupDrafts returns false.
                if (msg.what == 99000 && DraftManager.cleanupDrafts(context)) {
                    if (UserManager.isLoggedIn()) {
                        DraftManager.flushPendingUploads(context);
                    } else {
                        DraftManager.resetPublishing(context);
                    }
                }
                // Every message counts as handled, including messages with another what.
                return true;
            }
        }));
    }

    /** The host is pausing: observers of "kt.activity.pause" (DraftManager saves drafts) are told. */
    public static void onPause(Activity activity) {
        NotificationCenter.postNotificationByName("kt.activity.pause");
    }

    /** The host is resuming: it is the SDK's context again, as it may have been recreated. */
    public static void onResume(Activity activity) {
        AppContext.set(activity);
    }

    /** Closes the community window, if it is up, back to the game. */
    public static void dismiss() {
        BaseActivity window = IntentHelper.getActivity();
        // Nothing happens when no window is up.
        if (window != null) {
            window.finish();
        }
    }
}
