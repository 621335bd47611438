/*
 * Renders one featured topic as a feed row: author, time, title and content, images or a video, an
 * optional quote and a reply-count footer. The constructor builds three loaders. imageLoader uses
 * the thumbnail cache for the avatar and quote image. cellLoader is a ThumbnailLoader over the
 * image cache, bounded by the screen width, for topic images. coverImageLoader uses the image
 * cache for the video cover. findViews hides the video container when video is off in config.
 * clearHolder wires the avatar and container taps. bindHolder sets each part's visibility and
 * content on every call, and getView marks the cell bound once the base view is returned.
 */
package com.elmetia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotec.util.SysUtils;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.CellHelper;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.Screen;
import com.elmetia.core.config.VideoConfig;
import com.elmetia.image.ImageLoader;
import com.elmetia.model.FeaturedModel;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.tools.Tools;
import com.elmetia.draft.ThumbnailLoader;
import com.elmetia.topic.TopicActions;
import com.elmetia.video.ui.VideoPlayParams;
import com.elmetia.widget.KTEmojiText;
import com.elmetia.widget.KTNoScrollGridView;
import com.elmetia.widget.TouchBlocker;

import java.util.Vector;

@SuppressLint("ResourceAsColor")
public class TopicCell extends ListItem {
	private FeaturedModel item;
	/**
	 * A single buffer is shared by every TopicCell. bindHolder empties it before each use, so its
	 * text only holds until the next deleted row is bound.
	 */
	private static StringBuffer textBuffer = new StringBuffer(64);
	private ImageLoader imageLoader;
	private ImageLoader coverImageLoader;
	private CellHelper cellHelper = new CellHelper();
	private Vector<ViewTreeObserver.OnPreDrawListener> preDrawListeners = new Vector<ViewTreeObserver.OnPreDrawListener>();

	public TopicCell(CellInfo owner, FeaturedModel item) {
		setInfo(owner);
		this.item = item;
		this.imageLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
		this.imageLoader.setPlaceholderRes(Resources2.Drawable2.defaultAvatar);
		// cellLoader is the inherited field. It is set here to the loader used for topic images,
		// with Screen.width as its size argument.
		this.cellLoader = new ThumbnailLoader(this, ImageCacheManager.getImageCache(), Screen.width);
		this.cellLoader.setPlaceholderRes(-1);
		this.coverImageLoader = new ImageLoader(this, ImageCacheManager.getImageCache());
	}

	private View.OnClickListener clickListener;

	/**
	 * The listener is created once per cell and reused for every container it is attached to. It
	 * reports code 1 with the whole FeaturedModel as read at tap time.
	 */
	private View.OnClickListener getClickListener() {
		if (clickListener == null) {
			clickListener = new ClickListener() {
				@Override
				public void onClicked(View v) {
					notifyAction(1, item);
				}

			};
		}

		return clickListener;
	}

	@Override
	public View getView(View convertView, boolean fromCache) {
		View retView = super.getView(convertView, fromCache);
		// bound is set only after super.getView has returned the row. Nothing in this class clears
		// it again.
		this.bound = true;
		return retView;
	}

	@Override
	public CellData getData() {
		return item;
	}

	static class TopicHolder {
		View root;
		ImageView avatar;
		TextView nameView;
		TextView timeView;
		ImageView levelIcon;
		KTEmojiText titleView;
		KTEmojiText contentView;
		ImageView imageView;
		KTNoScrollGridView gridView;
		LinearLayout container;
		View videoContainer;
		ImageView videoCover;
		ImageView playIcon;

		TextView likeView;
		TextView replyView;

		ImageView playButton;
		View quoteLayout;
		ImageView quoteAvatar;
		TextView quoteText;

		View footerLayout;
		TextView footerText;
	}

