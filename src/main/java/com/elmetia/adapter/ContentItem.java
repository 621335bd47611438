/*
 * Displays one reply-style row for a FeaturedModel. The constructor stores the model and sets up
 * two thumbnail loaders, and onCreateHolder delegates to createHolder to look up the row's views.
 * clearHolder attaches touch handlers that report events through sendEvent, and bindHolder fills
 * the text, badge, time and avatar from the model. Rows whose model has no author are drawn as
 * unavailable and lose their container click. release drops the model and frees both loaders
 * before the base release.
 */
package com.elmetia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.image.ImageCacheManager;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.image.ImageLoader;
import com.elmetia.model.FeaturedModel;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.tools.Tools;
import com.elmetia.res.Resources2;
import com.elmetia.widget.KTEmojiText;

@SuppressLint("ResourceAsColor")
public class ContentItem extends ListItem
{

    private ImageLoader avatarLoader;
    private ImageLoader iconLoader;
    private FeaturedModel item;
    private ContentHolder holder;

    public ContentItem(final CellInfo info, FeaturedModel item)
    {
        setCellInfo(info);
        this.item = item;
        // Both loaders take this item as owner and use the same thumbnail cache; each one gets its
        // own placeholder drawable.
        avatarLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
        avatarLoader.setPlaceholderRes(Resources2.Drawable2.default_avatar);
        iconLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
        iconLoader.setPlaceholderRes(Resources2.Drawable2.default_icon);
    }

    @Override
    protected int getLayoutId()
    {
        return Resources2.Layout.content_cell;
    }

    @Override
    public CellData getData()
    {
        return item;
    }

    /**
     * Looks up the row's views once per inflated root, keeps the holder in the holder field and
     * also returns it.
     */
    protected ContentHolder createHolder(View root)
    {
        ContentHolder holder = new ContentHolder();
        holder.avatar = (ImageView) root.findViewById(Resources2.Id.reply_avatar);
        holder.nameText = (TextView) root.findViewById(Resources2.Id.reply_name);
        holder.badge = root.findViewById(Resources2.Id.reply_badge);
        holder.timeText = (TextView) root.findViewById(Resources2.Id.reply_time);
        holder.contentText = (KTEmojiText) root.findViewById(Resources2.Id.reply_content);
        holder.container = (LinearLayout) root.findViewById(Resources2.Id.item_container);
        this.holder = holder;
        return holder;
    }

    @Override
    public void onEvent(int event, int code, Object args)
    {
    }

    @Override
    protected void clearHolder(Object h)
    {
        ContentHolder holder = (ContentHolder) h;
        if (holder != null)
        {
            // Avatar taps always send event 0 with item.author, even when that author is null.
            holder.avatar.setOnClickListener(new ClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sendEvent(0, item.author);
                }
            });
            // Container taps send event 1 with the whole model only for rows that have an author;
            // otherwise any click listener already on the view is removed.
            if (item.author != null)
            {
                holder.container.setOnClickListener(new ClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        sendEvent(1, item);
                    }
                });
            }
            else
            {
                holder.container.setOnClickListener(null);
            }

            holder.container.setOnLongClickListener(new View.OnLongClickListener()
            {

                @Override
                public boolean onLongClick(View v)
                {
                    sendEvent(3, item);
                    // Returning true consumes the long press, so a long press sends event 3
                    // without a following click.
                    return true;
                }
            });
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void bindHolder(Object h, boolean busy)
    {
        ContentHolder holder = (ContentHolder) h;
        // Nothing is drawn for a released item, whose item is null, or for a missing holder.
        if (item == null || holder == null)
            return;
        Context context = AppContext.getContext();
        // A null author means the content is unavailable. The row shows a placeholder name in the
        // normal color, a fixed message and the default avatar, and the time and badge are hidden.
        if (item.author == null)
        {
            holder.timeText.setVisibility(View.GONE);
            holder.badge.setVisibility(View.GONE);
            holder.nameText.setTextColor(context.getResources().getColor(Resources2.Colors.name_normal));
            holder.nameText.setText("...");
            holder.contentText.setText(Resources2.Strings.content_unavailable);
            holder.avatar.setImageResource(Resources2.Drawable2.default_avatar);
        }
        else
        {
            holder.timeText.setVisibility(View.VISIBLE);
            // item.time is in seconds; the 1000L literal makes the product a long, so 3,000,000 s
            // becomes 3,000,000,000 ms without 32-bit overflow.
            holder.timeText.setText(Tools.formatTime(context, item.time * 1000L));

            // Text priority is a trimmed non-blank title, then trimmed non-blank content, then the
            // localized attachment label in square brackets; a title of only spaces counts as
            // blank and falls through to content.
            String title = item.title;
            if (title != null && !TextUtils.isEmpty(title.trim()))
            {
                holder.contentText.setEmojiText(title.trim());
            }
            else
            {
                String content = item.content;
                if (content != null && !TextUtils.isEmpty(content.trim()))
                {
                    holder.contentText.setEmojiText(content.trim());
                }
                else
                {
                    // attach
                    String attachMsg = AppContext.getContext().getString(Resources2.Strings.attachment);
                    holder.contentText.setEmojiText("[" + attachMsg + "]");
                }
            }
            if (item.author != null)
            {
                // Any nonzero role shows the badge and the highlight name color; role 0 hides the
                // badge and uses the normal color.
                holder.badge.setVisibility(item.author.role != 0 ? View.VISIBLE : View.GONE);
                Resources resources = context.getResources();
                holder.nameText.setTextColor((item.author.role != 0) ? resources.getColor(Resources2.Colors.name_highlight) : resources.getColor(Resources2.Colors.name_normal));
                holder.nameText.setText(item.author.nickname);
                // With a head URL the avatar is requested at THUMB by THUMB size, passing the
                // inverse of the busy flag; without one the default avatar is set directly,
                // replacing whatever image the view held before.
                if (!TextUtils.isEmpty(item.author.headUrl))
                {
                    avatarLoader.displayImage(ImageUrlBuilder.build(item.author.headUrl, ImageSize.THUMB, ImageSize.THUMB), holder.avatar, !busy);
                }
                else
                {
                    holder.avatar.setImageResource(Resources2.Drawable2.default_avatar);
                }
            }
            else
            {
                holder.badge.setVisibility(View.GONE);
            }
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
        return String.valueOf(item.getId());
    }

    @Override
    public void release()
    {
        // Drops the model, then releases each loader once; the null checks make a second release
        // call skip the loaders before the base release runs.
        item = null;
        if (avatarLoader != null)
        {
            avatarLoader.release();
            avatarLoader = null;
        }
        if (iconLoader != null)
        {
            iconLoader.release();
            iconLoader = null;
        }
        super.release();
    }

    /**
     * Holds the view references for one row, filled by createHolder and read by clearHolder and
     * bindHolder.
     */
    static class ContentHolder
    {
        ImageView avatar;
        TextView nameText;
        TextView timeText;
        KTEmojiText contentText;
        View badge;
        LinearLayout container;
    }
}
