/*
 * Shows one UserModel as a row with an avatar, a nickname, the nickname of a linked SNS user and a
 * follow button. A tap on the avatar raises event 2 and a tap on follow raises event 1, both with
 * the user model. When event 1 comes back through onEvent, the user is marked as followed. After
 * that, the next bind disables the button and shows the followed text, and the next initHolder
 * leaves the button without a listener.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.plugin.sns.KTSNSUser;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.UserModel;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;

public class UserAdapter extends ListItem {

	public UserAdapter(CellInfo info, UserModel user, KTSNSUser snsUser) {
		setCellInfo(info);

		this.profile = user;
		this.snsUser = snsUser;
		// Thumbnail-cache loader with default_avatar as placeholder, used only for the avatar.
		loader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
		loader.setPlaceholderRes(Resources2.Drawable2.default_avatar);
	}

	@Override
	public CellData getData() {
		return profile;
	}

	static class UserHolder {
		ImageView avatarView;
		TextView nameView;
		TextView snsNameView;
		TextView followButton;
	}

	protected UserHolder createHolder(View itemView) {
		UserHolder holder = new UserHolder();
		holder.avatarView = (ImageView) itemView.findViewById(Resources2.Id.avatar);
		holder.nameView = (TextView) itemView.findViewById(Resources2.Id.name);
		holder.snsNameView = (TextView) itemView.findViewById(Resources2.Id.content);
		holder.followButton = (TextView) itemView.findViewById(Resources2.Id.follow_button);
		return holder;
	}

	@Override
	public void onEvent(int eventType, int param, Object data) {
		switch (eventType) {
		case 1:
			// Only ever set to true; nothing in this class clears it.
			followed = true;
			break;
		}

	}

	@Override
	protected void initHolder(Object holderData) {
		final UserHolder holder = (UserHolder) holderData;

		holder.avatarView.setOnClickListener(new ClickListener() {

			@Override
			public void handleClick(View v) {
				notifyEvent(2, profile);
			}

		});
		// Decided once per holder initialisation, so a holder set up before the follow keeps its
		// listener until initHolder runs again; bindHolder still disables the button from the
		// current flag.
		if (!followed) {
			holder.followButton.setOnClickListener(new ClickListener() {

				@Override
				public void handleClick(View v) {
					notifyEvent(1, profile);
				}

			});
		} else {
			holder.followButton.setOnClickListener(null);
		}
	}

	@Override
	protected void bindHolder(Object holderData, boolean scrolling) {
		UserHolder holder = (UserHolder) holderData;
		if (null != profile && null != holder) {
			Context context = AppContext.getContext();

			if (!TextUtils.isEmpty(profile.headUrl)) {
				loader.displayImage(ImageUrlBuilder.buildUrl(profile.headUrl, ImageSize.iconSize, ImageSize.iconSize), holder.avatarView, !scrolling);
			} else {
				holder.avatarView.setImageResource(Resources2.Drawable2.default_avatar);
			}
			holder.nameView.setText(profile.nickname);
			// snsUser must not be null whenever profile is set, since its nickname is read without
			// a check.
			holder.snsNameView.setText(snsUser.getNickname());

			holder.followButton.setEnabled(!followed);
			// The enabled state and the text both follow the flag: the follow text while false,
			// the followed text while true.
			holder.followButton.setText(context.getText(followed ? Resources2.Strings.followed : Resources2.Strings.follow));
		}
	}

	@Override
	protected Object buildHolder(View convertView) {
		return createHolder(convertView);
	}

	@Override
	public String getTitle() {
		// Uses the user id, not a display name, as the title.
		return profile.userId;
	}

	@Override
	public void release() {
		profile = null;
		snsUser = null;
		super.release();
	}

	@Override
	protected int getLayoutId() {
		return Resources2.Layout.user_item;
	}

	private boolean followed;
	private UserModel profile;
	private KTSNSUser snsUser;
}
