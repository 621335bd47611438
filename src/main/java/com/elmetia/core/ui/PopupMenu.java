/*
 * Shows an action menu as a column of text rows in a PopupWindow, with at most one open at a time
 * in the static field. show closes any open popup, takes the builder's menu or inflates menuResId,
 * and wraps it with the listener in a MenuBase. It then anchors the popup to a view or to a screen
 * position. The MenuBase is told when the menu shows, which item was chosen and when it closes,
 * and dismiss closes the current popup from anywhere.
 */
package com.elmetia.core.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmetia.core.ListItem;
import com.elmetia.widget.menu.ActionMenu;
import com.elmetia.widget.menu.MenuBase;
import com.lanvotec.util.SysUtils;

/**
 * Shows a menu in a popup beside its anchor, one at a time: the listener hears that it shows, the
 * item chosen (which closes it) and its dismissal.
 */
public class PopupMenu {
    /** What the popup shows and where. */
    public static class PopupMenuBuilder {
        public View anchor;
        /** The same as anchor. */
        public View anchorView;
        /** Where the popup goes, at its top right, when there is no anchor view. */
        public Rect anchorRect;
        public int width;
        public int gravity = Gravity.TOP | Gravity.RIGHT;
        public int offsetY;
        public ActionMenu menu;
        /** A menu resource, inflated when menu is null. */
        public int menuResId;
        /** The row shown checked, or -1. */
        public int checkedIndex = -1;
        public MenuBase.MenuItemListener listener;
        /** The same as listener. */
        public MenuBase.MenuItemListener itemListener;
        public boolean outsideTouchable = true;
        public boolean animated = true;
    }

    /**
     * The popup on screen, or null; it is cleared by whichever path closes the popup.
     */
    private static PopupWindow window;

    /** Shows the menu anchored at the row view of the list's item. */
    public static void show(Context context, ListView listView, ListItem item, PopupMenuBuilder builder) {
        if (builder.anchor == null && builder.anchorView == null) {
            builder.anchor = UiHelper.findItemView(listView, item);
        }
        // The context must be an Activity, or the cast throws.
        show((Activity) context, builder);
    }

    public static void show(Activity activity, PopupMenuBuilder builder) {
        // The old popup closes first, so only one menu shows at a time.
        dismiss();
        ActionMenu menu = builder.menu;
        if (menu == null) {
            menu = new ActionMenu(activity);
            activity.getMenuInflater().inflate(builder.menuResId, menu);
        }
        // listener wins when both are set; with neither set, the MenuBase gets null.
        final MenuBase shown = new MenuBase(menu, builder.listener != null ? builder.listener : builder.itemListener);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        int padding = SysUtils.dip2px(activity, 12);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            TextView row = new TextView(activity);
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            // A checkedIndex of -1 matches no row, so none is shaded.
            row.setBackgroundColor(i == builder.checkedIndex ? Color.LTGRAY : Color.WHITE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before selectItem runs because of order: a listener that
                    // opens another popup would otherwise see that new one closed by this dismiss.
                    dismiss();
                    shown.selectItem(item);
                }
            });
            list.addView(row);
        }
        // A width of 0 or less wraps the rows. The popup is focusable, so it takes key events and
        // the back key closes it.
        final PopupWindow popup = new PopupWindow(list, builder.width > 0 ? builder.width
                : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(builder.outsideTouchable);
        // A PopupWindow closes on outside touches on older platforms only when it has a background
        // drawable; a transparent one keeps the rows' own white.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (!builder.animated) {
            // Animation style 0 turns the window animation off.
            popup.setAnimationStyle(0);
        }
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // dismiss() has already cleared the field, so this clears it only when the popup
                // closed another way, such as an outside touch or back; a newer popup in the field
                // is never cleared.
                if (window == popup) {
                    window = null;
                }
                shown.dismiss();
            }
        });
        View anchor = builder.anchor != null ? builder.anchor : builder.anchorView;
        window = popup;
        if (anchor != null) {
            popup.showAsDropDown(anchor, 0, builder.offsetY, builder.gravity);
        } else {
            Rect rect = builder.anchorRect != null ? builder.anchorRect : new Rect();
            // Without an anchor view, only rect.top is used: the popup sits at the window's top
            // right, rect.top + offsetY down, and with no rect it sits at offsetY.
            popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.RIGHT, 0,
                    rect.top + builder.offsetY);
        }
        shown.show();
    }

    /** Closes the popup that is showing, if any. */
    public static void dismiss() {
        if (window != null) {
            PopupWindow popup = window;
            // The field is cleared before popup.dismiss, so the dismiss listener sees that this
            // popup is no longer current.
            window = null;
            popup.dismiss();
        }
    }
}
