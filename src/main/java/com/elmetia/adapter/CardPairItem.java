/*
 * Builds and binds a row of two featured cards. buildHolder finds both card subtrees in the
 * inflated layout and sizes them from the screen width. attachListeners sends avatar taps through
 * performAction as action 2001 with the card's user, and cover taps as action 2002 with the whole
 * model. bindHolder fills each side: covers come straight from the shared image cache, with a
 * cancellable load id kept on the holder, and avatars go through an ImageLoader on the thumbnail
 * cache. release drops both models and releases whichever loaders are still held.
 */
package com.elmetia.adapter;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.tools.Tools;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.KTEmojiText;

/**
 * Row holding two featured cards side by side. The right model may be null, which hides the right
 * card's image, placeholder, divider, overlay, avatar, text and time. getData reports only the left
 * model.
 */
public class CardPairItem extends ListItem {
	private FeaturedModel leftItem;
	private FeaturedModel rightItem;
	/**
	 * Replaced on every bind of a side that has an avatar URL, so release only releases the most
	 * recent one.
	 */
	private ImageLoader imageLoader;
	/**
	 * Created in the constructor against the full image cache with this item as its target, and
	 * released in release.
	 */
	private ImageLoader defaultLoader;
	
	/**
	 * 构造
	 */
	public CardPairItem(FeaturedModel left, FeaturedModel right, CellInfo cellInfo) {
		super();
		setCellInfo(cellInfo);
		leftItem = left;
		rightItem = right;
		
		defaultLoader = new ImageLoader(this, ImageCacheManager.getInstance().getImageCache());
	}
	
	@Override
	public CellData getData() {
		return leftItem;
	}

	protected CardPairHolder buildHolder(View root) {
		CardPairHolder holder = new CardPairHolder();
		
		// 左
		View leftRoot = root.findViewById(Resources2.Id.cD);
		// Both cards use the same child ids, so each lookup is scoped to its card's root rather
		// than to the whole row.
		holder.leftImage = (ImageView) leftRoot.findViewById(Resources2.Id.cu);
		holder.leftPlaceholder = (ImageView) leftRoot.findViewById(Resources2.Id.cx);
		holder.leftDivider = leftRoot.findViewById(Resources2.Id.cv);
		holder.leftRoot = leftRoot;
		holder.leftAvatar = (ImageView) leftRoot.findViewById(Resources2.Id.kr);
		holder.leftText  = (KTEmojiText) leftRoot.findViewById(Resources2.Id.cy);
		holder.leftTime = (TextView) leftRoot.findViewById(Resources2.Id.cC);
		
		// 右
		View rightRoot = root.findViewById(Resources2.Id.cE);
		holder.rightImage = (ImageView) rightRoot.findViewById(Resources2.Id.cu);
		holder.rightPlaceholder = (ImageView) rightRoot.findViewById(Resources2.Id.cx);
		holder.rightDivider = rightRoot.findViewById(Resources2.Id.cv);
		holder.rightRoot = rightRoot;
		holder.rightAvatar = (ImageView) rightRoot.findViewById(Resources2.Id.kr);
		holder.rightText  = (KTEmojiText) rightRoot.findViewById(Resources2.Id.cy);
		holder.rightTime = (TextView) rightRoot.findViewById(Resources2.Id.cC);
		holder.rightOverlay = rightRoot.findViewById(Resources2.Id.cz);
		// Set once when the holder is built, from this item's right model; bindHolder sets it
		// again on every bind, so a reused holder follows whichever item is bound to it.
		holder.rightOverlay.setVisibility(rightItem == null ? View.GONE:View.VISIBLE);
		
		// 动态调整宽高
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT);
		// The card root's own params object is edited and then set on both roots, so the left and
		// right cards always share one width.
		params = holder.leftRoot.getLayoutParams();
		Resources resources = AppContext.getContext().getResources();
		// The screen width minus three gaps of the dimension is split between two cards: a 1080 px
		// screen with a 24 px gap gives (1080 - 72) / 2 = 504 px per card.
		params.width = (Screen.bounds.width() - resources.getDimensionPixelSize(Resources2.DimenIds.cA) * 3) / 2;
		holder.leftRoot.setLayoutParams(params);
		holder.rightRoot.setLayoutParams(params);
		
