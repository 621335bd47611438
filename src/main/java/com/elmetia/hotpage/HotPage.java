/*
 * Builds and runs the home feed page, a vertical stack of optional sections whose order and on/off
 * state come from an XML resource. onViewCreated inflates the enabled sections, then requests the
 * hot content; its callback fills the shared model lists and posts message 0, which handleMessage
 * turns into showSections. When the activeUsers section is on, a second request for users posts
 * message 1, and showUsersSection then finishes the layout; the pending ad bundle is inserted only
 * at whichever of these two points comes last. After ads are inserted, scrollHandler polls the
 * scroll position until it settles and then reports an ad that has come on screen. The topic pager
 * advances itself every 5 seconds through autoScrollHandler, which onPause stops and onRelease
 * drops.
 */
package com.elmetia.hotpage;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.notification.Notification;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.elmetia.adapter.AvatarItem;
import com.elmetia.adapter.CardItem;
import com.elmetia.adapter.CardPairItem;
import com.elmetia.adapter.CollectionItem;
import com.elmetia.adapter.GameIconItem;
import com.elmetia.adapter.ItemGroup;
import com.elmetia.adapter.ReplyItem;
import com.elmetia.stats.Analytics;
import com.elmetia.topic.CollectionDialog;
import com.elmetia.topic.CollectionListDialog;
import com.elmetia.topic.DetailDialog;
import com.elmetia.core.AppContext;
import com.elmetia.core.BadgeManager;
import com.elmetia.core.Config;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.core.PagerAdapter;
import com.elmetia.core.api.PromotionSender;
import com.elmetia.core.ui.CellInfo;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.core.ui.PageUtils;
import com.elmetia.core.ui.Screen;
import com.elmetia.hot.api.HotResponse;
import com.elmetia.model.CollectionModel;
import com.elmetia.model.FeatureGate;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.GameModel;
import com.elmetia.model.JsonModel;
import com.elmetia.model.ItemListResponse;
import com.elmetia.model.UserModel;
import com.elmetia.msgbox.MessageBoxListPage;
import com.elmetia.network.RequestOptions;
import com.elmetia.open.KTError;
import com.elmetia.page.PageController;
import com.elmetia.promotion.PromoteItem;
import com.elmetia.promotion.Promoter;
import com.elmetia.promotion.PromotionManager;
import com.elmetia.promotion.PromoteGroup;
import com.elmetia.res.R;
import com.elmetia.social.profile.UserProfileDialog;
import com.elmetia.support.v4.view.ViewPager;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.user.api.RequestFactory;
import com.elmetia.widget.HorizontalListView;
import com.elmetia.widget.KTListViewInScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Item views built here receive this page as their CellInfo, so taps inside them come back through
 * onItemAction with an action code.
 */
public class HotPage extends PageController implements CellInfo{

	/**
	 * Tag given to the message button in createHeaderView; showMessageBadge and onNotification use
	 * the same tag to find that button when setting its badge.
	 */
	private static int messageButtonTag = 999;
	/**
	 * The model lists below are cleared and refilled by the network callbacks and set to null in
	 * onRelease, which is why every callback checks isReleased before it touches them.
	 */
	private ArrayList<FeaturedModel> topicList = new ArrayList<FeaturedModel>();
	private ArrayList<FeaturedModel> videoList = new ArrayList<FeaturedModel>();
	private ArrayList<CollectionModel> collectionList = new ArrayList<CollectionModel>();
	private ArrayList<FeaturedModel> imageList = new ArrayList<FeaturedModel>();
	private ArrayList<GameModel> gameList = new ArrayList<GameModel>();
	private ArrayList<JsonModel> userList = new ArrayList<JsonModel>();
	
	/**
	 * One flag per XML item, in file order; that order decides the order of the inflated sections
	 * and is the data isSectionEnabled reads.
	 */
	private ArrayList<SectionFlag> sectionFlags;

	private View rootView;

	/**
	 * Upper bound on topics copied from a response: with 8 topics, only the first 5 reach the
	 * pager.
	 */
	private final int topicLimit = 5;
	private PagerAdapter hotListAdapter;
	private PagerAdapter cardPagerAdapter;
	/**
	 * Created lazily by startAutoScroll and bound to the main looper; its only message is what 0,
	 * which reschedules itself after each tick.
	 */
	private Handler autoScrollHandler;
	
	/**
	 * Counter that only grows; the shown page is pagerIndex modulo the item count, so with 5
	 * topics an index of 7 shows page 2. It is not reset when the adapter is rebuilt.
	 */
	private int pagerIndex;
	
	private final int userLimit = 5;

	private boolean usersLoaded;
	private boolean gamesLoaded;


	
	private ListAdapter collectionsAdapter;
	
	private PagerAdapter imagesAdapter;
	
	/**
	 * Copied from the hot response; when true, showCollections adds a "view more" footer under the
	 * two collections it shows.
	 */
	private boolean hasMoreCollections = false;


	private boolean sectionsReady = false;
	/**
	 * Ad bundle taken from adPlacement in refreshOnShow and inserted once the sections have their
	 * final visibility.
	 */
	private PromoteGroup pendingAdBundle = null;
	
	/**
	 * The context argument is not read. isRetry becomes the request's allowRetry and is later read
	 * back through isRetryAllowed, so the follow-up users request inherits the same setting.
	 */
	private void requestHotContent(Context context, boolean isRetry) {
		RequestOptions os = RequestOptions.obtain();
		os.allowRetry = isRetry;
		os.timeout = ImageSize.DEFAULT;
		os.addFlags(2);
		KTNetRequest request = PromotionSender.createHotRequest(os, createHotCallback());
		addRequest(request);
	}
	
