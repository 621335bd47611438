/*
 * Shows a stored draft as a feed-style card: time, title and content, a topic or reply label, its
 * video or local images, for replies a summary of the original topic, and the failure reason saved
 * by a failed publish. The constructor sets up two image loaders: a thumbnail loader for the
 * draft's local image paths and a cache-backed one that bindVideo hands to the video view, and
 * getImageLoaders returns both. createViewHolder finds the views once, bindListeners turns taps
 * into sendEvent codes carrying the draft, and bindData fills the views on each bind. release
 * clears the draft, after which bindData returns early.
 */
package com.elmetia.feed.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.Config;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.Screen;
import com.elmetia.draft.Draft;
import com.elmetia.draft.ThumbnailLoader;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.FeaturedModel;
import com.elmetia.res.Resources2;
import com.elmetia.tools.Tools;
import com.elmetia.video.ui.VideoPlayParams;
import com.elmetia.widget.ActionButton;
import com.elmetia.widget.KTEmojiText;
import com.elmetia.widget.KTNoScrollGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class PublishCell extends ListItem {

    /**
     * View references found once per inflated row, including three ActionButton wrappers and the
     * video parts.
     */
    static class PublishViewHolder {
        View            root;
        TextView        typeLabel;
        TextView        timeText;
        KTEmojiText     bodyText;
        KTEmojiText     contentText;
        KTEmojiText     titleText;
        TextView        nameText;
        ImageView       singleImage;
        ImageView       badgeIcon;
        KTNoScrollGridView imageGrid;

        ActionButton    replyAction;
        ActionButton    shareAction;
        ActionButton    moreAction;

        RelativeLayout  clickArea;
        TextView        errorText;

        View            videoContainer;
        ImageView       playIcon;
        ImageView       coverImage;
        ImageView       playButton;
    }

    /**
     * The draft shown; null after release.
     */
    private Draft      publishData;
    private ImageLoader draftImageLoader;

    public PublishCell(CellInfo cellInfo, Draft draft) {
        setCellInfo(cellInfo);
        this.publishData = draft;
        // Loads the draft's local image paths as thumbnails of Screen.thumbnailSize, with
        // placeholder resource -1.
        draftImageLoader = new ThumbnailLoader(this, null, Screen.thumbnailSize);
        draftImageLoader.setPlaceholderRes(-1);
        // imageLoader is a ListItem field; here it uses the shared image cache and serves the
        // video view.
        imageLoader = new ImageLoader(this, ImageCacheManager.getImageCache());
    }

    @Override
    public View getView(View convertView, boolean isViewBusy) {
        View view = super.getView(convertView, isViewBusy);
        viewBound = true;
        return view;
    }

    @Override
    public CellData getData() {
        return publishData;
    }

    protected PublishViewHolder createViewHolder(View contentView) {
        PublishViewHolder vh = new PublishViewHolder();
        // The root is kept so bindListeners can make the whole card tappable.
        vh.root = contentView;
        vh.typeLabel = (TextView) contentView.findViewById(Resources2.Id.header);
        vh.timeText = (TextView) contentView.findViewById(Resources2.Id.time);
        vh.nameText = (TextView) contentView.findViewById(Resources2.Id.name);
        vh.bodyText = (KTEmojiText) contentView.findViewById(Resources2.Id.originalContent);
        // The original topic's summary is capped at two lines.
        vh.bodyText.setMaxLines(2);
        vh.clickArea = (RelativeLayout) contentView.findViewById(Resources2.Id.originalLayout);
        vh.videoContainer = contentView.findViewById(Resources2.Id.videoLayout);
        // With video display off the container is hidden here once, and bindData hides it again on
        // every bind.
        if(!Config.videoDisplay.isEnabled()){
            vh.videoContainer.setVisibility(View.GONE);
        }
        vh.contentText = (KTEmojiText) contentView.findViewById(Resources2.Id.content);
        vh.titleText = (KTEmojiText) contentView.findViewById(Resources2.Id.title);
        vh.singleImage = (ImageView) contentView.findViewById(Resources2.Id.image);
        vh.coverImage = (ImageView) contentView.findViewById(Resources2.Id.cover);
        vh.playButton = (ImageView) contentView.findViewById(Resources2.Id.playButton);
        vh.playIcon = (ImageView) contentView.findViewById(Resources2.Id.playIcon);
        vh.badgeIcon = (ImageView) contentView.findViewById(Resources2.Id.badge);
        vh.imageGrid = (KTNoScrollGridView) contentView.findViewById(Resources2.Id.imageGrid);

        Context context = AppContext.get();
        // Reply, share and more get their title and icon once here; their listeners go on each
        // wrapper's getView().
        vh.replyAction = new ActionButton(context, contentView.findViewById(Resources2.Id.replyButton));
        vh.replyAction.setTitle(AppContext.get().getResources().getString(Resources2.Strings.reply));
        vh.replyAction.setIcon(Resources2.Drawable2.replyIcon);

        vh.shareAction = new ActionButton(context, contentView.findViewById(Resources2.Id.shareButton));
        vh.shareAction.setTitle(AppContext.get().getResources().getString(Resources2.Strings.share));
        vh.shareAction.setIcon(Resources2.Drawable2.shareIcon);

        vh.moreAction = new ActionButton(context, contentView.findViewById(Resources2.Id.moreButton));
        vh.moreAction.setTitle(AppContext.get().getResources().getString(Resources2.Strings.more));
        vh.moreAction.setIcon(Resources2.Drawable2.moreIcon);

        vh.errorText = (TextView) contentView.findViewById(Resources2.Id.error);

        return vh;
    }

    @Override
    public void handleEvent(int type, int arg1, Object obj) {
        // No events of its own; everything goes to ListItem.
        super.handleEvent(type, arg1, obj);
    }

    @Override
    protected void bindListeners(Object viewHolder) {
        PublishViewHolder vh = (PublishViewHolder) viewHolder;
        if (vh != null) {
            // Event codes carry the draft: 6 for the original-topic area, 3 for the card itself
            // and for reply, 4 for share, 5 for more.
            vh.clickArea.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    sendEvent(6, publishData);
                }
            });
            vh.root.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    sendEvent(3, publishData);
                }
            });
            vh.replyAction.getView().setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    sendEvent(3, publishData);
                }
            });
            vh.shareAction.getView().setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    sendEvent(4, publishData);
                }
            });
            vh.moreAction.getView().setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    sendEvent(5, publishData);
                }
            });
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void bindData(Object viewHolder, boolean busy) {
        PublishViewHolder vh = (PublishViewHolder) viewHolder;
        Context context = AppContext.get();
        // Nothing is bound after release or without a holder.
        if (publishData == null || vh == null) {
            return;
        }

        // The time shown is the draft's last modification time.
        vh.timeText.setText(Tools.formatTime(context, publishData.lastModifiedTime));
        if (TextUtils.isEmpty(publishData.content)) {
            vh.contentText.setVisibility(View.GONE);
        } else {
            vh.contentText.setVisibility(View.VISIBLE);
            // Content is trimmed and shown in at most five lines; empty content or an empty title
            // hides its view.
            vh.contentText.setMaxLines(5);
            vh.contentText.setEmojiText(publishData.content.trim());
        }

        if (TextUtils.isEmpty(publishData.title)) {
            vh.titleText.setVisibility(View.GONE);
        } else {
            vh.titleText.setVisibility(View.VISIBLE);
            vh.titleText.setEmojiText(publishData.title.trim());
        }

        // type 1: reply, type 0: topic
        if (publishData.type == 1) {
            // Only types 1 and 0 set the label text.
            vh.typeLabel.setText(context.getText(Resources2.Strings.replyDraft));
        } else if (publishData.type == 0) {
            vh.typeLabel.setText(context.getText(Resources2.Strings.topicDraft));
        }

        // Video is shown only for topic drafts with video display enabled. A video with a path
        // binds only while that file still exists, and one with no path binds anyway.
        if(Config.videoDisplay.isEnabled() && publishData.video!=null 
                && publishData.type==0){
            String path = publishData.video.path;
            if(path!=null){
                if(new File(path).exists()){
                    bindVideo(vh, busy);
                }else{
                    vh.videoContainer.setVisibility(View.GONE);
                }
            }else{
                bindVideo(vh, busy);
            }
        }else{
            vh.videoContainer.setVisibility(View.GONE);
        }

        // Images go in as local file paths; UiHelper.showImages gets both the single image view
        // and the grid, plus the thumbnail loader.
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < publishData.images.size(); ++i) {
            urls.add(publishData.images.get(i).path);
        }
        UiHelper.showImages(urls, vh.singleImage, vh.imageGrid, busy, Screen.thumbnailSize, draftImageLoader);

        if (publishData.type == 1) {
            // A reply draft must carry its original topic here, or the next line throws.
            FeaturedModel featured = publishData.originalTopic;

            boolean hasImages = featured.images != null && !featured.images.isEmpty();
            boolean noBodyText = TextUtils.isEmpty(featured.summary);
            // Example: an original topic with two images and an empty summary shows "[" + the
            // imageTag string + "]"; otherwise the summary is shown as it is.
            if (hasImages && noBodyText) {
                vh.bodyText.setText('[' + AppContext.get().getString(Resources2.Strings.imageTag) + ']');
            } else {
                vh.bodyText.setEmojiText(featured.summary);
            }
            vh.clickArea.setVisibility(View.VISIBLE);
        } else {
            vh.clickArea.setVisibility(View.GONE);
        }

        // failureReason comes from PublishTask.onFailed; an empty reason hides the error line.
        if (TextUtils.isEmpty(publishData.failureReason)) {
            vh.errorText.setVisibility(View.GONE);
        } else {
            vh.errorText.setVisibility(View.VISIBLE);
            vh.errorText.setText(publishData.failureReason);
        }
    }

    @Override
    protected Object createHolder(View contentView) {
        return createViewHolder(contentView);
    }

    @Override
    public String getKey() {
        // Keyed by the draft's id, like ProgressCell.
        return String.valueOf(publishData.getIdString());
    }

    @Override
    protected boolean isHolder(Object viewHolder) {
        return viewHolder instanceof PublishViewHolder;
    }

    @Override
    public void release() {
        publishData = null;
        super.release();
    }

    @Override
    protected int getLayoutId() {
        return Resources2.Layout.publishItem;
    }

    @Override
    protected ImageLoader[] getImageLoaders() {
        // Both loaders are returned: the cache-backed one used for video and the thumbnail one for
        // draft images.
        return new ImageLoader[] { imageLoader, draftImageLoader };
    }
    
    private void bindVideo(PublishViewHolder vh, boolean busy){
        // The video takes the place of the image views and the cover, with the play button shown.
        vh.singleImage.setVisibility(View.GONE);
        vh.imageGrid.setVisibility(View.GONE);
        vh.videoContainer.setVisibility(View.VISIBLE);
        vh.playButton.setVisibility(View.VISIBLE);
        vh.coverImage.setVisibility(View.GONE);
        VideoPlayParams params = new VideoPlayParams();
        // Example: a 1080 px wide screen gives an 864 px wide player; ratio is fixed at 1.67.
        params.width = (int)(0.8*Screen.width);
        params.ratio = 1.67;
        params.video = publishData.video;
        params.featured = publishData.originalTopic;
        params.inlinePlay = true;
        params.container = vh.videoContainer;
        // Autoplay is off while busy is true.
        params.autoPlay = !busy;
        params.imageLoader = imageLoader;
        UiHelper.showVideo(params);
    }
}
