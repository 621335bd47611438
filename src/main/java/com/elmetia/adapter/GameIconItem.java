/*
 * Displays one game's icon as a rounded-corner image in a list cell. createHolder finds the image
 * view and sets a density-scaled corner radius. bindHolder creates the image loader on the first
 * bind, then shows the icon from the thumbnail cache, or the placeholder when there is no icon
 * URL. release clears the game, after which binding does nothing.
 */
package com.elmetia.adapter;

import android.text.TextUtils;
import android.view.View;

import com.lanvotec.util.SysUtils;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.GameModel;
import com.elmetia.res.Res.Drawable2;
import com.elmetia.res.Res.Id;
import com.elmetia.res.Res.Layout;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.widget.KTRoundRectImageView;

/**
 * Single rounded-corner icon for a GameModel.
 */
public class GameIconItem extends ListItem {	
	/**
	 * Holds the single rounded image view of the image_item layout.
	 */
	static class ImageItemHolder {
		KTRoundRectImageView image;
	}
	
	/**
	 * Null after release; bindHolder checks for that before touching it.
	 */
	protected GameModel game;
	public GameIconItem(GameModel game){
		this.game = game;
	}
	
	@Override
	public CellData getData() {
		return game;
	}
	
	@Override
	protected Object buildHolder(View view) {
		return createHolder(view);
	}
	
	/**
	 * The layout's round_image must be a KTRoundRectImageView, or the cast throws.
	 */
	protected ImageItemHolder createHolder(View view){
		ImageItemHolder holder = new ImageItemHolder();
		holder.image = (KTRoundRectImageView) view.findViewById(Id.round_image);
		// A 4dp radius is converted to pixels, so corners look alike across screen densities.
		holder.image.setCornerRadius((float) SysUtils.dip2px(AppContext.getContext(), 4.0f));
		return holder;
	}

	@Override
	protected void clearHolder(Object holderData) {
		
	}
	
	@Override
	protected void bindHolder(Object holderData, boolean useCache) {
		ImageItemHolder holder = (ImageItemHolder)holderData;
		if (game == null || holder == null){
			return;
		}
		// The loader is created on the first bind and tied to that holder's image view. Later
		// binds reuse it.
		if (itemLoader == null){
			itemLoader = new ImageLoader(holder.image, ImageCacheManager.getInstance().getThumbnailCache());
			itemLoader.setPlaceholderRes(Drawable2.image_placeholder);
		}
		// A null or empty icon URL shows the placeholder in place of an earlier game's icon.
		if (!TextUtils.isEmpty(game.iconUrl)) {
			// The icon is requested square, at ImageSize.iconSize on each side; useCache is passed
			// to the loader negated.
			itemLoader.displayImage(ImageUrlBuilder.build(game.iconUrl, ImageSize.iconSize, ImageSize.iconSize), holder.image, !useCache);
		} else {
			holder.image.setImageResource(Drawable2.image_placeholder);
		}
		
		
	}
	
	@Override
	public String getTitle() {
		// game is null after release, so this throws then.
		return game.getName();
	}
	
	@Override
	public void release() {
		// The game is dropped before the parent releases.
		game = null;
		super.release();
	}

	@Override
	protected int getLayoutId() {
		return Layout.image_item;
	}

}
