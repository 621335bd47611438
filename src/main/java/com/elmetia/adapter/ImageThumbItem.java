/*
 * Shows one square draft-image thumbnail and opens a preview of the whole set on tap. bindHolder
 * sizes the view to size by size pixels and loads the photo at PREVIEW dimensions through a loader
 * backed by the thumbnail cache. clearHolder attaches the click that builds the preview request
 * from photo, singleUrl and urls.
 */
package com.elmetia.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elmetia.image.ImageCacheManager;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.image.ImageLoader;
import com.elmetia.model.DraftImage;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.res.Resources2;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageThumbItem extends ListItem
{

    private DraftImage photo;
    private int size;

    private ArrayList<DraftImage> urls;
    private DraftImage singleUrl;

    public ImageThumbItem(DraftImage photo, int size, DraftImage singleUrl, ArrayList<DraftImage> urls)
    {
        this.photo = photo;
        this.size = size;
        this.singleUrl = singleUrl;
        this.urls = urls;
        imageLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
    }

    @Override
    protected int getLayoutId()
    {
        return Resources2.Layout.thumb_cell;
    }

    @Override
    public CellData getData()
    {
        return photo;
    }

    protected ThumbHolder createHolder(View root)
    {
        ThumbHolder holder = new ThumbHolder();
        holder.image = (ImageView) root.findViewById(Resources2.Id.thumb_image);
        return holder;
    }

    @Override
    protected void clearHolder(Object h)
    {
        ThumbHolder holder = (ThumbHolder) h;
        holder.image.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                Intent intent = new Intent();
                HashMap<String, Object> values = new HashMap<String, Object>();
                intent.putExtra("image_isPreview", true);
                // The tapped photo's index is found by url equality and stays 0 when no entry
                // matches; with three urls where the second equals photo, position is 1. Each
                // entry in urls needs a non-null url for equals.
                int position = 0;
                for (int i = 0; i < urls.size(); i++)
                {
                    if (urls.get(i).url.equals(photo.url))
                    {
                        position = i;
                        break;
                    }
                }
                // The preview gets the position as an intent extra, and the full list and
                // singleUrl through the values map.
                intent.putExtra("image_postion", position);
                values.put("image_single_url", singleUrl);
                values.put("image_urls", urls);
                UiHelper.startPreview(intent, values, null);
            }
        });
    }

    @Override
    protected void bindHolder(Object h, boolean busy)
    {
        ThumbHolder holder = (ThumbHolder) h;
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        // A view without layout params gets new ones; otherwise the existing params are resized in
        // place and reapplied.
        if (params == null)
            params = new ViewGroup.LayoutParams(size, size);
        else
        {
            params.width = size;
            params.height = size;
        }
        holder.image.setLayoutParams(params);
        String url = ImageUrlBuilder.build(photo.url, ImageSize.PREVIEW, ImageSize.PREVIEW);
        // The URL is built for PREVIEW size and the loader is given the same size, whatever size
        // the view is displayed at.
        imageLoader.loadImage(url, ImageSize.PREVIEW, ImageSize.PREVIEW, holder.image, !busy);
    }

    @Override
    protected Object onCreateHolder(View root)
    {
        return createHolder(root);
    }

    @Override
    public String getTitle()
    {
        return photo.url;
    }

    class ThumbHolder
    {
        ImageView image;
    }
}
