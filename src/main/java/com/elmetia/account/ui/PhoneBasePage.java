/*
 * Base for the recovery pages that work with a texted code. When the view is created, the
 * subclass's ids are used to bind an Action to the submit button, with two fields: a required code
 * and a password set up by UiHelper. A tap on the send-code button asks AccountApi.sendVerifyCode
 * to text getCodeType() to accountPhone, and disables that button until the reply comes. onRelease
 * unbinds the Action, so onViewCreated must have run before it. The subclass sets accountPhone
 * before the button is tapped.
 */
package com.elmetia.account.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.form.Action;
import com.elmetia.form.Field;
import com.elmetia.form.RequiredRule;
import com.elmetia.login.LoginSettings;
import com.elmetia.page.PageController;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlBuilder;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

import java.util.HashMap;

/**
 * A page that acts with a code texted to a phone: its send-code button has the server text a code
 * of getCodeType() to accountPhone, and its submit button is enabled once a code and a valid
 * password are entered. The subclass names the views and handles the submit.
 */
public abstract class PhoneBasePage extends PageController {
    /** The number the code goes to, set by the subclass. */
    protected String accountPhone;
    /** The login flow's settings, from "login_settings" (new ones when none are given). */
    protected LoginSettings settings;
    /**
     * Created in onViewCreated and unbound in onRelease; it ties the submit button's state to the
     * two fields.
     */
    private Action action;

    public PhoneBasePage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        // A missing or null "login_settings" param yields a fresh LoginSettings, so settings is
        // never null after construction.
        settings = params != null ? (LoginSettings) params.get("login_settings") : null;
        if (settings == null) {
            settings = new LoginSettings();
        }
    }

    protected abstract int getSubmitButtonId();

    protected abstract int getCodeType();

    protected abstract int getPasswordInputId();

    protected abstract int getPhoneNumberViewId();

    protected abstract int getVerifyCodeInputId();

    protected abstract int getSendCodeButtonId();

    /** The view of the number's region, or 0 when the page has none. */
    protected abstract int getRegionViewId();

    @Override
    protected void onViewCreated(Context context, View view) {
        super.onViewCreated(context, view);
        // Each id from the subclass must name a view in this layout; the code and password ids
        // must name TextViews, or the casts throw.
        action = new Action(view.findViewById(getSubmitButtonId()));
        Field code = new Field((TextView) view.findViewById(getVerifyCodeInputId()));
        // The code only has to be non-empty; its length and format are not checked here.
        code.addRule(RequiredRule.getInstance());
        Field password = new Field((TextView) view.findViewById(getPasswordInputId()));
        UiHelper.setupPasswordField(password);
        action.addField(code);
        action.addField(password);
        // bind runs after both fields are added, so the submit button's state covers both.
        action.bind();
    }

    @Override
    public void onContentClick(View view) {
        if (view.getId() == getSendCodeButtonId()) {
            final View button = view;
            // The button stays disabled while the request runs, so repeated taps cannot send a
            // second code before the first reply arrives.
            button.setEnabled(false);
            addRequest(AccountApi.sendVerifyCode(accountPhone, getCodeType(), new KTNetRequestAdapter() {
                @Override
                public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                    // It is re-enabled on both success and failure, so the user can ask for
                    // another code after an error.
                    button.setEnabled(true);
                    if (success) {
                        ImageUrlBuilder.showToast(getHostContext().getString(R.string.phone_code_sent));
                    } else {
                        UiHelper.showError(error);
                    }
                }
            }));
        }
    }

    @Override
    public void onRelease(Context context) {
        // Unbound before the parent's release, while the views it watches are still in place.
        action.unbind();
        super.onRelease(context);
    }
}
