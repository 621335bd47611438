/*
 * Builds a three-column grid of the device's images from one MediaStore query made when the view
 * is created. Each cell decodes its thumbnail at cell size on BitmapUtil's pool, and shows it only
 * if the cell still holds the same uri. A tap decodes the chosen image at up to MAX_SIZE on the
 * tapping thread, crops it when asked, and wraps it as a local DraftImage. The page is then
 * removed, and only after that is the one-item list handed to the listener. Both decodes go
 * through decode, which reads the stream twice: once for the size and once for the pixels.
 */
package com.elmetia.photo.picker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.listener.PhotoRequestListener;
import com.elmetia.model.DraftImage;
import com.elmetia.page.PageController;
import com.elmetia.res.R;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.bitmap.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lets the user choose a photo from the device's images, newest first. The photo goes to the
 * listener under "photoRequestListener", cut to its middle square when the intent's "need_crop" is
 * set, and the page closes.
 */
public class PhotoRequestPage extends PageController {
    /** The longest side of a chosen photo's bitmap. */
    static final int MAX_SIZE = 1024;
    /**
     * False when the page was opened without an intent.
     */
    private final boolean needCrop;
    /**
     * May be null, in which case a chosen photo only closes the page.
     */
    private final PhotoRequestListener listener;
    /**
     * Filled once in createDefaultView, and both the adapter and the click handler index into it
     * by position.
     */
    private final ArrayList<Uri> photos = new ArrayList<Uri>();

    public PhotoRequestPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        needCrop = intent != null && intent.getBooleanExtra("need_crop", false);
        listener = params != null ? (PhotoRequestListener) params.get("photoRequestListener") : null;
    }

    @Override
    protected View createDefaultView(Context context) {
        // Only the _ID column is read, sorted by DATE_ADDED descending. A null cursor leaves
        // photos, and so the grid, empty.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Each row's id becomes a content uri that decode can open.
                photos.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
            }
            cursor.close();
        }
        // Each square cell is one third of the screen width, so a screen 1080 px wide gives 360 px
        // cells.
        final int cell = context.getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(context);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(parent.getContext());
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setBackgroundColor(Color.LTGRAY);
                    view.setLayoutParams(new AbsListView.LayoutParams(cell, cell));
                }
                showThumbnail(view, photos.get(position), cell);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(photos.get(position));
            }
        });
        return grid;
    }

    @Override
    protected void onViewCreated(Context context, View view) {
        super.onViewCreated(context, view);
        showContent();
    }

    @Override
    protected View createHeaderView(Context context) {
        HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
        header.showBackButton = true;
        header.title = context.getString(R.string.photo_request_title);
        return HeaderFactory.createHeader(context, this, header);
    }

    /** Decodes the photo off the main thread and shows it in the view, unless the view moved on. */
    private void showThumbnail(final ImageView view, final Uri uri, final int size) {
        // The image is cleared first, so a recycled cell doesn't show its previous photo while the
        // new one loads.
        view.setImageBitmap(null);
        // The tag records which uri the cell wants now, and a later bind overwrites it.
        view.setTag(uri);
        BitmapUtil.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // This runs off the main thread. For example, a 4000x3000 photo in a 360 px cell
                // samples at 16 and decodes to about 250x187 px.
                final Bitmap bitmap = decode(uri, size);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // post runs this on the main thread. If the cell was bound to another uri
                        // in the meantime, the late bitmap is dropped.
                        if (uri.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private void choose(Uri uri) {
        // For example, a 4000x3000 photo samples at 4 and decodes to about 1000x750.
        Bitmap bitmap = decode(uri, MAX_SIZE);
        if (bitmap == null) {
            // An unreadable photo leaves the page open and the listener uncalled.
            return;
        }
        if (needCrop) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Cuts the middle square: for a 1000x750 bitmap the side is 750, cut from x 125 and y
            // 0.
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        // A local photo has no url: it shows its bitmap, which is saved to a file to be sent.
        DraftImage photo = new DraftImage();
        photo.local = true;
        photo.bitmap = bitmap;
        ArrayList<DraftImage> chosen = new ArrayList<DraftImage>();
        chosen.add(photo);
        // The page is removed before the listener is told, so the listener runs with the page
        // already gone.
        removePage(this);
        if (listener != null) {
            listener.onPhotosReady(chosen);
        }
    }

    /** The image at uri, halved until no side is longer than maxSize; null if it can't be read. */
    private Bitmap decode(Uri uri, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass fills only outWidth and outHeight, with no pixels.
            options.inJustDecodeBounds = true;
            read(uri, options);
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits, so it is always a power of two.
            // A photo already within maxSize keeps a sample size of 1.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
                options.inSampleSize *= 2;
            }
            // The second pass decodes the pixels at that sample size.
            options.inJustDecodeBounds = false;
            return read(uri, options);
        } catch (IOException e) {
            KTLog.d("PhotoRequestPage", "can't read " + uri, e);
            return null;
        }
    }

    private Bitmap read(Uri uri, BitmapFactory.Options options) throws IOException {
        // Each read opens its own stream, because the first pass consumes the stream it used.
        ContentResolver resolver = getHostContext().getContentResolver();
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
