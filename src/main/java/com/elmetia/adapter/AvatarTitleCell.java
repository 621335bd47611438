/*
 * Shows one user as a list row with an avatar and a nickname. The constructor keeps the UserModel
 * and builds an ImageLoader over the thumbnail cache, with the default avatar as its placeholder.
 * createHolder looks up the row's views, clearHolder makes a tap on the whole row report action
 * code 1 with the user, and bindHolder fills the avatar and name from the current item. release
 * drops the model before calling the base class.
 */
package com.elmetia.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.image.ImageCacheManager;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.image.ImageLoader;
import com.elmetia.model.UserModel;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;

public class AvatarTitleCell extends ListItem {

	protected UserModel item;

	public AvatarTitleCell(CellInfo owner, UserModel item) {
		setInfo(owner);
		this.item = item;
		ImageCacheManager.getInstance();
		this.cellLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
		this.cellLoader.setPlaceholderRes(Resources2.Drawable2.defaultAvatar);
	}

	@Override
	public CellData getData() {
		return null;
	}

	static class AvatarTitleHolder {
		ImageView icon;
		TextView titleView;
		View root;
	}

	/**
	 * Only the avatar and name views are looked up. The root is kept so that clearHolder can
	 * attach the row click to it.
	 */
	protected AvatarTitleHolder findViews(View myView) {

		AvatarTitleHolder result = new AvatarTitleHolder();
		result.icon = (ImageView) myView.findViewById(Resources2.Id.avatar);
		result.titleView = (TextView) myView.findViewById(Resources2.Id.name);
		result.root = myView;

		return result;
	}

	@Override
	protected void clearHolder(Object h) {

		AvatarTitleHolder holder = (AvatarTitleHolder) h;
		// The listener reads item when the tap happens, not when it is attached, so it reports
		// whichever user is held at that moment.
		holder.root.setOnClickListener(new ClickListener() {

			@Override
			public void onClicked(View v) {
				notifyAction(1, item);
			}

		});

	}

	@Override
	protected void bindHolder(Object h, boolean fromCache) {
		AvatarTitleHolder holder = (AvatarTitleHolder) h;
		if (this.item != null && holder != null) {

			// An empty or null headUrl skips the loader and sets the default avatar directly, so
			// the icon is reset for this item either way.
			if (!TextUtils.isEmpty(item.headUrl)) {
				this.cellLoader.displayImage(ImageUrlBuilder.buildUrl(item.headUrl, ImageSize.size, ImageSize.size), holder.icon, !fromCache);
			} else {
				holder.icon.setImageResource(Resources2.Drawable2.defaultAvatar);
			}

			holder.titleView.setText(item.nickname);
		}
	}

	@Override
	protected Object createHolder(View view) {
		return this.findViews(view);
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	protected int getLayoutId() {
		return Resources2.Layout.avatarTitleItem;
	}

	@Override
	public void release() {
		this.item = null;
		super.release();
	}
}
