package com.elmetia.photo.picker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.elmetia.adapter.PhotoItem;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.listener.PhotoRequestListener;
import com.elmetia.model.DraftImage;
import com.elmetia.page.PageController;
import com.elmetia.res.R;
import com.lanvotec.util.bitmap.BitmapUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Picks photos from the device's images, the newest first, for the "photoRequestListener" param:
 * tapping photos selects them and Done hands them over. With the intent's "need_crop" one photo is
 * picked, cropped to its middle square (DraftImage.bitmap) and handed over at once. With
 * "image_isPreview" it only shows the param "image_urls" (DraftImages), from "image_postion".
 */
public class PhotoRequestPage extends PageController implements CellInfo {
    private final PhotoRequestListener listener;
    private final boolean needCrop;
    private final boolean preview;
    private final int position;
    private final ArrayList<DraftImage> previewImages;
    private final ArrayList<DraftImage> selected = new ArrayList<DraftImage>();
    private GridView grid;

    @SuppressWarnings("unchecked")
    public PhotoRequestPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        listener = params == null ? null : (PhotoRequestListener) params.get("photoRequestListener");
        previewImages = params == null ? null : (ArrayList<DraftImage>) params.get("image_urls");
        needCrop = intent != null && intent.getBooleanExtra("need_crop", false);
        preview = intent != null && intent.getBooleanExtra("image_isPreview", false);
        position = intent == null ? 0 : intent.getIntExtra("image_postion", 0);
    }

    @Override
    protected void onOptionsChanged(Options outOptions) {
        super.onOptionsChanged(outOptions);
        outOptions.layoutId = R.layout.kt_photo_request;
    }

    @Override
    protected View createHeaderView(Context context) {
        HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
        header.showBackButton = true;
        header.title = context.getString(preview ? R.string.kt_photo_preview_title : R.string.kt_photo_request_title);
        return HeaderFactory.createHeader(context, this, header);
    }

    @Override
    protected void onViewCreated(Context context, View contentView) {
        super.onViewCreated(context, contentView);
        grid = (GridView) contentView.findViewById(R.id.kt_photo_grid);
        View done = contentView.findViewById(R.id.kt_photo_done);
        done.setVisibility(preview || needCrop ? View.GONE : View.VISIBLE);
        done.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                deliver(selected);
            }
        });
        ArrayList<ListItem> rows = new ArrayList<ListItem>();
        for (DraftImage image : preview ? previewImages : loadDeviceImages(context)) {
            rows.add(new PhotoItem(this, image, !preview && !needCrop));
        }
        grid.setAdapter(new ListAdapter(context, grid, rows));
        grid.setSelection(position);
        showContent();
    }

    /** The device's images, the newest first. */
    private static ArrayList<DraftImage> loadDeviceImages(Context context) {
        ArrayList<DraftImage> images = new ArrayList<DraftImage>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DraftImage image = new DraftImage();
                image.path = image.url = cursor.getString(0);
                image.title = cursor.getString(1);
                image.local = true;
                images.add(image);
            }
            cursor.close();
        }
        return images;
    }

    @Override
    public void onItemAction(ListItem item, int action, Object data) {
        if (preview) {
            return;
        }
        DraftImage image = (DraftImage) data;
        if (needCrop) {
            Bitmap bitmap = BitmapUtil.optimizeBitmap(image.path, 1024, 1024);
            if (bitmap != null) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                image.bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                        (bitmap.getHeight() - side) / 2, side, side);
                ArrayList<DraftImage> picked = new ArrayList<DraftImage>();
                picked.add(image);
                deliver(picked);
            }
            return;
        }
        if (selected.remove(image)) {
            item.update(2, 0, null);
        } else {
            selected.add(image);
            item.update(3, 0, null);
        }
        item.refresh(grid);
    }

    /** Hands the photos (if any) to the listener and closes the page. */
    private void deliver(ArrayList<DraftImage> photos) {
        if (listener != null && !photos.isEmpty()) {
            listener.onPhotosReady(new ArrayList<DraftImage>(photos));
        }
        removePage(this);
    }
}
