/*
 * Binds a list cell's views to its data and runs common page actions, all as static methods with
 * no state of their own. The image binders end in displayAvatar, showImages or showVideoThumbnail.
 * These draw through the cell's ImageLoader, and a tap either sends ACTION_IMAGE to the loader's
 * ListItem or opens a video URL. updateExpandState lays the text out off screen to decide whether
 * the expand toggle shows. The page helpers push new pages onto a PageController, find rows
 * through the list's ListAdapter, and make attach post kt.scrolltop through NotificationCenter.
 */
package com.elmetia.core.ui;

import android.content.Context;
import android.os.Handler;
import android.content.Intent;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elmetia.account.UserManager;
import com.elmetia.core.AppContext;
import com.elmetia.core.ExpandState;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.form.Field;
import com.elmetia.form.LengthRule;
import com.elmetia.form.RequiredRule;
import com.elmetia.image.ImageLoader;
import com.elmetia.model.FeaturedModel;
import com.elmetia.model.UserModel;
import com.elmetia.model.VideoModel;
import com.elmetia.open.KTError;
import com.elmetia.page.PageController;
import com.elmetia.res.R;
import com.elmetia.res.Resources2;
import com.elmetia.social.profile.UserProfileDialog;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.video.ui.VideoPlayParams;
import com.elmetia.tools.Tools;
import com.elmetia.ui.DialogHelper;
import com.elmetia.widget.BasePage;
import com.lanvotec.util.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Helpers that cells bind their views with (an avatar, a post's images, a long text that
 * expands) and that pages use (errors, the login check, finding a list's rows). Each job has one
 * method here; the other names hand on to it.
 */
public class UiHelper {
    /** The lines of a long text shown until it is expanded. */
    public static final int COLLAPSED_LINES = 10;
    /** The columns of an image grid. */
    static final int GRID_COLUMNS = 3;
    /** The action that a tap on a bound image sends to the cell's owner: a Message, obj = urls, arg1 = index. */
    static final int ACTION_IMAGE = 1001;

    /**
     * Shows the avatar at url through loader, or the default avatar when there is no url. While
     * the list is busy only an avatar in memory shows.
     */
    public static void displayAvatar(String url, ImageLoader loader, ImageView view, boolean busy) {
        // Clearing the image_url tag removes any url left on this view by an earlier bind; the
        // default avatar is then set directly, without the loader.
        if (ImageUrlBuilder.isEmptyUrl(url)) {
            view.setTag(Resources2.Id.image_url, null);
            view.setImageResource(Resources2.Drawable2.defaultAvatar);
        } else {
            // The url is rebuilt for a square of ImageSize.AVATAR. busy is negated because the
            // loader's flag is true when a full load is allowed.
            loader.displayImage(ImageUrlBuilder.build(url, ImageSize.AVATAR, ImageSize.AVATAR), view, !busy);
        }
    }

    public static void loadAvatar(String url, ImageLoader loader, ImageView view, boolean busy) {
        displayAvatar(url, loader, view, busy);
    }

    public static void loadImage(String url, ImageLoader loader, ImageView view, boolean busy) {
        displayAvatar(url, loader, view, busy);
    }

    public static void showAvatar(String url, ImageLoader loader, ImageView view, boolean busy) {
        displayAvatar(url, loader, view, busy);
    }

    /**
     * Shows a post's images: none hides both views, one goes in single, several fill grid, whose
     * cells are a third of width. A tap on an image sends ACTION_IMAGE to the loader's cell.
     */
    public static void showImages(final List<String> urls, ImageView single, GridView grid, final boolean busy,
            int width, final ImageLoader loader) {
        // A null list counts as zero images, so both views are hidden.
        int count = urls == null ? 0 : urls.size();
        single.setVisibility(count == 1 ? View.VISIBLE : View.GONE);
        grid.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        if (count == 1) {
            loader.displayImage(urls.get(0), single, !busy);
            // The listener holds urls and index 0. It is set again on each single-image bind, so a
            // reused view opens the current row's image.
            single.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    openImage(loader, urls, 0);
                }
            });
        } else if (count > 1) {
            grid.setNumColumns(GRID_COLUMNS);
            // Each grid cell is a square with side width / 3 in integer division: for example,
            // 1080 gives 360-pixel cells and 1000 gives 333. A new adapter is built on every bind.
            grid.setAdapter(new ImageGridAdapter(urls, width / GRID_COLUMNS, busy, loader));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openImage(loader, urls, position);
                }
            });
        }
    }

    public static void bindImages(List<String> urls, ImageView single, GridView grid, boolean busy, int width,
            ImageLoader loader) {
        showImages(urls, single, grid, busy, width, loader);
    }

    public static void loadThumbnail(String url, ImageView single, GridView grid, boolean busy, int width,
            ImageLoader loader) {
        // A single url becomes a one-element list so it takes the count == 1 path; a null url
        // hides both views.
        showImages(url == null ? null : Collections.singletonList(url), single, grid, busy, width, loader);
    }

    private static void openImage(ImageLoader loader, List<String> urls, int index) {
        // Only a loader that is bound to a ListItem can deliver the event; without one, the tap
        // does nothing.
        ListItem item = loader.getListItem();
        if (item != null) {
            Message msg = Message.obtain();
            // The urls are copied into a new ArrayList, so the receiver gets a snapshot that is
            // independent of the list the cell holds.
            msg.obj = new ArrayList<String>(urls);
            msg.arg1 = index;
            item.sendEvent(ACTION_IMAGE, msg);
        }
    }

    /**
     * Called once text has been laid out (from the cell's pre-draw listeners, which it removes):
     * toggle shows when content takes more than COLLAPSED_LINES lines or is expanded, and a tap on
     * it expands or collapses text.
     */
    public static void updateExpandState(final TextView text, String content, final TextView toggle,
            final ExpandState state, Vector<ViewTreeObserver.OnPreDrawListener> listeners) {
        // The pending pre-draw listeners are removed and the vector is emptied first, so none of
        // them fires again after this call; the caller may add new ones before the next layout.
        ViewTreeObserver observer = text.getViewTreeObserver();
        for (ViewTreeObserver.OnPreDrawListener l : listeners) {
            observer.removeOnPreDrawListener(l);
        }
        listeners.clear();
        // This is the width left for the text inside its horizontal padding. It is zero or less
        // before the view has been laid out.
        int width = text.getWidth() - text.getPaddingLeft() - text.getPaddingRight();
        // With no width or no text there is nothing to measure. The toggle stays only if the item
        // is already expanded, and its label and listener are left as they were.
        if (width <= 0 || TextUtils.isEmpty(content)) {
            toggle.setVisibility(state.expanded ? View.VISIBLE : View.GONE);
            return;
        }
        // The text is laid out off screen with the view's own paint, width and line spacing, so
        // the line count matches what the TextView would show with no line limit. For example, 14
        // lines makes longText true.
        StaticLayout layout = new StaticLayout(content, text.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                text.getLineSpacingMultiplier(), text.getLineSpacingExtra(), text.getIncludeFontPadding());
        boolean longText = layout.getLineCount() > COLLAPSED_LINES;
        // An expanded item keeps its toggle even when the text now fits, so the user can still
        // collapse it.
        toggle.setVisibility(longText || state.expanded ? View.VISIBLE : View.GONE);
        toggle.setText(state.expanded ? R.string.elmetia_collapse : R.string.elmetia_expand);
        // state is the cell's ExpandState, so the choice survives rebinding to the same item. This
        // method changes maxLines only on a tap, never when it first runs.
        toggle.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                state.expanded = !state.expanded;
                text.setMaxLines(state.expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
                toggle.setText(state.expanded ? R.string.elmetia_collapse : R.string.elmetia_expand);
            }
        });
    }

    /** Shows a failed request's error. */
    public static void showError(Object error) {
        // Only a KTError is shown; any other object, including null, does nothing.
        if (error instanceof KTError) {
            ImageUrlBuilder.showError(((KTError) error).description);
        }
    }

    /** Whether a user is logged in, which the page's action needs. */
    public static boolean checkLogin(PageController page) {
        return UserManager.isLoggedIn();
    }

    public static boolean isLoggedIn(PageController page) {
        return checkLogin(page);
    }

    /** Opens the profile of a user that a cell was tapped for; other data does nothing. */
    public static void onItemClicked(PageController page, Object user) {
        if (user instanceof UserModel) {
            // The profile dialog gets the UserModel under the key "model" and is built on the
            // context from AppContext rather than on the page's own context.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("model", user);
            page.pushPage(new UserProfileDialog(AppContext.getContext(), null, params));
        }
    }

    /** Opens the image preview (ImagePreviewPage) over the page, or over the window without one. */
    public static void openPage(Intent intent, HashMap<String, Object> params, PageController page) {
        // intent and params are handed on unchanged, and the preview is built on the context from
        // AppContext.
        ImagePreviewPage preview = new ImagePreviewPage(AppContext.getContext(), intent, params);
        if (page != null) {
            page.pushPage(preview);
        } else {
            IntentHelper.showPage(preview);
        }
    }

    public static void startActivityWithParams(Intent intent, HashMap<String, Object> params, PageController page) {
        openPage(intent, params, page);
    }

    public static void startPreview(Intent intent, HashMap<String, Object> params, PageController page) {
        openPage(intent, params, page);
    }

    /** The list's row whose key (the cell's title) is the given one, or null. */
    public static ListItem findItem(ListView listView, String key) {
        // When ListAdapter.from yields no adapter, the result is null instead of a failure.
        ListAdapter adapter = ListAdapter.from(listView);
        return adapter == null ? null : adapter.findItem(key);
    }

    /**
     * This works for any AbsListView, including a GridView, and looks the key up the same way
     * findItem does.
     */
    public static ListItem findCellById(AbsListView listView, String key) {
        ListAdapter adapter = ListAdapter.from(listView);
        return adapter == null ? null : adapter.findItem(key);
    }

    public static int findCellPosition(AbsListView listView, ListItem item) {
        // The position comes from the item alone; listView is not read.
        return item.getPosition();
    }

    /** The item's row view while it is on screen, or null. */
    public static View findItemView(ListView listView, ListItem item) {
        // Maps an adapter position to a child index: header rows move it forward, and rows
        // scrolled above the list move it back. For example, position 5 with 1 header and first
        // visible position 4 gives child 2.
        int index = item.getPosition() + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        // Children exist only for the rows on screen, so an index outside 0 to childCount - 1
        // means the row isn't visible.
        return index >= 0 && index < listView.getChildCount() ? listView.getChildAt(index) : null;
    }

    /** Logs the poll option that the user voted for. */
    public static void logOption(int optionId) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The id is turned into a string because this params map holds only strings.
        params.put("option", String.valueOf(optionId));
        com.elmetia.stats.Analytics.logEvent(AppContext.getContext(), "elmetia_poll_option", params);
    }

    /** Plays the video of a poll option (option is its topic): its first URL opens in a player. */
    public static void openVideo(VideoModel video, FeaturedModel option, PageController page) {
        // A null video or one without urls opens nothing; only the first URL is ever used.
        if (video != null && !video.urls.isEmpty()) {
            ImageUrlBuilder.openUrl(video.urls.get(0).url);
        }
    }

    /**
     * Watches whether the list shows its top: when that changes, "kt.scrolltop" is posted with obj
     * true (at the top) or false. A null list (not built yet) is not watched.
     */
    public static void attach(final ListView listView) {
        if (listView == null) {
            return;
        }
        // A one-element array lets the anonymous listener update the last state it posted. It
        // starts true, so the first notification comes only when the list leaves its top.
        final boolean[] atTop = {true};
        // Each call registers a new listener with its own state, so attaching one list twice posts
        // every change twice.
        listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                View first = listView.getChildAt(0);
                // The list counts as at the top when row 0 is the first visible row and its view
                // hasn't moved above the list's top edge; a list with no children counts as at the
                // top.
                boolean top = listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
                // Posting only on a change keeps each scroll step from sending a notification.
                if (top != atTop[0]) {
                    atTop[0] = top;
                    Notification notification = new Notification("kt.scrolltop");
                    notification.obj = top;
                    NotificationCenter.postNotification(notification);
                }
            }
        });
    }

    /** The cells of an image grid: square images through the cell's loader. */
    static class ImageGridAdapter extends BaseAdapter {
        private final List<String> urls;
        /**
         * This is the side of each square cell in pixels, width / GRID_COLUMNS as computed in
         * showImages.
         */
        private final int size;
        private final boolean busy;
        private final ImageLoader loader;

        ImageGridAdapter(List<String> urls, int size, boolean busy, ImageLoader loader) {
            this.urls = urls;
            this.size = size;
            this.busy = busy;
            this.loader = loader;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused convertView already has its square size and crop set, so only its image
            // changes. The cast holds because this adapter only ever returns ImageViews.
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(parent.getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            // busy is fixed when the adapter is built, so cells drawn later by this adapter still
            // follow the busy value of the bind that made it.
            loader.displayImage(urls.get(position), view, !busy);
            return view;
        }
    }

    // The video binders: one job under four names.

    /** The tag of the ImageView that showVideoThumbnail adds to a container. */
    static final String VIDEO_THUMBNAIL = "video_thumbnail";

    /**
     * Shows the video's thumbnail in the params' container, width wide and width / ratio high,
     * through the params' loader; the topic's thumbnail stands in when the video has none. A tap
     * on it opens the video's first URL.
     */
    public static void showVideoThumbnail(VideoPlayParams params) {
        // In each group of params fields, the first non-null one wins, in the order written; the
        // same rule picks the topic and the loader below.
        final VideoModel video = params.video != null ? params.video : params.videoInfo;
        if (video == null || params.container == null) {
            return;
        }
        FeaturedModel topic = params.item != null ? params.item
                : params.model != null ? params.model : params.featured != null ? params.featured : params.data;
        ImageLoader loader = params.loader != null ? params.loader
                : params.imageLoader != null ? params.imageLoader : params.thumbnailLoader;
        // aspectRatio wins when it is positive; otherwise ratio is used, even when ratio is zero
        // or negative.
        double ratio = params.aspectRatio > 0 ? params.aspectRatio : params.ratio;
        int width = params.width > 0 ? params.width : ViewGroup.LayoutParams.MATCH_PARENT;
        // Height follows width only when both width and ratio are known. For example, width 720
        // with ratio 1.6 gives 450, and the cast drops any fraction. Without them, both sides fill
        // the parent.
        int height = params.width > 0 && ratio > 0 ? (int) (params.width / ratio) : ViewGroup.LayoutParams.MATCH_PARENT;

        ImageView thumb;
        // A container that is itself an ImageView is drawn into directly. Any other container is
        // cast to ViewGroup and gets one child ImageView, found again by its tag on later binds.
        if (params.container instanceof ImageView) {
            thumb = (ImageView) params.container;
        } else {
            ViewGroup group = (ViewGroup) params.container;
            thumb = (ImageView) group.findViewWithTag(VIDEO_THUMBNAIL);
            if (thumb == null) {
                thumb = new ImageView(group.getContext());
                thumb.setTag(VIDEO_THUMBNAIL);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Index 0 puts the thumbnail first among the group's children, so the other
                // children draw above it.
                group.addView(thumb, 0, new ViewGroup.LayoutParams(width, height));
            }
        }
        // The size is set on every bind, because a reused thumbnail may still hold the width or
        // ratio of an earlier bind.
        ViewGroup.LayoutParams size = thumb.getLayoutParams();
        if (size != null) {
            size.width = width;
            size.height = height;
            thumb.setLayoutParams(size);
        }

        // The topic's thumbUrl is used only when the video's own url is empty and a topic exists;
        // otherwise the video's url is kept, even when it is empty.
        String url = TextUtils.isEmpty(video.thumbnailUrl) && topic != null ? topic.thumbUrl : video.thumbnailUrl;
        if (ImageUrlBuilder.isEmptyUrl(url)) {
            thumb.setTag(Resources2.Id.image_url, null);
            thumb.setImageResource(Resources2.Drawable2.image_placeholder);
        } else {
            // A full load is allowed only when the bind is neither from the cache nor during
            // scrolling.
            loader.displayImage(url, thumb, !(params.fromCache || params.scrolling));
        }
        // The listener goes on the container, not the thumbnail, so a tap anywhere on it opens the
        // first URL; a video with no urls ignores the tap.
        params.container.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (!video.urls.isEmpty()) {
                    ImageUrlBuilder.openUrl(video.urls.get(0).url);
                }
            }
        });
    }

    public static void playVideo(VideoPlayParams params) {
        showVideoThumbnail(params);
    }

    public static void bindVideo(VideoPlayParams params) {
        showVideoThumbnail(params);
    }

    public static void showVideo(VideoPlayParams params) {
        showVideoThumbnail(params);
    }

    /** Shows the date picker; handler gets the chosen day (DialogHelper.showDatePicker). */
    public static void showDatePicker(Context context, View anchor, Handler handler) {
        DialogHelper.showDatePicker(context, anchor, handler);
    }

    /** Gives a password field the rules of a password: required, of the length Tools allows. */
    public static void setupPasswordField(Field field) {
        // RequiredRule is a shared instance, while each field gets its own new LengthRule with the
        // bounds from Tools.
        field.addRule(RequiredRule.getInstance());
        field.addRule(new LengthRule(Tools.PASSWORD_MIN, Tools.PASSWORD_MAX));
    }

    /** The page with the community's user agreement, opened from the given page. */
    public static BasePage createAgreementPage(Context context, PageController page) {
        // This is an anonymous PageController whose body is the agreement text and whose header
        // has a back button.
        return new PageController(context) {
            @Override
            protected View createDefaultView(Context context) {
                TextView text = new TextView(context);
                // 16 dp is converted to pixels for the device's density and used on all four
                // sides.
                int padding = SysUtils.dip2px(context, 16);
                text.setPadding(padding, padding, padding, padding);
                text.setText(R.string.agreement_body);
                // The text sits in a ScrollView, so a body taller than the screen can be scrolled.
                ScrollView scroll = new ScrollView(context);
                scroll.addView(text);
                return scroll;
            }

            @Override
            protected void onViewCreated(Context context, View view) {
                super.onViewCreated(context, view);
                // The body is already set in createDefaultView, so the content can be shown at
                // once.
                showContent();
            }

            @Override
            protected View createHeaderView(Context context) {
                HeaderFactory.HeaderConfig header = new HeaderFactory.HeaderConfig();
                header.showBackButton = true;
                header.title = context.getString(R.string.email_agreement_link);
                // this is passed so that the header acts on this page.
                return HeaderFactory.createHeader(context, this, header);
            }
        };
    }
}