		// The height follows the ratio of the two integer resources, multiplying before dividing
		// so integer division truncates only once; with a ratio of 4 to 3, a 504 px card is 672 px
		// tall.
		int cardHeight = params.width * resources.getInteger(Resources2.IntegerIds.j) / resources.getInteger(Resources2.IntegerIds.i);
		params = holder.leftImage.getLayoutParams();
		// The image area is the card height minus a fixed dimension, and this one params object
		// goes to both images and both dividers, so all four get that height.
		params.height = cardHeight - resources.getDimensionPixelSize(Resources2.DimenIds.ce);
		holder.leftImage.setLayoutParams(params);
		holder.rightImage.setLayoutParams(params);
		holder.leftDivider.setLayoutParams(params);
		holder.rightDivider.setLayoutParams(params);
		
		return holder;
	}

	@Override
	protected void attachListeners(Object h) {
		final CardPairHolder holder = (CardPairHolder) h;
		
		// An avatar tap stops HorizontalListView scrolling first, then sends the card's user.
		holder.leftAvatar.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				HorizontalListView.setScrolling(false);
				performAction(2001, leftItem.user);
			}
		});
		holder.rightAvatar.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				HorizontalListView.setScrolling(false);
				// The right card can be empty; its avatar and cover then ignore taps, while the
				// left side always acts.
				if (rightItem != null) {
					performAction(2001, rightItem.user);
				}
			}
		});
		holder.leftImage.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				performAction(2002, leftItem);
			}
		});
		holder.rightImage.setOnClickListener(new ClickListener() {
			@Override
			public void onViewClick(View v) {
				if (rightItem != null) {
					performAction(2002, rightItem);
				}
			}
		});
	}

	@Override
	protected void bindHolder(Object h, boolean scrolling) {
		final CardPairHolder holder = (CardPairHolder) h;
		// A reused holder drops the loads of the row it showed before, so their covers never land
		// here.
		ImageCacheManager.getImageCache().cancel(holder.leftLoad);
		ImageCacheManager.getImageCache().cancel(holder.rightLoad);
		
		// A null left model leaves the left card showing whatever it was last bound with.
		if (leftItem != null) {
			// With a cover URL, the placeholder is hidden and the cover loads asynchronously. Until
			// it arrives the view shows the cover if it is in memory, else none; a failed load
			// leaves it so.
			if (!TextUtils.isEmpty(leftItem.cover.getUrl())) {
				holder.leftPlaceholder.setVisibility(View.GONE);
				String cover = ImageUrlBuilder.build(leftItem.cover.getUrl(), ImageSize.COVER, ImageSize.COVER);
				holder.leftImage.setImageBitmap(ImageCacheManager.getImageCache().get(cover));
				holder.leftLoad = ImageCacheManager.getImageCache().load(cover,
						new BitmapLoadCallback() {
							@Override
							public void onLoaded(String url, Bitmap bmp) {
								if (bmp != null) {
									// A null bitmap keeps whatever the view already shows.
									holder.leftImage.setImageBitmap(bmp);
								}
							}
							@Override
							public void onFailed(String url) {
							}
				});
			} else {
				holder.leftImage.setImageBitmap(null);
				holder.leftPlaceholder.setVisibility(View.VISIBLE);
				// Without a cover, the image is cleared and given a solid background color, and
				// the placeholder is shown instead.
				holder.leftImage.setBackgroundColor(0xFF242424);
			}
			
			if (!TextUtils.isEmpty(leftItem.user.headUrl)) {
				// A fresh loader is made for each avatar, tied to this holder's avatar view, and
				// it overwrites the one kept from the previous bind.
				imageLoader = new ImageLoader(holder.leftAvatar, ImageCacheManager.getInstance().getThumbnailCache());
				imageLoader.setPlaceholderRes(Resources2.Drawable2.bq);
				imageLoader.displayImage(ImageUrlBuilder.build(leftItem.user.headUrl, ImageSize.SMALL, ImageSize.SMALL), holder.leftAvatar, !scrolling);
			}
			else {
				holder.leftAvatar.setImageResource(Resources2.Drawable2.bq);
			}
			// An empty text falls back to the model's fallbackText.
			if (!TextUtils.isEmpty(leftItem.text)) {
				holder.leftText.setEmojiText(leftItem.text);
			} else {
				holder.leftText.setEmojiText(leftItem.fallbackText);
			}
			holder.leftTime.setText(Tools.formatTime(leftItem.time));
		}
		
		if (rightItem != null) {
			// Each right-side view is made visible again, because a reused holder may come from a
			// row whose right card was hidden.
			holder.rightImage.setVisibility(View.VISIBLE);
			holder.rightDivider.setVisibility(View.VISIBLE);
			holder.rightOverlay.setVisibility(View.VISIBLE);
			holder.rightAvatar.setVisibility(View.VISIBLE);
			holder.rightText.setVisibility(View.VISIBLE);
			holder.rightTime.setVisibility(View.VISIBLE);
			
			if (!TextUtils.isEmpty(rightItem.cover.getUrl())) {
				holder.rightPlaceholder.setVisibility(View.GONE);
				String cover = ImageUrlBuilder.build(rightItem.cover.getUrl(), ImageSize.COVER, ImageSize.COVER);
				holder.rightImage.setImageBitmap(ImageCacheManager.getImageCache().get(cover));
				holder.rightLoad = ImageCacheManager.getImageCache().load(cover,
						new BitmapLoadCallback() {
							@Override
							public void onLoaded(String url, Bitmap bmp) {
								if (bmp != null) {
									holder.rightImage.setImageBitmap(bmp);
								}
							}
							@Override
							public void onFailed(String url) {
							}
				});
			} else {
				holder.rightImage.setImageBitmap(null);
				holder.rightPlaceholder.setVisibility(View.VISIBLE);
				holder.rightImage.setBackgroundColor(0xFF242424);
			}
			
			if (!TextUtils.isEmpty(rightItem.user.headUrl)) {
				imageLoader = new ImageLoader(holder.rightAvatar, ImageCacheManager.getInstance().getThumbnailCache());
				imageLoader.setPlaceholderRes(Resources2.Drawable2.bq);
				imageLoader.displayImage(ImageUrlBuilder.build(rightItem.user.headUrl, ImageSize.SMALL, ImageSize.SMALL), holder.rightAvatar, !scrolling);
			}
			else {
				holder.rightAvatar.setImageResource(Resources2.Drawable2.bq);
			}
			if (!TextUtils.isEmpty(rightItem.text)) {
				holder.rightText.setEmojiText(rightItem.text);
			} else {
				holder.rightText.setEmojiText(rightItem.fallbackText);
			}
			holder.rightTime.setText(Tools.formatTime(rightItem.time));
		} else {
			// Without a right model every right-side view is hidden, placeholder included; the
			// right card root itself is not hidden, so it keeps its width and the left card does
			// not resize.
			holder.rightImage.setVisibility(View.GONE);
			holder.rightDivider.setVisibility(View.GONE);
			holder.rightOverlay.setVisibility(View.GONE);
			holder.rightAvatar.setVisibility(View.GONE);
			holder.rightText.setVisibility(View.GONE);
			holder.rightTime.setVisibility(View.GONE);
			holder.rightPlaceholder.setVisibility(View.GONE);
		}
		
	}
	
	//创建或者返回holder
	@Override
	protected Object createHolder(View view)
	{
		return buildHolder(view);
	}
	
	@Override
	public String getTitle() {
		// Rows of this kind supply no title.
		return null;
	}
	
	@Override
	public void release() {
		// With both models cleared, later binds skip filling either card.
		leftItem = null;
		rightItem = null;
		if (imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}
		if (defaultLoader != null) {
			defaultLoader.release();
			defaultLoader = null;
		}
		super.release();
	}
	
	@Override
	protected int getLayoutId() {
		return Resources2.Layout.aN;
	}
	
	/**
	 * Keeps direct references to both cards' views, so binding needs no further view lookups.
	 */
	static class CardPairHolder {
		// 左右台子
		public View leftRoot;
		public View rightRoot;
		// 左侧
		public ImageView leftImage;
		public ImageView leftPlaceholder;
		public View leftDivider;
		public ImageView leftAvatar;
		public KTEmojiText leftText;
		public TextView leftTime;
		// 右侧
		public ImageView rightImage;
		public ImageView rightPlaceholder;
		public View rightDivider;
		public ImageView rightAvatar;
		public KTEmojiText rightText;
		public TextView rightTime;
		public View rightOverlay;
		// The cover loads that the last bind started, cancelled when the holder is bound again.
		public long leftLoad;
		public long rightLoad;
	}
}
