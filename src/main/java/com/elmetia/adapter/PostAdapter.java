/*
 * Shows one Reply as a list row: the author's avatar and name, the time, the text, the images, a
 * like counter, a comment counter and up to two of its comments, or all of them once expanded.
 * Taps become numbered events through notifyEvent, carrying the reply, its author or a comment.
 * Events coming in through onEvent update the comment list or record a like, then ask the bound
 * adapter to redraw. Listeners are attached in initHolder, and most of them are cached in fields
 * so every holder shares them. bindHolder fills the views from the reply each time the row is
 * drawn.
 */
package com.elmetia.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.account.UserManager;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.cell.CellBinder;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.Screen;
import com.elmetia.draft.ThumbnailLoader;
import com.elmetia.topic.TopicActions;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.CommentInfo;
import com.elmetia.model.Reply;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.tools.Tools;
import com.elmetia.widget.ActionButton;
import com.elmetia.widget.KTEmojiText;
import com.elmetia.widget.KTNoScrollGridView;

import java.util.HashMap;
import java.util.Iterator;

/** 回复相关 */
public class PostAdapter extends ListItem {
    public PostAdapter(CellInfo info, Reply post) {
        setCellInfo(info);
        this.post = post;
        // imageLoader uses the thumbnail cache with the avatar placeholder and draws the reply
        // avatar and every comment avatar; the ThumbnailLoader, sized to Screen.replyImageWidth
        // with placeholder -1, feeds the reply's images.
        imageLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
        imageLoader.setPlaceholderRes(Resources2.Drawable2.default_avatar);
        avatarLoader = new ImageLoader(this, ImageCacheManager.getImageCache());
        avatarLoader.setPlaceholderRes(Resources2.Drawable2.default_image);
        loader = new ThumbnailLoader(this, ImageCacheManager.getImageCache(), Screen.replyImageWidth);
        loader.setPlaceholderRes(-1);
    }

    /**
     * Builds a new listener on each call; it is used for the comment counter with action 10 and
     * for the whole row with action 7.
     */
    private View.OnClickListener createActionListener(final int action) {
        return new ClickListener() {
            @Override
            public void handleClick(View v) {
                // 点击整条记录时，如果之前通知过回复他人，回复内容时不予再保留
                post.replyToUser = null;
                post.replyToCommentId = 0;
                notifyEvent(action, post);
            }
        };
    }

    /**
     * No-op while no adapter is bound.
     */
    private void refreshView() {
        if (null != getAdapter()) {
            getAdapter().notifyDataChanged();
        }
    }

    /** 点赞按钮 */
    private View.OnClickListener getLikeListener() {
        // Created on first use and then reused for every holder this adapter initialises.
        if (null == likeClickListener) {
            likeClickListener = new ClickListener() {
                @Override
                public void handleClick(View v) {
                    notifyEvent(6, PostAdapter.this.post);
                }
            };
        }
        return likeClickListener;
    }

    /** 展开更多评论 */
    private View.OnClickListener getExpandListener() {
        if (null == expandClickListener) {
            expandClickListener = new ClickListener() {
                @Override
                public void handleClick(View v) {
                    // The first tap only expands the list in place; once expanded, a tap raises
                    // event 7 with the reply. Example with 5 comments and moreCommentCount 3: the
                    // first tap shows all 5 and keeps the more text visible, and the second tap
                    // raises event 7.
                    if (expanded) {
                        notifyEvent(7, post);
                    } else {
                        expanded = true;
                        refreshView();
                    }
                }
            };
        }
        return expandClickListener;
    }

    private View.OnClickListener createAuthorListener() {
        if (null == userClickListener) {
            userClickListener = new ClickListener() {
                @Override
                public void handleClick(View v) {
                    notifyEvent(3, post.author);
                }
            };
        }
        return userClickListener;
    }

    /**
     * createAuthorListener stores its listener in userClickListener itself, so its return value is
     * not needed here.
     */
    private View.OnClickListener getAuthorListener() {
        if (null == userClickListener) {
            createAuthorListener();
        }
        return userClickListener;
    }

    private View.OnClickListener getMoreListener() {
        if (null == moreClickListener) {
            moreClickListener = createMoreListener();
        }
        return moreClickListener;
    }

