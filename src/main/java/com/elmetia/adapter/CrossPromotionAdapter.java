/*
 * Shows one CrossPromotion as a list row with a title, a subtitle, a cover image and a set of
 * images, and lets the subtitle expand. A tap on the cover or the more view logs an analytics
 * event with the row number and opens the promotion link. The cover goes through imageLoader on
 * the thumbnail cache. The images go through a ThumbnailLoader on the image cache, sized to
 * Screen.promotionImageWidth. Event 4 rebinds the subtitle as expandable text, and bindHolder sets
 * the subtitle's line limit; both read the same expandState.
 */
package com.elmetia.adapter;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ExpandState;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.cell.CellBinder;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.Screen;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.draft.ThumbnailLoader;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.CrossPromotion;
import com.elmetia.res.Resources2;
import com.elmetia.stats.Analytics;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.widget.KTNoScrollGridView;
import com.elmetia.widget.TouchBlocker;

import java.util.HashMap;
import java.util.Vector;

public class CrossPromotionAdapter extends ListItem {

	public CrossPromotionAdapter(CrossPromotion model, CellInfo info, int row)
	{
		this.model = model;
		this.row = row;
		setCellInfo(info);
		// Two loaders with different caches: this one serves only the cover and is the one
		// reported by getImageLoaders, while the inherited loader field serves the image list in
		// bindHolder.
		imageLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
		loader = new ThumbnailLoader(this, ImageCacheManager.getImageCache(), Screen.promotionImageWidth);
	}

	@Override
	public CellData getData() {
		return this.model;
	}

	static class CrossPromotionHolder {
		View itemView;
		TextView expandToggle;
		TextView nameView;
		TextView subtitleView;
		View moreView;
		ImageView coverView;
		ImageView singleImageView;

		LinearLayout imagesContainer;
		KTNoScrollGridView imagesGrid;
		ImageView[] images;
	}

	protected CrossPromotionHolder createHolder(View itemView) {
		CrossPromotionHolder holder = new CrossPromotionHolder();
		holder.itemView = itemView;
		holder.expandToggle = (TextView) itemView.findViewById(Resources2.Id.promotion_title);
		holder.nameView = (TextView) itemView.findViewById(Resources2.Id.name);
		holder.subtitleView = (TextView) itemView.findViewById(Resources2.Id.content);
		holder.moreView = itemView.findViewById(Resources2.Id.promotion_more);
		holder.coverView = (ImageView) itemView.findViewById(Resources2.Id.avatar);
		holder.singleImageView = (ImageView) itemView.findViewById(Resources2.Id.promotion_single_image);

		holder.imagesContainer = (LinearLayout) itemView.findViewById(Resources2.Id.promotion_images_container);
		holder.imagesGrid = (KTNoScrollGridView) itemView.findViewById(Resources2.Id.promotion_images_grid);
		holder.images = new ImageView[5];
		return holder;
	}

	@Override
	public void onEvent(int eventType, int param, Object data) {
		switch (eventType) {
		case 4:
			if (null == model) {
				return;
			}
			// The event data must be the row's View, and its tag must be this holder; a null
			// model, view or tag ends the event with nothing changed.
			View bindView = (View) data;
			if (null == bindView) {
				return;
			}
			CrossPromotionHolder holder = (CrossPromotionHolder) bindView.getTag();
			if (null == holder) {
				return;
			}
			// Rebinds the subtitle as expandable text with its toggle, sharing this cell's
			// expand state and its pre-draw listeners.
			CellBinder.bindExpandableText(holder.subtitleView, model.subtitle, holder.expandToggle, expandState, preDrawListeners);
			break;
		}
	}

