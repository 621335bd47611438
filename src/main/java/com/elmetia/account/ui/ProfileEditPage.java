/*
 * Lets a newly registered user set a nickname, gender, birthday and avatar, then sends them with
 * AccountApi.updateProfile and completes the login. Gender, birthday and the chosen avatar bitmap
 * are held in fields. A popup menu, a date picker and the photo picker fill them, and they are
 * read only when submit is tapped. A successful update calls finishLogin with the login settings
 * passed in; a failure shows the error's description as a toast.
 */
package com.elmetia.account.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.account.api.AccountApi;
import com.elmetia.page.PageController;
import com.elmetia.core.AppContext;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.core.ui.MenuHelper;
import com.elmetia.form.Action;
import com.elmetia.form.Field;
import com.elmetia.form.LengthRule;
import com.elmetia.form.RequiredRule;
import com.elmetia.listener.PhotoRequestListener;
import com.elmetia.login.LoginManager;
import com.elmetia.login.LoginSettings;
import com.elmetia.model.DraftImage;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTError;
import com.elmetia.photo.picker.PhotoRequestPage;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.widget.menu.MenuPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ProfileEditPage extends PageController {
	private Calendar birthday;
	/**
	 * 0 means no choice yet and is sent as 0 if the menu is never used; showGender leaves the
	 * button text unchanged for it.
	 */
	private int gender = 0;
	/**
	 * Stays null until a photo is picked; while null, no avatar data is sent.
	 */
	private Bitmap avatarBitmap;
	private LoginSettings loginSettings;
	private ImageView avatarBadge;

	public ProfileEditPage(Context context, Intent intent, HashMap<String, Object> params) {
		super(context, intent, params);
		if (params != null) {
			loginSettings = (LoginSettings) params.get("login_settings");
		}
	}

	@Override
	protected void onViewCreated(Context context, View view) {
		super.onViewCreated(context, view);
		setAvatar(null, R.drawable.default_avatar);
		Action action = new Action(view.findViewById(R.id.profile_submit));
		Field nickname = new Field((TextView) view.findViewById(R.id.profile_nickname));
		nickname.addRule(RequiredRule.getInstance());
		nickname.addRule(new LengthRule(1, 128));
		action.addField(nickname);
		// The badge is shown at start and hidden once a photo is picked; the username line is the
		// username_label string followed by the current user's username.
		avatarBadge = ((ImageView) getContentView().findViewById(R.id.profile_avatar_badge));
		avatarBadge.setVisibility(View.VISIBLE);
		((TextView) getContentView().findViewById(R.id.profile_username)).setText(AppContext.getContext().getString(R.string.username_label)
				+ getCurrentUser().username);
		action.bind();
		showContent();
	}

	@Override
	public void onRelease(Context context) {
		avatarBitmap = null;
		super.onRelease(context);
	}

	@Override
	public void onContentClick(View view) {
		int id = view.getId();
		if (id == R.id.profile_submit) {
			String nickname = ((EditText) getContentView().findViewById(R.id.profile_nickname)).getText().toString();
			// Birthday is sent as yyyyMMdd in Locale.US, so 5 March 1990 becomes "19900305"; with
			// no date chosen, the model's birthday is left unset.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
			UserModel user = new UserModel();
			user.gender = gender;
			user.nickname = nickname;
			if (birthday != null) {
				user.birthday = format.format(birthday.getTime());
			}
			byte[] avatarData = null;
			if (avatarBitmap != null) {
				// The picked bitmap is encoded as JPEG only at submit time; without a pick,
				// avatarData stays null.
				avatarData = BitmapUtil.bitmapToJpeg(avatarBitmap);
			}
			requestRefresh();
			addRequest(AccountApi.updateProfile(user, null, avatarData, new KTNetRequestAdapter() {
				
				@Override
				public void onNetRequestComplete(KTNetRequest request, boolean succeeded, Object userData, Object error) {
					cancelRefresh();
					if (succeeded) {
						finishLogin();
					} else {
						// On failure the error is cast to KTError and its description shown as a
						// toast, leaving the form as it was for another attempt.
						KTError err = (KTError)error;
						ImageUrlBuilder.showToast(err.description);
					}
				}
			}));
		} else if (id == R.id.profile_gender) {
			MenuHelper.PopupMenuBuilder menuBuilder = new MenuHelper.PopupMenuBuilder();
			menuBuilder.menuResId = R.menu.gender;
			menuBuilder.anchorView = view;
			menuBuilder.listener = new MenuPopup.MenuItemListener() {

				@Override
				public void onMenuItemClick(MenuPopup menu, MenuItem item) {
					int id = item.getItemId();
					// Any item other than the male one, not only a female item, sets gender to 2.
					gender = id == R.id.menu_gender_male ? 1 : 2;
					showGender();
				}

				@Override
				public void onMenuDismiss(MenuPopup menu) {

				}

			};
			showPopupMenu(menuBuilder);
		} else if (id == R.id.profile_avatar) {
			HashMap<String, Object>  params = new HashMap<String, Object>();
			params.put("photoRequestListener", new PhotoRequestListener() {
				
				@Override
				public void onPhotosReady(ArrayList<DraftImage> drafts) {
					// Only the first draft is used; its bitmap is kept for submit and also drawn,
					// circled, in the avatar view.
					if (drafts != null) {
						avatarBitmap = drafts.get(0).bitmap;
						setAvatar(drafts.get(0).bitmap, 0);
						avatarBadge.setVisibility(View.GONE);
					}
				}
			});
			Intent intent = new Intent();
			intent.putExtra("need_crop", true);
			pushPage(new PhotoRequestPage(AppContext.getContext(), intent, params));
		} else if (id == R.id.profile_birthday) {
			// The picker reports back through a main-looper Handler whose message object is the
			// chosen Calendar; handleMessage stores it and redraws the birthday text.
			UiHelper.showDatePicker(getHostContext(), view, 
					new Handler(Looper.getMainLooper(), new Handler.Callback() {
						
						@Override
						public boolean handleMessage(Message msg) {
							birthday = (Calendar) msg.obj;
							showBirthday();
							return false;
						}
					})
			);
		}
	}
	
	@Override
	protected void onOptionsChanged(Options options) {
		super.onOptionsChanged(options);
		options.layoutId = R.layout.profile_edit;
	}

	@Override
	protected View createHeaderView(Context context) {
		HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
		header.title = context.getString(R.string.profile_title);
		return HeaderFactory.createHeader(context, this, header);
	}

	private void showBirthday() {
		// Display uses the birthday_format string with the default locale, separate from the fixed
		// yyyyMMdd form sent to the server.
		if (birthday != null) {
			((TextView) getContentView().findViewById(R.id.profile_birthday))
					.setText(new SimpleDateFormat(getHostContext().getString(R.string.birthday_format)).
							format(birthday.getTime()));
		}
	}

	private void showGender() {
		TextView genderButton = (TextView) getContentView().findViewById(R.id.profile_gender);
		if (gender == 1) {
			genderButton.setText(R.string.gender_male);
		} else if (gender == 2) {
			genderButton.setText(R.string.gender_female);
		}
	}

	private UserModel getCurrentUser() {
		return LoginManager.getCurrentUser();
	}

	/**
	 * A null bitmap with a non-zero resId loads that drawable, which must be a BitmapDrawable for
	 * the cast to hold. Either source is then made circular with a white border of 2. A null
	 * bitmap with resId 0 clears the image.
	 */
	private void setAvatar(Bitmap bitmap, int resId) {
		ImageView v = (ImageView) getContentView().findViewById(R.id.profile_avatar);
		if (bitmap == null && resId != 0) {
			Drawable drawable = getHostContext().getResources().getDrawable(resId);
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		if (bitmap != null) {
			bitmap = BitmapUtil.createCircleBitmapWithBorder(bitmap, 2, Color.WHITE);
		}
		v.setImageBitmap(bitmap);
	}

	private void finishLogin() {
		// Hands the login settings and this page to LoginManager.finishLogin, then shows the page
		// again with animation.
		LoginManager.finishLogin(getHostContext(), loginSettings, this);
		showWithAnimation(getHostContext(), null, null);
	}

	@Override
	protected int[] getClickableIds() {
		return new int[] { R.id.profile_submit, R.id.profile_gender, R.id.profile_avatar, R.id.profile_username,
				R.id.profile_avatar_badge, R.id.profile_birthday};
	}

	/**
	 * The empty body means the base class's onPrepare does not run for this page.
	 */
	@Override
	public void onPrepare(Context context) {

	}

}