    private ClickListener createMoreListener() {
        return new ClickListener() {

            @Override
            public void handleClick(View v) {
                // Picks event 5 or event 2 from likeCount alone; the post is not changed here.
                if (post.likeCount > 0) {
                    // 有人点赞
                    notifyEvent(5, post);
                } else {
                    // 没人点赞
                    notifyEvent(2, post);
                }
            }
        };
    }

    @Override
    public CellData getData() {
        return this.post;
    }

    static class PostHolder {
        View itemView;
        ImageView avatarView;
        TextView nameView;
        TextView timeView;
        KTEmojiText contentView;
        ImageView imageView;
        KTNoScrollGridView imagesGrid;
        ImageView likeButton;
        ActionButton likeCounter;
        ActionButton commentCounter;
        TextView replyText;
        TextView moreRepliesText;
        LinearLayout repliesContainer;
        View repliesDivider;
        LinearLayout container;
    }

    protected PostHolder createHolder(View itemView) {
        PostHolder holder = new PostHolder();
        Context context = AppContext.getContext();
        holder.itemView = itemView;
        holder.container = (LinearLayout) itemView.findViewById(Resources2.Id.reply_container);
        holder.avatarView = (ImageView) itemView.findViewById(Resources2.Id.avatar);
        holder.nameView = (TextView) itemView.findViewById(Resources2.Id.name);
        holder.timeView = (TextView) itemView.findViewById(Resources2.Id.time);
        holder.contentView = (KTEmojiText) itemView.findViewById(Resources2.Id.content);
        holder.imageView = (ImageView) itemView.findViewById(Resources2.Id.single_image);

        holder.imagesGrid = (KTNoScrollGridView) itemView.findViewById(Resources2.Id.images_grid);

        holder.likeButton = (ImageView) itemView.findViewById(Resources2.Id.like_button);

        holder.likeCounter = new ActionButton(context, itemView.findViewById(Resources2.Id.like_counter));
        holder.likeCounter.setIcon(Resources2.Drawable2.ic_like);

        holder.commentCounter = new ActionButton(context, itemView.findViewById(Resources2.Id.comment_counter));
        holder.commentCounter.setIcon(Resources2.Drawable2.ic_comment);

        holder.replyText = (TextView) itemView.findViewById(Resources2.Id.comment_text);
        holder.moreRepliesText = (TextView) itemView.findViewById(Resources2.Id.more_replies);

        holder.repliesContainer = (LinearLayout) itemView.findViewById(Resources2.Id.replies_container);
        holder.repliesDivider = itemView.findViewById(Resources2.Id.replies_divider);
        return holder;
    }

    @Override
    public void onEvent(int eventType, int param, Object data) {
        // Every event type is stored, not only the ones handled below.
        lastAction = eventType;
        switch (eventType) {
        case 1:
            refreshView();
            break;
        case 2:
            refreshView();
            break;
        case 10:
            // data must be a CommentInfo from post.comments; remove matches with equals, so a
            // comment that is not in the list leaves it unchanged before the redraw.
            CommentInfo comment = (CommentInfo) data;
            post.comments.remove(comment);
            refreshView();
            break;
        }
    }

