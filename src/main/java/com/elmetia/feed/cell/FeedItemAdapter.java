/*
 * Binds one FeedContent to a row of a feed list. The row shows the author's avatar, name and time,
 * a tip line, the text, and images or a video thumbnail; the post and comment styles add a quoted
 * line about the item's target. The style given to the constructor picks one of four layouts and
 * is read in findViews, setListeners and bindData, so a holder built for one style must be bound
 * with that same style. The constructor prepares up to three image loaders, which bindData hands
 * to UiHelper and getLoaders exposes. release drops the item, which is why bindData and each click
 * handler test it for null.
 */
package com.elmetia.feed.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.image.ImageCacheManager;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.Config;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.Screen;
import com.elmetia.community.feed.FeedContent;
import com.elmetia.draft.ThumbnailLoader;
import com.elmetia.topic.TopicActions;
import com.elmetia.image.ImageLoader;
import com.elmetia.model.FeaturedModel;
import com.elmetia.res.R;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.tools.Tools;
import com.elmetia.video.ui.VideoPlayParams;
import com.elmetia.widget.KTEmojiText;
import com.elmetia.widget.KTNoScrollGridView;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class FeedItemAdapter extends ListItem {

    /**
     * Four layout styles, fixed for each adapter instance: ALL and VOTE share one tip text, POST
     * and COMMENT show the quote line, and only VOTE shows the divider.
     */
    private static final int STYLE_FEED_ENTRY_ALL = 1;
    private static final int STYLE_FEED_ENTRY_POST = 2;
    private static final int STYLE_FEED_ENTRY_COMMENT = 3;
    private static final int STYLE_FEED_ENTRY_VOTE = 4;

    private FeedContent item;
    private int style;

    private ImageLoader imageLoader; // loads the item's images
    private ImageLoader videoLoader; // loads the video thumbnail

    /**
     * The loaders are built before any view exists. The video loader is made only when video is
     * enabled in Config and the item has a video, so otherwise videoLoader stays null; bindData
     * reads it only under that same pair of checks.
     */
    public FeedItemAdapter(CellInfo cellInfo, FeedContent item, int style) {
        setCellInfo(cellInfo);
        this.item = item;
        this.style = style;
        // The content-image loader gets no cache and is sized to the full screen width, unlike the
        // avatar and video loaders, which take the cache from ImageCacheManager.
        this.imageLoader = new ThumbnailLoader(this, null, Screen.width);
        imageLoader.setPlaceholderRes(-1);

        // Called before getCache each time a cache-backed loader is built below.
        ImageCacheManager.init();
        avatarLoader = new ImageLoader(this, ImageCacheManager.getCache());
        avatarLoader.setPlaceholderRes(R.drawable.default_avatar);

        if (Config.video.isEnabled()) {
            if (this.item.getVideo() != null) {
                ImageCacheManager.init();
                videoLoader = new ImageLoader(this, ImageCacheManager.getCache());
            }
        }
    }

    @Override
    public View createView(View contentView, boolean busy) {
        View view = super.createView(contentView, busy);
        viewCreated = true;
        return view;
    }

    @Override
    public CellData getItem() {
        return item;
    }

    @Override
    protected Object createHolder(View view) {
        return findViews(view);
    }

    static class ViewHolder {
        View rootView;
        ImageView avatarView;
        TextView nameText;
        TextView timeText;

        TextView tipText;

        KTEmojiText summaryText;
        KTEmojiText contentText;
        ImageView imageView;
        KTNoScrollGridView imageGrid;
        View videoView;

        View divider;

        KTEmojiText quoteText;
    }

    /**
     * Looks up each child once per holder and applies the settings that depend only on style.
     * COMMENT and POST get one-line content and a visible quote, which is 1 line for COMMENT and 2
     * for POST. bindData later sets content to 2 lines for every style except COMMENT.
     */
    protected ViewHolder findViews(View view) {
        ViewHolder holder = new ViewHolder();
        holder.rootView = view;
        holder.avatarView = (ImageView) view.findViewById(R.id.avatar);
        holder.nameText = (TextView) view.findViewById(R.id.name);
        holder.timeText = (TextView) view.findViewById(R.id.time);
        holder.tipText = (TextView) view.findViewById(R.id.tip);
        holder.summaryText = (KTEmojiText) view.findViewById(R.id.summary);
        holder.contentText = (KTEmojiText) view.findViewById(R.id.content);
        if (style == STYLE_FEED_ENTRY_COMMENT || style == STYLE_FEED_ENTRY_POST) {
            holder.contentText.setMaxLines(1);
        }
        holder.imageView = (ImageView) view.findViewById(R.id.image);
        holder.imageGrid = (KTNoScrollGridView) view.findViewById(R.id.image_grid);
        holder.quoteText = (KTEmojiText) view.findViewById(R.id.quote);
        if (style == STYLE_FEED_ENTRY_COMMENT || style == STYLE_FEED_ENTRY_POST) {
            holder.quoteText.setVisibility(View.VISIBLE);
            holder.quoteText.setMaxLines(style == STYLE_FEED_ENTRY_COMMENT ? 1 : 2);
        } else {
            holder.quoteText.setVisibility(View.GONE);
        }

        holder.videoView = view.findViewById(R.id.video);
        // When video is enabled, bindData shows or hides this view again according to whether the
        // item has a video.
        holder.videoView.setVisibility((style == STYLE_FEED_ENTRY_ALL && Config.video.isEnabled()) ? View.VISIBLE : View.GONE);

        holder.divider = view.findViewById(R.id.divider);
        holder.divider.setVisibility(style == STYLE_FEED_ENTRY_VOTE ? View.VISIBLE : View.GONE);
        return holder;
    }

    @Override
    protected void setListeners(Object holder) {
        ViewHolder viewholder = (ViewHolder) holder;
        if (viewholder != null) {

            // click on the whole cell
            viewholder.rootView.setOnClickListener(new ClickListener() {
                @Override
                public void onClicked(View v) {
                    if (item != null) {
                        performAction(1, item);
                    }
                }
            });

            // click on the quoted item
            if (style == STYLE_FEED_ENTRY_COMMENT || style == STYLE_FEED_ENTRY_POST) {
                viewholder.quoteText.setOnClickListener(new ClickListener() {

                    @Override
                    public void onClicked(View v) {
                        if (item != null) {
                            performAction(2, item);
                        }
                    }
                });
            }

            // click on the avatar
            viewholder.avatarView.setOnClickListener(new ClickListener() {

                @Override
                public void onClicked(View v) {
                    if (item != null) {
                        performAction(3, item);
                    }
                }
            });
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void bindData(Object holder, boolean scroll) {
        ViewHolder viewholder = (ViewHolder) holder;
        Context context = AppContext.getContext();
        if (item != null && viewholder != null) {

            //avatar
            UiHelper.loadImage(item.isDeleted() ? null : item.getUser().headUrl, avatarLoader, viewholder.avatarView, scroll);

            viewholder.nameText.setText(item.isDeleted() ? "..." : item.getUser().nickname);
            // The creation time is scaled by 1000 to milliseconds. The long literal makes the
            // product a long, so 1,700,000,000 becomes 1,700,000,000,000 without wrapping.
            String time = item.isDeleted() ? "" : Tools.formatTime(context, 1000L * item.getCreateTime());
            viewholder.timeText.setText(time);

            //summary
            if (TextUtils.isEmpty(item.getTitle()) == false) {
                viewholder.summaryText.setVisibility(View.VISIBLE);
                viewholder.summaryText.setMaxLines(1);
                viewholder.summaryText.setEmojiText(item.getTitle().trim());
            } else {
                viewholder.summaryText.setVisibility(View.GONE);
            }

            // Stays null for POST when the item has no target, and setText(null) then leaves the
            // tip empty.
            String tiptext = null;
            switch (style) {
                case STYLE_FEED_ENTRY_ALL:
                case STYLE_FEED_ENTRY_VOTE:
                    //all and vote
                    tiptext = AppContext.getContext().getString(R.string.feed_tip_all);
                    break;

                case STYLE_FEED_ENTRY_POST:
                    //post entry
                    if (item != null) {
                        if (item.getTarget() != null) {
                            // Puts the target author's nickname into the post-format string.
                            tiptext = ImageUrlBuilder.format(AppContext.getContext().getString(R.string.feed_tip_post_format),
                                    new Object[]{item.getTarget().getUser().nickname});
                        }
                    }
                    break;

                case STYLE_FEED_ENTRY_COMMENT:
                    //comment entry
                    tiptext = AppContext.getContext().getString(R.string.feed_tip_comment);
                    break;
            }
            viewholder.tipText.setText(tiptext);

            if (item.isDeleted()) {
                viewholder.contentText.setEmojiText(AppContext.getContext().getResources().getString(R.string.deleted_content));
            } else {
                viewholder.contentText.setVisibility(View.VISIBLE);
                List<String> images = item.getImageUrls();
                // When a COMMENT has empty text, the bracketed image tag is shown only if there
                // are images and no video. For example, two image URLs and no video produce '[' +
                // image tag + ']'.
                if (style == STYLE_FEED_ENTRY_COMMENT) {
                    viewholder.summaryText.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(item.getContent())) {
                        if (images != null && !images.isEmpty() && item.getVideo() == null) {
                            StringBuilder hint = new StringBuilder();
                            hint.append('[').append(AppContext.getContext().getString(R.string.image_tag)).append(']');
                            viewholder.contentText.setEmojiText(hint);
                        }
                    } else {
                        viewholder.contentText.setEmojiText(item.getContent().trim());
                    }
                } else {
                    // Every style except COMMENT allows two lines and turns off fake bold on the
                    // paint before setting the trimmed content.
                    viewholder.contentText.setMaxLines(2);
                    viewholder.contentText.getPaint().setFakeBoldText(false);
                    viewholder.contentText.setEmojiText(item.getContent().trim());
                }
            }

            // This is an exact class match, so a subclass of FeaturedModel skips this branch. For
            // a recommended item, TopicActions.setRecommendedText rewrites the content view.
            if (item.getClass() == FeaturedModel.class) {
                FeaturedModel f = (FeaturedModel) item;
                if (f.recommended) {
                    viewholder.contentText.setVisibility(View.VISIBLE);
                    TopicActions.setRecommendedText(viewholder.contentText, f, false);
                }
            }

            //show video thumbnail
            if (Config.video.isEnabled()) {
                if (item.getVideo() != null) {
                    viewholder.videoView.setVisibility(View.VISIBLE);

                    // The thumbnail is drawn at 80% of the screen width, for example 1080 px gives
                    // (int) 864.0 = 864. It goes into the video view and uses the loader built in
                    // the constructor.
                    VideoPlayParams vp = new VideoPlayParams();
                    vp.video = item.getVideo();
                    // A plain feed item is no FeaturedModel, so only the video's own thumbnail can show.
                    vp.model = item instanceof FeaturedModel ? (FeaturedModel) item : null;
                    vp.container = viewholder.videoView;
                    vp.width = (int) (0.8f * Screen.width);
                    vp.scrolling = scroll;
                    vp.thumbnailLoader = videoLoader;

                    UiHelper.showVideoThumbnail(vp);
                } else {
                    viewholder.videoView.setVisibility(View.GONE);
                }
            }

            // Images appear only for POST and ALL, and only when the item has no video, so a video
            // takes precedence. In every other case both the single image view and the grid are
            // hidden.
            if (style == STYLE_FEED_ENTRY_POST || style == STYLE_FEED_ENTRY_ALL) {
                List<String> images = item.getImageUrls();
                if (images != null && !images.isEmpty() && item.getVideo() == null) {
                    UiHelper.showImages(images, viewholder.imageView, viewholder.imageGrid, scroll,
                            Screen.width, imageLoader);
                } else {
                    viewholder.imageView.setVisibility(View.GONE);
                    viewholder.imageGrid.setVisibility(View.GONE);
                }
            } else {
                viewholder.imageView.setVisibility(View.GONE);
                viewholder.imageGrid.setVisibility(View.GONE);
            }

            // The quote starts with a prefix chosen by the target's type, then adds the target's
            // title, or its content if the title is empty, or a bracketed image tag if both are
            // empty. For example, a FeedContent target with an empty title and content "hi" gives
            // the item prefix followed by " hi". With no target, the quote shows the
            // deleted-content string.
            if (style == STYLE_FEED_ENTRY_POST || style == STYLE_FEED_ENTRY_COMMENT) {
                if (item.getTarget() != null) {
                    viewholder.summaryText.setVisibility(View.GONE);
                    String subject = item.getTarget().getTitle();
                    StringBuilder builder = new StringBuilder();
                    if (item.getTarget() instanceof FeaturedModel) {
                        builder.append(AppContext.getContext().getString(R.string.quote_prefix_featured));
                    } else if (item.getTarget() instanceof FeedContent) {
                        builder.append(AppContext.getContext().getString(R.string.quote_prefix_item));
                    }

                    if (TextUtils.isEmpty(subject)) {
                        subject = item.getTarget().getContent();
                    }

                    if (TextUtils.isEmpty(subject)) {
                        builder.append('['+AppContext.getContext().getString(R.string.image_tag)+']');
                    } else {
                        builder.append(" " + subject);
                    }
                    viewholder.quoteText.setEmojiText(builder);
                } else {
                    viewholder.quoteText.setText(R.string.deleted_content);
                }
            }
        }
    }

    @Override
    public String getItemId() {
        // The item must still be set here, because release() nulls it.
        return String.valueOf(this.item.getId());
    }

    @Override
    public void release() {
        // The reference is cleared before the parent's release runs; the null checks in bindData
        // and the click handlers depend on this.
        this.item = null;
        super.release();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.feed_item;
    }

    @Override
    protected ImageLoader[] getLoaders() {
        // The order is avatar, video, then image. videoLoader is null whenever the constructor
        // skipped it, so the array may hold a null entry.
        return new ImageLoader[]{avatarLoader, videoLoader, imageLoader};
    }
}
