/*
 * Shows one poll topic as a card it builds itself: the constructor inflates the layout, wires the
 * click listeners and fills the title, counts, favorite state, text, cover and media from a
 * FeaturedModel. When displayMode is 1, updateStatus rebuilds the option rows into a fresh
 * ListAdapter on every refresh. Each row's selected and selectable flags come from selectedItems,
 * selectedIds, pollStats.count and pollDetail.voted. Row taps reach onItemEvent, which edits
 * selectedItems and keeps confirmButton enabled only while the list is non-empty. Confirm sends
 * the one-based ids as event 1010, and onEvent takes a refresh (event 1) or a vote result (event
 * 2).
 */
package com.elmetia.ui.select;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.Config;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.Screen;
import com.elmetia.adapter.PollOptionItem;
import com.elmetia.draft.ThumbnailLoader;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.account.UserManager;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.ReplyInfo;
import com.elmetia.topic.TopicActions;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.tools.Tools;
import com.elmetia.res.Resources2;
import com.elmetia.video.ui.VideoPlayParams;
import com.elmetia.widget.ActionButton;
import com.elmetia.widget.KTEmojiText;
import com.elmetia.widget.KTListViewInScrollView;
import com.elmetia.widget.KTNoScrollGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * A poll cell built from a FeaturedModel. It inflates its own view (returned by getRootView),
 * tracks the chosen options in selectedItems and forwards user actions as numbered events through
 * sendEvent.
 */
public class PollPanel extends ListItem implements CellInfo {
	/**
	 * Every view is filled from this model. setData replaces it, and a successful vote changes its
	 * pollDetail in place.
	 */
	private FeaturedModel data;
	KTEmojiText contentText;
	KTEmojiText subContentText;
	private ImageView thumbImage;
	private ImageView coverImage;
	private ImageView avatarImage;
	private ImageView iconImage;
	private View videoContainer;
	private ImageView actionButton;
	private ActionButton favoriteView;
	private TextView sizeText;
	private TextView countText;
	/**
	 * Format for the reply count, read once in the constructor and reused by refreshContent.
	 */
	private String countFormat;
	private KTNoScrollGridView gridView;
	ImageLoader imageLoader;
	private TextView statusText;
	public TextView confirmButton;
	private LinearLayout itemsLayout;
	private LinearLayout emptyLayout;
	private KTListViewInScrollView listView;
	/**
	 * Stays null until updateStatus first runs with displayMode 1, which is why toggleSelection
	 * and setRowsDisabled check it.
	 */
	private ListAdapter adapter = null;
	/**
	 * Holds the options in the order they were chosen. Through toggleSelection and removeSelection
	 * it keeps at most one entry per position.
	 */
	public ArrayList<PollOptionItem> selectedItems = new ArrayList<PollOptionItem>();
	
	/**
	 * Set at the end of initViews and handed out by getRootView.
	 */
	private View rootView;

	public PollPanel(FeaturedModel topicData, CellInfo cellInfo) {
		this.data = topicData;
		setCellInfo(cellInfo);

		Context ctx = AppContext.getContext();
		countFormat = ctx.getString(Resources2.Strings.reply_count_format);

		// The video image loader exists only while the image feature is on; initViews hides the
		// video container otherwise.
		if (Config.imageFeature.isEnabled()) {
			videoImageLoader = new ImageLoader(this,
					ImageCacheManager.getImageCache());
		}

		// init runs after data and countFormat are set, because the views are filled from them
		// right away.
		init();
	}

	private void setItems(ArrayList<ListItem> items) {
		// Each call creates a new adapter over the given items, replacing the previous one.
		adapter = new ListAdapter(AppContext.getContext(), listView, items);
		listView.setAdapter(adapter);
	}

	/**
	 * Views must exist before listeners can be attached and before load fills them.
	 */
	private void init() {
		initViews();
		bindListeners();
		load();
	}

