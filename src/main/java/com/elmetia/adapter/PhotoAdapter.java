/*
 * Shows one DraftImage as a square photo cell with a badge. The side length comes from the content
 * width and TopicLayout.columnCount. An image without a URL is stretched to fit and shows no
 * badge. An image with a URL shows the badge and is loaded cropped through the thumbnail cache. A
 * tap on the badge raises event 0 and a tap on the image raises event 1, both with the photo.
 */
package com.elmetia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvotec.util.SysUtils;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.Screen;
import com.elmetia.draft.topic.TopicLayout;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.DraftImage;
import com.elmetia.res.Resources2;
import com.elmetia.widget.StateImageView;

public class PhotoAdapter extends ListItem {

	public PhotoAdapter(CellInfo info, DraftImage photo) {
		setCellInfo(info);
		this.photo = photo;
		loader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
	}

	@Override
	public CellData getData() {
		return this.photo;
	}

	static class PhotoHolder {
		View itemView;
		ImageView imageView;
		StateImageView badgeView;
	};

	protected PhotoHolder createHolder(View itemView) {
		PhotoHolder holder = new PhotoHolder();
		holder.itemView = itemView;
		holder.imageView = (ImageView) itemView.findViewById(Resources2.Id.photo);
		holder.badgeView = (StateImageView) itemView.findViewById(Resources2.Id.photo_badge);
		return holder;
	}

	@Override
	protected void initHolder(Object holderData) {
		final PhotoHolder holder = (PhotoHolder) holderData;

		holder.badgeView.setOnClickListener(new ClickListener() {

			@Override
			public void handleClick(View v) {
				notifyEvent(0, photo);
			}
		});
		holder.imageView.setOnClickListener(new ClickListener() {

			@Override
			public void handleClick(View v) {
				notifyEvent(1, photo);
			}
		});
	}

	@Override
	protected void bindHolder(Object holderData, boolean scrolling) {
		PhotoHolder holder = (PhotoHolder) holderData;

		ViewGroup.LayoutParams ps = holder.imageView.getLayoutParams();
		// Width and height get the same value. Example: a content width of 1080, 24dp taken as
		// 72px and 3 columns give (1080 - 72) / 3 = 336; minus 5 is 331, plus 0.5 is 331.5, and
		// the cast gives 331. The added 0.5 makes the cast round to the nearest pixel.
		ps.height = ps.width = (int) (0.5 + (Screen.contentRect.width() - SysUtils.dip2px(AppContext.getContext(), 24.0F)) / TopicLayout.columnCount - 5.0);

		// The stored bitmap is set first in every case; only when there is a URL is the loader
		// then asked for the remote image.
		holder.imageView.setImageBitmap(photo.bitmap);

		if (photo.url == null) {
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.badgeView.setVisibility(View.GONE);
		} else {
			holder.badgeView.setVisibility(View.VISIBLE);
			holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The last argument is true only when the list is not scrolling.
			loader.loadImage(photo.url, ImageSize.photoSize, ImageSize.photoSize, holder.imageView, !scrolling);
		}
	}

	@Override
	protected Object buildHolder(View convertView) {
		return createHolder(convertView);
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void release() {
		photo = null;
		super.release();
	}

	@Override
	protected int getLayoutId() {
		return Resources2.Layout.photo_item;
	}
	
	private DraftImage photo;
}
