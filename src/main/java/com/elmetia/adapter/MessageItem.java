/*
 * Shows one comment in a list cell: the author's avatar, a formatted time, and a single rich-text
 * line. That line joins the author's name, an optional reply-to name in its own font color, and
 * the comment body. Taps go through performAction as action 0 for the avatar, 1 for the text or
 * time, 2 for any other view, and 3 for a long press on any of them. onAction turns a highlight on
 * or off, and the next bind paints it as the row background.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.Screen;
import com.elmetia.draft.ThumbnailLoader;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.CommentInfo;
import com.elmetia.model.UserModel;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.tools.Tools;
import com.elmetia.widget.KTEmojiText;

public class MessageItem extends ListItem implements View.OnClickListener, View.OnLongClickListener
{
	private CommentInfo message;
	private ImageLoader avatarLoader;
	/**
	 * Set only by onAction and read only in bindHolder, so the background changes on the next bind
	 * rather than at once.
	 */
	private boolean highlighted;

	public MessageItem(CellInfo cellInfo, CommentInfo message)
	{
		setCellInfo(cellInfo);
		this.message = message;
		avatarLoader = new ImageLoader(this, ImageCacheManager.getImageCache());
		avatarLoader.setPlaceholderRes(Resources2.Drawable2.br);
		mImageLoader = new ThumbnailLoader(this, ImageCacheManager.getImageCache(), Screen.thumbnailWidth);
		mImageLoader.setPlaceholderRes(-1);
	}

	@Override
	public CellData getData()
	{
		return message;
	}

	protected MessageHolder buildHolder(View root)
	{
		MessageHolder holder = new MessageHolder();
		holder.root = root;
		holder.avatar = (ImageView) root.findViewById(Resources2.Id.kr);
		holder.content = (KTEmojiText) root.findViewById(Resources2.Id.kt);
		holder.time = (TextView) root.findViewById(Resources2.Id.kM);
		return holder;
	}

	@Override
	public void onAction(int action, int param, Object data)
	{
		// Switches on param, not action: 1 turns the highlight on, 2 turns it off, and other
		// values leave it unchanged.
		switch (param)
		{
			case 1:
				highlighted = true;
				break;

			case 2:
				highlighted = false;
				break;
		}
	}

	@Override
	protected void attachListeners(Object h)
	{
		MessageHolder holder = (MessageHolder) h;
		holder.avatar.setOnClickListener(this);
		holder.content.setOnClickListener(this);
		holder.time.setOnClickListener(this);
		holder.root.setOnClickListener(this);
		
		holder.avatar.setOnLongClickListener(this);
		holder.content.setOnLongClickListener(this);
		holder.time.setOnLongClickListener(this);
		holder.root.setOnLongClickListener(this);
	}

	@Override
	protected void bindHolder(Object h, boolean scrolling)
	{
		MessageHolder holder = (MessageHolder) h;

		// The background is set before the null check, so even a released item shows the right
		// highlight state.
		if (highlighted)
		{
			holder.root.setBackgroundColor(0xFFFFFDE8);
		}
		else
		{
			holder.root.setBackgroundColor(0xFFFFFFFF);
		}

		if (message == null)
			return;

		Context context = AppContext.getContext();

		// The time is multiplied by 1000L in long arithmetic, so a seconds value such as
		// 1500000000 becomes milliseconds without int overflow.
		holder.time.setText(Tools.formatTime(context, message.time * 1000L));
		// The users' names and text are escaped, so only this cell's own tags are read as HTML.
		String userName = TextUtils.htmlEncode(message.user.nickname) + ": ";
		UserModel replyUser = message.replyUser;
		String replyName = "";
		// Without a reply user the font tag wraps an empty string and adds no visible text.
		if (replyUser != null)
		{
			replyName = AppContext.getContext().getString(Resources2.StringIds.ap) + " " + TextUtils.htmlEncode(replyUser.nickname) + " ";
		}
		String content = message.content;
		if (!TextUtils.isEmpty(content))
		{
			// Escaping runs before the newline swap, so the inserted <br> tags stay markup while
			// any angle brackets typed by the user do not.
			content = TextUtils.htmlEncode(content).replaceAll("\n", "<br>");
		}
		Spanned spanned = Html.fromHtml(userName + "<font color=\"#bdbdbd\">" + replyName + "</font>" + content);
		holder.content.setEmojiText(spanned);

		if (!TextUtils.isEmpty(message.user.headUrl))
		{
			avatarLoader.displayImage(ImageUrlBuilder.build(message.user.headUrl, ImageSize.SMALL, ImageSize.SMALL), holder.avatar, !scrolling);
		}
		else
		{
			holder.avatar.setImageResource(Resources2.Drawable2.bq);
		}
	}

	@Override
	protected Object createHolder(View view)
	{
		return buildHolder(view);
	}

	@Override
	public String getTitle()
	{
		return message.getSectionTitle();
	}

	@Override
	public void release()
	{
		message = null;
		if (avatarLoader != null)
		{
			avatarLoader.release();
			avatarLoader = null;
		}
		super.release();
	}

	@Override
	protected int getLayoutId()
	{
		return Resources2.Layout.cs;
	}

	static class MessageHolder
	{
		View root;
		ImageView avatar;
		KTEmojiText content;
		TextView time;
	}

	@Override
	public void onClick(View v)
	{
		// Dispatch goes by view id, so the root and any view not listed here fall through to
		// action 2.
		int id = v.getId();
		if (id == Resources2.Id.kr)
			performAction(0, message);
		else if (id == Resources2.Id.kt || id == Resources2.Id.kM)
			performAction(1, message);
		else
			performAction(2, message);
	}

	@Override
	public boolean onLongClick(View v)
	{
		performAction(3, message);
		// Returning true consumes the long press, so no click follows it.
		return true;
	}

}
