/*
 * Resets a password by phone on top of PhoneBasePage, supplying the view ids, a code type of 2 and
 * a region view id of 0. The number from the "phoneNumber" param is shown masked. On every tap,
 * the unmasked last 11 characters go into the inherited accountPhone before the base class handles
 * the tap. A submit tap sends the password, the typed code and that number to
 * AccountApi.resetPasswordWithPhone, then resumes the page and shows a toast on success.
 */
package com.elmetia.account.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.elmetia.account.api.AccountApi;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.login.LoginSettings;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.tools.Tools;

import java.util.HashMap;

public class PhoneVerifyPage extends PhoneBasePage {
	private LoginSettings loginSettings;
	private String phoneNumber;

	public PhoneVerifyPage(Context context, Intent intent, HashMap<String, Object> params) {
		super(context, intent, params);
		if (params != null) {
			loginSettings = (LoginSettings) params.get("login_settings");
			phoneNumber = (String) params.get("phoneNumber");
		}
	}
	
	@Override
	protected int getSubmitButtonId() {
		return R.id.phone_submit;
	}

	@Override
	protected int getCodeType() {
		return 2;
	}

	@Override
	protected int getPasswordInputId() {
		return R.id.phone_password;
	}

	@Override
	protected int getPhoneNumberViewId() {
		return R.id.phone_number;
	}

	@Override
	protected int getVerifyCodeInputId() {
		return R.id.phone_verify_code;
	}

	@Override
	protected int getSendCodeButtonId() {
		return R.id.phone_send_code;
	}

	@Override
	protected int getRegionViewId() {
		return 0;
	}

	// Keeps the last 11 characters of the number (all of a shorter one); optionally hides the
	// middle four.
	private StringBuffer maskPhone(String phone, boolean isMask) {
		// Reversing, taking the first 11 characters and reversing back keeps the tail:
		// "8613812345678" gives "13812345678", and masking replaces indices 3 to 6, giving
		// "138****5678". A number of 3 to 6 characters has everything after its third character
		// replaced by ****.
		StringBuffer tail = new StringBuffer(new StringBuffer(phone)
				.reverse().substring(0, Math.min(11, phone.length()))).reverse();
		if (isMask) {
			return tail.replace(3, 7, "****");
		} else {
			return tail;
		}
	}
	
	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		TextView phoneNumberText = (TextView) view.findViewById(R.id.phone_number);
		// The number is set only when the view exists and the param is non-empty; otherwise the
		// layout's text stays.
		if (phoneNumberText != null) {
			if (!TextUtils.isEmpty(phoneNumber)) {
				phoneNumberText.setText(maskPhone(phoneNumber, true));
			}
		}
		showContent();
	}

	@Override
	public void onContentClick(View view) {
		int id = view.getId();
		// accountPhone is set before super.onContentClick, so the base handling of this tap works
		// with the unmasked number rather than the masked text on screen.
		if (!TextUtils.isEmpty(phoneNumber)) {
			accountPhone = maskPhone(phoneNumber, false).toString();
		}
		super.onContentClick(view);
		if (id == R.id.phone_submit) {
			String password = ((TextView) getContentView().findViewById(getPasswordInputId()))
					.getText().toString();
			String code = ((TextView) getContentView().findViewById(getVerifyCodeInputId()))
					.getText().toString();
			// The request goes out only when Tools.checkPassword accepts the password; no refresh
			// indicator is shown around it.
			if (Tools.checkPassword(getHostContext(), password)) {
				addRequest(AccountApi.resetPasswordWithPhone(settings.scene, accountPhone, password, code,
						new KTNetRequestAdapter() {
					@Override
					public void onNetRequestComplete(KTNetRequest request,
							boolean succeeded, Object userData, Object error) {
						if (succeeded) {
							onResume(getHostContext());
							ImageUrlBuilder.showToast(getHostContext().getResources().
									getString(R.string.password_reset_success));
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
		options.layoutId = R.layout.phone_reset_password;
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
		return new int[] {R.id.phone_submit, R.id.phone_region, R.id.phone_send_code};
	}

}