	private void initViews() {
		Context ctx = AppContext.getContext();
		// Casts the app context to Activity to get its inflater. A context that is not an Activity
		// throws ClassCastException here.
		View v = ((Activity) ctx).getLayoutInflater().inflate(
				Resources2.Layout.featured_poll_cell, null);
		coverImage = (ImageView) v.findViewById(Resources2.Id.cover_image);
		TopicActions.applyRoleStyle(ctx, v, data.topic);

		TextView title = (TextView) v.findViewById(Resources2.Id.title);
		title.setText(data.topic.title);

		sizeText = (TextView) v.findViewById(Resources2.Id.size_text);
		// An anonymous topic shows a bracketed anonymous label where the view count would go.
		if (data.anonymous) {
			sizeText.setText("[" + ctx.getString(Resources2.Strings.anonymous) + "]");

		} else {
			sizeText.setText("" + Tools.formatCount(ctx, data.viewCount));
		}

		View favoriteVw = v.findViewById(Resources2.Id.favorite);
		// The checked state follows liked, while the state update follows favorited.
		favoriteView = new ActionButton(ctx, favoriteVw);
		favoriteView.setIconRes(Resources2.Drawable2.favorite_icon);
		favoriteView.setChecked(data.liked);
		favoriteView.updateState(ctx, data.favorited);

		countText = (TextView) v.findViewById(Resources2.Id.count_text);
		countText.setText(ImageUrlBuilder.format(countFormat, data.replyCount));
		// The reply count is shown only when it is positive.
		if (data.replyCount > 0) {
			countText.setVisibility(View.VISIBLE);
		} else {
			countText.setVisibility(View.GONE);
		}

		videoContainer = v.findViewById(Resources2.Id.video_container);
		avatarImage = (ImageView) v.findViewById(Resources2.Id.avatar_image);
		iconImage = (ImageView) v.findViewById(Resources2.Id.icon_image);

		if (!Config.imageFeature.isEnabled()) {
			videoContainer.setVisibility(View.GONE);
		}
		contentText = (KTEmojiText) v.findViewById(Resources2.Id.content_text);
		subContentText = (KTEmojiText) v.findViewById(Resources2.Id.sub_content_text);
		if (data.richText) {
			// content and subContent must be non-null because they are trimmed. Text with only
			// whitespace counts as empty and hides its view.
			if(!TextUtils.isEmpty(data.content.trim())) {
				contentText.setVisibility(View.VISIBLE);
				TopicActions.setRecommendedText(contentText, data, false);
				if(TextUtils.isEmpty(data.subContent.trim())) {
					subContentText.setText("");
					subContentText.setVisibility(View.GONE);
				}else {
					subContentText.setVisibility(View.VISIBLE);
					subContentText.setEmojiText(data.subContent.trim());
				}
			} else {
				// In rich text mode with empty content, the recommended text goes to
				// subContentText instead.
				contentText.setVisibility(View.GONE);
				subContentText.setVisibility(View.VISIBLE);
				TopicActions.setRecommendedText(subContentText, data, false);
			}
		} else {
			if(TextUtils.isEmpty(data.content.trim())) {
				contentText.setText("");
				contentText.setVisibility(View.GONE);
			}else {
				contentText.setVisibility(View.VISIBLE);
				contentText.setEmojiText(data.content.trim());
			}
			if(TextUtils.isEmpty(data.subContent.trim())) {
				subContentText.setText("");
				subContentText.setVisibility(View.GONE);
			}else {
				subContentText.setVisibility(View.VISIBLE);
				subContentText.setEmojiText(data.subContent.trim());
			}
		}
		actionButton = (ImageView) v.findViewById(Resources2.Id.action_button);
		statusText = (TextView) v.findViewById(Resources2.Id.status_text);
		confirmButton = (TextView) v.findViewById(Resources2.Id.confirm_button);
		itemsLayout = (LinearLayout) v.findViewById(Resources2.Id.items_layout);
		emptyLayout = (LinearLayout) v.findViewById(Resources2.Id.empty_layout);
		listView = (KTListViewInScrollView) v.findViewById(Resources2.Id.list_view);
		thumbImage = (ImageView) v.findViewById(Resources2.Id.thumb_image);
		gridView = (KTNoScrollGridView) v.findViewById(Resources2.Id.grid_view);

		// Cover images come from the thumbnail cache and show default_cover until loaded.
		imageLoader = new ImageLoader(coverImage,
				ImageCacheManager.getThumbnailCache());
		imageLoader.setPlaceholderRes(Resources2.Drawable2.default_cover);

		rootView = v;
	}

