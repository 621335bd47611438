/*
 * Shows a UserModel as a row with an avatar, nickname and gender badge, and reports taps on it.
 * The constructor creates a thumbnail-cache ImageLoader with a default-avatar placeholder unless
 * itemLoader is already set. bindHolder loads a resized avatar from headUrl, or draws the default
 * avatar cropped to a circle when there is no URL, then sets the name and badge. A tap on the
 * avatar sends event 1 and a tap elsewhere on the row sends event 2, each with the user held at
 * click time, which is null after release.
 */
package com.elmetia.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.UserModel;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.res.Resources2;

public class UserItem extends ListItem {
    /**
     * Set by the constructor and nulled by release(). The click listeners read it when they fire.
     */
    protected UserModel user;

    /**
     * The loader and its placeholder are created only when the base class has not already set
     * itemLoader.
     */
    public UserItem(CellInfo cellInfo, UserModel user) {
        setCellInfo(cellInfo);
        this.user = user;
        if (itemLoader == null) {
            itemLoader = new ImageLoader(this, ImageCacheManager.getInstance().getThumbnailCache());
            itemLoader.setPlaceholderRes(Resources2.Drawable2.defaultAvatar);
        }
    }

    @Override
    public CellData getData() {
        // No CellData is exposed. The user reaches listeners only through the click events.
        return null;
    }

    protected ViewHolder createHolder(View root) {
        ViewHolder holder = new ViewHolder();
        holder.avatar = (ImageView) root.findViewById(Resources2.Id.userAvatar);
        holder.badge = (ImageView) root.findViewById(Resources2.Id.userGender);
        holder.titleView = (TextView) root.findViewById(Resources2.Id.userName);
        holder.root = root;
        return holder;
    }

    protected void clearHolder(Object holder_) {
        final ViewHolder holder = (ViewHolder) holder_;

        // The avatar and the root have separate listeners, so a tap on the avatar sends event 1
        // rather than event 2.
        holder.avatar.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                sendEvent(1, user);
            }
        });
        holder.root.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                sendEvent(2, user);
            }
        });
    }

    @Override
    protected void bindHolder(Object holder_, boolean fling) {
        final ViewHolder holder = (ViewHolder) holder_;
        // A released user or a missing holder leaves the row's views as they were.
        if (user != null && holder != null) {
            if (!TextUtils.isEmpty(user.headUrl)) {
                itemLoader.displayImage(ImageUrlBuilder.resize(user.headUrl, ImageSize.thumbSize,
                        ImageSize.thumbSize), holder.avatar, !fling);
            } else {
                // With no URL, the default avatar is decoded and cropped into a circle on every
                // bind. It is not loaded through itemLoader.
                Bitmap temp = BitmapFactory
                        .decodeResource(AppContext.getContext().getResources(),
                                Resources2.Drawable2.defaultAvatar);
                Bitmap result = BitmapUtil.createCircleBitmap(temp);
                holder.avatar.setImageBitmap(result);
            }
            holder.titleView.setText(user.nickname);
            // Gender 2 shows the female badge and 1 the male badge. Resource id 0 removes the
            // image, so a reused row does not keep an earlier badge.
            if (user.gender == 2) {
                holder.badge.setImageResource(Resources2.Drawable2.genderFemale);
            } else if (user.gender == 1) {
                holder.badge.setImageResource(Resources2.Drawable2.genderMale);
            } else {
                holder.badge.setImageResource(0);
            }
        }
    }

    @Override
    protected Object buildHolder(View root) {
        return createHolder(root);
    }

    @Override
    public String getTitle() {
        return "";
    }

    public void release() {
        // Cleared before super.release(), so taps after release send null.
        user = null;
        super.release();
    }

    @Override
    protected int getLayoutId() {
        return Resources2.Layout.userItem;
    }

    static class ViewHolder {
        ImageView avatar;
        ImageView badge;
        TextView titleView;
        View root;
    }
}
