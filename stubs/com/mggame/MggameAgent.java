// Stand-in for the Mggame ad and analytics SDK (com.mggame.MggameAgent), not served by any
// registry: it answers the config call from the config it holds and keeps the event calls.
package com.mggame;

import android.app.Activity;

import com.mggame.mggameI.IMggameNotifyListener;

import java.util.ArrayList;
import java.util.List;

public class MggameAgent {
    /** The config that getConfig answers with. */
    public static String config = "{}";
    public static Activity activity;
    /** Event calls received, oldest first: "en", or "jd:" and the argument. */
    public static final List<String> calls = new ArrayList<>();

    public static void init(Activity host) {
        activity = host;
    }

    public static void getConfig(IMggameNotifyListener listener) {
        listener.onResult(0, config);
    }

    public static void mggameAgentEn() {
        calls.add("en");
    }

    public static void mggameAgentJd(String arg) {
        calls.add("jd:" + arg);
    }
}
