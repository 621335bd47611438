/*
 * Each instance is one list cell that shows only a user's avatar. The constructor sets up a
 * thumbnail-cache image loader with the avatar placeholder. `bindData` loads the avatar from
 * `headUrl` at ICON size or puts in the placeholder bitmap. Tapping the avatar reports action 0
 * with the user through a single cached listener.
 */
package com.elmetia.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.AppContext;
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

public class ThumbnailItem extends ListItem {
	private UserModel item;
	private View.OnClickListener clickListener;

	public ThumbnailItem(CellInfo cellInfo, UserModel item) {
		setCellInfo(cellInfo);
		this.item = item;
		ImageCacheManager.getInstance();
		// The loader reads from the shared thumbnail cache and falls back to the avatar
		// placeholder while an image is not yet ready.
		itemLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
		this.itemLoader.setPlaceholderRes(Drawable2.avatar_placeholder);
	}

	/**
	 * The listener is built on first use and then reused, so each bind attaches the same instance.
	 */
	private View.OnClickListener getClickListener() {
		if (clickListener == null) {
			clickListener = new ClickListener() {
				@Override
				public void onClicked(View v) {
					ThumbnailItem.this.notifyAction(0, item);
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
		return Layout.thumbnail_item;
	}


	static class ThumbnailHolder {
		ImageView image;
		View root;
	}
   
	protected ThumbnailHolder createHolder(View root) {
		ThumbnailHolder holder = new ThumbnailHolder();
		holder.root = root;
		holder.image = (ImageView)root.findViewById(Id.user_avatar);
		return holder;
	}

	@Override
	protected void bindListeners(Object o) {
		ThumbnailHolder holder = (ThumbnailHolder) o;
		// Only the avatar image takes taps. The rest of the cell has no click handler.
		holder.image.setOnClickListener(getClickListener());
	}

	@Override
	protected void bindData(Object o, boolean stop) {
		ThumbnailHolder holder = (ThumbnailHolder) o;
		if (item != null) {

			// For an empty or null `headUrl`, the placeholder bitmap is set directly, so a reused
			// view drops the previous user's avatar.
			if (!TextUtils.isEmpty(item.headUrl)) {
				itemLoader.displayImage(ImageUrlBuilder.build(item.headUrl, ImageSize.ICON,
						ImageSize.ICON), holder.image, !stop);
				
			} else {
				// This cast assumes the avatar placeholder resource is a `BitmapDrawable`. Any
				// other drawable type would throw a `ClassCastException`.
				Bitmap placeholder = ((BitmapDrawable) AppContext.getContext().getResources().getDrawable(Drawable2.avatar_placeholder)).getBitmap();
				holder.image.setImageBitmap(placeholder);
			}
		}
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
		// `item` is cleared before the base release, after which `getKey` and the listener have no
		// user.
		item = null;
		super.release();
	}

}
