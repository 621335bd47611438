/*
 * Displays one featured collection in a list row: a thumbnail cover loaded through the shared
 * thumbnail cache, and its title. The holder caches the row's views, setListeners attaches one
 * click handler to the whole row, and bindData fills the views each time the row is shown. release
 * drops the collection; after that, binding does nothing and getTitle returns null.
 */
package com.elmetia.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.CollectionModel;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlBuilder;

/**
 * Row of a featured collection: its cover and title. A tap sends action 1 with the collection,
 * which its owner opens.
 */
public class CollectionItem extends ListItem {

	/**
	 * Caches the row's views, so a bind does not have to search the layout again.
	 */
	static class CollectionHolder {
		View root;
		ImageView cover;
		TextView title;
	}

	private CollectionModel collection;

	public CollectionItem(CellInfo cellInfo, CollectionModel collection) {
		setCellInfo(cellInfo);
		this.collection = collection;
		// One loader per item, created with the item as its owner and backed by the thumbnail
		// cache.
		imageLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
		imageLoader.setPlaceholderRes(R.drawable.image_placeholder);
	}

	@Override
	public CellData getData() {
		return collection;
	}

	@Override
	protected Object createHolder(View view) {
		CollectionHolder holder = new CollectionHolder();
		holder.root = view;
		holder.cover = (ImageView) view.findViewById(R.id.cover_image);
		holder.title = (TextView) view.findViewById(R.id.title);
		return holder;
	}

	@Override
	protected boolean matchesHolder(Object holder) {
		// Only a holder built by createHolder in this class is accepted for reuse.
		return holder instanceof CollectionHolder;
	}

	@Override
	protected void setListeners(Object h) {
		CollectionHolder holder = (CollectionHolder) h;
		holder.root.setOnClickListener(new ClickListener() {
			@Override
			public void onClicked(View v) {
				// The tap reads the collection field when it happens, so it sends whatever the
				// item holds at that moment.
				sendEvent(1, collection);
			}
		});
	}

	@Override
	protected void bindData(Object h, boolean busy) {
		CollectionHolder holder = (CollectionHolder) h;
		if (collection == null) {
			// After release, collection is null and the row keeps whatever it showed before.
			return;
		}
		holder.title.setText(collection.title);
		if (ImageUrlBuilder.isEmptyUrl(collection.imageUrl)) {
			// A collection with no image sets the placeholder directly, so a recycled row does not
			// keep the previous cover.
			holder.cover.setImageResource(R.drawable.image_placeholder);
		} else {
			// The URL asks for a square thumbnail of ImageSize.THUMB on each side; busy is passed
			// to the loader negated.
			imageLoader.displayImage(ImageUrlBuilder.build(collection.imageUrl, ImageSize.THUMB, ImageSize.THUMB),
					holder.cover, !busy);
		}
	}

	@Override
	public String getTitle() {
		// The row's title is the collection's id, not its display title.
		return collection == null ? null : collection.getId();
	}

	@Override
	public void release() {
		collection = null;
		super.release();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.kt_collection_item;
	}
}