	protected TopicHolder findViews(View convertView) {
		TopicHolder holder = new TopicHolder();
		holder.root = convertView;
		holder.avatar = (ImageView) convertView.findViewById(Resources2.Id.avatar);
		holder.nameView = (TextView) convertView.findViewById(Resources2.Id.name);
		holder.timeView = (TextView) convertView.findViewById(Resources2.Id.time);
		holder.levelIcon = (ImageView) convertView.findViewById(Resources2.Id.level);
		holder.titleView = (KTEmojiText) convertView.findViewById(Resources2.Id.title);
		holder.contentView = (KTEmojiText) convertView.findViewById(Resources2.Id.content);
		holder.imageView = (ImageView) convertView.findViewById(Resources2.Id.singleImage);
		holder.gridView = (KTNoScrollGridView) convertView.findViewById(Resources2.Id.imageGrid);
		holder.container = (LinearLayout) convertView.findViewById(Resources2.Id.topicContainer);

		holder.videoCover = (ImageView) convertView.findViewById(Resources2.Id.videoCover);
		holder.playIcon = (ImageView) convertView.findViewById(Resources2.Id.videoPlayIcon);
		holder.quoteLayout = convertView.findViewById(Resources2.Id.quoteLayout);
		// The quote image is looked up inside quoteLayout rather than across the whole row.
		holder.quoteAvatar = (ImageView) holder.quoteLayout.findViewById(Resources2.Id.quoteImage);
		holder.quoteText = (TextView) convertView.findViewById(Resources2.Id.quoteText);
		holder.footerLayout = convertView.findViewById(Resources2.Id.replyFooter);
		holder.footerText = (TextView) convertView.findViewById(Resources2.Id.replyFooterText);
		// When video is turned off in config, the video container starts hidden.
		holder.videoContainer = convertView.findViewById(Resources2.Id.videoContainer);
		if (!VideoConfig.isEnabled()) {
			holder.videoContainer.setVisibility(View.GONE);
		}
		holder.likeView = (TextView) convertView.findViewById(Resources2.Id.likeCount);
		holder.replyView = (TextView) convertView.findViewById(Resources2.Id.replyCount);
		holder.playButton = (ImageView) convertView.findViewById(Resources2.Id.videoPlayButton);

		return holder;
	}

	@Override
	public void onEvent(int type, int parameter, Object data) {

	}

	@Override
	protected void clearHolder(Object h) {

		TopicHolder holder = (TopicHolder) h;
		if (holder != null) {

			// A tap on the avatar reports code 0 with the topic's user. The container gets the
			// shared click listener, plus a new TouchBlocker as its touch listener.
			holder.avatar.setOnClickListener(new ClickListener() {

				@Override
				public void onClicked(View v) {

					notifyAction(0, item.user);

				}

			});

			holder.container.setOnClickListener(this.getClickListener());
			holder.container.setOnTouchListener(new TouchBlocker());
		}
	}

