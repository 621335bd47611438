/*
 * Renders one feed topic as a list cell: a header with author and time, title and body text, video
 * or images, a quote, a vote count, up to the cached replies, and like, favorite and reply
 * buttons. The list framework calls createViewHolder once per layout, then bindListeners and
 * bindData to fill it, and handleAction to deliver events back. handleAction sets pending flags,
 * trims cached replies or recomputes the text expansion; the next bindData reads these flags and
 * then clears them. Clicks and pre-draw callbacks go out through performAction with an integer
 * code and usually the topic model. release detaches the pre-draw listener and drops the model and
 * avatar loader.
 */
package com.elmetia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvotec.util.SysUtils;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.Config;
import com.elmetia.core.ExpandState;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.Screen;
import com.elmetia.draft.ThumbnailLoader;
import com.elmetia.topic.TopicActions;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.Reply;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.tools.Tools;
import com.elmetia.video.ui.VideoPlayParams;
import com.elmetia.widget.ActionButton;
import com.elmetia.widget.KTEmojiText;
import com.elmetia.widget.KTNoScrollGridView;
import com.elmetia.widget.TouchBlocker;

import java.util.Iterator;
import java.util.Vector;

@SuppressLint("ResourceAsColor")
public class FeedItemAdapter extends ListItem {

	/**
	 * Loads avatars and quote images from the thumbnail cache, with the default avatar as
	 * placeholder.
	 */
	private ImageLoader imageLoader;
	/**
	 * Loads video cover images from the full image cache and is handed to UiHelper.bindVideo.
	 */
	private ImageLoader videoImageLoader;
	/**
	 * The bound topic; set to null by release, after which the bind methods skip their work.
	 */
	private FeaturedModel topicModel;
	/**
	 * Read by bindData to choose the body's max lines, and updated through
	 * UiHelper.updateExpandState on action 4.
	 */
	private ExpandState expandState = new ExpandState();
	/**
	 * Set by action 2 and passed once to the favorite button's setChecked in the next bindData,
	 * which then clears it.
	 */
	private boolean thumbsPending;
	/**
	 * Set by action 1 and passed once to the like button's setChecked in the next bindData, which
	 * then clears it.
	 */
	private boolean likePending;
	/**
	 * Created lazily by getClickListener and reused for every bind of this cell.
	 */
	private View.OnClickListener clickListener;
	/**
	 * Every pre-draw listener registered in bindListeners is kept here and passed to
	 * UiHelper.updateExpandState for action 4.
	 */
	private Vector<ViewTreeObserver.OnPreDrawListener> preDrawListeners = new Vector<ViewTreeObserver.OnPreDrawListener>();
	/** The view whose tree observer holds preDrawListeners. */
	private View preDrawView;
	// shared buffer for composing bracketed labels
	private static StringBuffer textBuffer = new StringBuffer(64);

	/**
	 * Sets up three loaders: avatars from the thumbnail cache, images sized to the screen width
	 * with placeholder -1, and video covers from the image cache.
	 */
	public FeedItemAdapter(CellInfo cellInfo, FeaturedModel topicModel) {
		this.setCellInfo(cellInfo);
		this.topicModel = topicModel;
		imageLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
		imageLoader.setPlaceholderRes(Resources2.Drawable2.defaultAvatar);
		thumbnailLoader = new ThumbnailLoader(this, ImageCacheManager.getImageCache(), Screen.width);
		thumbnailLoader.setPlaceholderRes(-1);
		videoImageLoader = new ImageLoader(this, ImageCacheManager.getImageCache());
	}
	
	/**
	 * Builds the reply bar listener once, so repeated binds reuse the same instance; a click sends
	 * action 1 with the topic.
	 */
	private View.OnClickListener getClickListener() {
		if(clickListener == null) {
			clickListener = new ClickListener() {
				
				@Override
				public void onClicked(View v) {
					performAction(1, topicModel);
				}
			};
		}
		return clickListener;
	}

