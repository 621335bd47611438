/*
 * Each instance is one list cell for a video attachment: it shows the file name, the size in
 * megabytes, a square thumbnail sized to the screen width, and either a check box or a delete
 * button. The list calls `createViewHolder` to find the views, then `bindData` to fill them and
 * `bindListeners` to attach click handlers. `onUpdate` changes the `selected` flag, which
 * `bindData` reads on its next call. Clicks are passed up through `notifyAction` together with the
 * `VideoModel`.
 */
package com.elmetia.adapter;

import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.Screen;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.VideoModel;
import com.elmetia.res.Resources2.Drawable2;
import com.elmetia.res.Resources2.Id;
import com.elmetia.res.Resources2.Layout;
import com.elmetia.tools.PathUtils;

public class AttachmentItem extends ListItem {

	private VideoModel item;
	/**
	 * Only `onUpdate` changes this flag. `bindData` uses it to choose the darkening filter and the
	 * check box state, so a change is seen only when the cell is bound again.
	 */
	private boolean selected;
	/**
	 * Fixed when the item is built. It decides whether the check box is shown and gets a click
	 * handler, and whether the thumbnail can be darkened.
	 */
	private boolean showCheck;

	public AttachmentItem(CellInfo cell, VideoModel vm, boolean showCheck) {
		setCellInfo(cell);
		this.item = vm;
		this.showCheck = showCheck;
		ImageCacheManager.getInstance();
		// Thumbnails go through the shared thumbnail cache. The placeholder set on the next line
		// is what the loader shows until a thumbnail is ready.
		itemLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
		itemLoader.setPlaceholderRes(Drawable2.video_placeholder);
	}

	@Override
	public CellData getData() {
		return item;
	}

	@Override
	protected int getLayoutId() {
		return Layout.attachment_item;
	}

	static class AttachmentHolder {
		ImageView thumb;
		ImageView deleteButton;
		ImageView checkBox;
		TextView name;
		TextView sizeText;
		View root;
	}

	protected AttachmentHolder createHolder(View root) {
		AttachmentHolder holder = new AttachmentHolder();
		holder.root = root;
		holder.thumb = (ImageView) root.findViewById(Id.attachment_thumb);
		holder.checkBox = (ImageView) root.findViewById(Id.attachment_check);
		holder.name = (TextView) root.findViewById(Id.attachment_name);
		holder.sizeText = (TextView) root.findViewById(Id.attachment_size);
		holder.deleteButton = (ImageView) root.findViewById(Id.attachment_delete);
		return holder;
	}

	@Override
	public void onUpdate(final int what, int arg1, Object arg2) {
		// A `what` of 2 clears the selection and 3 sets it. Any other value is ignored, and `arg1`
		// and `arg2` are not read.
		switch (what) {
		case 2:
			selected = false;
			break;
		case 3:
			selected = true;
			break;
		}

	}

	/**
	 * Darkens the image when a color matrix is given, otherwise clears its color filter.
	 */
	private void applyColorMatrix(ImageView v, ColorMatrix cm) {
		Drawable drawable = v.getDrawable();
		if (cm == null) {
			drawable.setColorFilter(null);
		} else {
			float contrast = 1.3888888f;
			// With a contrast of 1.3888888 this gives (-0.694 + 0.5) * 255 ≈ -49.6. The diagonal
			// of the matrix stays 1, so the filter only lowers each of R, G and B by about 49.6,
			// and alpha is left as it is.
			float translate = (-.5f * contrast + 0.5f) * 255.f;
			float array[] = { 1, 0, 0, 0, translate, 0, 1, 0, 0, translate, 0, 0, 1, 0, translate, 0, 0, 0, 1, 0 };
			// `set` replaces every entry of the given matrix, so whatever the caller passed in is
			// overwritten.
			cm.set(array);
			drawable.setColorFilter(new ColorMatrixColorFilter(cm));
		}
		// Invalidating makes the drawable redraw with the new filter, or with none, without the
		// view being bound again.
		drawable.invalidateSelf();
	}

