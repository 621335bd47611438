/*
 * Shows a DraftImage as a square grid thumbnail, with an optional check mark for multi-selection.
 * The constructor gives the item an ImageLoader over the shared thumbnail cache, with a
 * placeholder. bindHolder sizes the image to one grid column, loads the photo or shows an empty
 * bitmap, and in check mode dims or restores the image according to the selected flag. onEvent
 * changes selected, and image or check taps report events 0 and 1 with the photo. A change to
 * selected is drawn only at the next bind.
 */
package com.elmetia.adapter;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.Screen;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.DraftImage;
import com.elmetia.res.Resources2;

/**
 * Defines the behavior of an me photo list item
 */
public class PhotoItem extends ListItem {
    /**
     * Fixed at construction. It decides whether the check view is shown, wired and used to drive
     * dimming.
     */
    private boolean showCheck;
    /**
     * Changed only by onEvent. bindHolder reads it to choose the dimming filter and the check
     * view's selected state.
     */
    private boolean selected;
    private DraftImage photo;

    public PhotoItem(CellInfo info, DraftImage item, boolean showCheck) {
        setCellInfo(info);
        this.showCheck = showCheck;
        this.photo = item;
        itemLoader = new ImageLoader(this, ImageCacheManager.getInstance().getThumbnailCache());
        itemLoader.setPlaceholderRes(Resources2.Drawable2.photoPlaceholder);
    }

    @Override
    public CellData getData() {
        return photo;
    }

    /**
     * A null matrix removes any filter. Otherwise the given matrix's contents are replaced by a
     * pure offset. The diagonal stays 1, and scale is used only to derive the offset: (-0.5 *
     * 1.3888888 + 0.5) * 255 ≈ -49.6. Each of red, green and blue therefore drops by about 49.6
     * out of 255 while alpha is untouched, which darkens the image. The filter goes on whatever
     * drawable the view holds at that moment, and invalidateSelf makes it redraw.
     */
    private void applyFilter(ImageView imageView, ColorMatrix matrix) {
        Drawable drawable = imageView.getDrawable();

        if (matrix == null) {
            drawable.setColorFilter(null);
        } else {
            float scale = 1.3888888f;
            float translate = (-.5f * scale + .5f) * 255f;

            matrix.set(new float[]{
                    1, 0, 0, 0, translate,
                    0, 1, 0, 0, translate,
                    0, 0, 1, 0, translate,
                    0, 0, 0, 1, 0});

            drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        drawable.invalidateSelf();
    }

    protected ViewHolder createHolder(View root) {
        ViewHolder holder = new ViewHolder();
        holder.root = root;
        holder.image = (ImageView) root.findViewById(Resources2.Id.photoImage);
        holder.checkView = (ImageView) root.findViewById(Resources2.Id.photoCheck);
        return holder;
    }

    @Override
    public void onEvent(int eventType, int eventStatus, Object eventData) {
        // Event 2 deselects and event 3 selects. All other events are ignored. Nothing is redrawn
        // here.
        switch (eventType) {
            case 2:
                selected = false;
                break;
            case 3:
                selected = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void clearHolder(Object holder_) {
        final ViewHolder holder = (ViewHolder) holder_;
        holder.image.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Event 0 is sent for any image tap, whether or not check mode is on.
                sendEvent(0, photo);

            }
        });
        if (showCheck) {
            // Only wired in check mode. The tap clears the check view's visual state at once and
            // reports event 1. The selected field itself changes only through onEvent.
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.checkView.setSelected(false);
                    sendEvent(1, photo);
                }
            });
        }
    }

    @Override
    protected void bindHolder(Object holder_, boolean fling) {
        ViewHolder holder = (ViewHolder) holder_;

        // Three columns in portrait and four in landscape. The width is divided as integers before
        // 0.5 is added, so the cast gives the floor: a 1080-pixel width gives 360 in portrait, and
        // a 1000-pixel width gives 333.
        int columns = 3;
        Configuration config = AppContext.getContext().getResources()
                .getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = 4;
        }

        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        params.width = (int) (Screen.rect.width() / columns + 0.5);
        // Height equals width, which keeps each cell square.
        params.height = params.width;

        // A null photo or an empty URL falls through to the static empty bitmap below.
        if (photo != null && !TextUtils.isEmpty(photo.url)) {
            if (!showCheck) {
                holder.checkView.setVisibility(View.GONE);
                itemLoader.loadImage(photo.url, ImageSize.middleSize, ImageSize.middleSize,
                        holder.image, !fling);
            } else {
                holder.checkView.setVisibility(View.VISIBLE);
                itemLoader.loadImage(photo.url, ImageSize.middleSize, ImageSize.middleSize,
                        holder.image, !fling);
                // Both branches set the filter explicitly, so a reused view never keeps dimming
                // from an earlier bind.
                if (selected) {
                    applyFilter(holder.image, new ColorMatrix());
                } else {
                    applyFilter(holder.image, null);
                }
                holder.checkView.setSelected(selected);
            }
        } else {
            if (showCheck) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
            // Expects the photoEmpty resource to be a BitmapDrawable. Any other drawable type
            // would fail the cast.
            Bitmap bm = ((BitmapDrawable) AppContext.getContext().getResources()
                    .getDrawable(Resources2.Drawable2.photoEmpty)).getBitmap();
            holder.image.setImageBitmap(bm);
        }
    }

    @Override
    protected Object buildHolder(View root) {
        return createHolder(root);
    }

    @Override
    public String getTitle() {
        // Reads photo.title directly, so it needs a non-null photo.
        return photo.title;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    protected int getLayoutId() {
        return Resources2.Layout.photoItem;
    }

    static class ViewHolder {
        View root;
        ImageView image;
        ImageView checkView;
    }

}
