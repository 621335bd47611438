/*
 * Each instance is one card cell for a user: it shows the avatar, the nickname and the count of
 * likes received. `bindData` fills the text fields and loads the avatar at CARD_AVATAR size
 * through a thumbnail-cache loader. One cached listener is placed on both the avatar and the card
 * root, so a tap on either reports action 1 with the user. `release` also releases its own loader
 * before the base release.
 */
package com.elmetia.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.CellData;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.UserModel;
import com.elmetia.res.Resources2.Drawable2;
import com.elmetia.res.Resources2.Id;
import com.elmetia.res.Resources2.Layout;
import com.elmetia.tools.ImageUrlBuilder;

public class TopicCardItem extends ListItem {
	private UserModel item;
	private View.OnClickListener clickListener;

	public TopicCardItem(CellInfo cellInfo, UserModel item, int userPosition) {
		setCellInfo(cellInfo);
		this.item = item;
		// The placeholder set just below is what the loader shows while the avatar is loading.
		itemLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
		this.itemLoader.setPlaceholderRes(Drawable2.avatar_placeholder);
	}

	/**
	 * The listener is created once and shared by both views, so each tap sends the same action and
	 * item.
	 */
	private View.OnClickListener getClickListener() {
		if (clickListener == null) {
			clickListener = new ClickListener() {
				@Override
				public void onClicked(View v) {
					TopicCardItem.this.notifyAction(1, item);
				}
			};
		}
		return clickListener;
	}

	@Override
	public CellData getData() {
		return item;
	}

	@Override
	protected int getLayoutId() {
		return Layout.topic_card_item;
	}


	static class TopicCardHolder {
		ImageView image;
		TextView title;
		TextView count;
		View root;
	}
   
	protected TopicCardHolder createHolder(View root) {
		TopicCardHolder holder = new TopicCardHolder();
		holder.root = root;
		holder.image = (ImageView)root.findViewById(Id.user_avatar);
		holder.title = (TextView)root.findViewById(Id.user_nickname);
		holder.count = (TextView)root.findViewById(Id.user_liked_count);
		return holder;
	}

	@Override
	protected void bindData(Object o, boolean stop) {
		TopicCardHolder holder = (TopicCardHolder) o;
		if (item != null) {
			// Joining with an empty string turns the numeric count into its decimal text. For
			// example, 42 becomes "42".
			holder.count.setText(item.beLikedCount + "");
			
			holder.title.setText(item.nickname);
			if (!TextUtils.isEmpty(item.headUrl)) {
				
				// Cards request the larger CARD_AVATAR size, unlike the ICON size used by the
				// other user items.
				itemLoader.displayImage(ImageUrlBuilder.build(item.headUrl, ImageSize.CARD_AVATAR,
						ImageSize.CARD_AVATAR), holder.image, !stop);
			} else {
				holder.image.setImageResource(Drawable2.avatar_placeholder);
			}
		}
	}

	@Override
	protected void bindListeners(Object o) {
		TopicCardHolder holder = (TopicCardHolder) o;
		// One listener covers both the avatar and the whole card.
		View.OnClickListener l = getClickListener();
		holder.image.setOnClickListener(l);
		holder.root.setOnClickListener(l);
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
		item = null;
		// The loader is released and set to null here, and only then is the base release called. A
		// second call skips the loader because of the null check.
		if (itemLoader != null) {
			itemLoader.release();
			itemLoader = null;
		}
		super.release();
	}

}