	/**
	 * Builds one row per poll option. With no data, pollDetail or options, the list is empty.
	 * Example: three options, selectedItems holding position 1, selectedIds "2", a positive count
	 * and no vote: row 1 is selected and selectable, and rows 0 and 2 are neither.
	 */
	private ArrayList<ListItem> buildItemList() {
		int count = 0;
		if (this.data != null
				&& (this.data.pollDetail != null && this.data.pollDetail.options != null)) {
			count = data.pollDetail.options.size();
		}
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		for (int i = 0; i < count; i++) {
			// selectedItems is scanned once per option, so the work grows with options times
			// selections.
			Iterator<PollOptionItem> iter = selectedItems.iterator();

			boolean selected = false;
			boolean selectable = false;
			while (iter.hasNext()) {
				PollOptionItem poi = iter.next();
				if (i == poi.position) {
					// An option shows as selected only if it is in selectedItems and its one-based
					// id (position + 1) is listed in data.selectedIds. Options not in
					// selectedItems stay unselected and unselectable.
					if (!TextUtils.isEmpty(data.selectedIds)
							&& this.containsId(i + 1)) {
						selected = true;
					}
					// pollStats must be non-null here. A closed or already voted poll makes even a
					// chosen row unselectable.
					if (data.pollStats.count <= 0 || data.pollDetail.voted) {
						selectable = false;
					} else {
						selectable = true;
					}
					break;
				}
			}

			// Each row gets this panel (so its events come back to onItemEvent), the model, its
			// zero-based position and the two flags.
			items.add(new PollOptionItem(this, data, i, selectable, selected));
		}
		return items;
	}

	private void load() {
		refreshContent(false);
	}

	/**
	 * Event numbers sent upward: 1008 with the whole model from the action button, 1003 or 1004
	 * from favorite, 1005 with the topic from the cover, and 1010 with the id string from confirm.
	 */
	private void bindListeners() {
		actionButton.setOnClickListener(new ClickListener() {

			@Override
			public void onClicked(View v) {
				sendEvent(1008, data);
			}
		});

		favoriteView.getView().setOnClickListener(new ClickListener() {

			@Override
			public void onClicked(View v) {
				// The current favorited state picks the event: 1004 when already favorited, 1003
				// otherwise.
				if (data.favorited) {
					sendEvent(1004, data);
				} else {
					sendEvent(1003, data);
				}
			}
		});

		coverImage.setOnClickListener(new ClickListener() {

			@Override
			public void onClicked(View v) {
				sendEvent(1005, data.topic);
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEvent(1010, getSelectedIds());
			}

		});
	}

	/**
	 * Builds one-based ids in selection order, separated by commas. Positions 0 and 2 give "1,3",
	 * and an empty selection gives an empty string.
	 */
	private String getSelectedIds() {
		String ids = "";
		if (selectedItems != null) {
			for (int i = 0; i < selectedItems.size(); i++) {
				// position + 1 is summed as ints before "," is appended, so position 2 yields
				// "3,".
				ids += selectedItems.get(i).position + 1 + ",";
			}
			if (ids.length() > 0) {
				// Drops the trailing comma. This is skipped when nothing was appended.
				ids = ids.substring(0, ids.length() - 1);
			}
		}
		return ids;
	}

	@Override
	public View createView(View view, boolean keepOriginalState) {
		return null;
	}

	@Override
	public CellData getData() {
		return null;
	}

	/**
	 * Event 1 refreshes with imageChanged true. Event 2 is a vote result, where errorCode 1 means
	 * success. Other events are ignored.
	 */
	@Override
	public void onEvent(int event, int errorCode, Object data) {
		switch (event) {
		case 1:
			refreshContent(true);
			break;
		case 2:

			if (errorCode == 1) {
				// A null reply still marks the poll as voted. Only copying the last ids, last text
				// and options is skipped.
				ReplyInfo replyInfo = (ReplyInfo) data;
				if (replyInfo != null) {
					this.data.pollDetail.lastIds = replyInfo.lastIds;
					this.data.pollDetail.lastText = replyInfo.lastText;
					this.data.pollDetail.options = replyInfo.options;
				}
				setRowsDisabled(true);
				this.data.pollDetail.voted = true;
				this.emptyLayout.setVisibility(View.GONE);
				// updateStatus rebuilds the rows; with voted now true, every row comes back
				// unselectable and the status reads voted.
				updateStatus();
			} else {
				// On any other errorCode the rows and the confirm button are enabled again, so the
				// vote can be sent again.
				setRowsDisabled(false);
				this.confirmButton.setEnabled(true);
			}

			break;
		}

	}

	/**
	 * Row events: 1 toggles an option, 2 removes it, and 3 is forwarded upward as 1009 with the
	 * row's data.
	 */
	@Override
	public void onItemEvent(ListItem item, int event, Object data) {
		switch (event) {
		case 1:
			// Taps toggle a selection only while the poll is open and not yet voted. Removals
			// (event 2) are not gated.
			if (this.data.pollStats.count > 0 && !this.data.pollDetail.voted) {
				toggleSelection((PollOptionItem) data);
			}
			break;

		case 2:
			removeSelection((PollOptionItem) data);
			break;
		case 3:
			sendEvent(1009, data);
			break;
		}
	}

