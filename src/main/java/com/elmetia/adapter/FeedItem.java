/*
 * Renders one feed row for a FeaturedModel: title, summary, author, time, a row of status icons,
 * and like and reply counters. The base ListItem calls onCreateHolder to build a FeedHolder,
 * clearHolder to attach the row click that sends event 1, and bindHolder to copy the model into
 * the views. onEvent can mark the liker list for a forced reload or remove replies by id, changing
 * state that the next bindHolder reads. The constructor assigns the inherited image loaders, and
 * getLoaders exposes only the secondary one.
 */
package com.elmetia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.image.ImageCacheManager;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.CellHelper;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.Screen;
import com.elmetia.image.ImageLoader;
import com.elmetia.draft.ThumbnailLoader;
import com.elmetia.topic.TopicActions;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.Reply;
import com.elmetia.tools.Tools;
import com.elmetia.res.Resources2;
import com.elmetia.widget.ActionButton;
import com.elmetia.widget.KTEmojiText;
import com.elmetia.widget.TouchBlocker;

import java.util.Iterator;
import java.util.Vector;

@SuppressLint("ResourceAsColor")
public class FeedItem extends ListItem
{

    private FeaturedModel item;
    private CellHelper helper = new CellHelper();
    private View.OnClickListener clickListener;
    private Vector<ViewTreeObserver.OnPreDrawListener> preDrawListeners = new Vector<ViewTreeObserver.OnPreDrawListener>();
    /**
     * Set by event 1 and consumed by the next bindHolder, which passes it to setLikers and then
     * resets it, so a forced reload applies to exactly one bind.
     */
    private boolean forceReload;
    /**
     * Static, so one buffer is shared by every FeedItem; bindHolder empties it before each use to
     * build the anonymous label.
     */
    private static StringBuffer textBuffer = new StringBuffer(64);

    public FeedItem(final CellInfo info, FeaturedModel item)
    {
        setCellInfo(info);
        this.item = item;
        // The thumbnail loader is sized to the screen width and given -1 as its placeholder
        // resource; the secondary loader uses the same image cache.
        imageLoader = new ThumbnailLoader(this, ImageCacheManager.getImageCache(), Screen.WIDTH);
        imageLoader.setPlaceholderRes(-1);
        secondaryLoader = new ImageLoader(this, ImageCacheManager.getImageCache());
    }