	@Override
	protected void initHolder(Object holderData) {
		CrossPromotionHolder holder = (CrossPromotionHolder) holderData;
		if (null == holder) {
			return;
		}
		holder.moreView.setOnClickListener(new ClickListener() {

			@Override
			public void handleClick(View v) {
				trackDownload();
			}
		});
		holder.coverView.setOnClickListener(new ClickListener() {

			@Override
			public void handleClick(View v) {
				trackDownload();
			}
		});
		holder.moreView.setOnTouchListener(new TouchBlocker());
		holder.imagesContainer.setOnClickListener(null);

		// A pre-draw listener is added each time a holder is initialised and kept in
		// preDrawListeners, after the one of an earlier bind is removed. That list is handed to
		// bindExpandableText. Returning true lets every frame draw; the listener only raises event
		// 110 with the model.
		removePreDrawListeners(preDrawView, preDrawListeners);
		ViewTreeObserver observer = holder.subtitleView.getViewTreeObserver();
		ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				notifyEvent(110, model);
				return true;
			}
		};
		observer.addOnPreDrawListener(listener);
		preDrawListeners.add(listener);
		preDrawView = holder.subtitleView;

	}

	@Override
	protected void bindHolder(Object holderData, boolean scrolling) {
		if (null == model) {
			return;
		}

		CrossPromotionHolder holder = (CrossPromotionHolder) holderData;
		if (null == holder) {
			return;
		}
		holder.nameView.setText(model.title);
		holder.subtitleView.setText(model.subtitle);

		// The cover is requested only for a non-empty URL. Otherwise coverView shows the
		// placeholder.
		if (null != model.coverUrl && !"".equals(model.coverUrl)) {
			// The URL asks for an icon-sized square, and the last argument is true only when the
			// list is not scrolling.
			imageLoader.displayImage(ImageUrlBuilder.buildUrl(model.coverUrl, ImageSize.iconSize, ImageSize.iconSize), holder.coverView, !scrolling);
		} else {
			holder.coverView.setImageResource(Resources2.Drawable2.image_placeholder);
		}
		// bindImageList gets both the single image view and the grid, together with the promotion
		// image width and the ThumbnailLoader.
		CellBinder.bindImageList(this.model.images, holder.singleImageView, holder.imagesGrid, scrolling, Screen.promotionImageWidth, loader);
		// Collapsed shows UiHelper.COLLAPSED_LINES lines and expanded has no limit; this reapplies
		// the state kept in expandState each time a recycled view is bound.
		holder.subtitleView.setMaxLines(expandState.expanded ? Integer.MAX_VALUE : UiHelper.COLLAPSED_LINES);
	}

	@Override
	protected Object buildHolder(View convertView) {
		return createHolder(convertView);
	}

	@Override
	public String getTitle() {
		return model.getName();
	}

	@Override
	protected boolean matchesHolder(Object holderData) {
		// Lets the list reuse only views built by this class's createHolder, because the other
		// methods cast holderData to CrossPromotionHolder.
		return holderData instanceof CrossPromotionHolder;
	}

	@Override
	public void release() {
		// Clearing model first makes later onEvent, bindHolder and trackDownload calls return
		// early; the pre-draw listeners are then detached from the view they were added to.
		model = null;
		removePreDrawListeners(preDrawView, preDrawListeners);
		preDrawView = null;
		super.release();
	}

	@Override
	protected int getLayoutId() {
		return Resources2.Layout.cross_promotion_item;
	}

	@Override
	protected ImageLoader[] getImageLoaders() {
		// Only the cover loader is listed here; the ThumbnailLoader used for the images is not.
		return new ImageLoader[] { imageLoader };
	}

	/**
	 * Logs "elmetia_cross_promotion_topic" with download=browser and the row as text (row 3 gives
	 * "3"), then opens the promotion link.
	 */
	public void trackDownload() {
		if (model == null)
			return;

		HashMap<String, String> data = new HashMap<String, String>();
		data.put("download", "browser");
		data.put("row", row + "");

		Analytics.trackEvent(AppContext.getContext(), "elmetia_cross_promotion_topic", data);
		ImageUrlBuilder.openUrl(model.link);
	}

	/**
	 * Row position given at construction; it is used only as the analytics row value.
	 */
	private int row;
	private CrossPromotion model;
	/**
	 * Held by the cell rather than the holder, so the expanded or collapsed subtitle survives view
	 * recycling.
	 */
	private ExpandState expandState = new ExpandState();
	private Vector<ViewTreeObserver.OnPreDrawListener> preDrawListeners = new Vector<ViewTreeObserver.OnPreDrawListener>();
	/** The view whose tree observer holds preDrawListeners. */
	private View preDrawView;

	protected ImageLoader imageLoader;
}
