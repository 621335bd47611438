/*
 * Registers a new account with an email and password, then switches the same screen into a sent
 * state that leads on to profile editing. onViewCreated builds the two-field form and the
 * agreement link. A submit tap reads both inputs, checks the password with Tools.checkPassword and
 * calls performSubmit, whose callback updates the views cached in fields. Success stores the send
 * time in shared preferences and shows a next button that opens ProfileEditPage with the login
 * settings. The form is bound on creation and unbound in onRelease.
 */
package com.elmetia.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.notification.Notification;
import com.lanvotec.util.KeyboardUtil;
import com.lanvotec.util.PreferenceUtil;
import com.elmetia.page.PageController;
import com.elmetia.core.AppContext;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.form.Action;
import com.elmetia.form.Field;
import com.elmetia.form.LengthRule;
import com.elmetia.form.RequiredRule;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginSettings;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTAccountManager;
import com.elmetia.open.KTError;
import com.elmetia.open.KTUser;
import com.elmetia.res.R;
import com.elmetia.tools.Tools;
import com.elmetia.widget.KTLinkableTextView;

import java.util.HashMap;

public class EmailVerifyPage extends PageController {
	private LoginSettings loginSettings;
	private Action formHelper;
	private KTLinkableTextView linkText;
	private ImageView statusIcon;
	private TextView statusTitle;
	private TextView submitButton;
	private TextView nextButton;
	private TextView emailInput;
	private TextView passwordInput;
	private TextView hintText;

	public EmailVerifyPage(Context context, Intent intent, HashMap<String, Object> params) {
		super(context, intent, params);
		// A null params map leaves loginSettings null, and that null is passed on to the profile
		// page.
		if (params != null) {
			loginSettings = (LoginSettings) params.get("login_settings");
		}
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		// The context must be an Activity, because it is cast here to read the agreement strings.
		final Activity activity = (Activity) context;
		formHelper = new Action(view.findViewById(R.id.email_submit));
		statusIcon = (ImageView) view.findViewById(R.id.email_status_icon);
		statusTitle = (TextView) view.findViewById(R.id.email_status_title);
		nextButton = (TextView) view.findViewById(R.id.email_next);
		submitButton = (TextView) view.findViewById(R.id.email_submit);
		hintText = (TextView) view.findViewById(R.id.email_hint);
		Field emailField = new Field(
				(TextView) view.findViewById(R.id.email_input));
		emailField.addRule(RequiredRule.getInstance());
		// The email must be 2 to 30 characters. Password rules come from
		// UiHelper.setupPasswordField.
		emailField.addRule(new LengthRule(2, 30));
		Field passwordField = new Field(
				(TextView) view.findViewById(R.id.email_password));
		UiHelper.setupPasswordField(passwordField);
		formHelper.addField(emailField);
		formHelper.addField(passwordField);
		formHelper.bind();
		linkText = (KTLinkableTextView) view.findViewById(R.id.email_agreement);
		String helpText = activity.getString(R.string.email_agreement_text);
		final String linkValue = activity.getString(R.string.email_agreement_link);
		// The listener acts only when the clicked url equals linkValue, the same string registered
		// with addLink; it hides the keyboard, pushes the agreement page and redraws the text.
		linkText.addLink(linkValue);
		linkText.setOnLinkClickListener(new KTLinkableTextView.OnLinkClickListener() {

			@Override
			public void onLinkClick(View v, String url) {
				if (linkValue.equals(url)) {
					KeyboardUtil.hideKeyboard(view);
					pushPage(UiHelper.createAgreementPage(getHostContext(), EmailVerifyPage.this));
					linkText.invalidate();
				}
			}

		});
		linkText.setLinkableText(helpText);
		showContent();
	}

	@Override
	public void onContentClick(View view) {
		int id = view.getId();
		if (id == R.id.email_submit) {
			// emailInput and passwordInput are cached here because the registration callback later
			// hides them, so they must be set before performSubmit runs.
			emailInput = (TextView) getContentView()
					.findViewById(R.id.email_input);
			// Only the email is trimmed; the password is sent as typed, and nothing is sent unless
			// Tools.checkPassword returns true.
			String email = emailInput.getText().toString().trim();
			passwordInput = (TextView) getContentView()
					.findViewById(R.id.email_password);
			String password = passwordInput.getText().toString();
			if (Tools.checkPassword(getHostContext(), password)) {
				performSubmit(email, password);
			}

		}
	}
	
	private UserModel getCurrentUser() {
		return LoginManager.getCurrentUser();
	}

	private void performSubmit(String email, String pwd) {
		// The refresh indicator is shown before the registration request and ends first thing in
		// the callback, whatever the outcome.
		requestRefresh();
		addRequest(LoginManager.registerWithEmail(email, pwd, new KTAccountManager.KTLoginListener() {

			@Override
			public void onLoginResult(boolean suc, KTUser user, KTError error) {
				cancelRefresh();
				if (suc) {
					SharedPreferences.Editor editor = PreferenceUtil.getPreferences(AppContext.getContext()).edit();
					// The current time in milliseconds is saved under lastEmailSendTime and
					// committed at once.
					editor.putLong("lastEmailSendTime", System.currentTimeMillis());
					PreferenceUtil.commit(editor);
					statusIcon.setBackgroundResource(R.drawable.email_sent_icon);
					statusTitle.setVisibility(View.VISIBLE);
					// The title is made visible even when the current user has no email; in that
					// case it keeps its earlier text.
					if (!TextUtils.isEmpty(getCurrentUser().email)) {
						statusTitle.setText(getCurrentUser().email);
					}
					// The form views are swapped for the next button and the sent hint, and the
					// button's listener is attached only here, after a successful registration.
					nextButton.setVisibility(View.VISIBLE);
					linkText.setVisibility(View.GONE);
					emailInput.setVisibility(View.GONE);
					passwordInput.setVisibility(View.GONE);
					submitButton.setVisibility(View.GONE);
					hintText.setText(R.string.email_sent_hint);
					nextButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							final HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("login_settings", loginSettings);
							ProfileEditPage page = new ProfileEditPage(getHostContext(), null, params);
							pushPageInContext(getHostContext(), page);
						}
					});
				} else {
					UiHelper.showError(error);
				}
			}

		}));
	}

	@Override
	protected void onOptionsChanged(Options options) {
		super.onOptionsChanged(options);
		options.layoutId = R.layout.email_register;
	}

	@Override
	protected View createHeaderView(Context context) {
		HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
		header.showBackButton = true;
		header.title = context.getString(R.string.email_register_title);
		return HeaderFactory.createHeader(context, this, header);
	}

	@Override
	protected int[] getClickableIds() {
		return new int[] {R.id.email_submit};
	}

	@Override
	public void onRelease(Context context) {
		formHelper.unbind();
		super.onRelease(context);
	}

	@Override
	protected void onNotification(Notification notification) {
		super.onNotification(notification);
		// The page resumes on the finish notification; the name must match the one returned by
		// getNotificationNames.
		if (notification.matchesName("kt.loginregister.finish")) {
			onResume(getHostContext());
		}
	}

	@Override
	protected String[] getNotificationNames() {
		return new String[] {"kt.loginregister.finish"};
	}

}