	public void toggleSelection(PollOptionItem item) {
		Iterator<PollOptionItem> iter;

		// pollType 1 allows a single choice, so earlier choices are unselected
		if (this.data.pollDetail.pollType != 1) {

			iter = selectedItems.iterator();
			while (iter.hasNext()) {
				PollOptionItem poi = iter.next();
				// Removing any entry at the same position before adding keeps at most one entry
				// per position. The item moves to the end, so getSelectedIds lists it last.
				if (item.position == poi.position) {
					selectedItems.remove(poi);
					break;
				}
			}
			selectedItems.add(item);

		} else {
			if (adapter != null) {
				// Each previously selected row is found by its position as a string key and gets
				// event 1 before the list is cleared. Clearing first would leave no rows to
				// notify.
				iter = selectedItems.iterator();
				while (iter.hasNext()) {
					PollOptionItem selected = iter.next();
					// Each row is looked up by its position written as a string, so row keys must
					// be those strings. Event 1 goes to the old choice, and refresh then redraws
					// the list.
					adapter.findItem("" + selected.position)
							.onEvent(1, 0, null);
				}
				adapter.refresh();
			}
			// The list is cleared even when no adapter exists yet, so single-choice mode always
			// ends with exactly one entry.
			selectedItems.clear();
			selectedItems.add(item);
		}

		// The confirm button is enabled exactly when at least one option is selected.
		this.confirmButton.setEnabled(!selectedItems.isEmpty());
	}

	/**
	 * selectedItems is kept, so earlier choices carry over by position into the rows rebuilt from
	 * the new model.
	 */
	public void setData(FeaturedModel data) {
		this.data = data;
		refreshContent(false);
	}

	@Override
	protected void bindData(Object model) {

	}

	@Override
	protected void bindData(Object model, boolean keepOriginalState) {

	}

	/**
	 * Refills every view from data. updateStatus runs first, so the rows match the current poll
	 * state before the rest of the card is redrawn.
	 */
	public void refreshContent(boolean imageChanged) {
		// Status is refreshed first, which rebuilds the poll rows from the current data.
		updateStatus();
		Context ctx = AppContext.getContext();
		favoriteView.setChecked(data.liked);
		favoriteView.updateState(ctx, data.favorited, true);

		if (this.data.replyCount > 0) {
			countText.setVisibility(View.VISIBLE);
		} else {
			countText.setVisibility(View.GONE);
		}
		// The text is set even when the view is hidden, so it is already correct if the count
		// later becomes positive.
		countText.setText(ImageUrlBuilder.format(countFormat, data.replyCount));

		if ((UserManager.isLoggedIn()) && (UserManager.getCurrentUser().userId
				.equals(data.topic.userId))) {

		}

		String url = data.topic.imageUrl;
		if (!TextUtils.isEmpty(url)) {
			// The cover is loaded as a square thumbnail with ImageSize.size on each side. Without
			// an image URL the default cover is shown.
			String thumbUrl = ImageUrlBuilder.buildThumbUrl(url,
					ImageSize.size, ImageSize.size);
			imageLoader.displayImage(thumbUrl, coverImage);
		} else {
			coverImage.setImageResource(Resources2.Drawable2.default_cover);
		}

		if (data.anonymous) {
			sizeText.setText("["
					+ AppContext.getContext().getString(Resources2.Strings.anonymous) + "]");
		} else {
			sizeText.setText("" + Tools.formatCount(AppContext.getContext(), data.viewCount));
		}
		
		if (data.richText) {
			if(!TextUtils.isEmpty(data.content.trim())) {
				contentText.setVisibility(View.VISIBLE);
				TopicActions.setRecommendedText(contentText, data, false);
				if(TextUtils.isEmpty(data.subContent.trim())) {
					subContentText.setText("");
					subContentText.setVisibility(View.GONE);
				}else {
					subContentText.setVisibility(View.VISIBLE);
					subContentText.setEmojiText(data.subContent.trim());
				}
			} else {
				contentText.setVisibility(View.GONE);
				subContentText.setVisibility(View.VISIBLE);
				TopicActions.setRecommendedText(subContentText, data, false);
			}
		} else {
			if(TextUtils.isEmpty(data.content.trim())) {
				contentText.setText("");
				contentText.setVisibility(View.GONE);
			}else {
				contentText.setVisibility(View.VISIBLE);
				contentText.setEmojiText(data.content.trim());
			}
			if(TextUtils.isEmpty(data.subContent.trim())) {
				subContentText.setText("");
				subContentText.setVisibility(View.GONE);
			}else {
				subContentText.setVisibility(View.VISIBLE);
				subContentText.setEmojiText(data.subContent.trim());
			}
		}
		bindMedia();
	}