	@Override
	@SuppressLint("ResourceAsColor")
	protected void bindHolder(Object h, boolean fromCache) {
		TopicHolder holder = (TopicHolder) h;
		if (this.item != null && holder != null) {
			Context ctx = AppContext.getContext();

			// The level icon is hidden on every bind, and nothing in this class shows it.
			holder.levelIcon.setVisibility(View.GONE);

			
			// A deleted topic shows "[" + deleted label + "]" in place of the time. The shared
			// buffer is emptied first so no earlier row's text stays in front.
			if (item.deleted) {
				textBuffer.delete(0, textBuffer.length());
				holder.timeView.setText(textBuffer.append('[').append(ctx.getString(Resources2.Strings.deleted))
						.append(']').toString());
			} else {
				// createTime is multiplied by 1000L in long arithmetic, so a value of 90 gives
				// 90000.
				holder.timeView.setText(Tools.formatTime(ctx, 1000L * item.createTime));
			}

			// Recommended topics format their title with setRecommendedText. If the title is
			// blank, the recommended text goes into the content view and the title view is hidden.
			// Every branch sets visibility explicitly, because row views are reused.
			if(item.recommended == true){
			    	// When the trimmed title is non-empty, the recommended text goes in the title
			    	// view. Blank content is cleared with setText("") as well as hidden, so a
			    	// hidden view keeps no text from an earlier topic.
			    	if(!TextUtils.isEmpty(item.title.trim())){//显示标题
			    	    holder.titleView.setVisibility(View.VISIBLE);
                                     TopicActions.setRecommendedText(holder.titleView, item, false);
                                    if(TextUtils.isEmpty(item.content.trim())){
                                       holder.contentView.setText("");
                                       holder.contentView.setVisibility(View.GONE);
                                   }else{
                                       holder.contentView.setVisibility(View.VISIBLE);
                                       holder.contentView.setEmojiText(item.content.trim());
                                   }

			    	}else{//只显示正文
                                holder.titleView.setVisibility(View.GONE);
                                holder.contentView.setVisibility(View.VISIBLE);
                                TopicActions.setRecommendedText(holder.contentView, item, false);
			    	}
			}else{
    			//set topic
            		if (TextUtils.isEmpty(item.title.trim())) {
            			// For a topic that is not recommended, each of the trimmed title and
            			// content is shown as emoji text when non-blank. Otherwise it is cleared
            			// and hidden rather than left with its old value.
            			holder.titleView.setText("");
                            holder.titleView.setVisibility(View.GONE);
            		} else {
            		    holder.titleView.setVisibility(View.VISIBLE);
            			holder.titleView.setEmojiText(item.title.trim());
            		}

            		if (TextUtils.isEmpty(item.content.trim())) {
            			holder.contentView.setText("");
                            holder.contentView.setVisibility(View.GONE);
            		} else {
            		    holder.contentView.setVisibility(View.VISIBLE);
            			holder.contentView.setEmojiText(item.content.trim());
            		}
			}
            	

            	// set user
            	if (item.user != null) {
            		// applyRoleStyle is given the container and the user. The branch for no user
            		// instead hides the roleTag view inside the same container.
            		TopicActions.applyRoleStyle(ctx, holder.container, item.user);
            		holder.nameView.setText(item.user.nickname);
            		UiHelper.showAvatar(item.user.headUrl, this.imageLoader, holder.avatar, fromCache);
            	} else {
            		// A topic with no user shows no name, the default avatar and no role tag.
            		holder.nameView.setText("");
            		holder.avatar.setImageResource(Resources2.Drawable2.defaultAvatar);
            		holder.container.findViewById(Resources2.Id.roleTag).setVisibility(View.GONE);
            	}

            	// set video; a topic with a video hides its image views. With video off in config the
            	// container stays hidden and the topic shows its images.
            	if (item.video != null && VideoConfig.isEnabled()) {
            	    // Both image views are hidden and the video container and play button are
            	    // shown before the player is set up.
            	    holder.imageView.setVisibility(View.GONE);
            	    holder.gridView.setVisibility(View.GONE);
            	    holder.videoContainer.setVisibility(View.VISIBLE);
            	    holder.playButton.setVisibility(View.VISIBLE);
	             // The player gets 80% of the screen width and an aspectRatio of 1.67. On a
	             // 1080-pixel-wide screen, width is (int)(0.8 * 1080) = 864.
	             VideoPlayParams params = new VideoPlayParams();
	             params.width = (int)(0.8 * Screen.width);
	             params.aspectRatio = 1.67;
	             params.video = item.video;
	             params.item = item;
	             params.container = holder.videoContainer;
	             params.fromCache = fromCache;
	             // The cover is loaded through coverImageLoader, which getImageLoaders also
	             // returns.
	             params.loader = coverImageLoader;
			    UiHelper.playVideo(params);
			}
            	else {
            	    holder.videoContainer.setVisibility(View.GONE);
            	}
            	
            	// showImages is called for every topic, with or without video, using cellLoader
            	// and Screen.width.
            	UiHelper.showImages(item.images, holder.imageView, holder.gridView, fromCache, Screen.width, this.cellLoader);

            	if (item.quote != null) {
            		holder.quoteLayout.setVisibility(View.VISIBLE);
            		// A quote with an image URL pads the quote image by SysUtils.dip2px(context,
            		// 8) on all four sides before loading it. Otherwise the padding returns to
            		// zero and the default quote image is set, so a reused view does not keep the
            		// earlier padding.
            		if (!TextUtils.isEmpty(item.quote.imageUrl)) {

            		    holder.quoteAvatar.setPadding(SysUtils.dip2px(AppContext.getContext(), 8.0F), SysUtils.dip2px(AppContext.getContext(), 8.0F), SysUtils.dip2px(AppContext.getContext(), 8.0F), SysUtils.dip2px(AppContext.getContext(), 8.0F));
            			this.imageLoader.displayImage(ImageUrlBuilder.buildUrl(item.quote.imageUrl, ImageSize.size, ImageSize.size),
            					holder.quoteAvatar, !fromCache);
            		} else {
            			holder.quoteAvatar.setPadding(0, 0, 0, 0);
            			holder.quoteAvatar.setImageResource(Resources2.Drawable2.defaultQuoteImage);
            		}

            		holder.quoteText.setText(ctx.getString(Resources2.Strings.quoteLabel));
            	} else {
            		holder.quoteLayout.setVisibility(View.GONE);
            	}

            	// The reply footer shows only when displayType is 1 and replyStats is present with
            	// a count above zero. In every other case it is hidden.
            	if (this.item.displayType == 1) {

            		if (item.replyStats != null && item.replyStats.count > 0) {

            			// New LayoutParams are built on each bind. The top margin is dip2px of 4
            			// when a quote is present and 12 when it is not.
            			if (item.quote != null) {
            				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            				params.setMargins(0, SysUtils.dip2px(AppContext.getContext(), 4.0F),
            						0, 0);
            				holder.footerLayout.setLayoutParams(params);
            			} else {
            				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            				params.setMargins(0, SysUtils.dip2px(AppContext.getContext(), 12.0F),
            						0, 0);
            				holder.footerLayout.setLayoutParams(params);
            			}
            			holder.footerLayout.setVisibility(View.VISIBLE);
            			// The text uses replyTotal, not replyStats.count. It is turned into a
            			// string, passed through ImageUrlBuilder.truncate with 3, and then placed
            			// into the replyCountFormat string.
            			holder.footerText.setText(ImageUrlBuilder.format(ctx.getString(Resources2.Strings.replyCountFormat),
            					new Object[] { ImageUrlBuilder.truncate("" + item.replyTotal, 3) }));
            		} else {
            			holder.footerLayout.setVisibility(View.GONE);
            		}
            	} else {
            		holder.footerLayout.setVisibility(View.GONE);
            	}
		}
	}

	@Override
	protected Object createHolder(View view) {
		return this.findViews(view);
	}

	@Override
	public String getTitle() {
		return String.valueOf(item.getId());
	}

	@Override
	protected boolean isHolder(Object h) {
		// This is true only for TopicHolder instances, which is the type createHolder returns.
		return h instanceof TopicHolder;
	}

	@Override
	public void release() {
		this.item = null;
		// The null check means a second release call does not touch imageLoader again.
		if (this.imageLoader != null) {
			this.imageLoader.release();
			this.imageLoader = null;
		}
		super.release();
	}

	@Override
	protected int getLayoutId() {
		return Resources2.Layout.topicItem;
	}

	@Override
	protected ImageLoader[] getImageLoaders() {
		// Returns the avatar and quote loader and the video cover loader. The topic-image loader
		// is kept in the inherited cellLoader field.
		return new ImageLoader[] { this.imageLoader, this.coverImageLoader };
	}

	@Override
	public void recycle() {
		super.recycle();
	}
}
