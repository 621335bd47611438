/*
 * Keeps per-kind action counts in a static SparseIntArray under the class lock, and sends dismiss
 * reports once per model id. An id sits in pendingReports while its request runs. On completion it
 * leaves that set and, only if the request succeeded, enters sentReports, so a failed report may
 * be sent again later.
 */
package com.elmetia.core;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.elmetia.network.RequestHelper;
import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Counts the user's actions in the community by kind (1: a page shown), and reports to the server
 * the messages that the user followed out of the community: each model once, while its report is
 * pending or after it was sent, until the message box clears both.
 */
public class Tracker {
    private static final SparseIntArray counts = new SparseIntArray();
    private static final Tracker instance = new Tracker();
    public static final Set<String> pendingReports = Collections.synchronizedSet(new HashSet<String>());
    public static final Set<String> sentReports = Collections.synchronizedSet(new HashSet<String>());

    public static Tracker getInstance() {
        return instance;
    }

    /** Reports ("report", category msgbox, action dismiss) that the user dismissed the model's message. */
    public void reportDismiss(final String modelId) {
        // Empty ids, ids already sent and ids already pending are skipped; add returning false is
        // what rejects a repeat while a request is still in flight.
        if (TextUtils.isEmpty(modelId) || sentReports.contains(modelId) || !pendingReports.add(modelId)) {
            return;
        }
        RequestHelper.run(new KTHttpRequest("report", null, new KTNetRequestAdapter() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                pendingReports.remove(modelId);
                if (success) {
                    sentReports.add(modelId);
                }
            }
        }).addParam("category", "msgbox").addParam("action", "dismiss").addParam("label", modelId));
    }

    public static synchronized void track(int kind) {
        // SparseIntArray.get gives 0 for an unseen kind, so the first track of a kind stores 1.
        counts.put(kind, counts.get(kind) + 1);
    }

    public static synchronized int getCount(int kind) {
        return counts.get(kind);
    }
}
