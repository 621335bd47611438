/*
 * Shows one image cell for an ImageModel, including two special entries. bindHolder chooses the
 * picture from the model's URL string, and clearHolder attaches a click that sends event 1000 with
 * the model.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.CellData;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.model.ImageModel;
import com.elmetia.tools.EmojiParser;
import com.elmetia.res.Resources2;

public class ImageItem extends ListItem
{
    private Context context = null;
    public ImageModel model;

    public ImageItem(Context context, ImageModel model, final CellInfo info)
    {
        setCellInfo(info);
        this.model = model;
        this.context = context;
    }

    private View.OnClickListener createClickListener()
    {
        // The listener is always enabled and has zero delay, and a new one is created on every
        // clearHolder call.
        return new ClickListener()
        {
            @Override
            public boolean isEnabled()
            {
                return true;
            }

            @Override
            public long getDelay()
            {
                return 0;
            }

            @Override
            public void onClick(View v)
            {
                sendEvent(1000, model);
            }
        };
    }

    @Override
    protected int getLayoutId()
    {
        return Resources2.Layout.image_cell;
    }

    @Override
    public CellData getData()
    {
        return model;
    }

    protected ImageHolder createHolder(View root)
    {
        ImageHolder holder = new ImageHolder();
        holder.image = (ImageView) root.findViewById(Resources2.Id.image_cell_image);
        return holder;
    }

    @Override
    protected void clearHolder(Object h)
    {
        ImageHolder holder = (ImageHolder) h;
        holder.image.setOnClickListener(createClickListener());
    }

    @Override
    protected void bindHolder(Object h, boolean busy)
    {
        ImageHolder holder = (ImageHolder) h;
        // The literal url "delete" shows the delete icon, and "dummy" sets a null drawable so the
        // view shows nothing; any other url is passed with the stored context to EmojiParser to
        // get a bitmap.
        if ("delete".equals(model.getUrl()))
        {
            holder.image.setImageResource(Resources2.Drawable2.icon_delete);
        }
        else if ("dummy".equals(model.getUrl()))
        {
            holder.image.setImageDrawable(null);
        }
        else
        {
            holder.image.setImageBitmap(EmojiParser.getEmojiBitmap(context, model.getUrl()));
        }
    }

    @Override
    protected Object onCreateHolder(View root)
    {
        return createHolder(root);
    }

    @Override
    public String getTitle()
    {
        // The url also serves as the title, so the two special values appear as titles too.
        return model.getUrl();
    }

    @Override
    public void release()
    {
        model = null;
        super.release();
    }

    static class ImageHolder
    {
        ImageView image;
    }

}