	/**
	 * Inserts each promoter view into the sections layout. The ids and promoters lists are walked
	 * in parallel, stopping at the shorter one, and each id counts only visible children.
	 */
	private void showAdBundle(final PromoteGroup bundle) {
		final ViewGroup rootView = (ViewGroup) this.getRootView();
		final LinearLayout sectionsLayout = (LinearLayout) rootView.findViewById(R.id.kt_hot_sections);
		final ScrollView pageScroll = (ScrollView) rootView.findViewById(R.id.kt_hotpage_scrollview);
		int axisSize = AppContext.get().getResources().getDimensionPixelSize(R.dimen.kt_hot_card_interval);
		int size = bundle.ids.size();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, axisSize);
		
		for (int i = 0; i < size && i < bundle.promoters.size(); i++) {
			// Slot among visible sections at which this ad should appear.
			int index = bundle.ids.get(i);

			// Hidden sections do not count towards the ad's position
			for (int j=0; j<index; j++){
				View sectionItem = sectionsLayout.getChildAt(j);
				if(sectionItem == null)
					break;
				if(sectionItem.getVisibility() == View.GONE)
					index ++;
			}
			PromoteItem item = bundle.promoters.get(i);
			View itemView = item.createView(AppContext.get());
			itemView.setLayoutParams(params);
			// A view that still has a parent is detached first, because addView throws
			// IllegalStateException for a child that already has one.
			ViewGroup parent = (ViewGroup) itemView.getParent();
			if(parent != null){
				parent.removeView(itemView);
			}
			// updateAdVisibility finds ad views through this tag: "position" holds adPlacement for
			// an identity check, and "unit" holds the PromoteItem to report.
			HashMap<String, Object> adTag = new HashMap<String, Object>();
			adTag.put("position", adPlacement);
			adTag.put("unit", bundle.promoters.get(i));
			itemView.setTag(adTag);
			// The index is clamped to the child count, so an id beyond the last section appends
			// the ad at the end instead of passing addView an out-of-range position.
			sectionsLayout.addView(itemView,
					index >= sectionsLayout.getChildCount() ? sectionsLayout.getChildCount() : index);
		}
		// Starts the settle check half a second later, handing over the scroll view that
		// scrollHandler polls.
		scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(1, pageScroll), 500);
	}
	/**
	 * Handler built with no looper argument, so it runs on the thread that constructed the page.
	 * Each what 1 message compares the current scrollY with the last one seen. If they match, ad
	 * visibility is checked and polling stops; otherwise the new value is stored and the check
	 * repeats in 500 ms. Example: scrollY reads 300 and then 300 again, so the check runs on the
	 * second tick.
	 */
	Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			View scrollView = (View) msg.obj;
			if(msg.what == 1) {
				if(isReleased())
					return;
				
				// Check the ads only once the scroll position has settled
				if (lastScrollY == scrollView.getScrollY()) {
					HotPage.this.updateAdVisibility(scrollView);
				} else {
					scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(1, scrollView), 500);
					lastScrollY = scrollView.getScrollY();
				}
			}
			
		};
	};
	
	/**
	 * Promoter for the main page ads. It supplies the pending bundle and acts as the marker stored
	 * in each ad view's tag.
	 */
	final Promoter adPlacement = PromotionManager.getPromoter("ad_mainpage");

	/**
	 * Last scroll offset seen by scrollHandler; it starts at 0, so an unscrolled page passes the
	 * settle check on the first tick.
	 */
	private int lastScrollY;

	/**
	 * Whether an ad was in range at the previous check. Reporting happens only when this goes from
	 * false to true, so an ad that stays on screen across checks is reported once.
	 */
	private boolean adVisible = false;
	
	/**
	 * A child counts as on screen when the top edge of its on-screen location lies between 0 and
	 * the screen height plus 90 dp. Only the top edge is tested, so a section whose top has
	 * scrolled above the screen counts as off. When several ads are in range, the last child
	 * scanned is the one reported.
	 */
	private void updateAdVisibility(Object o){
		ScrollView scrollView = (ScrollView)o;
		ViewGroup rootView = (ViewGroup) getRootView();
		PromoteItem toShow = null;
		boolean hasAd = false;
		if(rootView != null){
			LinearLayout sectionsLayout = (LinearLayout) rootView.findViewById(R.id.kt_hot_sections);
			for(int i=0; i< sectionsLayout.getChildCount(); i++){
				View child = sectionsLayout.getChildAt(i);
				int[] loc = new int[2];
				child.getLocationOnScreen(loc);
				int y = loc[1];
				if(y >= 0 && y <= (Screen.bounds.height()+SysUtils.dip2px(AppContext.get(), 90))){
					if(child != null && child.getTag() != null && ((HashMap<String, Object>)child.getTag()).get("position") == adPlacement){
						toShow = (PromoteItem) ((HashMap<String, Object>)child.getTag()).get("unit");
						hasAd = true;
					}
						
				}
			}
			if(hasAd){
				if(!adVisible && toShow != null){
					toShow.report();
				}
				adVisible = true;
			} else {
				adVisible = false;
			}
		}
	}
	
	/**
	 * Replaces userList with the users in a successful response. A failed or null response leaves
	 * the old list in place.
	 */
	protected void fetchActiveUsers(boolean isRetry) {
		RequestOptions os = RequestOptions.obtain();
		os.allowRetry = isRetry;
		os.timeout = ImageSize.DEFAULT;
		os.addFlags(2);
		KTNetRequest request = RequestFactory.getActiveUsers(os, 15, new KTNetRequestAdapter() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object result, Object extra) {
				if (isReleased())
					return;
				
				if (success) {
					ItemListResponse response = (ItemListResponse) result;
					if (response != null) {
						if (userList != null) {
							userList.clear();
						}
						
						userList.addAll(response.getUsers());
					}
				}
				
				// Message 1 is sent even on failure, so showUsersSection still runs and can
				// place the pending ad.
				Handler handler = HotPage.this.getHandler();
				HotPage.this.getHandler().sendMessage(handler.obtainMessage(1));
			}
		});
		
		addRequest(request);
	}
	
	/**
	 * Builds one ReplyItem per topic and puts them into a new pager adapter. The pager is reset to
	 * the first page and auto-scroll is restarted so it uses the new adapter.
	 */
	private void showHotPager(final ArrayList<FeaturedModel> resultList){
		ArrayList<ListItem> hotListItems = new ArrayList<ListItem>();
		
		int hotList_size = resultList == null ? 0 : resultList.size();
				
		for(int i=0; i<hotList_size; i++) {
			FeaturedModel model = resultList.get(i);
			ReplyItem item = new ReplyItem(model, this);
			hotListItems.add(item);
		}
		PromotionManager.getPromoter("ad_mainpage_hot_list");
		hotListAdapter = new PagerAdapter(getHostContext(), hotListItems);
		ViewPager pager = (ViewPager) getRootView().findViewById(R.id.kt_hot_pager);
		pager.setAdapter(hotListAdapter);
		pager.setCurrentItem(0);
		hotListAdapter.refresh();
		startAutoScroll();
	}
	
	/**
	 * Groups consecutive items in twos into ItemGroups after clearing the output list. For 5 items
	 * the groups are [0,1], [2,3], [4], so an odd count leaves a final group with one item, and an
	 * empty input gives no groups.
	 */
	private void pairItems(ArrayList<ListItem> items, ArrayList<ListItem> pairedItems) {
		pairedItems.clear();
		for (int i = 0; i < items.size(); i += 2) {
			ItemGroup itemGroup = new ItemGroup();
			if (i < items.size()) {
				itemGroup.addItem(items.get(i));
			}
			if ((i + 1) < items.size()) {
				itemGroup.addItem(items.get(i + 1));
			}
			pairedItems.add(itemGroup);
		}
	}
	
	/**
	 * The first flag with a matching key decides, and an unknown key gives false. sectionFlags
	 * must already be loaded by addSections.
	 */
	private boolean isSectionEnabled(String key) {
		boolean sectionEnabled = false;
		Iterator<SectionFlag> it = sectionFlags.iterator();
		while (it.hasNext()) {
			SectionFlag sectionFlag = it.next();
			if (sectionFlag.key.equals(key)) {
				sectionEnabled = sectionFlag.enabled;
				break;
			}
		}
		
		return sectionEnabled;
	}
	
	public HotPage(Context context) {
		super(context);
	}
	
	/**
	 * The ad bundle is captured before the request goes out, so it is already set when
	 * showSections or showUsersSection reaches the ad step. requestRefresh here pairs with
	 * cancelRefresh at the start of the hot callback.
	 */
	private void refreshOnShow(View contentView){
		pendingAdBundle = adPlacement.getBundle();
		requestRefresh();
		requestHotContent(AppContext.get(), false);
	}
	
	/**
	 * Shows image cards two per pager page. The pager height is one card's height: width = (screen
	 * width - 3 gaps) / 2, height = width * vertical / horizontal ratio. For example, with a 1080
	 * px screen, a 24 px gap and a 3:4 ratio, this gives (1080 - 72) / 2 = 504 and 504 * 3 / 4 =
	 * 378. Multiplying before dividing keeps integer precision.
	 */
	private void showImageGallery(ArrayList<FeaturedModel> imageItems){
		Context context = getHostContext();
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		ArrayList<ListItem> pairedItems = new ArrayList<ListItem>();
		
		int item_size = imageItems == null ? 0 : imageItems.size();
				
		for(int i=0; i<item_size; i++) {
			FeaturedModel model = imageItems.get(i);
			CardItem item = new CardItem(model, this);
			items.add(item);
		}
		
		pairItems(items, pairedItems);
		
		imagesAdapter = new PagerAdapter(getHostContext(), pairedItems);
		
		Resources resources = context.getResources();
		int itemAxisSize = resources.getDimensionPixelSize(R.dimen.kt_hot_card_interval);
		int itemWidth = (Screen.bounds.width() - itemAxisSize * 3) / 2;
		int itemHeight = itemWidth * resources.getInteger(R.integer.kt_hot_card_image_vpropotion) / resources.getInteger(R.integer.kt_hot_card_image_hpropotion);
		
		PromotionManager.getPromoter("ad_mainpage_images_list");
		// The pager exists only if addSections inflated the image section; otherwise the adapter
		// is built but never attached.
		ViewPager pager = (ViewPager) this.getRootView().findViewById(R.id.kt_images_pager);
		if(pager != null){
			ViewGroup.LayoutParams lps = pager.getLayoutParams();
			lps.height = itemHeight;
			pager.setLayoutParams(lps);
			pager.setAdapter(imagesAdapter);
			pager.setCurrentItem(0);
			imagesAdapter.refresh();
		}
	}
	
	//监听点击事件
	private AdapterView.OnItemClickListener gamesClickListener;
	//点击游戏日志上报
	private void bindGamesClick(View rootView){
		// The listener is created once and reused. It reads gamesAdapter at tap time, so it always
		// sees the adapter from the latest showGamesGallery. A tap opens the game only when its
		// model has a URL, and the analytics event is logged just before the URL opens.
		if(gamesClickListener == null){
			gamesClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					GameIconItem item = (GameIconItem) gamesAdapter.getItem(position);
					if(item != null){
						GameModel model = (GameModel) item.getModel();
						if(model != null){
							String url = model.url;
							if(url != null){
								Analytics.logEvent(getHostContext(), "elmetia_cross_promotion_main", null);
								ImageUrlBuilder.openUrl(url);
							}
						}
					}
				}
			};
		}
		HorizontalListView gallery = (HorizontalListView) rootView.findViewById(R.id.kt_games_list);
		gallery.setOnItemClickListener(gamesClickListener);
	}
	
	/**
	 * Pairs at most 10 videos into two-per-page cards. With 7 videos, size = 7 / 2 + 1 = 4, giving
	 * the pairs (0,1), (2,3), (4,5) and (6, null); the odd last video gets a null right slot. Zero
	 * videos give no cards.
	 */
	private void showCardPager(final ArrayList<FeaturedModel> videoItems){
		
		Context context = getHostContext();
		ArrayList<ListItem> cardItems = new ArrayList<ListItem>();
		
		int item_size = videoItems == null ? 0 : videoItems.size();
		if(item_size > 10){
			item_size = 10;
		}
		
		int size;
	
			boolean alignRight = false;
			if(item_size % 2 == 0){
				size = item_size / 2;
			} else {
				alignRight = true;
				size = item_size / 2 + 1;
			}
			for(int i=0; i<size; i++) {
				CardPairItem pairItem;
				if(alignRight && (i +1) == size){
					pairItem = new CardPairItem(videoItems.get(i * 2), null, this);
				} else {
					pairItem = new CardPairItem(videoItems.get(i * 2), videoItems.get(i * 2 + 1), this);
				}
				cardItems.add(pairItem);
			}
			
		// The pager height uses the same card-size formula as showImageGallery, so both card
		// sections line up.
		ViewPager pager = (ViewPager) getRootView().findViewById(R.id.kt_cardpager);
		if(pager != null){
			Resources resources = context.getResources();
			ViewGroup.LayoutParams lps = pager.getLayoutParams();
			
			int itemAxisSize = resources.getDimensionPixelSize(R.dimen.kt_hot_card_interval);
			int itemWidth = (Screen.bounds.width() - itemAxisSize * 3) / 2;
			int itemHeight = itemWidth * resources.getInteger(R.integer.kt_hot_card_image_vpropotion) / resources.getInteger(R.integer.kt_hot_card_image_hpropotion);
			lps.height = itemHeight;
			pager.setLayoutParams(lps);
			cardPagerAdapter = new PagerAdapter(getHostContext(), cardItems);

			pager.setAdapter(cardPagerAdapter);
			pager.setCurrentItem(0);
			// Old listeners are cleared before the new one is added, so repeated calls on refresh
			// do not stack listeners.
			pager.clearOnPageChangeListeners();
			ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					
				}

				@Override
				public void onPageScrolled(int position, float offset, int offsetPixels) {
					
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
				
			};
			pager.addOnPageChangeListener(listener);
			cardPagerAdapter.refresh();
		}
		
	}
	
	/**
	 * Removing message 0 ends the tick chain, because each tick schedules the next. onPause passes
	 * false and keeps the handler for onStart; onRelease passes true, so a later startAutoScroll
	 * builds a new one.
	 */
	private void cancelAutoScroll(boolean removeCallback){
		if(autoScrollHandler != null){
			autoScrollHandler.removeMessages(0);
			if(removeCallback)
				autoScrollHandler = null;
		}
	}
	
	/**
	 * Shows at most the first two collections in a list that sits inside the scroll view. It is
	 * made non-focusable, and a new adapter is set on every call.
	 */
	private void showCollections(ArrayList<CollectionModel> collections){
		int size = collections == null ? 0 : collections.size();
		if(size > 2){
			size = 2;
		}
		Context context = getHostContext();
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		for(int i=0; i<size; i++) {
			CollectionItem item = new CollectionItem(this, collections.get(i));
			items.add(item);
		}
		
		View contentView = getRootView();
		final KTListViewInScrollView listView = (KTListViewInScrollView) contentView.findViewById(R.id.hot_collections_listview); 
		listView.setFocusable(false);
		collectionsAdapter = new ListAdapter(context, listView, items);
		
		if (hasMoreCollections){
			// The footer-count check keeps repeated refreshes from adding a second footer. This
			// method only adds the footer and never removes it.
			if (listView.getFooterViewsCount() == 0) {
				// Casts the host context to Activity to reach its layout inflater, so the host
				// must be an Activity.
				View moreFooterView = ((Activity) getHostContext()).getLayoutInflater().inflate(R.layout.kt_footer, null);
				TextView textView = (TextView) moreFooterView.findViewById(R.id.kt_footer_text);
				textView.setText(AppContext.get().getString(R.string.kt_view_more));
				listView.addFooterView(moreFooterView);
				
				moreFooterView.setOnClickListener(new ClickListener() {
					@Override
					public void onClicked(View view) {
						
						Context context = getHostContext();
						CollectionListDialog page = new CollectionListDialog(context, null, null);
						HotPage.this.pushPageInContext(getHostContext(), page);
					}
				});
			}
		}
		
		listView.setAdapter(collectionsAdapter);
		
	}
	
	private void showMessageBadge(){
		// Targets the header button registered under messageButtonTag in createHeaderView.
		PageUtils.setBadge(this, HotPage.messageButtonTag, BadgeManager.getBadgeCount(1));
	}
	
	/**
	 * Names this page subscribes to; onNotification handles each of them.
	 */
	@Override
	protected String[] getNotificationNames(){
		return new String[] {
				"kt.createdreply",
				"kt.deletedreply",
				"kt.createdtopic",
				"kt.deletedtopic",
				"kt.newmsgstatus.changed"
		};
	}
	
	/**
	 * The order matters here. The root view is stored first, then addSections loads sectionFlags,
	 * which isSectionEnabled needs in every later callback. Only after that does refreshOnShow
	 * start the network request.
	 */
	@Override
	protected void onViewCreated(final Context context, View contentView) {
		super.onViewCreated(context, contentView);
		
		rootView = contentView;
		addSections();
		showMessageBadge();
		refreshOnShow(contentView);
	}
		
	//取消自身的点击事件
	@Override
	public void onContentClick(View page){
		
	}
	
	/**
	 * A created or deleted topic or reply reloads the hot content with retry allowed. A
	 * message-status change updates the badge only when arg1 is 1.
	 */
	@Override
	protected void onNotification(Notification notification) {
		if(notification.matchesName("kt.deletedtopic")
				|| notification.matchesName("kt.createdtopic")
				|| notification.matchesName("kt.deletedreply")
				|| notification.matchesName("kt.createdreply")) {
			requestHotContent(getHostContext(), true);
		} else if(notification.matchesName("kt.newmsgstatus.changed")){
			if(notification.arg1 == 1)
				PageUtils.setBadge(this, messageButtonTag, BadgeManager.getBadgeCount(1));
		}
	}
	
	/**
	 * Routes action codes coming from item views: 1 opens a collection dialog, the x001 codes open
	 * a profile, and the x002 codes open a detail dialog with the model. Any other code does
	 * nothing.
	 */
	@Override
	public void onItemAction(ListItem item, int action, Object data) {
		HashMap<String, Object> params = new HashMap<String, Object>();

		switch (action) {
		case 1:
			params.put("model", data);
			params.put("source", "home_page");
			CollectionDialog collectionDialog = new CollectionDialog(getHostContext(), null, params);
			pushPageInContext(getHostContext(), collectionDialog);
			break;
		case 1001:
		case 2001:
		case 3001:
			PageUtils.openProfile(this, data);
			break;
		case 1002:
		case 2002:
		case 3002:
			params.put("model", data);
			DetailDialog dialog = new DetailDialog(getHostContext(), null, params);
			pushPageInContext(getHostContext(), dialog);
			break;
		}
	}
	
	/**
	 * The layout id is set after super, so this page's layout is the one used.
	 */
	@Override
	protected void onOptionsChanged(Options options){
		
		super.onOptionsChanged(options);
		options.layoutId = R.layout.kt_hot;
	}
	
	/**
	 * Does nothing until showHotPager has created hotListAdapter. Each tick advances the page
	 * without animation only while the pager's top is within the same on-screen bounds that ads
	 * use; an off-screen pager keeps ticking without advancing. Example: with 5 topics, the ticks
	 * show pages 0, 1, 2, 3, 4, 0, 1, ...
	 */
	private void startAutoScroll(){
		if(hotListAdapter != null){
			if(autoScrollHandler == null){
				autoScrollHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						if (isReleased())
							return false;
						
						ViewPager pager = (ViewPager) HotPage.this.getRootView().findViewById(R.id.kt_hot_pager);
						if(pager != null){
							int[] loc = new int[2];
							pager.getLocationOnScreen(loc);
							int y = loc[1];
							if(y < 0 || y > (Screen.bounds.height() + SysUtils.dip2px(AppContext.get(), 90))){
								
							} else if(hotListAdapter.getItemCount() != 0){
								pager.setCurrentItem(pagerIndex % hotListAdapter.getItemCount(), false);
								pagerIndex ++;
							}
							// The tick reschedules itself every 5 seconds. If the pager view is
							// missing, no new tick is sent and the chain ends.
							autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
						}
						return false;
					}
				});
			}
			// Pending ticks are removed first, so calls from both onStart and showHotPager still
			// leave a single chain running.
			autoScrollHandler.removeMessages(0);
			autoScrollHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Adds the analytics tag only when both the config switch and feature gate 1 are on; otherwise
	 * it returns null.
	 */
	@Override
	protected Hashtable<String, Object> getExtraParams(){
		Hashtable<String, Object> extraParams = null;
		if(Config.analyticsEnabled && FeatureGate.isEnabled(1)){
			extraParams = new Hashtable<String, Object>();
			extraParams.put("analytics", "mainpage");
		}
		return extraParams;
	}
	
	/**
	 * The header button is registered under messageButtonTag, which is how the badge code finds it
	 * later. Tapping it pushes the message box list.
	 */
	@Override
	protected View createHeaderView(Context context){
		final Activity activity = (Activity) context;
		HeaderFactory.Builder builder = new HeaderFactory.Builder();
		builder.title = context.getString(R.string.kt_header_title_msgbox);
		builder.addButton(R.drawable.kt_top_msg_icon, new ClickListener() {
			
			@Override
			public void onClicked(View view) {
				//显示消息盒子
				MessageBoxListPage page = new MessageBoxListPage(activity, null);
				pushPageFromContext(activity, page);
			}
		}, messageButtonTag, false);
		return HeaderFactory.create(context, this, builder);
	}
	
	@Override
	public boolean shouldHideStatusBar() {
		return true;
	}

	/**
	 * For each section, the frame becomes visible only when its flag is on and its data, plus any
	 * feature gate, is present; then the frame is filled. Otherwise it is set to GONE. Frames are
	 * looked up by id and null-checked, because sections with a disabled flag were never inflated.
	 * The topic section checks only that the list is non-null, so an empty topic list still shows
	 * its frame.
	 */
	private void showSections() {
		View rootView = this.getRootView();
		if (rootView == null) {
			return;
		}

		if (isSectionEnabled("featuredTopic")) {
			if (topicList != null) {
				LinearLayout hotFrame = (LinearLayout) rootView.findViewById(R.id.kt_pager_frame);
				if (hotFrame != null) {
					hotFrame.setVisibility(View.VISIBLE);
				}
				showHotPager(topicList);
			} else {
				LinearLayout hotFrame = (LinearLayout) rootView.findViewById(R.id.kt_pager_frame);
				if (hotFrame != null) {
					hotFrame.setVisibility(View.GONE);
				}
			}
		} else {
			LinearLayout hotFrame = (LinearLayout) rootView.findViewById(R.id.kt_pager_frame);
			if (hotFrame != null) {
				hotFrame.setVisibility(View.GONE);
			}
		}

		if (isSectionEnabled("featuredVideo")) {
			if (videoList != null && videoList.size() > 0 && Config.VideoFeature.isEnabled()) {
				LinearLayout videoFrame = (LinearLayout) rootView.findViewById(R.id.kt_videos_frame);
				if (videoFrame != null) {
					videoFrame.setVisibility(View.VISIBLE);
				}
				showCardPager(videoList);
			} else {
				LinearLayout videoFrame = (LinearLayout) rootView.findViewById(R.id.kt_videos_frame);
				if (videoFrame != null) {
					videoFrame.setVisibility(View.GONE);
				}
			}
		} else {
			LinearLayout videoFrame = (LinearLayout) rootView.findViewById(R.id.kt_videos_frame);
			if (videoFrame != null) {
				videoFrame.setVisibility(View.GONE);
			}
		}

		if (isSectionEnabled("featuredCollections")) {
			if (collectionList != null && collectionList.size() > 0) {
				LinearLayout collectionFrame = (LinearLayout) rootView.findViewById(R.id.singleline_frame);
				if (collectionFrame != null) {
					collectionFrame.setVisibility(View.VISIBLE);
				}
				showCollections(collectionList);
			} else {
				LinearLayout collectionFrame = (LinearLayout) rootView.findViewById(R.id.singleline_frame);
				if (collectionFrame != null) {
					collectionFrame.setVisibility(View.GONE);
				}
			}
		} else {
			LinearLayout collectionFrame = (LinearLayout) rootView.findViewById(R.id.singleline_frame);
			if (collectionFrame != null) {
				collectionFrame.setVisibility(View.GONE);
			}
		}

		if (isSectionEnabled("featuredImage")) {
			if (imageList != null && imageList.size() > 0) {
				LinearLayout imageFrame = (LinearLayout) rootView.findViewById(R.id.kt_images_frame);
				if (imageFrame != null) {
					imageFrame.setVisibility(View.VISIBLE);
				}
				showImageGallery(imageList);
			} else {
				LinearLayout imageFrame = (LinearLayout) rootView.findViewById(R.id.kt_images_frame);
				if (imageFrame != null) {
					imageFrame.setVisibility(View.GONE);
				}
			}
		} else {
			LinearLayout imageFrame = (LinearLayout) rootView.findViewById(R.id.kt_images_frame);
			if (imageFrame != null) {
				imageFrame.setVisibility(View.GONE);
			}
		}

		if (isSectionEnabled("promotedGames")) {
			if (gameList != null && gameList.size() > 0 && FeatureGate.isEnabled(0)) {
				LinearLayout gamesFrame = (LinearLayout) rootView.findViewById(R.id.kt_games_frame);
				if (gamesFrame != null) {
					gamesFrame.setVisibility(View.VISIBLE);
				}

				showGamesGallery(gameList);
			} else {
				LinearLayout gamesFrame = (LinearLayout) rootView.findViewById(R.id.kt_games_frame);
				if (gamesFrame != null) {
					gamesFrame.setVisibility(View.GONE);
				}
			}
		} else {
			LinearLayout gamesFrame = (LinearLayout) rootView.findViewById(R.id.kt_games_frame);
			if (gamesFrame != null) {
				gamesFrame.setVisibility(View.GONE);
			}
		}

		// With activeUsers enabled, sectionsReady and the pending ad wait for
		// showUsersSection. That runs only after the users request finishes, so ads are placed
		// once every section has its final visibility.
		if (!isSectionEnabled("activeUsers")) {
			sectionsReady = true;
			if (pendingAdBundle != null) {
				showAdBundle(pendingAdBundle);
			}
		}

		showContent();
	}

	/**
	 * Runs on message 1 after the users request, even a failed one. It sets the users frame's
	 * visibility and then performs the deferred ad insertion that showSections skipped.
	 */
	private void showUsersSection() {
		View rootView = this.getRootView();
		if (rootView == null) {
			return;
		}

		if (isSectionEnabled("activeUsers") && userList != null && userList.size() > 0) {
			LinearLayout usersFrame = (LinearLayout) rootView.findViewById(R.id.kt_users_frame);
			if (usersFrame != null) {
				usersFrame.setVisibility(View.VISIBLE);
			}

			showUsersGallery(userList);
		} else {
			LinearLayout usersFrame = (LinearLayout) rootView.findViewById(R.id.kt_users_frame);
			if (usersFrame != null) {
				usersFrame.setVisibility(View.GONE);
			}
		}

		sectionsReady = true;
		if (pendingAdBundle != null)
			showAdBundle(pendingAdBundle);
		showContent();
	}

	/**
	 * cancelRefresh runs before the result is examined, so it happens on success and failure
	 * alike. On failure, the error's description is shown as a toast and forceShowContent displays
	 * the page without new data.
	 */
	private KTNetRequestAdapter createHotCallback() {
		return new KTNetRequestAdapter() {
			@Override
			public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object extra) {
				if (isReleased()) {
					return;
				}
				
				cancelRefresh();
				if (success) {

					HotResponse response = (HotResponse) data;
					if (response != null) {

						if (topicList != null) {
							topicList.clear();
						}
						
						int count = 0;
						Iterator<FeaturedModel> it = response.getTopics().iterator();
						while (it.hasNext()) {
							topicList.add(it.next());
							// Pre-increment stops the copy right after the fifth topic is added:
							// count reaches 5, and 5 >= topicLimit. Shorter lists end when the
							// iterator runs out.
							if (++count >= topicLimit) {
								break;
							}
						}
						if (imageList != null) 
							imageList.clear();
						imageList.addAll(response.getImages());
						if (videoList != null) 
							videoList.clear();
						videoList.addAll(response.getVideos());
						if (collectionList != null) 
							collectionList.clear();

						hasMoreCollections = response.hasMoreCollections();
						collectionList.addAll(response.getCollections());

						if (gameList != null) {
							gameList.clear();
						}

						// Games are kept only when the response has some, feature gate 0 is on,
						// and the promotedGames flag is set, which are the same conditions
						// showSections checks before showing them.
						if (response.getGames().size() > 0 && FeatureGate.isEnabled(0)) {
							
							if (isSectionEnabled("promotedGames")) {
								gameList.addAll(response.getGames());
							}
						}
						
						if (isSectionEnabled("activeUsers")) {
							// Casts the finished request to KTHttpRequest so the users request can
							// reuse its retry setting. The users request starts before message 0
							// is posted, so showUsersSection runs only after it completes.
							fetchActiveUsers(((KTHttpRequest)request).isRetryAllowed());
						}
						Handler handler = HotPage.this.getHandler();
						// Message 0 makes handleMessage run showSections. It is sent only for a
						// non-null response, so a successful null response renders nothing.
						HotPage.this.getHandler().sendMessage(handler.obtainMessage(0));
					}
				} else {
					ImageUrlBuilder.showToast(((KTError)extra).description);
					forceShowContent();
				}
			}
		};
	}

	/**
	 * One <item> from the sections XML: its key names a section and enabled says whether to
	 * inflate it.
	 */
	static class SectionFlag {
		public String key;
		public boolean enabled;
		public SectionFlag() {

		}
		
		public void setKey(String key) {
			this.key = key;
		}
		
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}
	}
	
	/**
	 * Inflates one section per enabled flag, in XML order. Disabled sections are never inflated,
	 * while inflated ones are later hidden with GONE when they have no data. Video and games also
	 * need their feature gates, matching the checks in showSections.
	 */
	private void addSections() {
		final ViewGroup rootView = (ViewGroup) this.getRootView();
		final LinearLayout sectionsLayout = (LinearLayout) rootView.findViewById(R.id.kt_hot_sections);
		ScrollView pageScroll = (ScrollView) rootView.findViewById(R.id.kt_hotpage_scrollview);
		pageScroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});
		
		sectionFlags = loadSectionFlags();
		
		LayoutInflater inflater = LayoutInflater.from(AppContext.get());
		int axisSize = AppContext.get().getResources().getDimensionPixelSize(R.dimen.kt_hot_card_interval);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, axisSize);
		
		Iterator<SectionFlag> it = sectionFlags.iterator();
		while(it.hasNext()) {
			SectionFlag sectionFlag = it.next();
			
			if (sectionFlag.key.equals("featuredTopic")) {
				if (sectionFlag.enabled) {
					View hotPagerSection = inflater.inflate(R.layout.kt_hot_section3, null);
					hotPagerSection.setLayoutParams(params);
					sectionsLayout.addView(hotPagerSection);
				}
			} else if (sectionFlag.key.equals("featuredCollections")) {
				if (sectionFlag.enabled) {
					View collectionSection = inflater.inflate(R.layout.kt_hot_section1, null);
					collectionSection.setLayoutParams(params);
					sectionsLayout.addView(collectionSection);
				}
			} else if (sectionFlag.key.equals("featuredVideo")) {
				if (sectionFlag.enabled && Config.VideoFeature.isEnabled()) {
					View videoPagerSection = inflater.inflate(R.layout.kt_hot_section4, null);
					videoPagerSection.setLayoutParams(params);
					sectionsLayout.addView(videoPagerSection);
				}
			} else if (sectionFlag.key.equals("featuredImage")) {
				if (sectionFlag.enabled) {
					View imagePagerSection = inflater.inflate(R.layout.kt_hot_section2, null);
					imagePagerSection.setLayoutParams(params);
					sectionsLayout.addView(imagePagerSection);
				}
			} else if (sectionFlag.key.equals("promotedGames")) {
				if (sectionFlag.enabled && FeatureGate.isEnabled(0)) {
					View gamesSection = inflater.inflate(R.layout.kt_hot_section5, null);
					gamesSection.setLayoutParams(params);
					sectionsLayout.addView(gamesSection);
				}
			} else if (sectionFlag.key.equals("activeUsers")) {
				if (sectionFlag.enabled) {
					View usersSection = inflater.inflate(R.layout.kt_hot_section6, null);
					usersSection.setLayoutParams(params);
					sectionsLayout.addView(usersSection);
				}
			}
		}
		
	}

	/**
	 * Walks the XML resource event by event and collects one flag per <item> tag. The key is read
	 * by attribute name, but enabled is read by position as the second attribute, so attribute
	 * order in the XML matters. It must hold an integer, and a value above 0 means enabled. On a
	 * parse or IO error, the stack trace is printed and the flags read so far are returned; the
	 * parser is closed in every case.
	 */
	private ArrayList<SectionFlag> loadSectionFlags() {
		ArrayList<SectionFlag> flags = new ArrayList<SectionFlag>();
		XmlResourceParser parser = AppContext.get().getResources().getXml(R.xml.kt_hot_sections);
		try {
			while(parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if(XmlPullParser.START_TAG==parser.getEventType() && parser.getName().equals("item")) {
					SectionFlag sectionFlag = new SectionFlag();

					String key = parser.getAttributeValue(null, "key");
					String enabled = parser.getAttributeValue(1);
					sectionFlag.setKey(key);
					sectionFlag.setEnabled(Integer.parseInt(enabled) > 0);
					
					flags.add(sectionFlag);
				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			parser.close();
		}
		
		return flags;
	}
	
	/**
	 * Builds one icon item per game, installs a new adapter, and rebinds the click listener on the
	 * rootView field stored in onViewCreated. Images are refreshed after the data change is
	 * announced.
	 */
	private void showGamesGallery(ArrayList<GameModel> innerGames) {
		Context context = getHostContext();
		
		if (gamesLoaded == false) {
			gamesLoaded = true;
		}
		
		ArrayList<ListItem> items = new ArrayList<ListItem>();

		int size = innerGames == null ? 0 : innerGames.size();
		for (int i = 0; i < size; i++) {
			GameIconItem item = new GameIconItem(innerGames.get(i));
			items.add(item);
		}
		
		HorizontalListView gamesGallery = (HorizontalListView) getRootView().findViewById(R.id.kt_games_list);
		gamesAdapter = new ListAdapter(context, gamesGallery, items);
		gamesGallery.setItemAdapter(gamesAdapter);
		gamesGallery.setSelection(0);
		
		bindGamesClick(rootView);
		
		gamesAdapter.notifyDataSetChanged();
		gamesAdapter.refreshImages();
		
		KTLog.d("YpHotPage", "setGamesGallery size=" + innerGames.size());
	}
	
	/**
	 * The listener is created once and reads usersAdapter at tap time. A tap logs an analytics
	 * event and opens the user's profile dialog with the tapped model.
	 */
	private void bindUsersClick(View rootView){
		if(usersClickListener == null){
			usersClickListener = new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					AvatarItem item = (AvatarItem) usersAdapter.getItem(position);
					if(item != null){
						UserModel model = (UserModel) item.getModel();
						if(model != null){
							HashMap<String, Object> params = new HashMap<String, Object>();
							Analytics.logEvent(getHostContext(), "elmetia_cross_active_users_main", null);
							params.put("model", model);
							UserProfileDialog profileDialog = new UserProfileDialog(getHostContext(), null, params);
							pushPageInContext(getHostContext(), profileDialog);
						}
					}
				}
			};
		}
		HorizontalListView avatars = (HorizontalListView) rootView.findViewById(R.id.kt_users_list);
		avatars.setOnItemClickListener(usersClickListener);
	}
	private AdapterView.OnItemClickListener usersClickListener;
	/**
	 * Each element is cast to UserModel, so userList must hold only UserModel instances. Otherwise
	 * it follows the same flow as showGamesGallery.
	 */
	private void showUsersGallery(ArrayList<JsonModel> innerUsers){
		Context context = getHostContext();
		
		if (usersLoaded == false) {
			usersLoaded = true;
		}
		
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		
		int size = innerUsers == null ? 0 : innerUsers.size();

		for (int i = 0; i < size; i++) {
			AvatarItem item = new AvatarItem((UserModel) innerUsers.get(i));
			items.add(item);
		}
		
		HorizontalListView usersGallery = (HorizontalListView) getRootView().findViewById(R.id.kt_users_list);
		usersAdapter = new ListAdapter(context, usersGallery, items);
		usersGallery.setItemAdapter(usersAdapter);
		usersGallery.setSelection(0);
		
		bindUsersClick(rootView);
		
		usersAdapter.notifyDataSetChanged();
		usersAdapter.refreshImages();
		
		KTLog.d("YpHotPage", "setUserGallery size=" + innerUsers.size());
	}
	
	private ListAdapter usersAdapter;
	private ListAdapter gamesAdapter;
	
	
	/**
	 * what 0 comes from the hot callback and what 1 from the users callback. The superclass still
	 * receives every message after the routing.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			showSections();
			break;
		case 1:
			showUsersSection();
			break;
		}

		return super.handleMessage(msg);
	}
	
	@Override
	public void onPause(Context myContext){
		cancelAutoScroll(false);
		super.onPause(myContext);
	}
	
	/**
	 * When the launch intent asks to open the message box and that action has not been handled
	 * yet, the message box page is pushed and auto-scroll is not restarted.
	 */
	@Override
	public void onStart(Context myContext) {
		super.onStart(myContext);
		
		if ("action-open-msgbox".equals(IntentHelper.getIntent().getStringExtra("action"))
				&& !IntentHelper.isActionHandled("action-open-msgbox")) {
			pushPage(new MessageBoxListPage(myContext, null));
		} else {
			startAutoScroll();
		}
	}

	/**
	 * Dropping the lists and adapters here is why each pending callback and handler checks
	 * isReleased first. The auto-scroll handler is removed entirely, and the ad state is reset.
	 */
	@Override
	public void onRelease(Context context) {
		topicList = null;
		videoList = null;
		collectionList = null;
		imageList = null;
		gameList = null;
		userList = null;
		
		hotListAdapter = null;
		cardPagerAdapter = null;
		
		collectionsAdapter = null;
		
		imagesAdapter = null;
		
		gamesAdapter = null;
		usersAdapter = null;
		
		gamesClickListener = null;
		usersClickListener = null;
		
		hasMoreCollections = false;
		
		sectionsReady = false;
		pendingAdBundle = null;
		
		cancelAutoScroll(true);
		super.onRelease(context);
	}

	/**
	 * Pull-to-refresh reloads with retry allowed and starts the refresh view's animation; the hot
	 * callback calls cancelRefresh when the request finishes.
	 */
	@Override
	public void onRefresh() {
		super.onRefresh();
		requestHotContent(getHostContext(), true);
		getRefreshView().startRefreshing();
	}

	/**
	 * The two horizontal lists, for users and games, whose adapters the page controller is told
	 * about.
	 */
	@Override
	public int[] getAdapterIds() {
		return new int[] { R.id.kt_users_list, R.id.kt_games_list };
	}
	
	/**
	 * The list is never filled, so count is 0 and this always returns null.
	 */
	@Override
	public int[] getClickableIds(){
		ArrayList<Integer> ids = new ArrayList<Integer>();
		
		int count = ids.size();
		int[] _ids = null;
		if (!ids.isEmpty()) {
			_ids = new int[count];
			for (int i = 0; i < count; i++) {
				_ids[i] = ids.get(i);
			}
		}
		return _ids;
	}
}
