/*
 * Sends a message-reward claim through the page's request queue and, if asked, shows the page's
 * loading state until the reply comes back. The current session id goes with the message id, and
 * the caller's adapter gets the result after any error has been shown.
 */
package com.elmetia.actions;

import com.elmetia.core.ui.UiHelper;
import com.elmetia.model.SessionInfo;
import com.elmetia.network.RequestHelper;
import com.elmetia.page.PageController;
import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

/**
 * Collects the reward of a message ("message/reward"), after which the server holds it as
 * received and the message box hides its claim button.
 */
public class MessageReward {
    /**
     * Sends the claim for the page, which cancels it when released; a failure shows its error.
     *
     * @param showLoading whether the page shows its loading view while the claim runs
     */
    public static void claim(final PageController page, String id, final boolean showLoading,
                            final KTNetRequestAdapter adapter) {
        if (showLoading) {
            // Each requestRefresh here is matched by exactly one cancelRefresh in the callback,
            // whatever the result.
            page.requestRefresh();
        }
        page.addRequest(new KTHttpRequest("message/reward", null, new KTNetRequestAdapter() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean result, Object data, Object error) {
                if (showLoading) {
                    page.cancelRefresh();
                }
                if (!result) {
                    // The error is shown here, so the caller's adapter only needs to react to the
                    // outcome.
                    UiHelper.showError(error);
                }
                // The caller always gets the result, on success and on failure.
                adapter.onNetRequestComplete(request, result, data, error);
            }
        }).addParam("user_id", SessionInfo.id).addParam("id", id));
    }
}