	/**
	 * Caches the cell's child views so that each bind skips the findViewById lookups.
	 */
	static class ViewHolder {
		View rootView;
		ImageView avatar;
		TextView nameText;
		TextView timeText;
		ImageView menuButton;
		View videoContainer;
		KTEmojiText titleText;
		KTEmojiText contentText;
		TextView expandToggle;
		ImageView imageView;
		KTNoScrollGridView imageGrid;
		LinearLayout replyBar;
		ActionButton thumbsButton, likeButton, replyButton;
		LinearLayout repliesContainer;
		TextView moreRepliesText;
		ImageView badgeImage;
		ImageView badgeImageSmall;
		View quoteContainer;
		ImageView quoteImage;
		TextView quoteText;
		View voteContainer;
		TextView voteText;
		TextView ageText;
		TextView levelText;
		ImageView videoIcon;
	}

	@Override
	public CellData getItem() {
		return topicModel;
	}
	
	@Override
	public View createView(View convertView, boolean busy)
	{
		// viewCreated is set after the base class builds or reuses the view.
		View v = super.createView(convertView, busy);
		viewCreated = true;
		return v;
	}
	
	/**
	 * Called once per inflated layout through createViewHolder; the button counts set here come
	 * from the model at that moment and are set again by every bindData.
	 */
	protected ViewHolder buildHolder(View view) {
		ViewHolder holder = new ViewHolder();
		holder.rootView = view;
		Context context = AppContext.getContext();
		holder.avatar = (ImageView) view.findViewById(Resources2.Id.avatar);
		holder.nameText = (TextView) view.findViewById(Resources2.Id.nameText);
		holder.timeText = (TextView) view.findViewById(Resources2.Id.timeText);
		holder.menuButton = (ImageView) view.findViewById(Resources2.Id.menuButton);
		// In the layout, the view with id contentText is the bold title line and titleText the
		// content.
		holder.titleText = (KTEmojiText) view.findViewById(Resources2.Id.contentText);
		holder.contentText = (KTEmojiText) view.findViewById(Resources2.Id.titleText);
		holder.expandToggle = (TextView) view.findViewById(Resources2.Id.tagText);
		
		holder.imageView = (ImageView) view.findViewById(Resources2.Id.singleImage);
		holder.imageGrid = (KTNoScrollGridView) view.findViewById(Resources2.Id.imageGrid);
		holder.replyBar = (LinearLayout) view.findViewById(Resources2.Id.replyBar);
		
		// Each ActionButton wraps a layout view; its click listener goes on getView() in
		// bindListeners.
		holder.thumbsButton = new ActionButton(context, view.findViewById(Resources2.Id.thumbsButton));
		holder.thumbsButton.setIcon(Resources2.Drawable2.thumbsUpIcon);
		holder.thumbsButton.setCount(topicModel.favoriteCount);
		holder.likeButton = new ActionButton(context, view.findViewById(Resources2.Id.likeButton));
		holder.likeButton.setIcon(Resources2.Drawable2.likeIcon);
		holder.likeButton.setCount(topicModel.likeCount);
		holder.replyButton = new ActionButton(context, view.findViewById(Resources2.Id.replyButton));
		holder.replyButton.setIcon(Resources2.Drawable2.replyIcon);
		holder.repliesContainer = (LinearLayout) view.findViewById(Resources2.Id.repliesContainer);
		holder.moreRepliesText = (TextView) view.findViewById(Resources2.Id.moreRepliesText);
		holder.badgeImage = (ImageView) view.findViewById(Resources2.Id.badgeImage);
		holder.badgeImageSmall = (ImageView) view.findViewById(Resources2.Id.badgeImageSmall);
		
		holder.videoContainer = view.findViewById(Resources2.Id.videoContainer);
		// With the account feature off, the video area starts hidden when the holder is built.
		if(!Config.AccountFeature.isEnabled()) {
			holder.videoContainer.setVisibility(View.GONE);
		}
		
		holder.quoteContainer = view.findViewById(Resources2.Id.quoteContainer);
		// quoteImage is looked up inside quoteContainer, while quoteText is looked up from the
		// root view.
		holder.quoteImage = (ImageView) holder.quoteContainer.findViewById(Resources2.Id.quoteImage);
		holder.quoteText = (TextView) view.findViewById(Resources2.Id.quoteText);
		
		holder.voteContainer = view.findViewById(Resources2.Id.voteContainer);
		holder.voteText = (TextView) view.findViewById(Resources2.Id.voteText);
		holder.levelText = (TextView) view.findViewById(Resources2.Id.levelText);
		holder.ageText = (TextView) view.findViewById(Resources2.Id.ageText);
		holder.videoIcon = (ImageView) view.findViewById(Resources2.Id.videoIcon);
		return holder;
	}
	
