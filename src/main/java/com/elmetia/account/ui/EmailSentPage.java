/*
 * Shows a page telling the user where a message was sent, with the address taken from the "email"
 * param and a back button in the header.
 */
package com.elmetia.account.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elmetia.page.PageController;
import com.elmetia.core.AppContext;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlBuilder;

import java.util.HashMap;

public class EmailSentPage extends PageController {
	String email;
	/**
	 * Unlike the sibling pages, params is read without a null check, so callers must pass a map.
	 */
	public EmailSentPage(Context context, Intent intent, HashMap<String, Object> params) {
		super(context, intent, params);
		email = (String)params.get("email");
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		((TextView) view.findViewById(R.id.email_sent_message)).setText(ImageUrlBuilder.format(AppContext.getContext().
				getString(R.string.email_sent_format), new Object[]{"\"" + email + "\""}));
		showContent();
	}

	@Override
	public void onRelease(Context context) {
		super.onRelease(context);

	}

	@Override
	protected void onOptionsChanged(Options options) {
		super.onOptionsChanged(options);
		options.layoutId = R.layout.email_sent;
	}

	@Override
	protected View createHeaderView(Context context) {
		HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
		header.showBackButton = true;
		header.title = context.getString(R.string.find_account_title);
		return HeaderFactory.createHeader(context, this, header);
	}


}
