/*
 * Shows one message as a row with the sender's avatar and nickname, a fixed subtitle string and an
 * action view. The constructor stores the MessageModel and builds a thumbnail-cache ImageLoader
 * with the default avatar as its placeholder. findViews makes the action view visible once per
 * holder. clearHolder attaches three listeners that report through notifyAction, and bindHolder
 * fills the views from the current item. getData returns the model, and release clears it before
 * calling the base class.
 */
package com.elmetia.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.image.ImageCacheManager;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.image.ImageLoader;
import com.elmetia.model.MessageModel;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;

public class MessageCell extends ListItem {

	protected MessageModel item;

	public MessageCell(MessageModel item, CellInfo owner) {
		setInfo(owner);
		this.item = item;
		ImageCacheManager.getInstance();
		this.cellLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
		this.cellLoader.setPlaceholderRes(Resources2.Drawable2.defaultAvatar);
	}

	@Override
	public CellData getData() {
		return item;
	}

	static class MessageHolder {
		ImageView icon;
		TextView titleView;
		TextView subtitleView;
		TextView actionView;
		View root;
	}

	protected MessageHolder findViews(View myView) {

		MessageHolder result = new MessageHolder();
		result.icon = (ImageView) myView.findViewById(Resources2.Id.avatar);
		result.titleView = (TextView) myView.findViewById(Resources2.Id.name);
		result.subtitleView = (TextView) myView.findViewById(Resources2.Id.subtitle);
		result.actionView = (TextView) myView.findViewById(Resources2.Id.action);
		// The action view is made visible here, once per holder, and bindHolder does not change it
		// again.
		result.actionView.setVisibility(View.VISIBLE);
		result.root = myView;

		return result;
	}

	@Override
	protected void clearHolder(Object h) {

		MessageHolder holder = (MessageHolder) h;
		// A tap on the action view reports code 1 with the whole message. A tap on the avatar
		// reports code 3 with only its user. A long press on the row reports code 4 with the
		// message.
		holder.actionView.setOnClickListener(new ClickListener() {

			@Override
			public void onClicked(View v) {
				notifyAction(1, item);
			}

		});
		holder.icon.setOnClickListener(new ClickListener() {

			@Override
			public void onClicked(View v) {
				// item.user is read at tap time, so a message with no user reports null for code
				// 3.
				notifyAction(3, item.user);
			}

		});
		holder.root.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				notifyAction(4, item);
				// Returning false leaves the long press unconsumed, so the view may still deliver
				// an ordinary click when the press ends.
				return false;
			}

		});
	}

	@Override
	protected void bindHolder(Object h, boolean fromCache) {
		MessageHolder holder = (MessageHolder) h;
		if (this.item != null && holder != null) {
			// A null user falls back to the default avatar and an empty name.
			if (item.user != null && !ImageUrlBuilder.isEmptyUrl(item.user.headUrl)) {
				this.cellLoader.displayImage(ImageUrlBuilder.buildUrl(item.user.headUrl, ImageSize.size, ImageSize.size), holder.icon, !fromCache);
			} else {
				holder.icon.setImageResource(Resources2.Drawable2.defaultAvatar);
			}
			holder.titleView.setText(item.user != null ? item.user.nickname : "");
			// The subtitle is the same string resource for every message. Nothing from the model
			// goes into it.
			holder.subtitleView.setText(Resources2.Strings.messageSubtitle);
		}
	}

	@Override
	protected Object createHolder(View view) {
		return this.findViews(view);
	}

	@Override
	public String getTitle() {
		return "";
	}

	@Override
	protected int getLayoutId() {
		return Resources2.Layout.messageItem;
	}

	@Override
	public void release() {
		this.item = null;
		super.release();
	}
}
