/*
 * Renders a cross-promotion cell with a cover image, a title and a description, which opens the
 * promotion's URL when clicked. The framework builds the holder, binds listeners and data;
 * handleAction ignores every action. A pre-draw listener on the description sends action 110
 * before each frame. A click logs an analytics event that carries the cell's row and then opens
 * the URL.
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
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.Screen;
import com.elmetia.draft.ThumbnailLoader;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.PromotionModel;
import com.elmetia.res.Resources2;
import com.elmetia.stats.Analytics;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.widget.TouchBlocker;

import java.util.HashMap;
import java.util.Vector;

public class PromotionCellAdapter extends ListItem {
	
	/**
	 * Loads the cover image from the thumbnail cache; it is the only loader returned by
	 * getImageLoaders.
	 */
	protected ImageLoader imageLoader;
	private PromotionModel promotion;
	private ExpandState expandState = new ExpandState();
	/**
	 * The list row passed in at construction; it is sent only as the row value of the analytics
	 * event.
	 */
	private int row;
	private Vector<ViewTreeObserver.OnPreDrawListener> preDrawListeners = new Vector<ViewTreeObserver.OnPreDrawListener>();
	/** The view whose tree observer holds preDrawListeners. */
	private View preDrawView;
	
	public PromotionCellAdapter(PromotionModel promotion, CellInfo cellInfo, int row) {
		this.promotion = promotion;
		this.row = row;
		setCellInfo(cellInfo);		
		imageLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
		thumbnailLoader = new ThumbnailLoader(this, ImageCacheManager.getImageCache(), Screen.width);
	}

	static class ViewHolder {
		ImageView coverImage;
		TextView titleText;
		TextView subtitleText;
		View clickArea;
		View rootView;
		LinearLayout container;
	}
	
	@Override
	public CellData getItem() {
		return promotion;
	}
	
	protected ViewHolder buildHolder(View convertView)
	{
		ViewHolder holder = new ViewHolder();
		holder.rootView = convertView;
		holder.coverImage = (ImageView) convertView.findViewById(Resources2.Id.coverImage);
		// The nameText view holds the title and titleText holds the description.
		holder.titleText = (TextView) convertView.findViewById(Resources2.Id.nameText);
		holder.subtitleText = (TextView) convertView.findViewById(Resources2.Id.titleText);
		holder.clickArea = convertView.findViewById(Resources2.Id.clickArea);
		holder.container = (LinearLayout) convertView.findViewById(Resources2.Id.promotionContainer);
		return holder;
	}
	
	@Override
	public void handleAction(int action, int tag, Object extra)
	{
	}
	
	@Override
	protected void bindListeners(Object holder)
	{
		ViewHolder realHolder = (ViewHolder) holder;
		if (realHolder != null) {
			// The click area and the cover image both lead to openPromotion.
			realHolder.clickArea.setOnClickListener(new ClickListener() {
				
				@Override
				public void onClicked(View v) {
					openPromotion();
				}
			});
			realHolder.coverImage.setOnClickListener(new ClickListener() {
				
				@Override
				public void onClicked(View v) {
					openPromotion();
				}
			});
			realHolder.clickArea.setOnTouchListener(new TouchBlocker());

			// Any click listener left on the container from an earlier bind is removed, so only
			// the click area and the cover respond.
			realHolder.container.setOnClickListener(null);
			// The listener of an earlier bind goes first, so each cell keeps at most one.
			removePreDrawListeners(preDrawView, preDrawListeners);
			ViewTreeObserver observer = realHolder.subtitleText.getViewTreeObserver();
			// Sends action 110 with the promotion before each draw of the description; returning
			// true lets the draw go on.
			ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
					performAction(110, promotion);
					return true;
				}
			};
			observer.addOnPreDrawListener(listener);
			preDrawListeners.add(listener);
			preDrawView = realHolder.subtitleText;
		}
	}
	
	@Override
	protected void bindData(Object holder, boolean fromCache)
	{
		ViewHolder realHolder = (ViewHolder) holder;
		if (promotion != null && realHolder != null) {
			// The cover is loaded only for a non-empty URL. Otherwise coverImage shows the placeholder.
			if(promotion.imageUrl != null && !"".equals(promotion.imageUrl)) {
				imageLoader.displayImage(ImageUrlBuilder.resizeUrl(promotion.imageUrl, ImageSize.small, ImageSize.small), 
						realHolder.coverImage, !fromCache);
			} else {
				realHolder.coverImage.setImageResource(Resources2.Drawable2.image_placeholder);
			}
			realHolder.titleText.setText(promotion.title);
			realHolder.subtitleText.setText(promotion.description);
		}
	}
	
	@Override
	protected Object createViewHolder(View convertView)
	{
		return buildHolder(convertView);
	}

	@Override
	public String getItemKey() {
		// Uses the promotion id string directly as the key; this needs promotion, so it fails
		// after release.
		return promotion.getId();
	}
	
	@Override
	protected boolean isHolder(Object holder)
	{
		return holder instanceof ViewHolder;
	}
	
	@Override
	public void release()
	{
		promotion = null;
		// Detaches the pre-draw listener from the saved view before that reference is cleared.
		removePreDrawListeners(preDrawView, preDrawListeners);
		preDrawView = null;
		super.release();
	}

	@Override
	protected int getLayoutId() {
		return Resources2.Layout.promotionItem;
	}
	
	@Override
	protected ImageLoader[] getImageLoaders() {
		return new ImageLoader[]{imageLoader};
	}
	
	/**
	 * Does nothing once release has cleared promotion. Otherwise it logs the event with "download"
	 * set to "browser" and the row as text, e.g. row 3 as "3", and then opens promotion.url.
	 */
	public void openPromotion() {
		if(promotion != null) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("download", "browser");
			data.put("row", "" + row);
			Analytics.logEvent(AppContext.getContext(), "elmetia_cross_promotion_topic", data);
			ImageUrlBuilder.openUrl(promotion.url);
		}
	}
}
