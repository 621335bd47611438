/*
 * Displays one InterstitialNotice in a list row: icon, title, content, time, and at most one
 * action button chosen by the notice's type. clearHolder attaches the click, long-click and
 * pre-draw listeners, and bindHolder sets the texts, colours, line cap and visible button on each
 * bind. Taps go to the owner as events (0 icon, 3 accept, 4 reward, 5 link, 6 long press, 7 and 8
 * go), and event 1 coming back marks a reward received. The expanded state lives on the notice
 * itself, so it survives rebinding.
 */
package com.elmetia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.AppContext;
import com.elmetia.core.CellData;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.image.ImageLoader;
import com.elmetia.image.ImageCacheManager;
import com.elmetia.model.InterstitialNotice;
import com.elmetia.res.Res.Colors;
import com.elmetia.res.Res.Drawable2;
import com.elmetia.res.Res.Id;
import com.elmetia.res.Res.Layout;
import com.elmetia.res.Res.Strings;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.tools.Tools;
import com.elmetia.widget.TouchBlocker;

/**
 * List row for one InterstitialNotice. The notice's type string decides which single action button
 * is shown and which event its tap sends.
 */
public class NoticeItem extends ListItem {

	/**
	 * The views of one message_item row; every action button is found once, and bindHolder decides
	 * which one is visible.
	 */
	static class MessageHolder {
		ImageView icon;
		TextView title;
		TextView content;
		TextView time;

		TextView rewardButton;
		TextView acceptButton;
		TextView linkButton;
		TextView expandButton;
		TextView goButton;

		View root;

	}

	/**
	 * Read by the listeners at the moment they fire, not at the moment they were attached.
	 */
	protected InterstitialNotice item;

	public NoticeItem(CellInfo cellInfo, InterstitialNotice item) {
		setCellInfo(cellInfo);
		this.item = item;

		// The loader shares the thumbnail cache and shows the placeholder while an icon loads.
		itemLoader = new ImageLoader(this, ImageCacheManager.getThumbnailCache());
		itemLoader.setPlaceholderRes(Drawable2.image_placeholder);
	}

	/**
	 * Maps item.type to a row kind: reward 1, notification with a non-empty target 2, invite 3,
	 * deeplink 4, gotopic 5, gocollection 6. Matching is exact and case-sensitive. A null or
	 * unknown type, or a notification without a target, gives 0, which shows no action button.
	 */
	private int getItemType() {
		int type = 0;
		if ("reward".equals(item.type)) {
			type = 1;
		} else if ("notification".equals(item.type)) {
			if (!TextUtils.isEmpty(item.target)) {
				type = 2;
			}
		} else if ("invite".equals(item.type)) {
			type = 3;
		} else if ("deeplink".equals(item.type)) {
			type = 4;
		} else if ("gotopic".equals(item.type)) {
			type = 5;
		} else if ("gocollection".equals(item.type)) {
			type = 6;

		}
		return type;
	}

	@Override
	public CellData getData() {
		return item;
	}

	@Override
	protected Object buildHolder(View view) {
		return createHolder(view);
	}

	protected MessageHolder createHolder(View view) {
		MessageHolder holder = new MessageHolder();
		holder.icon = (ImageView) view.findViewById(Id.message_icon);
		holder.title = (TextView) view.findViewById(Id.name_text);
		holder.content = (TextView) view.findViewById(Id.content_text);
		holder.time = (TextView) view.findViewById(Id.time_text);
		holder.rewardButton = (TextView) view.findViewById(Id.reward_button);
		holder.acceptButton = (TextView) view.findViewById(Id.accept_button);
		holder.linkButton = (TextView) view.findViewById(Id.link_button);
		holder.goButton = (TextView) view.findViewById(Id.go_button);
		holder.expandButton = (TextView) view.findViewById(Id.expand_button);
		holder.root = view;
		return holder;
	}

	/**
	 * State "2" is what bindHolder reads as claimed: the reward button is disabled and labelled
	 * received. Refreshing the adapter rebinds rows so the change appears.
	 */
	private void markReceived() {
		item.state = "2";
		getAdapter().refresh();
	}