    private View.OnClickListener createClickListener()
    {
        // Built lazily and cached, so every clearHolder call reuses one listener that sends event
        // 1 with the current item.
        if (clickListener == null)
        {
            clickListener = new ClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sendEvent(1, item);
                }
            };
        }
        return clickListener;
    }

    @Override
    public View createView(View root, boolean busy)
    {
        View ret = super.createView(root, busy);
        bound = true;
        return ret;
    }

    @Override
    protected int getLayoutId()
    {
        return Resources2.Layout.feed_cell;
    }

    @Override
    public CellData getData()
    {
        return item;
    }

    protected FeedHolder createHolder(View root)
    {
        FeedHolder holder = new FeedHolder();
        Context context = AppContext.getContext();
        holder.root = root;
        holder.topIcon = (ImageView) root.findViewById(Resources2.Id.feed_top_icon);
        holder.badgeIcon = (ImageView) root.findViewById(Resources2.Id.feed_badge_icon);
        holder.pinIcon = (ImageView) root.findViewById(Resources2.Id.feed_pin_icon);
        holder.recommendIcon = (ImageView) root.findViewById(Resources2.Id.feed_recommend_icon);
        holder.titleText = (KTEmojiText) root.findViewById(Resources2.Id.feed_title);
        holder.timeText = (TextView) root.findViewById(Resources2.Id.feed_time);
        holder.authorText = (TextView) root.findViewById(Resources2.Id.feed_author);
        // The like count is seeded at creation and set again on each bind.
        holder.likeBar = new ActionButton(context, root.findViewById(Resources2.Id.feed_like_bar));
        holder.likeBar.setIcon(Resources2.Drawable2.icon_like);
        holder.likeBar.setCount(item.likeCount);
        holder.replyBar = new ActionButton(context, root.findViewById(Resources2.Id.feed_reply_bar));
        holder.replyBar.setIcon(Resources2.Drawable2.icon_reply);
        holder.summaryText = (KTEmojiText) root.findViewById(Resources2.Id.feed_summary);
        holder.container = (LinearLayout) root.findViewById(Resources2.Id.item_container);
        return holder;
    }

    @Override
    public void onEvent(int event, int code, Object args)
    {
        switch (event)
        {
        case 1:
            forceReload = true;
            break;
        // Event 3 carries a Long reply id in args; removing through the iterator deletes every
        // reply with that id without a ConcurrentModificationException, and a null reply list is
        // skipped.
        case 3:
            if (item.replies != null)
            {
                Long id = (Long) args;
                Iterator<Reply> it = item.replies.iterator();
                while (it.hasNext())
                {
                    if (id.longValue() == it.next().id)
                        it.remove();
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void clearHolder(Object h)
    {
        FeedHolder holder = (FeedHolder) h;
        if (holder != null)
        {
            // The cached listener is reused on every call, while a new TouchBlocker is created
            // each time.
            holder.container.setOnClickListener(createClickListener());
            holder.container.setOnTouchListener(new TouchBlocker());
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void bindHolder(Object h, boolean busy)
    {
        FeedHolder holder = (FeedHolder) h;
        if (item == null || holder == null)
            return;
        Context context = AppContext.getContext();
        // iconCount counts the visible top, badge and pin icons and decides whether the
        // recommended badge fits; hasTopInfo is set by a top entry or a shown badge and suppresses
        // the pin icon.
        int iconCount = 0;
        boolean hasTopInfo = false;
        if (item.topInfo != null)
        {
            holder.topIcon.setVisibility(View.VISIBLE);
            holder.topIcon.setImageResource(Resources2.Drawable2.icon_top);
            iconCount++;
            hasTopInfo = true;
        }
        else
        {
            holder.topIcon.setVisibility(View.GONE);
        }
        // Only kind 1 models show the badge, and only when likes exists and has a positive count.
        if (item.kind == 1)
        {
            if (item.likes == null || item.likes.count <= 0)
            {
                holder.badgeIcon.setVisibility(View.GONE);
            }
            else
            {
                iconCount++;
                holder.badgeIcon.setVisibility(View.VISIBLE);
                holder.badgeIcon.setImageResource(Resources2.Drawable2.icon_badge);
                hasTopInfo = true;
            }
        }
        else
        {
            holder.badgeIcon.setVisibility(View.GONE);
        }
        // The featured icon takes precedence when there is no top info; otherwise a non-empty
        // image list shows the images icon, again only without top info. Example: topInfo null,
        // kind 0, featured null and three images give iconCount 1 and the images icon.
        if (item.featured != null && !hasTopInfo)
        {
            iconCount++;
            holder.pinIcon.setVisibility(View.VISIBLE);
            holder.pinIcon.setImageResource(Resources2.Drawable2.icon_featured);
        }
        else if (item.images == null || item.images.isEmpty())
        {
            holder.pinIcon.setVisibility(View.GONE);
        }
        else if (item.images.size() > 0 && !hasTopInfo)
        {
            iconCount++;
            holder.pinIcon.setVisibility(View.VISIBLE);
            holder.pinIcon.setImageResource(Resources2.Drawable2.icon_images);
        }
        else
        {
            holder.pinIcon.setVisibility(View.GONE);
        }
        // recommended icon
        if (item.recommended && iconCount < 2)
        {
            BitmapDrawable bd = TopicActions.createRecommendedBadge();
            ViewGroup.LayoutParams params = holder.recommendIcon.getLayoutParams();
            params.height = bd.getBitmap().getHeight();
            params.width = bd.getBitmap().getWidth();
            holder.recommendIcon.setLayoutParams(params);
            holder.recommendIcon.setVisibility(View.VISIBLE);
            holder.recommendIcon.setImageDrawable(bd);
        }
        else
        {
            holder.recommendIcon.setVisibility(View.GONE);
        }
        // title
        if (TextUtils.isEmpty(item.title.trim()))
        {
            if (TextUtils.isEmpty(item.content.trim()))
            {
                holder.titleText.setText("");
                holder.titleText.setVisibility(View.GONE);
            }
            else
            {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setEmojiText(item.content.trim());
            }
        }
        else
        {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setEmojiText(item.title.trim());
        }
        // time
        if (item.anonymous)
        {
            // The shared buffer is cleared first so text from an earlier bind is not kept;
            // anonymous rows show the bracketed label in place of the time.
            textBuffer.delete(0, textBuffer.length());
            holder.timeText.setText(textBuffer.append('[').append(context.getString(Resources2.Strings.anonymous)).append(']').toString());
        }
        else
        {
            holder.timeText.setText(Tools.formatTime(context, item.time * 1000L));
        }
        // name
        if (item.author != null)
        {
            holder.authorText.setText(item.author.nickname);
        }
        else
        {
            holder.authorText.setText("");
        }
        // summary
        if (TextUtils.isEmpty(item.content.trim()))
        {
            holder.summaryText.setText("");
            holder.summaryText.setVisibility(View.GONE);
        }
        else
        {
            holder.summaryText.setVisibility(View.VISIBLE);
            holder.summaryText.setEmojiText(item.content.trim());
        }
        // like and reply buttons
        holder.likeBar.setCount(item.likeCount);
        holder.likeBar.setLikers(AppContext.getContext(), item.likers, forceReload);
        holder.replyBar.setCount(item.replyCount);
        forceReload = false;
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
    protected ImageLoader[] getLoaders()
    {
        // Returns only the secondary loader, not the thumbnail loader held in imageLoader.
        return new ImageLoader[] { secondaryLoader };
    }

    @Override
    protected boolean isHolder(Object h)
    {
        return h instanceof FeedHolder;
    }

    @Override
    public void release()
    {
        // Drops the model, so any later bindHolder returns early.
        item = null;
        super.release();
    }

    @Override
    public void onRecycle()
    {
        super.onRecycle();
    }

    static class FeedHolder
    {
        View root;
        ImageView topIcon;
        ImageView badgeIcon;
        ImageView pinIcon;
        ImageView recommendIcon;
        KTEmojiText titleText;
        TextView timeText;
        TextView authorText;
        ActionButton likeBar;
        ActionButton replyBar;
        KTEmojiText summaryText;
        LinearLayout container;
    }
}