	@Override
	protected void bindListeners(final Object o) {
		final AttachmentHolder holder = (AttachmentHolder) o;
		// Enabled items respond to taps on the thumbnail and, when `showCheck` is set, on the
		// check box. Disabled items respond only to the delete button, which `bindData` shows only
		// for disabled items.
		if (item.enabled) {
			holder.thumb.setOnClickListener(new ClickListener() {
				@Override
				public void onClicked(View v) {
					AttachmentItem.this.notifyAction(0, item);
				}
			});
			if (showCheck) {
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The check mark is cleared on the view at once. The `selected` field
						// changes only when a later `onUpdate` arrives.
						holder.checkBox.setSelected(false);
						AttachmentItem.this.notifyAction(1, item);
					}
				});
			}
		} else {
			holder.deleteButton.setOnClickListener(new ClickListener() {
				@Override
				public void onClicked(View v) {
					AttachmentItem.this.notifyAction(0, item);
				}
			});
		}
	}

	@Override
	protected void bindData(Object o, boolean stop) {
		AttachmentHolder holder = (AttachmentHolder) o;
		String fn = PathUtils.getFileName(item.path);
		holder.name.setText(fn);
		// The size is shown in mebibytes rounded to one decimal. For example, 1,572,864 bytes
		// gives 1.5, shown as "1.5M".
		double size = ((double) item.size / 1024 / 1024);
		double roundSize = (double) Math.round(size * 10) / 10;
		holder.sizeText.setText(roundSize + "M");
		// The thumbnail is a square one third of the screen width in portrait and one quarter in
		// landscape. A width of 1080 gives 360 and 270.
		int cols = 3;
		if (AppContext.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			cols = 4;
		}
		ViewGroup.LayoutParams layoutParams = holder.thumb.getLayoutParams();
		int itemSize = (int) (0.5 + (Screen.bounds.width() / cols));
		layoutParams.width = itemSize;
		layoutParams.height = itemSize;

		// The delete button gets the same square size, so it lines up with the thumbnail cell.
		layoutParams = holder.deleteButton.getLayoutParams();
		layoutParams.width = itemSize;
		layoutParams.height = itemSize;

		if (item != null && item.getThumbnailKey() != null) {
			if (!showCheck) {
				holder.checkBox.setVisibility(View.GONE);
				itemLoader.displayImage(item.getThumbnailKey(), ImageSize.VIDEO_THUMBNAIL, ImageSize.VIDEO_THUMBNAIL, holder.thumb,
						!stop);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
				itemLoader.displayImage(item.getThumbnailKey(), ImageSize.VIDEO_THUMBNAIL, ImageSize.VIDEO_THUMBNAIL, holder.thumb,
						!stop);
				// The filter is applied after `displayImage`, so it acts on whatever drawable the
				// view holds at that moment.
				if (selected) {
					applyColorMatrix(holder.thumb, new ColorMatrix());
				} else {
					applyColorMatrix(holder.thumb, null);
				}
				holder.checkBox.setSelected(selected);
			}
		} else {
			// With no thumbnail key, the check box still follows `showCheck` and the generic image
			// placeholder is shown in place of a loaded thumbnail.
			if (showCheck) {
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			Bitmap placeholder = ((BitmapDrawable) AppContext.getContext().getResources().getDrawable(Drawable2.image_placeholder)).getBitmap();
			holder.thumb.setImageBitmap(placeholder);
		}
		
		// The delete button is shown only for disabled items, which matches the one case where
		// `bindListeners` gives it a click handler.
		if (item.enabled) {
			holder.deleteButton.setVisibility(View.GONE);
		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected Object createViewHolder(View root) {
		return createHolder(root);
	}

	@Override
	public String getKey() {
		return item.getId();
	}

	@Override
	public void release() {
		super.release();
	}

}
