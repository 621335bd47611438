/*
 * Lets the user look up an account by name and, from the server's answer, opens the next recovery
 * page. onViewCreated builds the form and pre-fills the name from the "data" param. A tap on
 * submit sends AccountApi.lookupAccount, and the callback picks the next page from the reply's
 * "type" and "value" and from the server type. The login settings passed in are only forwarded to
 * the phone page. The submit action is bound when the view is built and unbound in onRelease, so
 * those two calls must stay paired.
 */
package com.elmetia.account.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.notification.Notification;
import com.elmetia.account.api.AccountApi;
import com.elmetia.page.PageController;
import com.elmetia.core.ServerConfig;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.form.Action;
import com.elmetia.form.Field;
import com.elmetia.form.LengthRule;
import com.elmetia.form.RequiredRule;
import com.elmetia.login.LoginSettings;
import com.elmetia.res.R;

import java.util.HashMap;

import org.json.JSONObject;

public class AccountLookupPage extends PageController {
	private Action submitAction;
	private LoginSettings loginSettings;
	private String presetData;
	private String accountName;
	public AccountLookupPage(Context context, Intent intent, HashMap<String, Object> params) {
		super(context, intent, params);
		// params may be null; then both fields stay null, so no name is pre-filled and the phone
		// page gets null settings.
		if (params != null) {
			loginSettings = (LoginSettings) params.get("login_settings");
			presetData = (String) params.get("data");
		}
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		// The form requires a non-empty name of 2 to 30 characters in the lookup field; bind here
		// is matched by unbind in onRelease.
		submitAction = new Action(view.findViewById(R.id.lookup_submit));
		Field userNameField = new Field((TextView) view.findViewById(R.id.lookup_account));
		userNameField.addRule(RequiredRule.getInstance());
		userNameField.addRule(new LengthRule(2, 30));
		submitAction.addField(userNameField);
		submitAction.bind();
		showContent();
		TextView editUserName = ((TextView) view.findViewById(R.id.lookup_account));
		// Pre-fill happens after showContent, and only for a non-empty preset; an empty string
		// leaves the field as laid out.
		if (!TextUtils.isEmpty(presetData)) {
			editUserName.setText(presetData);
		}
	}

	@Override
	public void onContentClick(View view) {
		int id = view.getId();
		if (id == R.id.lookup_submit) {
			// The trimmed name is kept in a field because the async callback reads it later for
			// the help page; a blank or all-space entry sends no request.
			accountName = ((TextView) getContentView().findViewById(R.id.lookup_account))
					.getText().toString().trim();
			
			if (!TextUtils.isEmpty(accountName)) {
				requestRefresh();
				addRequest(AccountApi.lookupAccount(accountName, new KTNetRequestAdapter() {

					@Override
					public void onNetRequestComplete(KTNetRequest request,
							boolean succeeded, Object userData, Object error) {
						// The refresh indicator ends before any branching, so it stops on both
						// success and failure.
						cancelRefresh();
						if (succeeded) {
							// Server type 0 selects three-way routing: reply type 0 opens the help
							// page with the typed name, 1 the email-sent page with "value", 2 the
							// phone page with "value" and the login settings, and any other type
							// opens nothing. Otherwise only type 1 goes to the email page and
							// every other type, 2 included, goes to the help page; for example
							// server type 1 with reply type 2 opens the help page.
							boolean allRoutes = ServerConfig.getServerType() == 0;
							int type = ((JSONObject) userData).optInt("type");
							String data = ((JSONObject) userData).optString("value");
							if (allRoutes) {
								if (type == 0) {
									HashMap<String, Object> params = new HashMap<String, Object>();
									params.put("userName", accountName);
									AccountHelpPage page = new AccountHelpPage(
											getHostContext(), null, params);
									pushPageInContext(getHostContext(), page);
								} else if (type == 1){
									HashMap<String, Object> params = new HashMap<String, Object>();
									params.put("email", data);
									EmailSentPage page = new EmailSentPage(getHostContext(), null, params);
									pushPageInContext(getHostContext(), page);
								} else if (type == 2) {
									HashMap params = new HashMap<String, Object>();
									params.put("login_settings", loginSettings);
									params.put("phoneNumber", data);
									PhoneVerifyPage phoneVerifyPage = new PhoneVerifyPage(getHostContext(), null, params);
									pushPageInContext(getHostContext(), phoneVerifyPage);
								}
							} else {
								if (type != 1) {
									HashMap<String, Object> params = new HashMap<String, Object>();
									params.put("userName", accountName);
									AccountHelpPage page = new AccountHelpPage(
											getHostContext(), null, params);
									pushPageInContext(getHostContext(), page);
								} else {
									HashMap<String, Object> params = new HashMap<String, Object>();
									params.put("email", data);
									EmailSentPage page = new EmailSentPage(getHostContext(), null, params);
									pushPageInContext(getHostContext(), page);
								}
							}
						} else {
							UiHelper.showError(error);
						}
					}
				}));
			}
		}
	}

	@Override
	protected void onOptionsChanged(Options options) {
		super.onOptionsChanged(options);
		options.layoutId = R.layout.account_lookup;
	}

	@Override
	protected View createHeaderView(Context context) {
		HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
		header.showBackButton = true;
		header.title = context.getString(R.string.find_account_title);
		return HeaderFactory.createHeader(context, this, header);
	}

	@Override
	protected int[] getClickableIds() {
		return new int[] { R.id.lookup_submit };
	}

	@Override
	public void onRelease(Context context) {
		submitAction.unbind();
		super.onRelease(context);
	}

	@Override
	protected void onNotification(Notification notification) {
		super.onNotification(notification);
		if (notification.matchesName("kt.loginregister.finish")) {
			// The page resumes itself on the finish notification; getNotificationNames returns
			// this same name, so the two strings must match.
			onResume(getHostContext());
		}
	}

	@Override
	protected String[] getNotificationNames() {
		return new String[] {"kt.loginregister.finish"};
	}

}