	/**
	 * Codes: 1 and 2 mark a like or favorite change as pending for the next bind, 3 removes a
	 * reply by id, 4 recomputes the body's expansion for the row view passed in extra.
	 */
	@Override
	public void handleAction(int action, int tag, Object extra)
	{
		switch(action) {
		case 1:
			likePending = true;
			break;
		case 2:
			thumbsPending = true;
			break;

		case 3:
			// drop the reply with the given id from the cached list
			if(topicModel.replies != null) {
				// extra must be a Long for action 3; the iterator's remove drops every cached
				// reply with a matching id without breaking the loop.
				Long replyId = (Long) extra;
				for(Iterator<Reply> it = topicModel.replies.iterator(); it.hasNext();) {
					Reply r = it.next();
					if(replyId == r.id) {
						it.remove();
					}
				}
			}			
			break;
		
		case 4:
			if(topicModel != null) {
				View row = (View) extra;
				if(row != null) {
					// The row's tag is expected to hold this adapter's ViewHolder; a row without
					// one is ignored.
					ViewHolder holder = (ViewHolder) row.getTag();
					if(holder != null)
					{
						UiHelper.updateExpandState(holder.contentText, topicModel.content, holder.expandToggle, expandState, preDrawListeners);
					}
				}
			}
			break;
		}
		
	}

