/*
 * Shows one draft image full screen under a back-button header. The constructor picks the image
 * from the params once. createDefaultView makes an ImageView on black that fits the whole image
 * and lets an ImageLoader with the shared cache fill it. The content shows as soon as the view
 * exists, and onRelease frees the loader.
 */
package com.elmetia.core.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.DraftImage;
import com.elmetia.page.PageController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The image preview that UiHelper.openPage opens: the image "image_single_url", else the one at
 * the intent's "image_postion" in "image_urls" (DraftImages), over the page under a back button.
 */
public class ImagePreviewPage extends PageController {
    private final DraftImage image;
    private ImageLoader loader;

    @SuppressWarnings("unchecked")
    public ImagePreviewPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);
        // A single image wins. Otherwise the list must be present and the position (0 when absent)
        // must lie within it, or the lookup throws.
        DraftImage single = (DraftImage) params.get("image_single_url");
        if (single == null) {
            single = ((ArrayList<DraftImage>) params.get("image_urls")).get(intent.getIntExtra("image_postion", 0));
        }
        image = single;
    }

    @Override
    protected View createHeaderView(Context context) {
        HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
        header.showBackButton = true;
        return HeaderFactory.createHeader(context, this, header);
    }

    @Override
    protected View createDefaultView(Context context) {
        ImageView view = new ImageView(context);
        view.setBackgroundColor(Color.BLACK);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        loader = new ImageLoader(view, ImageCacheManager.getImageCache());
        loader.displayImage(image.url, view);
        return view;
    }

    @Override
    protected void onViewCreated(Context context, View contentView) {
        super.onViewCreated(context, contentView);
        // The loader fills the view on its own, so the page shows its content without waiting for
        // a load.
        showContent();
    }

    @Override
    public void onRelease(Context context) {
        // The loader is freed before the page's own release runs.
        loader.release();
        super.onRelease(context);
    }
}
