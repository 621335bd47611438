/*
 * Each instance is one list cell that shows a single game icon with rounded corners and nothing
 * else. Its image loader is a subclass that rounds each bitmap before handing it to the normal
 * display path. `bindData` asks the loader for the icon at ICON size, and `bindListeners` attaches
 * nothing, so the cell never reports clicks.
 */
package com.elmetia.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.GameModel;
import com.elmetia.res.Resources2.Drawable2;
import com.elmetia.res.Resources2.Id;
import com.elmetia.res.Resources2.Layout;
import com.elmetia.tools.ImageUrlBuilder;

/**
 * 单图列表项数据类
 * 
 */
public class RoundImageItem extends ListItem {
	protected GameModel item;

	static class RoundImageHolder {
		ImageView image;
	}

	public RoundImageItem(GameModel item) {
		this.item = item;
		ImageCacheManager.getInstance();
		// Because only `showBitmap` is overridden, caching and loading behave as in the other
		// items. The rounding happens only at display time.
		itemLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache()){
			@Override
			protected void showBitmap(View view, Bitmap b, String imagePath) {
				// Every bitmap the loader displays gets corners rounded with a radius of 7.0
				// before it is shown.
				super.showBitmap(view, BitmapUtil.getRoundedCornerBitmap(b, 7.0f), imagePath);
			}
		};
		this.itemLoader.setPlaceholderRes(Drawable2.image_placeholder);
	}

	@Override
	public CellData getData() {
		return item;
	}

	@Override
	protected int getLayoutId() {
		return Layout.round_image_item;
	}

	protected RoundImageHolder createHolder(View root) {
		RoundImageHolder holder = new RoundImageHolder();
		holder.image = (ImageView) root.findViewById(Id.round_image);
		return holder;
	}

	@Override
	protected void bindData(Object o, boolean stop) {
		RoundImageHolder holder = (RoundImageHolder) o;
		// A null holder or an item already cleared by `release` leaves the view unchanged.
		if (item != null && holder != null) {
			// With a null or empty iconUrl the placeholder is shown, so a reused view drops the
			// icon it showed before.
			if (item.iconUrl != null && !"".equals(item.iconUrl)) {
				itemLoader.displayImage(
						ImageUrlBuilder.build(item.iconUrl, ImageSize.ICON, ImageSize.ICON),
						holder.image, !stop);
			} else {
				holder.image.setImageResource(Drawable2.image_placeholder);
			}
		}
	}

	/**
	 * No listeners are attached, so taps on this cell produce no action.
	 */
	@Override
	protected void bindListeners(Object o) {

	}

	@Override
	protected Object createViewHolder(View root) {
		return createHolder(root);
	}

	@Override
	public String getKey() {
		// Items are told apart by game id. This call fails once `release` has cleared `item`.
		return item.getGameId();
	}

	@Override
	public void release() {
		item = null;
		super.release();
	}
}