    /** 绑定评论列表 */
    public void bindReplies(PostHolder postHolder, boolean scrolling) {
        // The container is emptied before every bind, so the childCount read below is 0 and each
        // shown comment gets a freshly inflated view with new listeners.
        if (null != postHolder.repliesContainer) {
            postHolder.repliesContainer.removeAllViews();
        }
        // Null or empty comments hide the container, the more text and the divider, and nothing is
        // inflated.
        if (post.comments == null || post.comments.isEmpty()) {
            postHolder.repliesContainer.setVisibility(View.GONE);
            postHolder.moreRepliesText.setVisibility(View.GONE);
            postHolder.repliesDivider.setVisibility(View.GONE);
            return;
        } else {
            postHolder.repliesDivider.setVisibility(View.VISIBLE);
            postHolder.repliesContainer.setVisibility(View.VISIBLE);
        }

        // The more text shows for more than 2 comments while collapsed, and while expanded only if
        // moreCommentCount is above 0; with 2 or fewer comments it is hidden.
        if (post.comments.size() > 2) {
            if (expanded) {
                if (post.moreCommentCount > 0) {
                    postHolder.moreRepliesText.setVisibility(View.VISIBLE);
                } else {
                    postHolder.moreRepliesText.setVisibility(View.GONE);
                }
            } else {
                postHolder.moreRepliesText.setVisibility(View.VISIBLE);
            }
        } else {
            postHolder.moreRepliesText.setVisibility(View.GONE);
        }

        int childCount = postHolder.repliesContainer.getChildCount();

        Iterator<CommentInfo> replies = post.comments.iterator();
        // Stops after 2 comments while collapsed and runs over the whole list once expanded.
        for (int i = 0; replies.hasNext() && (expanded || i < 2); i++) {
            final CommentInfo reply = replies.next();
            View innerView;
            if (i < childCount) {
                innerView = postHolder.repliesContainer.getChildAt(i);
            } else {
                // The cast needs AppContext.getContext() to be an Activity; inflating with attach
                // set to false lets addView below add the view exactly once.
                innerView = ((Activity) AppContext.getContext()).getLayoutInflater().inflate(Resources2.Layout.comment_item, postHolder.repliesContainer, false);
                View contentContainer = innerView.findViewById(Resources2.Id.comment_content_container);
                final View avatar = innerView.findViewById(Resources2.Id.avatar);
                avatar.setOnClickListener(new ClickListener() {
                    @Override
                    public void handleClick(View arg0) {
                        notifyEvent(9, reply.author);
                    }
                });
                contentContainer.setOnClickListener(new ClickListener() {
                    @Override
                    public void handleClick(View v) {
                        // Stores which comment is being answered on the reply itself before event
                        // 7; a later tap on the row or on the comment counter clears it again.
                        post.replyToUser = reply.author;
                        post.replyToCommentId = reply.id;
                        notifyEvent(7, post);
                    }
                });

                // 绑定长按事件，仅对自己的评论生效
                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Ids are compared as longs parsed from strings, so a non-numeric id makes
                        // Long.valueOf throw NumberFormatException. Event 8 carries a map with the
                        // comment under replymodel and the avatar view under selectview.
                        long authorId = Long.valueOf(reply.author.userId);
                        if (null != UserManager.getCurrentUser()
                                && authorId == Long.valueOf(UserManager.getCurrentUser().userId).longValue()) {
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            data.put("replymodel", reply);
                            data.put("selectview", avatar);
                            notifyEvent(8, data);
                        }
                        // Returns true even when no event is raised, so the long press is consumed
                        // and no click follows it.
                        return true;
                    }
                };

                contentContainer.setOnLongClickListener(longClickListener);
                avatar.setOnLongClickListener(longClickListener);
                innerView.setOnLongClickListener(longClickListener);

                postHolder.repliesContainer.addView(innerView);
            }