	/**
	 * Reuses the reply views already in repliesContainer by index and inflates more only when
	 * there are more replies than children. Children beyond the reply count are hidden, not
	 * removed, so a later bind with more replies can reuse them.
	 */
	public void bindReplies(ViewHolder holder, boolean fromCache) {
		holder.replyButton.setCount(topicModel.replyCount);
		
		// Hidden first so each path leaves it in a known state; it is shown again below only when
		// replyCount exceeds 3.
		holder.moreRepliesText.setVisibility(View.GONE);
		if (topicModel.replies == null || topicModel.replies.isEmpty()) {
				holder.repliesContainer.setVisibility(View.GONE);
		} else {
			holder.repliesContainer.setVisibility(View.VISIBLE);
			int repliesViewCount = holder.repliesContainer.getChildCount();
			int index = 0;
			for (Reply r : topicModel.replies) {
				View replyItem = null;
				if (index < repliesViewCount) {
					replyItem = holder.repliesContainer.getChildAt(index);
				} else {
					// Needs the application context to be an Activity to reach its layout
					// inflater.
					replyItem = ((Activity)AppContext.getContext()).getLayoutInflater().inflate(Resources2.Layout.replyItem,
							holder.repliesContainer, false);
					holder.repliesContainer.addView(replyItem);
				}
				if (r != null) {
					replyItem.setVisibility(View.VISIBLE);
					
					// A reply with images gets a bracketed image label before its text only when
					// its first image URL is non-empty; for example, label "Image" and text " hi "
					// give "[Image] hi".
					int mediaNum = r.images == null ? 0 : r.images.size();
					KTEmojiText content = (KTEmojiText)replyItem.findViewById(Resources2.Id.replyContent);
					if(mediaNum > 0) {
						if(!TextUtils.isEmpty(r.images.get(0))) {
							// The shared buffer is emptied before each use so earlier text does
							// not carry over.
							textBuffer.delete(0, textBuffer.length());
							content.setEmojiText(textBuffer.append('[').append(AppContext.getContext().getString(Resources2.StringRes.imageTag)).append(']').append(' ').append(r.content.trim()).toString());
						} else {
							content.setEmojiText(r.content.trim());
						}
					} else {
						content.setEmojiText(r.content.trim());
					}
					ImageView avatar = (ImageView)replyItem.findViewById(Resources2.Id.avatar);
					
					if (!TextUtils.isEmpty(r.author.headUrl)) {
						// Avatar URLs are resized to the small size; the third argument is true
						// only when the bind is not from cache.
						imageLoader.displayImage(ImageUrlBuilder.resizeUrl(r.author.headUrl, ImageSize.small, ImageSize.small), avatar,
								!fromCache);
					} else {
						avatar.setImageResource(Resources2.Drawable2.defaultAvatar);
					}
				} else {
					// A null entry keeps its slot in the index count but its view is hidden.
					replyItem.setVisibility(View.GONE);
				}
				index++;
			}
			// Children from replies.size() up to the container's child count are hidden; with 2
			// replies and 4 children, children 2 and 3 go GONE.
			repliesViewCount = topicModel.replies.size();
			int size = holder.repliesContainer.getChildCount();
			if (size > repliesViewCount) {
				for (int i = repliesViewCount; i < size; i++) {
					holder.repliesContainer.getChildAt(i).setVisibility(View.GONE);
				}
			}
			
			//show text of more replies
			if(topicModel.replyCount > 3) {
				
				// The count shown is replyCount minus 3; a replyCount of 5 gives 2.
				holder.moreRepliesText.setText(ImageUrlBuilder.format(AppContext.getContext().getString(Resources2.StringRes.moreRepliesFormat), new Object[]{Integer.valueOf(topicModel.replyCount - 3)}));
				holder.moreRepliesText.setVisibility(View.VISIBLE);
			} else {
				holder.moreRepliesText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Click codes sent through performAction: 0 with the author for the avatar, 10 for the menu, 7
	 * or 6 for the favorite toggle, 5 or 4 for the like toggle, 3 for reply, and 1 for the reply
	 * bar.
	 */
	@Override
	protected void bindListeners(Object holder) {
		ViewHolder realHolder = (ViewHolder) holder;
		if (realHolder != null) {
			realHolder.avatar.setOnClickListener(new ClickListener() {
				
				@Override
				public void onClicked(View v) {
					performAction(0, topicModel.author);
				}
			});
			realHolder.menuButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					performAction(10, topicModel);
				}
			});
			realHolder.menuButton.setOnTouchListener(new TouchBlocker());
			
			realHolder.thumbsButton.getView().setOnClickListener(new ClickListener() {
				
				@Override
				public void onClicked(View v) {
					// Toggle. Action 7 when already favorited, otherwise action 6.
					if (topicModel.favorited) {
						performAction(7, topicModel);
					} else {
						performAction(6, topicModel);
					}
				}
			});
			
			realHolder.likeButton.getView().setOnClickListener(new ClickListener() {
				
				@Override
				public void onClicked(View v) {
					// Same toggle pattern as favorites: action 5 when already liked, otherwise
					// action 4.
					if (topicModel.liked) {
						performAction(5, topicModel);
					} else {
						performAction(4, topicModel);
					}
				}
			});
			
			realHolder.replyButton.getView().setOnClickListener(new ClickListener() {

				@Override
				public void onClicked(View v) {
					performAction(3, topicModel);
				}
			});
			
			realHolder.replyBar.setOnClickListener(getClickListener());
			realHolder.replyBar.setOnTouchListener(new TouchBlocker());
			
			// The listener of an earlier bind goes first, so each cell keeps at most one.
			removePreDrawListeners(preDrawView, preDrawListeners);
			ViewTreeObserver observer = realHolder.contentText.getViewTreeObserver();
			// Fires action 11 before every frame of contentText. Returning true lets the draw go
			// ahead.
			ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
					performAction(11, topicModel);
					return true;
				}
			};
			observer.addOnPreDrawListener(listener);
			preDrawListeners.add(listener);
			// Remembered so that the next bind or release can take this listener off the same
			// view's tree observer.
			preDrawView = realHolder.contentText;
		}
	}

	
	/**
	 * Fills every part of the cell from topicModel, showing or hiding sections so that a reused
	 * view shows nothing from the topic it displayed before.
	 */
	@Override
	@SuppressLint("ResourceAsColor")
	protected void bindData(Object holder, boolean fromCache) {
		ViewHolder realHolder = (ViewHolder) holder;
		if (topicModel != null && realHolder != null) {
			Context context = AppContext.getContext();
			
			// A pinned topic shows a bracketed pinned label in place of its time.
			if(topicModel.pinned) {
				textBuffer.delete(0, textBuffer.length());
				realHolder.timeText.setText(textBuffer.append('[').append(context.getString(Resources2.StringRes.pinnedLabel)).append(']').toString());
			} else {
				// createTime is multiplied by 1000 before formatting, so 90 becomes 90000; the
				// 1000L keeps the product in long arithmetic.
				realHolder.timeText.setText(Tools.formatTime(context, 1000L * topicModel.createTime));
			}
			if(topicModel.recommended) {
				// For recommended topics with a title, the recommended text goes into titleText
				// and the content into contentText. Without a title, the recommended text takes
				// contentText.
				if (!TextUtils.isEmpty(topicModel.title.trim())) {
					realHolder.titleText.setVisibility(View.VISIBLE);
					TopicActions.setRecommendedText(realHolder.titleText, topicModel, false);
					if(TextUtils.isEmpty(topicModel.content.trim())) {
						realHolder.contentText.setText("");
						realHolder.contentText.setVisibility(View.GONE);
					} else {
						realHolder.contentText.setVisibility(View.VISIBLE);
						realHolder.contentText.setEmojiText(topicModel.content.trim());
					}

				} else {
					realHolder.titleText.setVisibility(View.GONE);
					realHolder.contentText.setVisibility(View.VISIBLE);
					TopicActions.setRecommendedText(realHolder.contentText, topicModel, false);
				}
			} else {
				
				// A blank title or body is cleared and hidden so that the view does not keep text
				// from a previous bind.
				if (TextUtils.isEmpty(topicModel.title.trim())) {
					realHolder.titleText.setText("");
					realHolder.titleText.setVisibility(View.GONE);
				} else {
					realHolder.titleText.setVisibility(View.VISIBLE);
					realHolder.titleText.setEmojiText(topicModel.title.trim());
				}
				if(TextUtils.isEmpty(topicModel.content.trim())) {
					realHolder.contentText.setText("");
					realHolder.contentText.setVisibility(View.GONE);
				} else {
					realHolder.contentText.setVisibility(View.VISIBLE);
					realHolder.contentText.setEmojiText(topicModel.content.trim());
				}
			}
			
			// The name, avatar and role styling of the reply bar are updated only when an author
			// is present.
			if (topicModel.author != null) {
				TopicActions.applyRoleStyle(context, realHolder.replyBar, topicModel.author);
				
				realHolder.nameText.setText(topicModel.author.nickname);
				UiHelper.loadAvatar(topicModel.author.headUrl, imageLoader, realHolder.avatar, fromCache);
			}
			
			//add video or thumbnail of video.
			if(topicModel.video != null) {
				// A video hides both the single image and the grid before bindVideo fills the
				// video area.
				realHolder.imageView.setVisibility(View.GONE);
				realHolder.imageGrid.setVisibility(View.GONE);
				realHolder.videoContainer.setVisibility(View.VISIBLE);
				realHolder.videoIcon.setVisibility(View.VISIBLE);
				VideoPlayParams params = new VideoPlayParams();
				// The video box is 80% of the screen width, e.g. 864 px on a 1080 px screen, with
				// aspect ratio 1.67 passed on to bindVideo.
				params.width = (int) (Screen.width * 0.8);
				params.aspectRatio = 1.67;
				params.video = topicModel.video;
				params.item = topicModel;
				params.container = realHolder.videoContainer;
				params.fromCache = fromCache;
				params.imageLoader = this.videoImageLoader;
				UiHelper.bindVideo(params);
			} else {
				realHolder.videoContainer.setVisibility(View.GONE);
			}
			

			// Images are bound after the video block, with the screen width and the thumbnail
			// loader.
			UiHelper.bindImages(topicModel.images, realHolder.imageView, realHolder.imageGrid, fromCache, Screen.width, thumbnailLoader);
			
			// Collapsed bodies are capped at UiHelper.COLLAPSED_LINES; expanded ones have no line
			// limit.
			realHolder.contentText.setMaxLines(expandState.expanded ? Integer.MAX_VALUE : UiHelper.COLLAPSED_LINES);

			bindReplies(realHolder, fromCache);

			realHolder.likeButton.setCount(topicModel.likeCount);
			// likePending is consumed by this single call and then reset, so only the bind right
			// after action 1 sees it.
			realHolder.likeButton.setChecked(AppContext.getContext(), topicModel.liked, likePending);
			likePending = false;

			realHolder.thumbsButton.setCount(topicModel.favoriteCount);
			realHolder.thumbsButton.setChecked(AppContext.getContext(), topicModel.favorited, thumbsPending);
			thumbsPending = false;
			
			
			if (topicModel.quote != null) {
				realHolder.quoteContainer.setVisibility(View.VISIBLE);
				// A quote with an image URL gets 8 dp of padding on each side around the loaded
				// image; without one the padding is removed and the default quote icon is shown.
				if(!TextUtils.isEmpty(topicModel.quote.imageUrl)) {
					realHolder.quoteImage.setPadding(SysUtils.dip2px(AppContext.getContext(), 8f), 
							SysUtils.dip2px(AppContext.getContext(), 8f), SysUtils.dip2px(AppContext.getContext(), 8f), SysUtils.dip2px(AppContext.getContext(), 8f));
					imageLoader.displayImage(ImageUrlBuilder.resizeUrl(
							topicModel.quote.imageUrl, ImageSize.small, ImageSize.small), realHolder.quoteImage, !fromCache);
				} else {
					realHolder.quoteImage.setPadding(0, 0, 0, 0);
					realHolder.quoteImage.setImageResource(Resources2.Drawable2.defaultQuoteIcon);
				}
				realHolder.quoteText.setText(context.getString(Resources2.StringRes.quoteLabel));
				
			} else {
				realHolder.quoteContainer.setVisibility(View.GONE);
			}
			
			//handle voteTopic.
			if (topicModel.type == 1) {
				if(topicModel.vote != null && topicModel.vote.count > 0) {
					// The top margin is 4 dp when a quote sits above the vote row and 5 dp
					// otherwise, with fresh LinearLayout params each bind.
					if(topicModel.quote != null) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					    		 LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(0, SysUtils.dip2px(AppContext.getContext(), 4f), 0, 0);
						realHolder.voteContainer.setLayoutParams(params);
					} else {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								 LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins(0, SysUtils.dip2px(AppContext.getContext(), 5f), 0, 0);
						realHolder.voteContainer.setLayoutParams(params);
					}
					realHolder.voteContainer.setVisibility(View.VISIBLE);
					// The voter count is turned into a string and passed through formatNumber with
					// 3 before being inserted into the vote format.
					realHolder.voteText.setText(ImageUrlBuilder.format(context.getString(Resources2.StringRes.voteCountFormat), 
							new Object[]{ImageUrlBuilder.formatNumber("" + topicModel.voterCount, 3)}));
				} else {
					realHolder.voteContainer.setVisibility(View.GONE);
				}
			} else {
				realHolder.voteContainer.setVisibility(View.GONE);
			}

		}
	}

	@Override
	protected Object createViewHolder(View view) {
		return buildHolder(view);
	}

	@Override
	public String getItemKey() {
		// The key is the topic id as a string; this needs topicModel, so it cannot be used after
		// release.
		return String.valueOf(topicModel.getId());
	}

	@Override
	protected boolean isHolder(Object holder) {
		return holder instanceof ViewHolder;
	}

	/**
	 * The pre-draw listener is removed before preDrawView is cleared, since removal needs the
	 * view.
	 */
	@Override
	public void release() {
		topicModel = null;
		removePreDrawListeners(preDrawView, preDrawListeners);
		preDrawView = null;
		if(imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}
		super.release();
	}

	@Override
	protected int getLayoutId() {
		return Resources2.Layout.topicItem;
	}
	
	@Override
	protected ImageLoader[] getImageLoaders() {
		// Both loaders are returned, the avatar loader first and then the video cover loader.
		return new ImageLoader[]{imageLoader, videoImageLoader};
	}
	

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
