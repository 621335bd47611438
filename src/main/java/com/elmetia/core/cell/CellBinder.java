/*
 * Thin forwarders: both methods pass their arguments unchanged to UiHelper and add no logic of
 * their own.
 */
package com.elmetia.core.cell;

import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.core.ExpandState;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.image.ImageLoader;

import java.util.List;
import java.util.Vector;

/**
 * The cell binders under the names some cells use; the work is done in core.ui.UiHelper.
 */
public class CellBinder {
    public static void bindImageList(List<String> urls, ImageView single, GridView grid, boolean busy, int width,
            ImageLoader loader) {
        UiHelper.showImages(urls, single, grid, busy, width, loader);
    }

    /**
     * A Vector is a List, so ListItem.removePreDrawListeners accepts this same collection to take
     * the listeners off again.
     */
    public static void bindExpandableText(TextView text, String content, TextView toggle, ExpandState state,
            Vector<ViewTreeObserver.OnPreDrawListener> listeners) {
        UiHelper.updateExpandState(text, content, toggle, state, listeners);
    }
}
