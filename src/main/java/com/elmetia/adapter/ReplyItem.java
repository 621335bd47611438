/*
 * Fills a reply_item row from a FeaturedModel. buildHolder looks up the views, clearHolder makes a
 * tap on the row send event 1002 with the card, and bindHolder sets the avatar, name, text, reply
 * count, badge and name colour. All of bindHolder's work depends on card.user being set; with no
 * user it changes nothing. The avatar tap listener is made once per item and sends 1001 with the
 * card's user.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.topic.TopicActions;
import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.FeaturedModel;
import com.elmetia.res.Res.Colors;
import com.elmetia.res.Res.Drawable2;
import com.elmetia.res.Res.Id;
import com.elmetia.res.Res.Layout;
import com.elmetia.res.Res.Strings;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.widget.KTEmojiText;

/**
 * Reply row: avatar, name, badge, text, and a reply count.
 */
public class ReplyItem extends ListItem {

	static class ReplyHolder {
		public View root;
		public ImageView avatar;
		public TextView name;
		public TextView badge;
		public KTEmojiText content;
		public TextView replyCount;
	}

	private FeaturedModel card;
	private String replyCountFormat;

	/**
	 * Leaves card and replyCountFormat null. bindHolder dereferences card, so this row cannot bind.
	 */
	public ReplyItem() {
		super();
	}

	public ReplyItem(FeaturedModel card, CellInfo cellInfo) {

		this.card = card;
		setCellInfo(cellInfo);
		Context context = AppContext.getContext();
		// Format string for the reply count shown in holder.replyCount.
		replyCountFormat = context.getString(Strings.reply_count_format);

	}

	@Override
	public CellData getData() {
		return card;
	}

	private View.OnClickListener clickListener;

	/**
	 * Built on first use and reused for every later bind of this item.
	 */
	private View.OnClickListener getClickListener() {
		if (clickListener == null) {
			clickListener = new ClickListener() {
				@Override
				public void onClicked(View v) {
					sendEvent(1001, card.user);
				}
			};
		}
		return clickListener;
	}

	@Override
	protected void clearHolder(Object holderData) {
		ReplyHolder holder = (ReplyHolder) holderData;
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEvent(1002, card);
			}
		});

	}

	@Override
	protected void bindHolder(Object holderData, boolean useCache) {
		ReplyHolder holder = (ReplyHolder) holderData;

		if (card.user != null) {
			// Each bind makes a new thumbnail loader with the avatar placeholder; with no head URL
			// the placeholder is set straight on the view. The third displayImage argument is the
			// negation of useCache.
			itemLoader = new ImageLoader(holder.avatar, ImageCacheManager.getInstance().getThumbnailCache());
			itemLoader.setPlaceholderRes(Drawable2.avatar_placeholder);
			if (!TextUtils.isEmpty(card.user.headUrl)) {
				itemLoader.displayImage(ImageUrlBuilder.build(card.user.headUrl, ImageSize.iconSize, ImageSize.iconSize), holder.avatar, !useCache);
			} else {
				holder.avatar.setImageResource(Drawable2.avatar_placeholder);
			}

			holder.name.setText(card.user.nickname);

			// Each field counts only if it is non-empty before trimming, so content "   " wins
			// over the summary and shows as "" after trim. Content null and summary " hi " give
			// "hi", and both empty give the empty_content string in brackets.
			String text = !TextUtils.isEmpty(card.content) ? card.content.trim() : (!TextUtils.isEmpty(card.summary) ? card.summary.trim() : "["
					+ AppContext.getContext().getString(Strings.empty_content) + "]");
			holder.content.setText(text);

			if (card.recommended)
			{
				holder.content.setVisibility(View.VISIBLE);
				TopicActions.setRecommendedText(holder.content, card, true);
			} 

			if (replyCountFormat != null) {
				// replyCountFormat is null only with the no-argument constructor or after release.
				holder.replyCount.setText(ImageUrlBuilder.format(replyCountFormat, new Object[]{card.replyCount}));
			}
			holder.avatar.setOnClickListener(getClickListener());

			// Role 0 hides the badge and uses name_normal; any other role, e.g. 2, shows the badge
			// and uses name_badged.
			holder.badge.setVisibility(card.user.role == 0 ? View.GONE : View.VISIBLE);
			Context context = AppContext.getContext();

			Resources resources = context.getResources();
			holder.name.setTextColor(card.user.role != 0 ? resources.getColor(Colors.name_badged) : resources.getColor(Colors.name_normal));
		}

	}

	@Override
	protected Object buildHolder(View view) {
		// The holder caches the root and five child views of one reply_item layout.
		ReplyHolder holder = new ReplyHolder();
		holder.root = view;
		holder.avatar = (ImageView) view.findViewById(Id.avatar_image);
		holder.name = (TextView) view.findViewById(Id.name_text);
		holder.content = (KTEmojiText) view.findViewById(Id.content_text);
		holder.replyCount = (TextView) view.findViewById(Id.reply_count_text);
		holder.badge = (TextView) view.findViewById(Id.badge_text);
		return holder;
	}

	@Override
	protected boolean isValidHolder(Object holder) {
		// Accepts only ReplyHolder instances, the type buildHolder creates.
		return holder instanceof ReplyHolder;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void release() {
		card = null;
		replyCountFormat = null;
		super.release();
	}

	@Override
	protected int getLayoutId() {
		return Layout.reply_item;
	}

}