	/**
	 * Converts full-width characters to their half-width forms.
	 */
	public String toHalfWidth(String text) {
		// Code points U+FF01 to U+FF5E are shifted down by 65248 into U+0021 to U+007E, so
		// full-width 'A' (U+FF21) becomes 'A' (U+0041); U+3000 becomes an ASCII space; every other
		// character is kept. A null text throws.
		char[] c = text.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	@Override
	public void onEvent(int event, int param, Object data) {
		// Only event 1 is handled; all others are ignored.
		switch (event) {
		case 1:
			markReceived();
			break;
		}
	}

	@Override
	protected void clearHolder(Object holderData) {
		// Listener setup happens here, and getItemType decides which button gets a click listener,
		// so the type must not change between this call and bindHolder.
		final MessageHolder holder = (MessageHolder) holderData;
		if (holder != null) {
			switch (getItemType()) {
			case 1: // Reward
				holder.rewardButton.setOnClickListener(new ClickListener() {
					@Override
					public void onClicked(View v) {
						// Reward taps send event 4 with the notice; the reward and accept taps
						// also get a TouchBlocker as their touch listener.
						sendEvent(4, item);
					}
				});
				holder.rewardButton.setOnTouchListener(new TouchBlocker());
				break;
			case 2: // buttons
			case 3:
				holder.acceptButton.setOnClickListener(new ClickListener() {
					@Override
					public void onClicked(View v) {
						// Notification-with-target and invite notices share the accept button and
						// event 3.
						sendEvent(3, item);
					}

				});
				holder.acceptButton.setOnTouchListener(new TouchBlocker());
				break;
			case 4: // deeplink
				holder.linkButton.setOnClickListener(new ClickListener() {
					@Override
					public void onClicked(View v) {
						sendEvent(5, item);
					}

				});
				holder.linkButton.setOnTouchListener(new TouchBlocker());

				break;
			case 5:
				holder.goButton.setOnClickListener(new ClickListener() {
					@Override
					public void onClicked(View v) {
						// Gotopic and gocollection share the go button; only the event differs, 7
						// or 8.
						sendEvent(7, item);
					}

				});

				break;
			case 6:
				holder.goButton.setOnClickListener(new ClickListener() {
					@Override
					public void onClicked(View v) {
						sendEvent(8, item);
					}

				});

			}
			// The icon, the long press and the pre-draw check are set up for every type, including
			// type 0.
			holder.icon.setOnClickListener(new ClickListener() {
				@Override
				public void onClicked(View v) {
					sendEvent(0, item);
				}
			});

			holder.root.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					sendEvent(6, item);
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
			
			// Width and line count exist only after layout, so the check waits for the first
			// pre-draw. The listener removes itself first, so it runs once per registration.
			holder.content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					Log.v("", "OnPreDrawListener.onPreDraw");
					// A later pass through clearHolder registers a new listener, so the check runs
					// again for that bind.
					holder.content.getViewTreeObserver().removeOnPreDrawListener(this);
					if (item!= null){
						int count = holder.content.getLineCount();
						// The expand button appears only while the text is collapsed and fills the
						// 10-line cap set in bindHolder.
						if (!item.expanded && count >= UiHelper.COLLAPSED_LINES) {
							
								holder.expandButton.setVisibility(View.VISIBLE);
								holder.expandButton.setOnClickListener(new ClickListener() {
									@Override
									public void onClicked(View v) {
										// expanded and maxLines are stored on the notice, so a
										// later rebind keeps the full text.
										if (holder.expandButton.getVisibility() == View.VISIBLE) {
											holder.content.setMaxLines(Integer.MAX_VALUE);
											holder.expandButton.setVisibility(View.GONE);

											item.expanded = true;
											item.maxLines = Integer.MAX_VALUE;
										}
									}
								});
							
						}else{
							holder.expandButton.setVisibility(View.GONE);
						}
					}
					// Returning true lets the pending frame draw.
					return true;
				}
			});

		}
	}

	@Override
	public String getTitle() {
		// The id is turned into text, for example 42 becomes "42".
		return String.valueOf(item.id);
	}

	@Override
	protected void bindHolder(Object holderData, boolean useCache) {
		MessageHolder holder = (MessageHolder) holderData;
		if (item == null || holder == null) {
			return;
		}

		// Colours and time formatting use the context held by AppContext.
		Context context = AppContext.getContext();

		// A recycled view may still show the previous notice's button. All four are hidden here,
		// and the switch below shows at most one.
		holder.rewardButton.setVisibility(View.GONE);
		holder.acceptButton.setVisibility(View.GONE);
		holder.linkButton.setVisibility(View.GONE);
		holder.goButton.setVisibility(View.GONE);

		if (TextUtils.isEmpty(item.imageUrl)) {
			// With no image URL the icon is hidden and no request is made.
			holder.icon.setVisibility(View.GONE);
		} else {
			// A square thumbnail of ImageSize.THUMB on each side; useCache is passed to the loader
			// negated.
			itemLoader.displayImage(ImageUrlBuilder.build(item.imageUrl, ImageSize.THUMB, ImageSize.THUMB), holder.icon, !useCache);
			holder.icon.setVisibility(View.VISIBLE);
		}

		// String concatenation turns a null title into the text "null" instead of throwing. A null
		// content shows no text.
		holder.title.setText("" + item.title);
		// Full-width characters in the content are converted before display, so U+FF11 shows as
		// '1'.
		holder.content.setText(item.content == null ? "" : toHalfWidth(item.content));

		int newColor = context.getResources().getColor(Colors.message_text_new);
		int oldColor = context.getResources().getColor(Colors.message_text_old);
		// An unread notice (readStatus "0") gets the message_text_new colour; a read one gets
		// message_text_old. A null readStatus throws.
		holder.title.setTextColor(item.readStatus.equals("0") ? newColor : oldColor);
		holder.content.setTextColor(item.readStatus.equals("0") ? newColor : oldColor);

		// The 1000L factor forces long arithmetic, so 1500000000 becomes 1500000000000 without int
		// overflow.
		holder.time.setText(Tools.formatTime(context, item.time * 1000L));

		// Collapsed notices are capped at 10 lines. The expand button always starts hidden; the
		// pre-draw listener decides whether to show it.
		if (!item.expanded) {
			holder.content.setMaxLines(UiHelper.COLLAPSED_LINES);
			holder.expandButton.setVisibility(View.GONE);
		} else {
			// maxLines is Integer.MAX_VALUE once the expand button has been tapped, so an expanded
			// notice shows all its lines.
			holder.content.setMaxLines(item.maxLines);
			holder.expandButton.setVisibility(View.GONE);	 
		}

		switch (getItemType()) {
		case 1: // Reward
			// A reward notice needs a non-null state; "2" disables the button and labels it
			// received, and any other value offers the claim.
			holder.rewardButton.setEnabled(!(item.state.equals("2")));
			if (item.state.equals("2")) {
				holder.rewardButton.setText(Strings.reward_received);
			} else {
				holder.rewardButton.setText(Strings.reward_claim);
			}
			holder.rewardButton.setVisibility(View.VISIBLE);
			break;
		case 2: // Buttons
		case 3:
			// Accept and link are re-enabled on every bind, so a recycled view cannot keep a
			// disabled button.
			holder.acceptButton.setEnabled(true);
			holder.acceptButton.setVisibility(View.VISIBLE);
			break;
		case 4: // deeplink
			holder.linkButton.setEnabled(true);
			holder.linkButton.setVisibility(View.VISIBLE);
			break;
		case 5:
			holder.goButton.setVisibility(View.VISIBLE);
			break;
		case 6:
			holder.goButton.setVisibility(View.VISIBLE);
			break;

		}

	}

	@Override
	public void release() {
		// Drops the notice. The pre-draw listener checks item for null because it can still fire
		// after this.
		item = null;
		super.release();
	}

	@Override
	protected int getLayoutId() {
		// The layout must contain every id that createHolder looks up.
		return Layout.message_item;
	}
}