	@Override
	protected Object createHolder(View view) {

		return null;
	}

	@Override
	public String getTitle() {

		return null;
	}

	/**
	 * Removes the first entry at the item's position, does nothing if there is none, and updates
	 * the confirm button either way.
	 */
	public void removeSelection(PollOptionItem item) {
		Iterator<PollOptionItem> iter = selectedItems.iterator();
		while (iter.hasNext()) {
			PollOptionItem poi = iter.next();
			if (item.position == poi.position) {
				selectedItems.remove(poi);
				break;
			}
		}
		this.confirmButton.setEnabled(!selectedItems.isEmpty());
	}

	/**
	 * data.selectedIds must be non-null. buildItemList checks it is non-empty before calling.
	 */
	public boolean containsId(int id) {
		// Tokens are trimmed and compared as decimal text. "1, 3" contains 3, but a token "03"
		// does not match 3.
		StringTokenizer st = new StringTokenizer(data.selectedIds, ",");
		// StringTokenizer skips empty tokens, so "1,,3" is read as 1 and 3.
		while (st.hasMoreTokens()) {
			if (st.nextToken().trim().equals(String.valueOf(id))) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected int getType() {
		return 0;
	}

	/**
	 * A video plays full screen width in the container. Without one, the container is hidden and
	 * the thumbnail path is loaded into thumbImage and gridView at the preview size.
	 */
	public void bindMedia() {
		if (data.videoInfo != null) {
			videoContainer.setVisibility(View.VISIBLE);

			VideoPlayParams params = new VideoPlayParams();
			params.width = Screen.displaySize.width();
			// 230.0 keeps the division in floating point, giving 2.3. With ints, 230 / 100 would
			// give 2.
			params.ratio = 230.0 / 100;
			params.videoInfo = data.videoInfo;
			params.data = data;
			params.autoPlay = true;
			params.container = videoContainer;
			params.imageLoader = videoImageLoader;

			UiHelper.playVideo(params);
		} else {
			videoContainer.setVisibility(View.GONE);

			// Each call makes a new ThumbnailLoader, so a refresh never reuses the previous one.
			thumbnailLoader = new ThumbnailLoader(thumbImage, null,
					Screen.previewSize);
			UiHelper.loadThumbnail(data.thumbUrl, thumbImage, gridView, false,
					Screen.previewSize, thumbnailLoader);
		}

	}

	/**
	 * Any displayMode other than 1 only hides the rows, leaving the status text and buttons as
	 * they were.
	 */
	public void updateStatus() {
		int status = 0;
		if (data.displayMode != 1) {
			itemsLayout.setVisibility(View.GONE);
		} else {
			// Every call rebuilds the rows from selectedItems and replaces the adapter.
			ArrayList<ListItem> items = buildItemList();
			this.setItems(items);
			// Rebuilt rows start enabled, so the confirm state is set again from selectedItems.
			this.confirmButton.setEnabled(!selectedItems.isEmpty());
			// A closed poll (count <= 0) takes precedence over voted. Status 2 is closed, 1 is
			// voted and 0 is open.
			if (data.pollStats.count <= 0) {
				status = 2;
				// This method only disables this panel's rows. A failed vote in onEvent is what
				// enables them again.
				setRowsDisabled(true);
			} else if (data.pollDetail != null && data.pollDetail.voted) {
				status = 1;
			}

			// emptyLayout is hidden for closed and voted polls and left as it is for open ones.
			if (status == 2) {
				this.emptyLayout.setVisibility(View.GONE);
				statusText.setText(AppContext.getContext().getResources()
						.getString(Resources2.Strings.poll_closed));
			} else if (status == 1) {
				this.emptyLayout.setVisibility(View.GONE);
				statusText.setText(AppContext.getContext().getResources()
						.getString(Resources2.Strings.poll_voted));
			} else {
				statusText.setText(AppContext.getContext().getResources()
						.getString(Resources2.Strings.poll_open));

			}
		}

	}

	/** Enables or disables the option rows of this panel, and of no other. */
	private void setRowsDisabled(boolean disabled) {
		// The null check sits in the loop condition, so with no adapter nothing happens. Every row
		// is cast to PollOptionItem.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			((PollOptionItem) adapter.getItem(i)).disabled = disabled;
		}
	}

	/**
	 * Always the same view, created in the constructor. Callers add it to their own layout.
	 */
	public View getRootView() {
		return rootView;
	}

}
