/*
 * Shows a game icon with a selection badge in a list cell. onAction with action 1 sets the
 * selection from param, and any positive value means selected. The next bindHolder loads the icon
 * from the thumbnail cache and shows or hides the badge to match. getTitle takes its title from
 * the game model.
 */
package com.elmetia.adapter;

import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.GameModel;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;

public class ToggleImageItem extends ListItem{
	
	private GameModel media;
	/**
	 * Changed only by onAction; the views show it on the next bind.
	 */
	private boolean selected;
	
	public ToggleImageItem(GameModel media) {
		super();
		this.media = media;
	}
	
	@Override
	public CellData getData() {
		return media;
	}
	
	protected ToggleImageHolder buildHolder(View root) {
		ToggleImageHolder holder = new ToggleImageHolder();
		holder.image = (ImageView) root.findViewById(Resources2.Id.gr);
		holder.badge = (ImageView) root.findViewById(Resources2.Id.gj);
		return holder;
	}

	@Override
	public void onAction(int action, int param, Object data) {
		// The base handling runs first, then action 1 updates the selection; other actions change
		// nothing here.
		super.onAction(action, param, data);
		switch (action) {
		case 1:
			// For example, param 1 selects, while 0 or -1 deselects.
			selected = param > 0;
			break;
		}
	}
	
	@Override
	protected void attachListeners(Object h) {
	}

	@Override
	protected void bindHolder(Object h, boolean scrolling) {
		ToggleImageHolder holder = (ToggleImageHolder) h;
		// A new loader is made on each bind, tied to this holder's image view.
		new ImageLoader(holder.image, ImageCacheManager.getThumbnailCache())
			.displayImage(ImageUrlBuilder.build(media.iconUrl, ImageSize.SMALL, ImageSize.SMALL), holder.image);
		// INVISIBLE rather than GONE keeps the badge's space, so the layout does not shift when
		// the selection changes.
		holder.badge.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected Object createHolder(View view) {
		return buildHolder(view);
	}

	@Override
	public String getTitle() {
		return media.getSectionTitle();
	}

	class ToggleImageHolder {
		ImageView image;
		ImageView badge;
	}

	@Override
	protected int getLayoutId() {
		return Resources2.Layout.bF;
	}
}
