/*
 * Each instance is one list row for a user in a recent-likes list: it shows the nickname, a
 * formatted time, an avatar loaded from the user's `headUrl`, and an optional badge. `bindData`
 * decides whether the badge shows from the login state, the `showBadge` flag, a `BadgeManager`
 * check and whether the last like is newer than `sinceTime`. Tapping anywhere on the row reports
 * action 1 with the user through a single cached listener.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.BadgeManager;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.UserModel;
import com.elmetia.res.Resources2.Drawable2;
import com.elmetia.res.Resources2.Id;
import com.elmetia.res.Resources2.Layout;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.tools.Tools;
import com.elmetia.account.UserManager;

public class RecentPhotoItem extends ListItem {
	private UserModel item;
	/**
	 * This is the cutoff compared against `item.lastLikeDate`. Only likes strictly after it turn
	 * the badge on.
	 */
	private long sinceTime;
	private boolean showBadge;
	private View.OnClickListener clickListener;

	/**
	 * The listener is created on first use and then kept, so every bind of this item attaches the
	 * same instance and no new object is made per bind.
	 */
	private View.OnClickListener getClickListener() {
		if (clickListener == null) {
			clickListener = new ClickListener() {
				@Override
				public void onClicked(View v) {
					RecentPhotoItem.this.notifyAction(1, item);
				}
			};
		}
		return clickListener;
	}

	public RecentPhotoItem(UserModel item, CellInfo cellInfo, long sinceTime, boolean showBadge) {
		this.sinceTime = sinceTime;
		this.showBadge = showBadge;
		setCellInfo(cellInfo);
		this.item = item;
		ImageCacheManager.getInstance();
		itemLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
		this.itemLoader.setPlaceholderRes(Drawable2.avatar_placeholder);
	}

	@Override
	public CellData getData() {
		return item;
	}

	@Override
	protected int getLayoutId() {
		return Layout.recent_photo_item;
	}


	static class RecentPhotoHolder {
		ImageView image;
		TextView title;
		TextView time;
		ImageView badge;
		View root;
	}
	
	protected RecentPhotoHolder createHolder(View root) {
		RecentPhotoHolder holder = new RecentPhotoHolder();
		holder.root = root;
		holder.badge = (ImageView)root.findViewById(Id.recent_badge);
		holder.image = (ImageView)root.findViewById(Id.recent_avatar);
		holder.title = (TextView)root.findViewById(Id.recent_nickname);
		holder.time = (TextView)root.findViewById(Id.recent_time);
		return holder;
	}

	@Override
	protected void bindData(Object o, boolean stop) {
		RecentPhotoHolder holder = (RecentPhotoHolder) o;
		if (item != null) {
			Context context = AppContext.getContext();
			holder.title.setText(item.nickname);
			// When the user is logged out or showBadge is false, the badge is hidden.
			if (UserManager.isLoggedIn() && showBadge) {
				if (BadgeManager.hasBadge(16)) {
					// Example: with `sinceTime` at 1000, a `lastLikeDate` of 1500 shows the badge,
					// while 1000 or less hides it.
					boolean likedSince = (item.lastLikeDate - this.sinceTime > 0);
					holder.badge.setVisibility(likedSince ? View.VISIBLE : View.GONE);
				} else {
					holder.badge.setVisibility(View.GONE);
				}
			} else {
				holder.badge.setVisibility(View.GONE);
			}
			
			// The shown time comes from `lastLikeDateMs`, a different field from the
			// `lastLikeDate` used for the badge test.
			holder.time.setText(Tools.formatTime(context, item.lastLikeDateMs));
			
			// An empty or null `headUrl` shows the avatar placeholder directly, so a reused row
			// does not keep the previous user's picture.
			if (!TextUtils.isEmpty(item.headUrl)) {
				itemLoader.displayImage(ImageUrlBuilder.build(item.headUrl, ImageSize.ICON,
						ImageSize.ICON), holder.image, !stop);
			} else {
				holder.image.setImageResource(Drawable2.avatar_placeholder);
			}
		}
	}

	@Override
	protected void bindListeners(Object o) {
		RecentPhotoHolder holder = (RecentPhotoHolder) o;
		// The listener goes on the root view, so a tap anywhere in the row counts.
		holder.root.setOnClickListener(getClickListener());
	}

	@Override
	protected Object createViewHolder(View root) {
		return createHolder(root);
	}

	@Override
	public String getKey() {
		return item.userId;
	}

	@Override
	public void release() {
		// `item` is cleared before the base release runs. After this, `getKey` and the click
		// listener have no user to use.
		item = null;
		super.release();
	}
}
