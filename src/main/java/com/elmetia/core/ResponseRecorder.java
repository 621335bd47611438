/*
 * record is the completion step of a latest-messages request. On failure or an unexpected payload
 * it only logs. Otherwise it loads the stack's saved notices once, pushes the new messages, raises
 * the badge when any arrived, and moves the stored last id forward.
 */
package com.elmetia.core;

import android.content.SharedPreferences;

import com.elmetia.model.InterstitialNotice;
import com.elmetia.model.JsonModel;
import com.elmetia.notice.NoticeArrayStack;
import com.elmetia.protocol.response.MessageListResponse;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.PreferenceUtil;

import java.util.ArrayList;

/**
 * Keeps what the server's latest messages bring: their notices go to the NoticeArrayStack (which
 * first loads the interstitial notices kept from earlier runs), and the newest message's id is
 * kept in "kt_query_last_msgid", from which the next query starts. New messages set badge 1.
 */
public class ResponseRecorder {
    private static final ResponseRecorder instance = new ResponseRecorder();

    public static ResponseRecorder getInstance() {
        return instance;
    }

    public void record(boolean succeeded, Object data, Object error) {
        if (!succeeded || !(data instanceof MessageListResponse)) {
            KTLog.d("KTResponseRecorder", "no latest messages: " + error);
            return;
        }
        ArrayList<JsonModel> messages = ((MessageListResponse) data).getMessages();
        NoticeArrayStack stack = NoticeArrayStack.getInstance();
        // The ready flag limits the load from storage to the first response recorded.
        if (!stack.ready) {
            stack.loadInterstitialNotices();
            stack.ready = true;
        }
        stack.pushNotices(messages);
        if (!messages.isEmpty()) {
            BadgeManager.setBadge(1, true);
        }

        SharedPreferences prefs = PreferenceUtil.getPreferences(AppContext.getContext());
        // Ids are compared as numbers, and one that fails to parse counts as 0, so the result
        // never falls below the stored number. For example, stored 41 with ids 40 and 43 stores
        // 43.
        long lastId = parseId(prefs.getString("kt_query_last_msgid", "0"));
        for (JsonModel message : messages) {
            lastId = Math.max(lastId, parseId(((InterstitialNotice) message).id));
        }
        PreferenceUtil.commit(prefs.edit().putString("kt_query_last_msgid", String.valueOf(lastId)));
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
