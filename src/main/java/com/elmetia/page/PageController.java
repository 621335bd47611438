/*
 * Builds and runs a navigable page: createView assembles an optional header, a content frame
 * holding the body and a clickable overlay, and an optional FrameLayout wrapper for the more-games
 * button. It then wires pull-to-refresh and click listeners and routes every push, remove and show
 * through a PageNavigator. While the page is paused, notifications are queued; onStart replays
 * them, onPause pauses list adapters, and onRelease unhooks listeners and cancels every recorded
 * request. Display settings come from a static shared Options until getOwnOptions gives the page
 * its own copy. Loading state is shown and hidden by delayed messages 1001 and 1002 on a
 * main-looper Handler, gated by refreshScheduled.
 */
package com.elmetia.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.lanvotec.util.ViewUtils;
import com.elmetia.stats.Analytics;
import com.elmetia.core.AdapterBinding;
import com.elmetia.core.Config;
import com.elmetia.core.Preferences;
import com.elmetia.core.Tracker;
import com.elmetia.core.ui.BaseActivity;
import com.elmetia.core.ui.ClickListener;
import com.elmetia.core.ui.IntentHelper;
import com.elmetia.core.ui.PageTracker;
import com.elmetia.core.ui.PopupMenu;
import com.elmetia.core.ui.Screen;
import com.elmetia.network.RequestHelper;
import com.elmetia.promotion.list.PromoteListPage;
import com.elmetia.res.Resources2;
import com.elmetia.widget.BasePage;
import com.elmetia.widget.PageNavigator;
import com.elmetia.widget.PullRefreshView;
import com.elmetia.widget.TouchBlocker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public abstract class PageController extends BasePage implements Handler.Callback, PullRefreshView.OnRefreshListener, Observer {
    /**
     * Per-page display settings. Every field is primitive, so the copy made by copy() shares
     * nothing with its source, and changing it never touches the shared default.
     */
    public static class Options implements Cloneable {
        public boolean hideCloseButton = false;
        public boolean fullScreen = false;
        public int layoutId;
        public int transitionStyle = 0;
        public int maxCacheSize = 20;

        public Options copy() {
            Options opt = null;
            try {
                opt = (Options) this.clone();
            } catch (Exception e) {
                KTLog.d("Options", "", e);
            }
            return opt;
        }
    }

    /**
     * Names that are handled at once even while the page is paused instead of being queued; update
     * is the only place that reads it.
     */
    protected ArrayList<String> ignoredNotifications;
    /**
     * Static default returned by getOptions to every page that has not yet called getOwnOptions,
     * so writing to it through getOptions changes all such pages.
     */
    private static Options sharedOptions;
    private Options options;
    private Context hostContext;
    private PageNavigator navigator;
    /**
     * FrameLayout built in createView that holds the body and the overlay; when there is a header
     * it is a child of the root, not the root itself.
     */
    protected View contentView;
    /**
     * Null until update first queues a notification while paused; flushPendingNotifications
     * replays it in onStart, and onRelease clears it and sets it to null.
     */
    private Vector<Notification> pendingNotifications;
    /**
     * Tags returned by RequestHelper.run; onRelease cancels each one under the same lock that
     * addRequestTag takes.
     */
    private ArrayList<Integer> requestTags;
    private Handler handler;

    /**
     * Id of the overlay created in createView; handleMessage uses it to show the overlay on 1001
     * and hide it on 1002.
     */
    private int overlayId;
    /**
     * True from the first scheduleRefresh until cancelRefresh or message 1002, so only one delayed
     * 1001 is queued at a time and a stale 1001 does nothing.
     */
    private boolean refreshScheduled;
    /**
     * Ids that bindClickListeners has already wired, so calling it again on the same view adds no
     * second listener.
     */
    private SparseBooleanArray boundClickIds = new SparseBooleanArray();

    /**
     * 渲染页面。 如果不指定layoutId属性，那么页面的建立必须实现这个函数。 这个函数的返回值，一般是一个Activity的Layout。
     * 如果指定了layoutId， 那么这里应该直接返回null。
     */
    protected View createDefaultView(Context context) {
        return null;
    }

    /**
     * Returning null means no header: createView then makes the content frame the root, and
     * replaceHeaderView adds nothing.
     */
    protected View createHeaderView(Context context) {
        return null;
    }

    private View createContentView(Context context) {
        // A non-zero layoutId takes precedence over createDefaultView; the cast means the host
        // context must be an Activity whenever a layoutId is set.
        int layoutId = getOptions().layoutId;
        if (layoutId != 0) {
            // Because no parent is passed, the layout_ attributes on the inflated root are not
            // applied; createView adds the result to the content frame with that frame's defaults.
            return ((Activity) context).getLayoutInflater().inflate(layoutId, null);
        }
        return createDefaultView(context);
    }

    public void addRequestTag(int tag) {
        synchronized (this) {
            // The list is created lazily under the lock, and the same tag can be added more than
            // once.
            if (requestTags == null) {
                requestTags = new ArrayList<Integer>();
            }
            requestTags.add(tag);
        }
    }

    /** Runs the request and records its tag, so that releasing the page cancels it. */
    public void addRequest(KTNetRequest request) {
        addRequestTag(RequestHelper.run(request));
    }

    /** The page's body with its loading overlay, without the header. */
    protected View getContentView() {
        return contentView;
    }

    /**
     * 视图创建后，绑定下拉刷新监听和点击事件。
     */
    @Override
    protected void onViewCreated(Context context, View contentView) {
        // Clears leftover view state before the listeners are attached.
        super.onViewCreated(context, contentView);
        resetViewState();
        PullRefreshView refreshView = getRefreshView();
        if (refreshView != null) {
            refreshView.setOnRefreshListener(this);
        }
        // The view passed in, not the contentView field, is searched, because the parameter
        // shadows the field.
        bindClickListeners(contentView);
        if (Config.moreGamesEnabled) {
            addMoreGameButton(contentView);
        }

    }

    /**
     * The stored context is later used for navigation, header creation and popups; the Activity
     * casts in createContentView, addMoreGameButton and showPopupMenu require it to be an
     * Activity.
     */
    public PageController(Context context) {
        super(context);
        hostContext = context;
    }

    public PageController(Context context, Intent intent) {
        this(context, intent, null);
    }

    /**
     * The intent and extra map are not kept; this constructor behaves exactly like the
     * one-argument form.
     */
    public PageController(Context context, Intent intent, HashMap<String, Object> extra) {
        this(context);
    }

    /**
     * Ids of AdapterViews whose AdapterBinding is paused in onPause and released in onRelease;
     * each id must name an AdapterView or the cast there fails.
     */
    public int[] getAdapterIds() {
        return null;
    }

    /**
     * Names that registerNotifications subscribes this page to; null subscribes to none.
     */
    protected String[] getNotificationNames() {
        return null;
    }

    /**
     * Ids whose clicks go to onContentClick; onRelease later clears their click and touch
     * listeners.
     */
    protected int[] getClickableIds() {
        return null;
    }

    /**
     * Clickable ids that receive no TouchBlocker in bindClickListeners.
     */
    protected List<Integer> getIgnoredViewIds() {
        return null;
    }

    /**
     * 设置页面的Navigator
     */
    public void setNavigator(PageNavigator navigator) {
        this.navigator = navigator;
    }

    private PageNavigator getNavigator() {
        // A navigator set through setNavigator takes precedence over the one the page is attached
        // to.
        if (navigator != null) {
            return navigator;
        }
        return getAttachedNavigator();
    }

    /**
     * 使用指定的context将一个页面推入当前导航。
     */
    public void pushPageInContext(Context destContext, BasePage newPage) {
        // closeIfSameClass returns true for any non-null page, so the push happens whenever
        // newPage is non-null; it behaves the same as pushPageFromContext.
        if (closeIfSameClass(newPage)) {
            getNavigator().pushPage(destContext, newPage, null, null);
        }
    }

    public void pushPage(BasePage newPage) {
        if (closeIfSameClass(newPage)) {
            getNavigator().pushPage(getHostContext(), newPage, null, null);
        }
    }

    /**
     * 使用指定的context将一个页面推入当前导航。
     */
    public void pushPageFromContext(Context context, BasePage newPage) {
        if (closeIfSameClass(newPage)) {
            PageNavigator navigator = getNavigator();
            navigator.pushPage(context, newPage, null, null);
        }
    }

    /**
     * 从当前导航中移除页面。
     */
    public void removePage(BasePage page) {
        if (page != null) {
            PageNavigator navigator = getNavigator();
            // Removal always uses the host context, whatever context pushed the page.
            navigator.removePage(getHostContext(), page);
        }
    }

    private boolean closeIfSameClass(BasePage page) {
        // Returns false only for a null page, which blocks the push. If the navigator's top page
        // has exactly the same runtime class, it first calls showTopPage; for example, pushing a
        // second PromoteListPage over one shows the top page, then pushes.
        boolean showPage = false;
        if (page != null) {
            showPage = true;
            PageNavigator navigator = getNavigator();
            if (navigator != null) {
                BasePage topPage = navigator.getTopPage();
                // Compares exact classes, so a subclass instance does not match its parent class.
                if (topPage != null && topPage.getClass() == page.getClass()) {
                    navigator.showTopPage(getHostContext(), null, null);
                }
            }
        }

        return showPage;
    }

    @Override
    public void onPrepare(Context destContext) {
        super.onPrepare(destContext);
        // Preparing a page leads straight into showing it.
        onResume(destContext);
    }

    /**
     * 整个页面显示的入口。
     */
    public void onResume(Context context) {
        showWithAnimation(context, null, null);
    }

    public void onResumeFromBackground(Context context) {
        showWithAnimation(context, null, null);
    }

    public void showWithAnimation(Context context, Animation in, Animation out) {
        PageNavigator navigator = getAttachedNavigator();
        // A page that is not attached to a navigator is not shown.
        if (navigator == null) {
            return;
        }
        if (navigator.getTopPage() == this) {
            navigator.showTopPage(context, in, out);
        }
        else {
            // The in and out animations only reach showTopPage; when the page is not on top,
            // showPage receives neither.
            navigator.showPage(context, this);
        }
    }

    @Override
    public void onPause(Context context) {
        resetViewState();
        int[] adapterIds = getAdapterIds();
        if (adapterIds != null) {
            int size = adapterIds.length;
            for (int i = 0; i < size; i++) {
                // Looks each id up under the root view, so the root must exist and the id must
                // belong to an AdapterView, or the cast fails.
                AdapterView<?> adapterView = (AdapterView<?>) getRootView().findViewById(adapterIds[i]);
                if (adapterView != null) {
                    AdapterBinding binding = AdapterBinding.from(adapterView);
                    if (binding != null) {
                        binding.pause();
                    }
                }
            }
        }
        // The base pause runs only after every listed adapter binding has been paused.
        super.onPause(context);
    }

    /**
     * 销毁的时候要注意全部释放。
     */
    @Override
    public void onRelease(Context context) {
        // Unsubscribes first, so no update call can queue or handle a notification during
        // teardown.
        NotificationCenter.removeObserverFromAll(this);
        // Clears refreshScheduled, so a 1001 message still in the queue finds the flag false and
        // shows nothing.
        cancelRefresh();
        resetViewState();
        PullRefreshView refreshView = getRefreshView();
        if (refreshView != null) {
            refreshView.setOnRefreshListener(null);
        }
        int[] clickableIds = getClickableIds();
        // Undoes bindClickListeners by clearing both the click and touch listeners on every
        // clickable id still in the tree.
        if (clickableIds != null) {
            int size = clickableIds.length;
            for (int i = 0; i < size; i++) {
                View button = getRootView().findViewById(clickableIds[i]);
                if (button != null) {
                    button.setOnClickListener(null);
                    button.setOnTouchListener(null);
                }
            }
        }
        View headerView = getHeaderView();
        if (headerView != null) {
            View leftButton = headerView.findViewById(Resources2.Id.headerLeftButton);
            if (leftButton != null) {
                leftButton.setOnTouchListener(null);
                leftButton.setOnClickListener(null);
            }

            View rightButton = headerView.findViewById(Resources2.Id.headerRightButton);
            if (rightButton != null) {
                rightButton.setOnTouchListener(null);
                rightButton.setOnClickListener(null);
            }

        }
        if (Config.moreGamesEnabled) {
            // Uses the same two conditions as addMoreGameButton, and 3000 is the id that method
            // gives the button.
            if (getExtraParams() != null) {
                View more = getRootView().findViewById(3000);
                if (more != null) {
                    more.setOnClickListener(null);
                }
            }
        }

        // 解除列表与适配器的关联
        int[] adapterIds = getAdapterIds();
        if (adapterIds != null) {
            int size = adapterIds.length;
            for (int i = 0; i < size; i++) {
                AdapterView<?> adapterView = (AdapterView<?>) getRootView().findViewById(adapterIds[i]);
                if (adapterView != null) {
                    AdapterBinding binding = AdapterBinding.from(adapterView);
                    if (binding != null) {
                        // The binding is released before the adapter is detached; views without a
                        // binding still have their adapter set to null.
                        binding.release();
                    }
                    adapterView.setAdapter(null);
                }
            }
        }
        // 通知处理队列清空
        if (pendingNotifications != null) {
            pendingNotifications.clear();
            pendingNotifications = null;
        }
        // 取消请求
        if (requestTags != null) {
            // Cancels each recorded tag under the same lock used by addRequestTag; the list itself
            // is left as it is.
            synchronized (this) {
                for (int tag : requestTags) {
                    RequestHelper.cancel(tag);
                    if (KTLog.isLogOn()) {
                        KTLog.v(this.getClass().getSimpleName(), "KTNet-CancelFromController(tag=" + tag + ",thread="
                                + Thread.currentThread().getName() + ")");
                    }
                }
            }
        }
        // 清除已绑定点击事件的记录
        boundClickIds = null;
        // The base release runs last, after every listener and request above has been dropped.
        super.onRelease(context);
    }

    @Override
    public void onStart(Context context) {
        super.onStart(context);

        updateCloseButton();

        // Only pages with a header write their fullScreen option to Preferences, which
        // applyStatusBarMargin reads back.
        if (getHeaderView() != null) {
            Preferences.setFullScreen(getOptions().fullScreen);
        }
        if (getOptions().fullScreen) {
            // Full-screen pages follow status bar changes; onNotification reapplies the top margin
            // when either arrives.
            NotificationCenter.addObserver(this, "kt.queuedtask.statusbar.hide");
            NotificationCenter.addObserver(this, "kt.queuedtask.statusbar.show");
            applyStatusBarMargin();
        }
        PageTracker.onPageStart();
        // Only the page attached to IntentHelper's navigator applies its status bar choice to the
        // screen.
        if (getAttachedNavigator() == IntentHelper.getNavigator()) {
            IntentHelper.setStatusBarHidden(shouldHideStatusBar());
            Screen.statusBarHidden = shouldHideStatusBar();
            Screen.apply(getHostContext());
        }

        Tracker.track(1);
        NotificationCenter.postNotificationByName("kt.useraction");

        // Queued notifications are replayed last, after the close button, status bar and margin
        // are in place.
        flushPendingNotifications();

    }

    /**
     * Runs from onStart. onNotification may release the page, so the loop walks a copy of the
     * queue and stops as soon as isReleased() is true. The queue is cleared only if the page is
     * still alive, because onRelease nulls it. onStateChanged(true) runs whenever a queue exists,
     * even an empty one.
     */
    private void flushPendingNotifications() {
        synchronized (this) {
            if (pendingNotifications != null) {
                for (Notification notification : new Vector<Notification>(pendingNotifications)) {
                    if (isReleased()) {
                        break;
                    }
                    onNotification(notification);
                }
                if (!isReleased()) {
                    pendingNotifications.clear();
                }
                onStateChanged(true);
            }
        }
    }

    private void applyStatusBarMargin() {
        if (getOptions().fullScreen) {
            // Both kinds of layout params that createView gives the content frame, FrameLayout and
            // LinearLayout params, extend MarginLayoutParams, so the cast holds.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            // The top margin is the status bar height dimension when Preferences reports full
            // screen, otherwise 0; for example, a 24 px dimension yields a 24 px gap above the
            // content.
            mlp.topMargin = Preferences.isFullScreen() ? getHostContext().getResources().getDimensionPixelSize(
                    Resources2.DimenIds.statusBarHeight) : 0;
            contentView.setLayoutParams(mlp);
        }
    }

    private void updateCloseButton() {
        BaseActivity hostActivity = IntentHelper.getActivity();
        if (hostActivity != null) {
            Options option = getOptions();
            // The close button belongs to the host activity's window, not to this page, so the
            // lookup goes through the decor view.
            View closeBtn = hostActivity.getWindow().getDecorView().findViewById(Resources2.Id.closeButton);
            // hideCloseButton hides the close button and clears the header's right padding.
            // The visibility change runs only when the button is enabled.
            if (option.hideCloseButton && closeBtn != null) {
                closeBtn.setVisibility(View.GONE);
            }
            View headerView = getHeaderView();
            if (headerView != null && closeBtn != null && closeBtn.isEnabled()) {
                closeBtn.setVisibility(!option.hideCloseButton ? View.VISIBLE : View.GONE);

                if (option.hideCloseButton && headerView != null) {
                    headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingTop(), 0,
                            headerView.getPaddingBottom());
                }
            }
        }
    }

    public void resetViewState() {
        // Resets every view under the root through ViewUtils; both onPause and onRelease call it
        // first.
        ViewUtils.resetState(getRootView());
    }

    protected boolean shouldHideStatusBar() {
        return false;
    }

    protected void ignoreNotification(String name) {
        synchronized (this) {
            // Empty names are dropped and each name is stored only once.
            if (!TextUtils.isEmpty(name)) {
                if (ignoredNotifications == null) {
                    ignoredNotifications = new ArrayList<String>();
                }
                if (!ignoredNotifications.contains(name)) {
                    ignoredNotifications.add(name);
                }
            }
        }
    }

    /**
     * 此函数会在这两种情况下执行： 1. pendingNotification有处理完时，会执行 2. handleNotification完成后，会检查pendingNotification队列，当为空的情况下，会执行此函数，用来更新页面的状态变量
     * 
     * @param hasPending
     *            表示此方法是否经过了pendingNotification的处理
     */
    protected void onStateChanged(boolean hasPending) {

    }

    /**
     * Hook that createView calls with the page's own Options copy before any view is built.
     */
    protected void onOptionsChanged(Options option) {

    }

    /**
     * 处理消息，子类可以根据需要，实现自己的消息处理。
     */
    protected void onNotification(Notification notification) {
        // The base handler only reapplies the status bar margin; an override that skips super
        // loses this update.
        if (notification.matchesName("kt.queuedtask.statusbar.hide") || notification.matchesName("kt.queuedtask.statusbar.show")) {
            applyStatusBarMargin();
        }
    }

    /**
     * 处理getClickableIds()中视图的点击事件，由子类覆写。
     */
    public void onContentClick(View view) {

    }

    @Override
    public void onRefresh() {

    }

    public void scheduleRefresh(boolean showOverlay, boolean removeHeader) {
        // Only the first call after a cancel queues a message, so later calls and their flags are
        // ignored. For example, (true, false) followed by (false, true) shows the overlay but not
        // the mask.
        if (!refreshScheduled) {
            refreshScheduled = true;
            Handler handler = getHandler();
            // Message 1001 is delivered after 200 ms: arg1 1 asks for the overlay and arg2 1 asks
            // for the loadingMask.
            handler.sendMessageDelayed(handler.obtainMessage(1001,
                    showOverlay ? 1 : 0, removeHeader ? 1 : 0), 200);
        }
    }

    public void requestRefresh() {
        scheduleRefresh(false, false);
    }

    public void cancelRefresh() {
        // 1002 is posted at once, and only if a refresh was scheduled; otherwise nothing is
        // hidden.
        if (refreshScheduled) {
            refreshScheduled = false;
            getHandler().sendEmptyMessage(1002);
        }
    }

    private void showLoadingIndicator() {
        View headerView = getHeaderView();
        if (headerView != null) {
            // The indicator is looked up by id inside the header; without a header nothing
            // changes.
            View loadIndicator = headerView.findViewById(Resources2.Id.loadingIndicator);
            if (loadIndicator.getVisibility() != View.VISIBLE) {
                loadIndicator.setVisibility(View.VISIBLE);
            }
        }

    }

    protected void forceShowContent() {
        if (contentView != null) {
            // Sets visibility without first checking it; showContent has the same outcome.
            contentView.setVisibility(View.VISIBLE);
        }
        showLoadingIndicator();
    }

    /**
     * 内容视图不可见时将其显示出来，并显示header中的加载指示器。
     */
    protected void showContent() {
        if (contentView != null && contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
        showLoadingIndicator();
    }

    protected Options getOptions() {
        synchronized (this) {
            Options retOpt = null;
            // Falls back to the lazily created shared default until getOwnOptions has stored a
            // copy for this page.
            if (options == null) {
                if (sharedOptions == null) {
                    sharedOptions = new Options();
                }
                retOpt = sharedOptions;
            }
            else {
                retOpt = options;
            }
            return retOpt;
        }
    }

    /**
     * 复制对象，缓存起来
     */
    protected Options getOwnOptions() {
        synchronized (this) {
            Options attr = getOptions();
            // The first call replaces the shared default with a private copy; later calls return
            // that same copy. If copy() returns null, this returns null and getOptions keeps
            // returning the shared default.
            if (attr == sharedOptions) {
                options = attr.copy();
            }
            return options;
        }
    }

    protected Context getHostContext() {
        return hostContext;
    }

    protected Handler getHandler() {
        if (handler == null) {
            // Bound to the main looper with this page as its callback, so messages 1001 and 1002
            // reach handleMessage on the UI thread.
            handler = new Handler(Looper.getMainLooper(), this);
        }
        return handler;
    }

    protected Hashtable<String, Object> getExtraParams() {
        // A non-null value, together with Config.moreGamesEnabled, adds the more-games wrapper and
        // button.
        return null;
    }

    /**
     * 返回页面的header view（id为1000），页面已释放或尚无视图时返回null。
     */
    public View getHeaderView() {
        if (!isReleased() && getRootView() != null) {
            return getRootView().findViewById(1000);
        }
        return null;
    }

    /**
     * 默认使用拉动刷新对应的View
     */
    protected PullRefreshView getRefreshView() {
        // Assumes the root view exists; a missing pull-refresh view gives null, which callers
        // check.
        return (PullRefreshView) getRootView().findViewById(Resources2.Id.pullRefreshView);
    }

    @Override
    protected void registerNotifications(Context context) {
        super.registerNotifications(context);
        String[] names = getNotificationNames();
        if (names != null) {
            for (String name : names) {
                // Each name is registered after the base class's own registrations.
                NotificationCenter.addObserver(this, name);
            }
        }
    }

    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // 显示加载状态
            case 1001: {
                // Acts only if the refresh is still scheduled, so a cancel inside the 200 ms
                // window suppresses the display.
                if (!isReleased() && refreshScheduled) {
                    // The loading view is looked up in the navigator's top page, which need not be
                    // this page.
                    View parentView = getNavigator().getTopPage().getRootView();
                    View loadingView = parentView.findViewById(Resources2.Id.loadingView);
                    if (loadingView != null) {
                        PullRefreshView refreshView = getRefreshView();
                        // While pull-to-refresh is already spinning, the loading view stays
                        // invisible.
                        loadingView.setVisibility((refreshView != null && refreshView.isRefreshing()) ? View.INVISIBLE
                                : View.VISIBLE);
                        boolean showOverlay = msg.arg1 > 0;
                        if (showOverlay) {
                            View overlay = parentView.findViewById(overlayId);
                            if (overlay != null) {
                                overlay.setVisibility(View.VISIBLE);
                            }
                        }
                        if (msg.arg2 > 0) {
                            View headerView = parentView.findViewById(Resources2.Id.loadingMask);
                            if (headerView != null) {
                                headerView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                break;
            }
            // 隐藏加载状态
            case 1002: {
                // Clears the flag, stops the pull refresh, and hides the loading view; the overlay
                // and mask are hidden only when that loading view exists.
                if (!isReleased()) {
                    refreshScheduled = false;
                    PullRefreshView refreshView = getRefreshView();
                    if (refreshView != null) {
                        refreshView.stop();
                    }
                    View parentView = getNavigator().getTopPage().getRootView();
                    View loadingView = parentView.findViewById(Resources2.Id.loadingView);
                    if (loadingView != null) {
                        loadingView.setVisibility(View.INVISIBLE);

                        // The overlay is searched in this page's root, while the loading view and
                        // mask are searched in the top page's root.
                        View overlay = getRootView().findViewById(overlayId);
                        if (overlay != null) {
                            overlay.setVisibility(View.GONE);
                        }

                        View headerView = parentView.findViewById(Resources2.Id.loadingMask);
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        // Returning false marks the message as not consumed.
        return false;
    }

    protected void replaceHeaderView() {
        // Only runs when a header with id 1000 exists under the root.
        View oldHeader = getRootView().findViewById(1000);
        if (oldHeader != null) {
            ViewGroup headerParent = (ViewGroup) getRootView();
            // With the more-games wrapper the root is a FrameLayout, so the header's parent is its
            // first child, the vertical LinearLayout.
            if (headerParent instanceof FrameLayout) {
                headerParent = (ViewGroup) headerParent.getChildAt(0);
            }
            headerParent.removeView(oldHeader);

            View headView = createHeaderView(getHostContext());
            if (headView != null) {
                headView.setBackgroundDrawable(oldHeader.getBackground());
                headView.setId(1000);
                // The new header takes index 0, above the content, and keeps the old background;
                // if createHeaderView returns null, the old header is removed and nothing replaces
                // it.
                headerParent.addView(headView, 0);
                // Reapplies hideCloseButton and the header's right padding to the new header.
                updateCloseButton();
            }
        }
    }

    @Override
    protected View createView(Context context) {
        // Subclasses receive their own Options copy before any view is built. This is where
        // layoutId, fullScreen and hideCloseButton can be set, because createContentView and
        // onStart read them afterwards.
        onOptionsChanged(getOwnOptions());
        
        // The status bar preference is applied before any view is built, and the header background
        // below depends on Screen.statusBarHidden.
        Screen.statusBarHidden = shouldHideStatusBar();
        Screen.apply(getHostContext());
        
        View v = null;
        View headView = createHeaderView(context);
        // The content frame fills its parent (-1 is MATCH_PARENT); the body goes in first and the
        // overlay on top of it.
        contentView = new FrameLayout(context);
        contentView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        View body = createContentView(context);
        // 遮罩层，id取当前时间，用于加载时挡住内容
        View overlay = new View(context);
        overlay.setVisibility(View.GONE);
        // Being clickable, the overlay absorbs touches meant for the body whenever handleMessage
        // makes it visible.
        overlay.setClickable(true);
        overlayId = Math.abs((int) System.currentTimeMillis());
        overlay.setId(overlayId);
        FrameLayout.LayoutParams lp_overlay = new FrameLayout.LayoutParams(-1, -1);
        overlay.setLayoutParams(lp_overlay);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        ((ViewGroup) contentView).addView(body);
        ((ViewGroup) contentView).addView(overlay);
        if (headView != null) {
            headView.setId(1000);
            if (Config.headerStyleEnabled) {
                // Portrait always uses the normal background; landscape uses the landscape
                // drawable only when the status bar is hidden.
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    headView.setBackgroundResource(Resources2.Drawable2.headerBackground);
                }
                else {
                    if (Screen.statusBarHidden) {
                        headView.setBackgroundResource(Resources2.Drawable2.headerBackgroundLandscape);
                    }
                    else {
                        headView.setBackgroundResource(Resources2.Drawable2.headerBackground);
                    }
                }
            }
            LinearLayout rootView = new LinearLayout(context);
            rootView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.addView(headView);
            if (Config.headerStyleEnabled) {
                // Portrait with the status bar hidden adds the content frame with default params;
                // every other case adds a bottom margin and 3 dp of bottom padding on the body.
                if (config.orientation == Configuration.ORIENTATION_PORTRAIT && Screen.statusBarHidden) {
                    rootView.addView(contentView);
                }
                else {
                    LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(-1, -1);
                    if (Config.headerStyleEnabled) {
                        contentLp.bottomMargin = context.getResources().getDimensionPixelSize(
                                Resources2.DimenIds.contentBottomMargin);
                        body.setPadding(0, 0, 0, SysUtils.dip2px(context, 3));
                    }
                    rootView.addView(contentView, contentLp);
                }
            }
            else {
                rootView.addView(contentView);
            }

            v = rootView;
        }
        else {
            v = contentView;
        }
        // 为更多游戏按钮包一层FrameLayout
        if (Config.moreGamesEnabled) {
            if (getExtraParams() != null) {
                FrameLayout frameLayout = new FrameLayout(context);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                frameLayout.setLayoutParams(lp);
                frameLayout.addView(v);
                v = frameLayout;
            }
        }

        // The content starts invisible; showContent or forceShowContent reveals it.
        contentView.setVisibility(View.INVISIBLE);
        // Fixed ids used by this class: 1000 is the header (getHeaderView, replaceHeaderView),
        // 2000 is the returned root, and 3000 is the more-games button.
        v.setId(2000);
        return v;
    }

    public void releaseView(View view) {
        // Delegates the release of the given view tree to ViewUtils.
        ViewUtils.release(view);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Ignores calls after release and any data that is not a Notification, which includes
        // null.
        if (!isReleased() && data != null && data instanceof Notification) {
            Notification _notification = (Notification) data;
            // Despite its name, true here means queue the notification: a paused page queues it
            // unless its name is ignored, and every other case handles it at once.
            boolean canHandle = isPaused();
            if (canHandle && ignoredNotifications != null) {
                // Reads the ignore list under the list's own lock.
                synchronized (ignoredNotifications) {
                    canHandle = !ignoredNotifications.contains(_notification.name);
                }
            }
            if (canHandle) {
                KTLog.v(this.getClass().getSimpleName(), "LifeCycle.pendingNotification:" + _notification);
                if (pendingNotifications == null) {
                    pendingNotifications = new Vector<Notification>();
                }
                pendingNotifications.add(_notification);
            }
            else {
                KTLog.v(this.getClass().getSimpleName(), "LifeCycle.handleNotification:" + _notification);
                onNotification(_notification);
                // onStateChanged(false) runs only when no notifications are queued, so handling
                // one at once while others wait skips it.
                if (pendingNotifications == null || pendingNotifications.isEmpty()) {
                    onStateChanged(false);
                }
            }
        }
    }

    protected void bindClickListeners(View view) {
        int[] clickableIds = getClickableIds();
        if (clickableIds != null) {
            int size = clickableIds.length;
            for (int i = 0; i < size; ++i) {
                int key = clickableIds[i];
                View button = view.findViewById(clickableIds[i]);
                // Skips ids that are missing from this view or already bound. For example, with
                // ids {a, b} and ignored [b], both get click forwarding, but only a gets a
                // TouchBlocker.
                if (button != null && !boundClickIds.get(key)) {
                    button.setOnClickListener(new ClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            // Each click is forwarded to onContentClick with the clicked view.
                            onContentClick(view);
                        }

                    });
                    boundClickIds.put(key, true);
                    List<Integer> ignoredIds = getIgnoredViewIds();
                    if (ignoredIds == null || !ignoredIds.contains(clickableIds[i])) {
                        button.setOnTouchListener(new TouchBlocker());
                    }
                }
            }
        }

    }

    protected void addMoreGameButton(View contentView) {
        if (Config.moreGamesEnabled) {
            // Needs both the config flag and non-null extra params, the same test that createView
            // uses when it adds the FrameLayout wrapper.
            if (getExtraParams() != null) {

                ViewGroup contentViewGroup = (ViewGroup) contentView;
                Context context = getHostContext();
                // Inflating with the parent but without attaching gives the button the parent's
                // layout params; it is then added by hand, so it ends up on top of earlier
                // children.
                View moreBtn = ((Activity) context).getLayoutInflater().inflate(Resources2.Layout.moreGameButton,
                        contentViewGroup, false);

                // 3000 is the id that onRelease looks up to clear this listener.
                moreBtn.setId(3000);
                contentViewGroup.addView(moreBtn);
                moreBtn.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View view) {
                        Context context = getHostContext();
                        // Logs the click, then pushes the promotion list page from the host
                        // context.
                        Analytics.logEvent(context, "elmetia_community_more_game_click", null);
                        PromoteListPage page = new PromoteListPage(context, null);
                        pushPageFromContext(context, page);
                    }
                });
                moreBtn.setOnTouchListener(new TouchBlocker());
            }
        }
    }

    public void showPopupMenu(PopupMenu.PopupMenuBuilder builder) {
        // Fills in a default anchor before the menu is shown; the host context must be an
        // Activity.
        prepareOptionsRect(builder);
        PopupMenu.show((Activity) getHostContext(), builder);
    }

    protected void prepareOptionsRect(PopupMenu.PopupMenuBuilder builder) {
        // A caller-supplied anchor is kept; otherwise the anchor is the root view's on-screen
        // visible rectangle, and it stays null if there is no root.
        if (builder.anchorRect == null) {
            View pageView = getRootView();
            if (pageView != null) {
                builder.anchorRect = new Rect();
                pageView.getGlobalVisibleRect(builder.anchorRect);
            }
        }
    }

}
