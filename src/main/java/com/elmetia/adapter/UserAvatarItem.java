/*
 * Displays only a user's avatar in a list cell. The avatar is loaded through the shared thumbnail
 * cache at a square thumbSize, or the default-avatar drawable is set when the user has no headUrl.
 * buildHolder delegates to createHolder, and release drops the user so that later binds do
 * nothing.
 */
package com.elmetia.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.UserModel;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.res.Resources2;

/**
 * List cell showing only a user's avatar. The default avatar is the loader placeholder.
 */
public class UserAvatarItem extends ListItem {
    protected UserModel item;
    public UserAvatarItem(UserModel item) {
        this.item = item;
        // The item owns its loader; the default avatar doubles as the placeholder shown while the
        // image loads.
        itemLoader = new ImageLoader(this, ImageCacheManager.getInstance().getThumbnailCache());
        itemLoader.setPlaceholderRes(Resources2.Drawable2.defaultAvatar);
    }

    @Override
    public CellData getData() {
        return item;
    }

    protected ViewHolder createHolder(View root) {
        ViewHolder holder = new ViewHolder();
        // The imageItem layout must contain a userAvatar ImageView.
        holder.image = (ImageView) root.findViewById(Resources2.Id.userAvatar);
        return holder;
    }

    protected void clearHolder(Object holder_) {
    }

    /**
     * An empty headUrl sets the default avatar directly, with no image request. The last argument
     * is false while the list is flinging.
     */
    protected void bindHolder(Object holder_, boolean fling) {
        ViewHolder holder = (ViewHolder) holder_;
        // A missing holder or a released item leaves the view as it was.
        if (item != null && holder != null) {
            if (!TextUtils.isEmpty(item.headUrl)) {
                // resize requests a square image of ImageSize.thumbSize on each side.
                itemLoader.displayImage(ImageUrlBuilder.resize(item.headUrl, ImageSize.thumbSize,
                        ImageSize.thumbSize), holder.image, !fling);
            } else {
                // Setting the default directly keeps a recycled cell from showing the previous
                // user's avatar.
                holder.image.setImageResource(Resources2.Drawable2.defaultAvatar);
            }
        }
    }

    @Override
    protected Object buildHolder(View root) {
        return createHolder(root);
    }

    /**
     * Must not be called after release(), which nulls item.
     */
    @Override
    public String getTitle() {
        return item.nickname;
    }

    public void release() {
        // Cleared before the parent's release; getTitle then cannot be used.
        item = null;
        super.release();
    }

    @Override
    protected int getLayoutId() {
        return Resources2.Layout.imageItem;
    }

    static class ViewHolder {
        ImageView image;
    }
}
