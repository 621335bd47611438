/*
 * Renders one notification row whose layout depends on its type string: topic, like_topic, reply
 * or like_reply. The constructor builds two loaders: one over the thumbnail cache for the sender's
 * avatar, and a ThumbnailLoader sized by the screen height for attached images. getImageLoaders
 * returns both. findViews looks up the views and adds nine fixed-size image views to the image
 * container. clearHolder attaches the avatar and row clicks. bindHolder fills the name, avatar,
 * time and type label, then switches on item.type to choose which of the quote, image and content
 * views show. Other types get only the shared fields.
 */
package com.elmetia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetia.image.ImageCacheManager;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.Screen;
import com.elmetia.image.ImageLoader;
import com.elmetia.model.NotificationModel;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.tools.Tools;
import com.elmetia.draft.ThumbnailLoader;
import com.elmetia.widget.KTEmojiText;
import com.elmetia.widget.KTNoScrollGridView;
import com.elmetia.widget.NoClickStateImageView;

import java.util.HashMap;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class NotificationCell extends ListItem {
	private ImageLoader avatarLoader;
	private ImageLoader gridImageLoader;
	private NotificationModel item;
	/**
	 * The keys are the four type strings. The map is filled on the first bind and kept as a
	 * static, so its labels come from the Context passed on that first call.
	 */
	private static HashMap<String, String> typeTitles;
	CellInfo owner;

	public NotificationCell(CellInfo owner, NotificationModel item) {
		super();
		setInfo(owner);
		this.owner = owner;
		this.item = item;
		this.avatarLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
		this.avatarLoader.setPlaceholderRes(Resources2.Drawable2.defaultAvatar);
		// Unlike the avatar loader, the grid loader is given a null cache and Screen.height as its
		// size argument.
		this.gridImageLoader = new ThumbnailLoader(this, null, Screen.height);
		this.gridImageLoader.setPlaceholderRes(-1);
	}

	class NotificationHolder {
		View root;
		ImageView avatar;
		TextView nameView;
		TextView timeView;
		KTEmojiText contentView;
		ViewGroup imageContainer;
		ImageView[] imageViews;
		ImageView icon;
		KTEmojiText quoteView;
		TextView typeView;
		KTNoScrollGridView gridView;
		RelativeLayout quoteContainer;
	}
	
	// The type labels are built once and shared by all cells.
	private void bindTitle(Context context, NotificationHolder holder, String type){
            synchronized (this) {
		if (typeTitles == null) {
			typeTitles = new HashMap<String, String>(4);
			typeTitles.put("topic", context.getString(Resources2.Strings.notificationTopic));
			typeTitles.put("like_topic", context.getString(Resources2.Strings.notificationLikeTopic));
			typeTitles.put("reply", context.getString(Resources2.Strings.notificationReply));
			typeTitles.put("like_reply", context.getString(Resources2.Strings.notificationLikeReply));
		}
		// The label is made visible on every bind. For a type with no entry, get returns null and
		// the label is set with null.
		holder.typeView.setVisibility(View.VISIBLE);
		holder.typeView.setText(typeTitles.get(type));
            }	    
	}
	
	/**
	 * Empty or null content is replaced by the emptyContent string wrapped in square brackets, as
	 * "[" + label + "]". Any other text is passed through unchanged.
	 */
	private static void bindContent(Context context,NotificationHolder holder,String content,String ownerName){
	        StringBuilder builder = new StringBuilder();
	        if(TextUtils.isEmpty(content)){
	            builder.append('[').append(context.getString(Resources2.Strings.emptyContent)).append(']');
	        }else{
	            builder.append(content);
	        }
	        holder.contentView.setEmojiText(builder);
	}
	/**
	 * Puts the text in quoteView, then lets UiHelper.showImages spread the image list over the
	 * single icon and the grid using the grid loader. Callers pass a null list when the topic or
	 * reply is missing.
	 */
	private void bindImages(Context context, NotificationHolder holder,String content, List<String> images, boolean fromCache){
	    holder.quoteView.setEmojiText(content);
	    UiHelper.showImages(images, holder.icon, holder.gridView, fromCache, Screen.height, this.gridImageLoader);
	}
	
	/**
	 * The first value drives the quote, grid and single-image views together, and the second
	 * drives the content view. Each type branch calls this first because row views are reused, and
	 * the previous row's visibilities would otherwise remain.
	 */
	private void setVisibilities(NotificationHolder holder,int imageVisible,int contentVisible){
            holder.quoteView.setVisibility(imageVisible);
            holder.gridView.setVisibility(imageVisible);
            holder.icon.setVisibility(imageVisible);
            holder.contentView.setVisibility(contentVisible);
	}
	
	private View.OnClickListener clickListener;

	/**
	 * The listener is built once per cell and reused on every clearHolder. It reports code 1 with
	 * item.topic as read at tap time, which is null for a notification without a topic.
	 */
	private View.OnClickListener getClickListener() {
		if (clickListener == null) {
			clickListener = new ClickListener() {
				@Override
				public void onClicked(View v) {
					notifyAction(1, item.topic);
				}

			};
		}

		return clickListener;
	}

	@Override
	public CellData getData() {
		return item;
	}

	protected NotificationHolder findViews(View convertView) {
		NotificationHolder holder = new NotificationHolder();
		holder.root = convertView;
		Context ctx = AppContext.getContext();
		holder.avatar = (ImageView) convertView.findViewById(Resources2.Id.avatar);
		holder.nameView = (TextView) convertView.findViewById(Resources2.Id.notificationName);
		holder.timeView = (TextView) convertView.findViewById(Resources2.Id.notificationTime);
		holder.contentView = (KTEmojiText) convertView.findViewById(Resources2.Id.notificationContent);
		// Starts at two lines. The like_topic and reply branches switch to one line for a title
		// and two for content; like_reply sets two again.
		holder.contentView.setMaxLines(2);
		// The nine views created below are added to this container on every findViews call.
		holder.imageContainer = (ViewGroup) convertView.findViewById(Resources2.Id.notificationImages);
		holder.icon =  (ImageView) convertView.findViewById(Resources2.Id.notificationImage);
		holder.quoteView = (KTEmojiText) convertView.findViewById(Resources2.Id.notificationQuote);
		holder.typeView = (TextView) convertView.findViewById(Resources2.Id.notificationType);
		holder.quoteContainer = (RelativeLayout) convertView.findViewById(Resources2.Id.notificationQuoteContainer);
		holder.gridView = (KTNoScrollGridView)convertView.findViewById(Resources2.Id.notificationImageGrid);

		// The pixel size of each square grid image is read once per holder. The margin inside the
		// loop is read again for each of the nine views.
		int dimens = ctx.getResources().getDimensionPixelSize(Resources2.DimenIds.gridImageSize);
		// The nine views are stored in imageViews. bindHolder never touches them, so they only
		// show what the setup here gives them.
		holder.imageViews = new ImageView[9];
		for (int i = 0; i < 9; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimens, dimens);
			NoClickStateImageView imageView = new NoClickStateImageView(ctx);

			imageView.setBackgroundResource(Resources2.Drawable2.gridImageBackground);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int m = ctx.getResources().getDimensionPixelSize(Resources2.DimenIds.gridImageMargin);
			params.setMargins(m, m, m, m);
			imageView.setLayoutParams(params);
			holder.imageContainer.addView(imageView);
			holder.imageViews[i] = imageView;
		}

		return holder;
	}

	@Override
	protected void clearHolder(Object h) {

		NotificationHolder holder = (NotificationHolder) h;
		if (holder != null) {

			// A tap on the avatar reports code 0 with the notification's user. The row itself gets
			// the shared listener from getClickListener.
			holder.avatar.setOnClickListener(new ClickListener() {

				@Override
				public void onClicked(View v) {
					notifyAction(0, item.user);

				}

			});

			holder.root.setOnClickListener(this.getClickListener());
		}
	}

	@Override
	@SuppressLint("ResourceAsColor")
	protected void bindHolder(Object h, boolean fromCache) {
		NotificationHolder holder = (NotificationHolder) h;
		if (holder != null && item != null) {
			Context ctx = AppContext.getContext();

			holder.nameView.setText(item.user.nickname);
			holder.nameView.setMaxWidth(AppContext.getContext().getResources()
					.getDimensionPixelSize(Resources2.DimenIds.nameMaxWidth));
			if (!TextUtils.isEmpty(item.user.headUrl)) {
				String avatar = ImageUrlBuilder.buildUrl(item.user.headUrl, ImageSize.size, ImageSize.size);
				avatarLoader.displayImage(avatar, holder.avatar, !fromCache);
			} else {
				holder.avatar.setImageResource(Resources2.Drawable2.defaultAvatar);
			}
			// item.time is multiplied by 1000L in long arithmetic before formatTime, so a value of
			// 90 becomes 90000.
			holder.timeView.setText(Tools.formatTime(ctx, 1000L * Long.valueOf(item.time).longValue()));

			bindTitle(ctx, holder, item.type);
			
			// For topic, the quote shows the topic's title, or its content when the title is empty
			// or only whitespace, together with the topic's images. The content view is hidden.
			if ("topic".equals(item.type)) {

				setVisibilities(holder, View.VISIBLE,View.GONE);
				if (item.topic != null) {
				        if(!TextUtils.isEmpty(item.topic.title) && !TextUtils.isEmpty(item.topic.title.trim())){//存在标题
				            bindImages(ctx, holder, item.topic.title, item.topic.images, fromCache);
				        }else{
				            bindImages(ctx, holder, item.topic.content, item.topic.images, fromCache);
				        }
					
				} else {
					// With no topic, the quote shows the contentUnavailable string and no images
					// are laid out.
					bindImages(ctx, holder,ctx.getString(Resources2.Strings.contentUnavailable), null, fromCache);
				}
			}else if ("like_topic".equals(item.type)) {

				// For like_topic, the quote and images are hidden. The content view shows the
				// topic's title on one line, or its content on two lines when the title is blank.
				setVisibilities(holder, View.GONE,View.VISIBLE);
				if (item.topic != null) {
				if(!TextUtils.isEmpty(item.topic.title) && !TextUtils.isEmpty(item.topic.title.trim())){//存在标题
                                    holder.contentView.setMaxLines(1);
                                    bindContent(ctx, holder, item.topic.title, item.topic.user.nickname);
                                }else{
                                    holder.contentView.setMaxLines(2);
                                    bindContent(ctx, holder, item.topic.content, item.topic.user.nickname);
                                }
                                
				} else {
					bindContent(ctx, holder,ctx.getString(Resources2.Strings.contentUnavailable), null);
				}
			} else if ("like_reply".equals(item.type)) {

				// For like_reply, only the reply's content is shown, on up to two lines, or
				// contentUnavailable when there is no reply.
				setVisibilities(holder, View.GONE,View.VISIBLE);
				holder.contentView.setMaxLines(2);
				if (item.reply != null) {
					bindContent(ctx, holder, item.reply.content, item.reply.user.nickname);
				} else {
					bindContent(ctx, holder,ctx.getString(Resources2.Strings.contentUnavailable), null);
				}

			} else if ("reply".equals(item.type)) {

				// For reply, both areas are shown. The content view takes the topic's title or
				// content, chosen as in like_topic. The quote area takes the reply's text and
				// images.
				setVisibilities(holder, View.VISIBLE,View.VISIBLE);
				if (item.topic != null) {
				    if(!TextUtils.isEmpty(item.topic.title) && !TextUtils.isEmpty(item.topic.title.trim())){//存在标题
		                                    holder.contentView.setMaxLines(1);
		                                    bindContent(ctx, holder, item.topic.title, item.topic.user.nickname);
				    }else{
		                                    holder.contentView.setMaxLines(2);
		                                    bindContent(ctx, holder, item.topic.content, item.topic.user.nickname);
				    }
				    
				} else {
					bindContent(ctx, holder,ctx.getString(Resources2.Strings.contentUnavailable), null);
				}

				if (item.reply != null) {
					bindImages(ctx, holder, item.reply.content, item.reply.images, fromCache);
				} else {
					bindImages(ctx, holder,ctx.getString(Resources2.Strings.contentUnavailable), null, fromCache);
				}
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
	protected int getLayoutId() {
		return Resources2.Layout.notificationItem;
	}

	@Override
	public void release() {
		// Also drops the cached row listener, so a later getClickListener would build a new one
		// bound to whatever item is then held.
		this.clickListener = null;
		this.owner = null;
		this.item = null;
		super.release();
	}

	/**
	 * Returns the avatar and grid loaders. This cell keeps its avatar loader in its own field and
	 * never sets the inherited cellLoader.
	 */
	@Override
	protected ImageLoader[] getImageLoaders() {
		return new ImageLoader[] { this.avatarLoader, this.gridImageLoader };
	}
}
