package com.elmetia.core.ui;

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
import android.widget.TextView;

import com.elmetia.account.UserManager;
import com.elmetia.core.AppContext;
import com.elmetia.core.ExpandState;
import com.elmetia.core.ImageSize;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.image.ImageLoader;
import com.elmetia.model.UserModel;
import com.elmetia.open.KTError;
import com.elmetia.page.PageController;
import com.elmetia.photo.picker.PhotoRequestPage;
import com.elmetia.res.R;
import com.elmetia.res.Resources2;
import com.elmetia.social.profile.UserProfileDialog;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.elmetia.tools.ImageUrlBuilder;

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
public class Analytics {
    /** The lines of a long text shown until it is expanded. */
    static final int COLLAPSED_LINES = 10;
    /** The columns of an image grid. */
    static final int GRID_COLUMNS = 3;
    /** The action that a tap on a bound image sends to the cell's owner: a Message, obj = urls, arg1 = index. */
    static final int ACTION_IMAGE = 1001;

    /**
     * Shows the avatar at url through loader, or the default avatar when there is no url. While
     * the list is busy only an avatar in memory shows.
     */
    public static void displayAvatar(String url, ImageLoader loader, ImageView view, boolean busy) {
        if (ImageUrlBuilder.isEmptyUrl(url)) {
            view.setTag(Resources2.Id.image_url, null);
            view.setImageResource(Resources2.Drawable2.defaultAvatar);
        } else {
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
        int count = urls == null ? 0 : urls.size();
        single.setVisibility(count == 1 ? View.VISIBLE : View.GONE);
        grid.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        if (count == 1) {
            loader.displayImage(urls.get(0), single, !busy);
            single.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    openImage(loader, urls, 0);
                }
            });
        } else if (count > 1) {
            grid.setNumColumns(GRID_COLUMNS);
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
        showImages(url == null ? null : Collections.singletonList(url), single, grid, busy, width, loader);
    }

    private static void openImage(ImageLoader loader, List<String> urls, int index) {
        ListItem item = loader.getListItem();
        if (item != null) {
            Message msg = Message.obtain();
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
        ViewTreeObserver observer = text.getViewTreeObserver();
        for (ViewTreeObserver.OnPreDrawListener l : listeners) {
            observer.removeOnPreDrawListener(l);
        }
        listeners.clear();
        int width = text.getWidth() - text.getPaddingLeft() - text.getPaddingRight();
        if (width <= 0 || TextUtils.isEmpty(content)) {
            toggle.setVisibility(state.expanded ? View.VISIBLE : View.GONE);
            return;
        }
        StaticLayout layout = new StaticLayout(content, text.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                text.getLineSpacingMultiplier(), text.getLineSpacingExtra(), text.getIncludeFontPadding());
        boolean longText = layout.getLineCount() > COLLAPSED_LINES;
        toggle.setVisibility(longText || state.expanded ? View.VISIBLE : View.GONE);
        toggle.setText(state.expanded ? R.string.elmetia_collapse : R.string.elmetia_expand);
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
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("model", user);
            page.pushPage(new UserProfileDialog(AppContext.getContext(), null, params));
        }
    }

    /** The list's row whose key (the cell's title) is the given one, or null. */
    public static ListItem findItem(ListView listView, String key) {
        ListAdapter adapter = ListAdapter.from(listView);
        return adapter == null ? null : adapter.findItem(key);
    }

    public static ListItem findCellById(AbsListView listView, String key) {
        ListAdapter adapter = ListAdapter.from(listView);
        return adapter == null ? null : adapter.findItem(key);
    }

    public static int findCellPosition(AbsListView listView, ListItem item) {
        return item.getPosition();
    }

    /** The item's row view while it is on screen, or null. */
    public static View findItemView(ListView listView, ListItem item) {
        int index = item.getPosition() + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
        return index >= 0 && index < listView.getChildCount() ? listView.getChildAt(index) : null;
    }

    /**
     * Opens the images of params' "image_urls" (DraftImages) for viewing, from the intent's
     * "image_postion", in the photo page.
     */
    public static void startActivityWithParams(Intent intent, HashMap<String, Object> params, PageController page) {
        page.pushPage(new PhotoRequestPage(AppContext.getContext(), intent, params));
    }

    /**
     * Watches whether the list shows its top: when that changes, "kt.scrolltop" is posted with obj
     * true (at the top) or false. A null list (not built yet) is not watched.
     */
    public static void attach(final ListView listView) {
        if (listView == null) {
            return;
        }
        final boolean[] atTop = {true};
        listView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                View first = listView.getChildAt(0);
                boolean top = listView.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= 0);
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
            ImageView view = (ImageView) convertView;
            if (view == null) {
                view = new ImageView(parent.getContext());
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            }
            loader.displayImage(urls.get(position), view, !busy);
            return view;
        }
    }
}
