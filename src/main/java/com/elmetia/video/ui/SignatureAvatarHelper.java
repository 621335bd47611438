/*
 * Sets the mask on the view first, so both the default drawable and a loaded image are cut to the
 * window. It then shows the default avatar directly, or starts a load through the thumbnail cache
 * with the default avatar as placeholder.
 */
package com.elmetia.video.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.elmetia.core.ImageSize;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.UserModel;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.widget.KTMaskableImageView;

/**
 * Puts a user's avatar into a signature's window.
 */
public class SignatureAvatarHelper {
    /**
     * Shows user's avatar in view, cut by mask; the default avatar while it loads or when there is
     * no user or avatar. The avatar is the one UserModel.getAvatar caches.
     */
    public static void applyAvatar(Context context, UserModel user, KTMaskableImageView view, Bitmap mask) {
        view.setMask(mask);
        // A null user or an empty head URL ends here, so no loader is created for that view.
        if (user == null || ImageUrlBuilder.isEmptyUrl(user.headUrl)) {
            view.setImageResource(Resources2.Drawable2.defaultAvatar);
            return;
        }
        ImageLoader loader = new ImageLoader(view, ImageCacheManager.getThumbnailCache());
        loader.setPlaceholderRes(Resources2.Drawable2.defaultAvatar);
        // The URL asks for a square image, AVATAR wide and AVATAR high.
        loader.displayImage(ImageUrlBuilder.buildSizedUrl(user.headUrl, ImageSize.AVATAR, ImageSize.AVATAR), view);
    }
}
