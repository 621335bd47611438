/*
 * Shows a static page for an account that has no e-mail or phone for password recovery. The
 * account name comes from the "userName" param and is placed into a formatted help string. There
 * is nothing to load, so the content is shown as soon as the view exists. A header with a back
 * button is the only way off the page.
 */
package com.elmetia.account.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.page.PageController;
import com.elmetia.res.R;
import com.lanvotec.util.SysUtils;

import java.util.HashMap;

/**
 * Tells the user that the account under "userName" has no e-mail or phone to recover its password
 * with, and where to get help.
 */
public class AccountHelpPage extends PageController {
    private final String userName;

    public AccountHelpPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        // With no params or no "userName", the field is null, and the format string then shows the
        // text "null" in place of the name.
        userName = params != null ? (String) params.get("userName") : null;
    }

    @Override
    protected View createDefaultView(Context context) {
        TextView text = new TextView(context);
        // 16dp is converted to pixels, so on a density-2 screen the padding is 32px on every side.
        int padding = SysUtils.dip2px(context, 16);
        text.setPadding(padding, padding, padding, padding);
        text.setText(context.getString(R.string.account_help_format, userName));
        return text;
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        super.onViewCreated(context, view);
        // No request runs first, so the content is shown right away instead of waiting on a load.
        showContent();
    }

    @Override
    protected View createHeaderView(Context context) {
        // The title is the find-account string, which this page shares with the other recovery
        // steps.
        HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
        header.showBackButton = true;
        header.title = context.getString(R.string.find_account_title);
        return HeaderFactory.createHeader(context, this, header);
    }
}
