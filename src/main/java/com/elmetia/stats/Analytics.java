/*
 * Both methods write the event name to the debug log under the tag "KTAnalytics". When params is
 * not null, a space and the map's text follow the name. trackEvent forwards to logEvent unchanged.
 */
package com.elmetia.stats;

import android.content.Context;

import com.lanvotec.util.KTLog;

import java.util.HashMap;

/**
 * The community's event log: each event, with its parameters, goes to the SDK's log. The analytics
 * service that the events were meant for is not part of this code base.
 */
public class Analytics {
    public static void logEvent(Context context, String event, HashMap<String, String> params) {
        KTLog.d("KTAnalytics", event + (params == null ? "" : " " + params));
    }

    public static void trackEvent(Context context, String event, HashMap<String, String> params) {
        logEvent(context, event, params);
    }
}