            if (reply != null) {
                innerView.setVisibility(View.VISIBLE);

                // set the content
                KTEmojiText content = (KTEmojiText) innerView.findViewById(Resources2.Id.comment_text);
                String replyTo = "";
                if (reply.replyToUser != null) {
                    // The prefix is the reply_to string followed by the escaped nickname, with a
                    // space on each side of the name; it stays empty when the comment answers no
                    // one.
                    replyTo = AppContext.getContext().getString(Resources2.Strings.reply_to) + " " + TextUtils.htmlEncode(reply.replyToUser.nickname) + " ";
                }
                // The users' names and text are escaped, so only this row's own tags are read as
                // HTML.
                String userName = TextUtils.htmlEncode(reply.author.nickname) + ": ";
                String commentContent = reply.content;
                if (!TextUtils.isEmpty(commentContent)) {
                    // Example: a<b followed by a newline and c becomes a&lt;b<br>c, so the line
                    // break survives Html.fromHtml, which would otherwise treat the newline as a
                    // space.
                    commentContent = TextUtils.htmlEncode(commentContent).replaceAll("\n", "<br>");
                }
                // Black name, light grey reply prefix and mid grey text, all in one spanned string
                // handed to the emoji view.
                content.setEmojiText(Html.fromHtml("<font color=\"#000000\">" + userName + "</font><font color=\"#bdbdbd\">" + replyTo + "</font><font color=\"#707070\">" + commentContent + "</font>"));
                ImageView avatarImage = (ImageView) innerView.findViewById(Resources2.Id.avatar);
                // An empty headUrl shows default_avatar directly and does not ask the loader.
                if (!TextUtils.isEmpty(reply.author.headUrl)) {
                    imageLoader.displayImage(ImageUrlBuilder.buildUrl(reply.author.headUrl, ImageSize.iconSize, ImageSize.iconSize), avatarImage, !scrolling);
                } else {
                    avatarImage.setImageResource(Resources2.Drawable2.default_avatar);
                }
            } else {
                innerView.setVisibility(View.GONE);
            }
            TextView timeText = (TextView) innerView.findViewById(Resources2.Id.comment_time);
            // createTime is in seconds; casting to long before multiplying by 1000 avoids int
            // overflow, since for example 1,500,000,000 * 1000 does not fit in an int.
            timeText.setText(Tools.formatTime(AppContext.getContext(), ((long) reply.createTime) * 1000));
        }
    }

    @Override
    protected void initHolder(Object holderData) {
        PostHolder holder = (PostHolder) holderData;
        // The like counter view gets the more listener, not the like one; only the like button
        // raises event 6.
        holder.likeButton.setOnClickListener(getLikeListener());
        holder.likeCounter.getView().setOnClickListener(getMoreListener());
        holder.commentCounter.getView().setOnClickListener(createActionListener(10));
        holder.container.setOnClickListener(createActionListener(7));
        holder.moreRepliesText.setOnClickListener(getExpandListener());
        holder.avatarView.setOnClickListener(getAuthorListener());
    }

    private int lastAction;

    @Override
    protected void bindHolder(Object holderData, boolean scrolling) {
        PostHolder holder = (PostHolder) holderData;
        if (post != null) {
            Context context = AppContext.getContext();

            // A stored 2 is passed as the third argument of update and then reset to 0, so only
            // the first bind after that event sees it.
            boolean justLiked = lastAction == 2;
            lastAction = 0;
            holder.likeCounter.setTargetId(post.id);
            holder.likeCounter.update(context, post.likeCount > 0, justLiked);
            TopicActions.applyRoleStyle(context, holder.itemView, post.author);
            holder.nameView.setText(post.author.nickname);
            holder.timeView.setText(Tools.formatTime(context, ((long) post.createTime) * 1000));
            // The text is trimmed both for display and for the empty check, so a reply made only
            // of spaces hides the content view.
            holder.contentView.setEmojiText(post.content.trim());
            if (post.content.trim().length() == 0) {
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.contentView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(post.author.headUrl)) {
                imageLoader.displayImage(ImageUrlBuilder.buildUrl(post.author.headUrl, ImageSize.iconSize, ImageSize.iconSize), holder.avatarView, !scrolling);
            } else {
                holder.avatarView.setImageResource(Resources2.Drawable2.default_avatar);
            }
            // bindImageList gets both the single image view and the grid, together with the reply
            // image width and the ThumbnailLoader.
            CellBinder.bindImageList(this.post.images, holder.imageView, holder.imagesGrid, scrolling, Screen.replyImageWidth, loader);
            bindReplies(holder, scrolling);
        }
    }

    @Override
    protected Object buildHolder(View convertView) {
        return createHolder(convertView);
    }

    @Override
    public String getTitle() {
        return post.getName();
    }

    @Override
    protected boolean matchesHolder(Object holderData) {
        // Keeps the list from handing this row a holder built by another adapter type, because the
        // other methods cast to PostHolder.
        return holderData instanceof PostHolder;
    }

    @Override
    public void release() {
        // imageLoader and avatarLoader are released here, and setting them to null makes a second
        // release call skip them.
        post = null;
        if (null != imageLoader) {
            imageLoader.release();
            imageLoader = null;
        }

        if (null != avatarLoader) {
            avatarLoader.release();
            avatarLoader = null;
        }
        super.release();
    }

    @Override
    protected int getLayoutId() {
        return Resources2.Layout.reply_item;
    }

    /**
     * False until the first tap on the more text; nothing in this class sets it back to false.
     */
    private boolean expanded = false;
    private Reply post;

    private View.OnClickListener likeClickListener;
    private View.OnClickListener expandClickListener;
    private View.OnClickListener userClickListener;
    private View.OnClickListener moreClickListener;

    protected ImageLoader imageLoader;
    protected ImageLoader avatarLoader;

}
