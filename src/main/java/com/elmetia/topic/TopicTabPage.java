/*
 * Hosts the topic section: a tab bar over a page container, where each selected tab pushes a fresh
 * topic page into that container. The first tab shows topped topics for the current category, and
 * tapping it opens a popup that changes that category. The second tab pushes a category page
 * carrying the same category id. A third tab, present only when the community config is enabled,
 * pushes recent topics. The header adds a search button and a list/grid display switch whose
 * choice is saved and announced so that topic lists reload, and a scroll-top event shows or hides
 * the tab bar.
 */
package com.elmetia.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.KeyboardUtil;
import com.lanvotec.util.PreferenceUtil;
import com.elmetia.core.AppContext;
import com.elmetia.core.ReadMode;
import com.elmetia.core.config.CommunityConfig;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.HeaderFactory;
import com.elmetia.core.ui.PopupMenu;
import com.elmetia.model.FeatureGate;
import com.elmetia.page.PageController;
import com.elmetia.res.Resources2;
import com.elmetia.widget.KTTabView;
import com.elmetia.widget.PageNavigator;
import com.elmetia.widget.menu.ActionMenu;
import com.elmetia.widget.menu.ActionMenuItem;
import com.elmetia.widget.menu.MenuBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class TopicTabPage extends PageController {

    /**
     * Static, so all instances share one title list. Each constructor clears and refills it, and
     * the tab adapter reads it for the tab count and titles.
     */
    private static ArrayList<String> tabTitles = new ArrayList<String>();
    private KTTabView tabView;

    public TopicTabPage(Context context, Intent intent, HashMap<String, Object> params) {
        super(context, intent, params);

        if (tabTitles.size() != 0) {
            tabTitles.clear();
        }

        tabTitles.add(AppContext.getContext().getResources().getString(Resources2.Strings.allCategories));
        tabTitles.add(AppContext.getContext().getResources().getString(Resources2.Strings.secondTabTitle));
        // A third title exists only when the community config is enabled, and only then can the
        // third tab index be selected.
        if (CommunityConfig.isEnabled()) {
            tabTitles.add(AppContext.getContext().getResources().getString(Resources2.Strings.thirdTabTitle));
        }

        // This first navigator has no container. onViewCreated replaces it with one backed by the
        // page container.
        this.pageNavigator = new PageNavigator(context);
        this.setNavigator(this.pageNavigator);
        // kt.scrolltop is observed from construction on, dropped on pause and added again on
        // start.
        NotificationCenter.addObserver(this, "kt.scrolltop");
    }

    /**
     * These are positions in tabTitles. They must stay compile-time constants so they can serve as
     * case labels in the selection listener's switch.
     */
    private final int tabIndexFirst = 0;
    private final int tabIndexSecond = 1;
    private final int tabIndexThird = 2;

    private void setupTabs() {

        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public Object getItem(int position) {
                return tabTitles.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Every tab reports id 0, and the listeners here go by position instead.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Title and indicator are set only when a view is inflated, never on a passed-in
                // convertView.
                if (convertView == null) {
                    // The inflater comes from the app context, which must be an Activity for this
                    // cast.
                    Activity activity = (Activity) AppContext.getContext();
                    convertView = activity.getLayoutInflater().inflate(Resources2.Layout.tabItem, null);
                    TextView tv = (TextView) convertView.findViewById(Resources2.Id.tabTitle);

                    ImageView iv = (ImageView) convertView.findViewById(Resources2.Id.tabIndicator);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    convertView.setLayoutParams(params);

                    // Only the first tab shows the indicator image
                    if (position == 0) {
                        iv.setVisibility(View.VISIBLE);
                    } else {
                        iv.setVisibility(View.GONE);
                    }

                    String title = (String) this.getItem(position);
                    tv.setText(title);
                }
                return convertView;
            }
        };

        tabView.setAdapter(adapter);
        // Index 0 is selected before the listener below is attached, and onViewCreated opens the
        // first tab itself.
        tabView.setSelectedIndex(0);

        tabView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The selected position is stored, then the matching page is pushed. The constants
                // keep this switch in line with the order of tabTitles.
                selectedTab = position;
                switch (position) {
                    case tabIndexFirst:
                        openFirstTab();
                        break;
                    case tabIndexSecond:
                        openCategoryTab();
                        break;
                    case tabIndexThird:
                        openRecentTab();
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tabView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the first tab opens the category menu instead of reloading. Tapping the
                // second or third tab pushes its page again.
                if (position == 0) {
                    showCategoryMenu(view);
                } else if (position == tabIndexThird) {
                    openRecentTab();
                } else {
                    openCategoryTab();
                }
            }
        });
    }

    private PageNavigator pageNavigator;

    private void openRecentTab() {
        // The keyboard is hidden before the recent-topics page is pushed.
        KeyboardUtil.hideKeyboard(this.getRootView());

        Intent intent = new Intent();
        RecentTopicPage recentPage = new RecentTopicPage(this.getHostContext(), intent, null);
        this.pageNavigator.push(this.getHostContext(), recentPage, null, null);
    }

    private void openCategoryTab() {
        KeyboardUtil.hideKeyboard(this.getRootView());
        // This builds a CategoryTopicPage that carries the current categoryId.
        CategoryTopicPage categoryPage = this.createCategoryPage();
        this.pageNavigator.push(this.getHostContext(), categoryPage, null, null);
    }

    private CategoryTopicPage createCategoryPage() {
        Intent intent = new Intent();
        // The id is read now, so a page built earlier keeps the category it was created with.
        intent.putExtra("category_id", this.categoryId);
        CategoryTopicPage page = new CategoryTopicPage(this.getHostContext(), intent, null);
        return page;
    }

    private void openFirstTab() {
        Intent intent = new Intent();
        // Builds the topped page with the app context but pushes it with the host context. It
        // passes the current categoryId, so after a choice in the category popup the first tab
        // shows the chosen category.
        intent.putExtra("category_id", this.categoryId);
        ToppedTopicPage toppedPage = new ToppedTopicPage(AppContext.getContext(), intent, null);
        this.pageNavigator.push(this.getHostContext(), toppedPage, null, null);
    }

    private void showDisplayModeMenu() {

        PopupMenu.PopupMenuBuilder builder = new PopupMenu.PopupMenuBuilder();
        builder.anchor = this.getHeaderView();
        // The popup is as wide as the header it is anchored to.
        builder.width = builder.anchor.getWidth();
        builder.gravity = Gravity.TOP | Gravity.RIGHT;
        builder.offsetY = 0;

        builder.menu = new ActionMenu(this.getHostContext());
        ((Activity) this.getHostContext()).getMenuInflater().inflate(Resources2.Menu.displayModeMenu, builder.menu);
        // Hide the entry for the mode that is already active
        if (ReadMode.currentMode == ReadMode.LIST_MODE) {
            builder.menu.removeItem(Resources2.Id.menuListMode);
        } else if (ReadMode.currentMode == ReadMode.GRID_MODE) {
            builder.menu.removeItem(Resources2.Id.menuGridMode);
        }

        builder.listener = new MenuBase.MenuItemListener() {

            @Override
            public void onMenuShown(MenuBase menu) {

            }

            @Override
            public void onMenuItemSelected(MenuBase menu, MenuItem item) {
                int itemId = item.getItemId();
                // The chosen mode is written under kt_community_read_model and also set on
                // ReadMode.currentMode, so the saved setting and the running app agree.
                SharedPreferences.Editor editor = PreferenceUtil.edit(getHostContext());

                if (itemId == Resources2.Id.menuListMode) {
                    editor.putInt("kt_community_read_model", ReadMode.LIST_MODE);
                    ReadMode.currentMode = ReadMode.LIST_MODE;
                } else if (itemId == Resources2.Id.menuGridMode) {
                    editor.putInt("kt_community_read_model", ReadMode.GRID_MODE);
                    ReadMode.currentMode = ReadMode.GRID_MODE;
                }
                // The commit and the notification happen for any selected item. TopicListPage
                // answers kt.topiclistdisplaymodechange by refreshing its list and reloading data.
                PreferenceUtil.commit(editor);
                NotificationCenter.postNotification(new Notification("kt.topiclistdisplaymodechange"));
            }
        };
        // The popup is shown through the app context, which must be an Activity.
        Activity currentActivity = (Activity) AppContext.getContext();
        this.prepareOptionsRect(builder);
        PopupMenu.show(currentActivity, builder);
    }

    @Override
    protected View createHeaderView(Context context) {
        Activity activity = (Activity) context;
        HeaderFactory.Builder builder = new HeaderFactory.Builder();
        // The title comes from resources. The two buttons are added in order: search, then display
        // mode.
        builder.title = this.getHostContext().getResources().getString(Resources2.Strings.topicTabTitle);
        builder.addButton(Resources2.Drawable2.searchIcon, new ClickListener() {
            @Override
            public void onClick(View parent) {
                Activity activity = (Activity) context;
                // The search page is built with a null intent and pushed from the activity that
                // holds this page.
                TopicSearchPage page = new TopicSearchPage(activity, null);
                pushPageFromContext(activity, page);
            }
        });
        builder.addButton(Resources2.Drawable2.displayModeIcon, new ClickListener() {

            @Override
            public void onClick(View parent) {
                showDisplayModeMenu();
            }
        });
        return HeaderFactory.create(context, this, builder);
    }

    @Override
    public void onRefresh() {

    }

    void setCategoryId(int categoryId, String name) {
        // A released page ignores category changes.
        if (this.isReleased()) {
            return;
        }
        // Only a real change touches state: the id is stored and the page cache is cleared, or
        // created on the first change. Example: a change from 0 to 7 clears the cache, and 7 to 7
        // does nothing. The name argument is not stored.
        if (this.categoryId != categoryId) {
            this.categoryId = categoryId;
            if (this.pageCache != null) {
                this.pageCache.clear();
            } else {
                this.pageCache = new Hashtable<String, String>();
            }
        }
    }

    @Override
    public void onContentClick(View view) {
        // Intentionally does nothing, replacing the base click handling.

    }

    @Override
    public int[] getClickableIds() {
        return new int[] { Resources2.Id.clickableView, Resources2.Id.secondaryClickableView };
    }

    private ViewGroup container;

    @Override
    protected void onViewCreated(Context context, View contentView) {
        super.onViewCreated(context, contentView);
        // The tab bar is found and filled before the navigator is rebuilt around the container.
        this.tabView = (KTTabView) contentView.findViewById(Resources2.Id.tabView);
        this.tabView.setVisibility(View.VISIBLE);
        this.tabView.setFullWidth(true);
        this.setupTabs();

        this.container = (ViewGroup) contentView.findViewById(Resources2.Id.pageContainer);
        // The container must be a ViewFlipper for this cast. The navigator built in the
        // constructor is replaced here.
        this.pageNavigator = new PageNavigator(context, (ViewFlipper) this.container);
        // The first tab is pushed onto the new navigator before that navigator is set as this
        // page's navigator.
        this.openFirstTab();
        this.setNavigator(this.pageNavigator);
        this.showContent();
    }

    private int selectedTab = 0;

    @Override
    protected void onOptionsChanged(Options outOptions) {
        super.onOptionsChanged(outOptions);
        outOptions.layoutId = Resources2.Layout.topicTabPage;
        // Full screen, in line with shouldHideStatusBar returning true.
        outOptions.fullScreen = true;

    }

    @Override
    protected View createView(Context context) {
        return super.createView(context);
    }

    /**
     * Null until setCategoryId first changes the category.
     */
    private Hashtable<String, String> pageCache;

    void showCategoryMenu(final View anchor) {
        Context context = this.getHostContext();
        ActionMenu menu = new ActionMenu(context);
        ArrayList<FeatureGate.Category> categories = FeatureGate.categories;
        // index counts menu positions starting after the all-categories item, so it runs one ahead
        // of the loop's position in the category list.
        int index = 0;
        int checkedIndex = 0;

        // Item with id 0 stands for all categories
        ActionMenuItem item = new ActionMenuItem(context);
        item.setItemId(0);
        item.setTitle(Resources2.Strings.allCategories);
        menu.addItem(item);

        index++;
        for (FeatureGate.Category category : categories) {
            ActionMenuItem menuItem = new ActionMenuItem(context);
            menuItem.setItemId(category.id);
            menuItem.setTitle(category.name);
            menu.addItem(menuItem);

            if (category.id == this.categoryId) {
                // Example: categories with ids 4 and 8 and categoryId 8 give checkedIndex 2, since
                // position 0 is the all-categories item. If no id matches, checkedIndex stays 0
                // and the all-categories item is checked.
                checkedIndex = index;
            }

            index++;
        }

        PopupMenu.PopupMenuBuilder builder = new PopupMenu.PopupMenuBuilder();
        builder.menu = menu;
        // The popup is anchored to the header, while the chosen title is written into the tapped
        // tab's view.
        builder.anchor = this.getHeaderView();
        builder.checkedIndex = checkedIndex;
        builder.listener = new MenuBase.MenuItemListener() {

            @Override
            public void onMenuShown(MenuBase menu) {
            }

            @Override
            public void onMenuItemSelected(MenuBase menu, MenuItem item) {
                int itemId = item.getItemId();
                // Choosing the all-categories item sets categoryId to 0. The tab label then shows
                // the chosen title, and the first tab is pushed again with the new id.
                setCategoryId(itemId, (String) item.getTitle());
                TextView tv = (TextView) anchor.findViewById(Resources2.Id.tabTitle);
                tv.setText(item.getTitle());
                openFirstTab();
            }
        };
        this.showPopupMenu(builder);
    }

    @Override
    protected boolean shouldHideStatusBar() {
        return true;
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        // Paired with onStart, so a paused page stops receiving scroll-top events.
        NotificationCenter.removeObserver(this, "kt.scrolltop");
    }

    @Override
    public void onRelease(Context context) {
        super.onRelease(context);
    }

    @Override
    public void onStart(Context context) {
        super.onStart(context);
        NotificationCenter.addObserver(this, "kt.scrolltop");
    }

    /**
     * 0 is the all-categories value and the starting filter.
     */
    private int categoryId = 0;

    @Override
    public void onNotification(Notification n) {
        super.onNotification(n);
        if (n.matchesName("kt.scrolltop")) {
            // n.obj must be a Boolean: true shows the tab bar and false hides it, and a null obj
            // fails on unboxing.
            if ((Boolean) n.obj) {
                this.tabView.setVisibility(View.VISIBLE);
            } else {
                this.tabView.setVisibility(View.GONE);
            }
        }
    }

}
