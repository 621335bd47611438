/*
 * Keeps one shared in-memory record of received notices and sorts each incoming batch by push mode
 * into an immediate list, a stack tracked by badge 64, and an interstitial list that is saved to
 * shared preferences. pushNotices is the main entry point: it records ids, routes each notice,
 * trims the interstitials to the newest one, saves them, and sets badges 128 and 64.
 * loadInterstitialNotices restores the saved interstitials. dismissNotice and handleStateAction
 * shrink the stack and recompute or clear badge 64 using the mode field.
 */
package com.elmetia.notice;

import android.content.SharedPreferences;

import com.lanvotec.util.KTLog;
import com.lanvotec.util.PreferenceUtil;
import com.elmetia.core.AppContext;
import com.elmetia.core.BadgeManager;
import com.elmetia.core.Config;
import com.elmetia.model.InterstitialNotice;
import com.elmetia.model.JsonModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeArrayStack {
    private static NoticeArrayStack instance = null;
    ArrayList<JsonModel> interstitialList = new ArrayList<JsonModel>();
    ArrayList<JsonModel> noticeStack = new ArrayList<JsonModel>();
    ArrayList<JsonModel> immediateNotices = new ArrayList<JsonModel>();
    ArrayList<String> noticeIds = new ArrayList<String>();
    public static NoticeArrayStack getInstance() {
        if (instance == null) {
            instance = new NoticeArrayStack();
        }
        return instance;
    }
    public boolean ready = false;

    /**
     * Appends the saved notices to interstitialList rather than replacing it. If the stored JSON
     * has no "interstitial_notifications" key, optJSONArray returns null and length() throws; the
     * catch only logs this, so entries added before a failure stay in the list.
     */
    public void loadInterstitialNotices() {
        if (Config.strongNoticeEnabled) {
            SharedPreferences prefs = PreferenceUtil.getPreferences(AppContext.getContext());
            String noticeInfo = prefs.getString("kt_strong_notice_info", null);
            if (noticeInfo != null) {
                try {
                    JSONObject object = new JSONObject(noticeInfo);
                    JSONArray array = object.optJSONArray("interstitial_notifications");
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        InterstitialNotice notice = new InterstitialNotice();
                        notice.fromJSON(array.optJSONObject(i), null);
                        interstitialList.add(notice);
                    }
                } catch (Exception e) {
                    KTLog.d("KTNoticeArrayStack", "", e);
                }
            }
        }
    }

    /**
     * An empty list removes the stored key instead of writing an empty array. Every entry is cast
     * to InterstitialNotice, so the list may only hold that type.
     */
    private void saveInterstitialNotices() {
        if (Config.strongNoticeEnabled) {
            SharedPreferences.Editor edit = PreferenceUtil.edit(AppContext.getContext());
            if (interstitialList.isEmpty()) {
                edit.remove("kt_strong_notice_info");
            } else {
                try {
                    JSONObject object = new JSONObject();
                    JSONArray array = new JSONArray();
                    for (JsonModel model : interstitialList) {
                        InterstitialNotice notice = (InterstitialNotice) model;
                        array.put(notice.toJSON());
                    }
                    object.put("interstitial_notifications", array);
                    edit.putString("kt_strong_notice_info", object.toString());
                } catch (Exception e) {
                    KTLog.d("KTNoticeArrayStack", "", e);
                }
            }
            PreferenceUtil.commit(edit);
        }
    }

    /**
     * Set from badge 64 on the first push. Mode 1 keeps badge 64 on even after the stack empties.
     */
    private int mode = 0; // 0: not yet set, 1: badge was already on, 2: badge was off, 3: reset

    /**
     * Action 1 empties the stack, turns badge 64 off and sets mode 3, so later badge updates
     * depend only on the stack. Any other action is ignored.
     */
    public void handleStateAction(int action) {
        switch (action) {
            case 1:
                noticeStack.clear();
                mode = 3;
                BadgeManager.setBadge(64, false);
                break;
            default:
                break;
        }
    }

    public void dismissNotice(JsonModel model) {
        if (model != null) {
            InterstitialNotice notice = (InterstitialNotice) model;
            // Only push mode 1 notices are ever added to noticeStack, so other modes are left
            // alone here.
            if (notice.pushMode == 1) {
                noticeStack.remove(model);
                BadgeManager.setBadge(64, (mode == 1 || !noticeStack.isEmpty()));
            }
        }
    }

    public void pushNotices(ArrayList<JsonModel> notices) {
        if (notices != null) {
            // The badge state is captured only once. After a reset, mode stays 3 and is not
            // captured again.
            if (mode == 0) {
                mode = (BadgeManager.hasBadge(64) ? 1 : 2);
            }
            ArrayList<JsonModel> stacked = new ArrayList<JsonModel>();
            ArrayList<JsonModel> interstitials = new ArrayList<JsonModel>();
            boolean hasImmediateNotice = false;
            for (JsonModel model : notices) {
                InterstitialNotice notice = (InterstitialNotice) model;
                // Every notice's id is recorded, including notices whose push mode matches no
                // case.
                noticeIds.add(notice.id);
                switch (notice.pushMode) {
                    case 0:
                        immediateNotices.add(model);
                        hasImmediateNotice = true;
                        break;
                    case 1:
                        stacked.add(model);
                        break;
                    case 3:
                        if (Config.strongNoticeEnabled) {
                            interstitials.add(model);
                        }
                        break;
                    default:
                        break;
                }
            }
            if (!stacked.isEmpty()) {
                // The new batch goes to the front, so the newest notices come first while keeping
                // their order within the batch.
                noticeStack.addAll(0, stacked);
            }
            if (Config.strongNoticeEnabled && !interstitials.isEmpty()) {
                interstitialList.addAll(0, interstitials);
                // keep only the newest interstitial notice
                int count = interstitialList.size() - 1;
                for (int i = 0; i < count; i++) {
                    interstitialList.remove(interstitialList.size() - 1);
                }
            }
            // Runs on every push, even when the batch had no interstitials.
            saveInterstitialNotices();
            if (hasImmediateNotice) {
                BadgeManager.setBadge(128, true);
            }
            BadgeManager.setBadge(64, (mode == 1 || !noticeStack.isEmpty()));
        }
    }

    /**
     * Returns the live list, so changes made by a caller alter this object's state.
     */
    public ArrayList<JsonModel> getInterstitialList() {
        return interstitialList;
    }

    public ArrayList<JsonModel> getNoticeStack() {
        return noticeStack;
    }
}
