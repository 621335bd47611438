/*
 * Shows one featured card as a grid cell. createHolder looks up the card_item views and sizes the
 * cell, clearHolder wires avatar and cover taps to events carrying the user or the card, and
 * bindHolder fills the cover, avatar and text from the FeaturedModel. The cover goes through the
 * image cache with a cancellable load whose handle is kept in the holder, while the avatar uses a
 * thumbnail-cache ImageLoader kept in avatarLoader. release drops the card and frees both loaders
 * before the base release.
 */
package com.elmetia.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanvotec.util.bitmap.BitmapLoadCallback;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.Screen;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.FeaturedModel;
import com.elmetia.res.Res.DimenIds;
import com.elmetia.res.Res.Drawable2;
import com.elmetia.res.Res.Id;
import com.elmetia.res.Res.Layout;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.KTEmojiText;

public class CardItem extends ListItem {

	/**
	 * Caches the views of one inflated card_item layout so each bind skips the lookups;
	 * createHolder fills it once.
	 */
	static class CardItemHolder {
		public ImageView cover;
		public ImageView placeholder;
		public ImageView avatar;
		public KTEmojiText text;
		public RelativeLayout layout;
		public View root;
		// The cover load that the last bind started, cancelled when the holder is bound again.
		public long coverLoad;
	}

	private ImageLoader imageLoader;
	private ImageLoader avatarLoader;

	/**
	 * The card this row shows. bindHolder does nothing while it is null, which it is after
	 * release.
	 */
	private FeaturedModel card;

	public CardItem(FeaturedModel card, CellInfo cellInfo) {
		setCellInfo(cellInfo);

		this.card = card;
		imageLoader = new ImageLoader(this, ImageCacheManager.getInstance().getImageCache());
	}

	@Override
	public CellData getData() {
		return card;
	}

	@Override
	protected Object buildHolder(View view) {
		return createHolder(view);
	}

	protected CardItemHolder createHolder(View view) {
		CardItemHolder holder = new CardItemHolder();
		holder.root = view;
		holder.cover = (ImageView) view.findViewById(Id.cover_image);
		holder.placeholder = (ImageView) view.findViewById(Id.cover_placeholder);
		holder.avatar = (ImageView) view.findViewById(Id.avatar_image);
		holder.text = (KTEmojiText) view.findViewById(Id.card_text);
		holder.layout = (RelativeLayout) view.findViewById(Id.card_layout);
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		Resources resources = AppContext.getContext().getResources();
		int screenWidth = Screen.bannerSize.width();
		// The cell takes half of the banner width left over after three card spacings, e.g. width
		// 1080 and spacing 24 give (1080 - 72) / 2 = 504 pixels.
		params.width = (screenWidth - resources.getDimensionPixelSize(DimenIds.card_spacing) * 3) / 2;
		holder.layout.setLayoutParams(params);
		return holder;
	}

	@Override
	protected void clearHolder(Object holderData) {
		final CardItemHolder holder = (CardItemHolder) holderData;
		// Avatar taps first unblock HorizontalListView and then send event 3001 with the card's
		// user; cover taps send 3002 with the card itself.
		holder.avatar.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				HorizontalListView.setBlocked(false);
				sendEvent(3001, card.user);
			}
		});
		holder.cover.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				sendEvent(3002, card);

			}

		});

	}

	@Override
	protected void bindHolder(Object holderData, boolean useCache) {
		final CardItemHolder holder = (CardItemHolder) holderData;
		// A reused holder drops the load of the card it showed before, so that cover never lands
		// here.
		ImageCacheManager.getImageCache().cancel(holder.coverLoad);
		if (card != null) {
			// The cover is loaded straight from the image cache. Until it arrives the view shows
			// the cover if it is in memory, else none; a failed load leaves it so.
			if (card.imageUrl != null && !"".equals(card.imageUrl)) {
				holder.placeholder.setVisibility(View.GONE);
				

				// The same coverSize is passed for both dimensions, and the built URL is the cache
				// key for both the instant get and the load.
				String cover = ImageUrlBuilder.build(card.imageUrl, ImageSize.coverSize, ImageSize.coverSize);
				holder.cover.setImageBitmap(ImageCacheManager.getImageCache().get(cover));
				holder.coverLoad = ImageCacheManager.getImageCache().load(cover, new BitmapLoadCallback() {
					@Override
					public void onLoadStarted(String key) {

					}

					@Override
					public void onLoadFinished(String key, Bitmap b) {
						if (b != null) {
							holder.cover.setImageBitmap(b);
						}
					}

				});
			} else {
				holder.cover.setImageBitmap(null);
				holder.placeholder.setVisibility(View.VISIBLE);
				holder.cover.setBackgroundColor(0xFF242424);
			}

			// Each bind with an avatar URL makes a fresh thumbnail loader and keeps it in
			// avatarLoader, so release frees the one from the latest bind; the third argument is
			// the negation of useCache.
			if (!TextUtils.isEmpty(card.user.headUrl)) {
				avatarLoader = new ImageLoader(holder.avatar, ImageCacheManager.getInstance().getThumbnailCache());
				avatarLoader.setPlaceholderRes(Drawable2.avatar_placeholder);
				avatarLoader.displayImage(ImageUrlBuilder.build(card.user.headUrl, ImageSize.iconSize, ImageSize.iconSize), holder.avatar, !useCache);
			} else {
				holder.avatar.setImageResource(Drawable2.avatar_placeholder);
			}

			// TextUtils.isEmpty treats null and "" alike, so either one falls back to the summary.
			if(!TextUtils.isEmpty(card.content))
				holder.text.setText(card.content);
			else
				holder.text.setText(card.summary);
		
		}
	}


	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void release() {
		
		card = null;

		// Loaders are nulled once released, so a repeated release call skips them.
		if (avatarLoader != null) {
			avatarLoader.release();
			avatarLoader = null;
		}
		if (imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}

		super.release();

	}

	@Override
	protected int getLayoutId() {
		return Layout.card_item;
	}

}
