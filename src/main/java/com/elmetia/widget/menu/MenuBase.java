/*
 * Tracks whether the menu is showing and forwards show, selection and dismissal to one optional
 * listener. show and dismiss flip the showing flag and notify only when it actually changes, so
 * repeated calls do nothing more and each show is followed by at most one dismissal. Implementing
 * MenuEntry and MenuPopup lets the same object be passed to those interfaces' listeners.
 */
package com.elmetia.widget.menu;

import android.view.MenuItem;

/**
 * A menu on screen: the items of an ActionMenu and the listener that hears when it shows, when an
 * item is chosen and when it goes away. PopupMenu puts it on screen and reports to it. MenuEntry,
 * MenuPopup and ActionMenuView are this same menu under other names, and their listeners reach
 * this one's.
 */
public class MenuBase implements MenuEntry, MenuPopup {

    public interface MenuItemListener {
        void onMenuShown(MenuBase menu);

        void onMenuItemSelected(MenuBase menu, MenuItem item);

        /**
         * Empty by default, so a listener only has to supply the shown and selected calls.
         */
        default void onMenuDismissed(MenuBase menu) {
        }
    }

    private final ActionMenu menu;
    private final MenuItemListener listener;
    private boolean showing;

    /** The listener may be null. */
    public MenuBase(ActionMenu menu, MenuItemListener listener) {
        this.menu = menu;
        this.listener = listener;
    }

    public ActionMenu getMenu() {
        return menu;
    }

    public boolean isShowing() {
        return showing;
    }

    /** The menu is on screen; the listener hears it once until the menu is dismissed. */
    public void show() {
        if (!showing) {
            showing = true;
            if (listener != null) {
                listener.onMenuShown(this);
            }
        }
    }

    /** An item was chosen. Closing the menu is the shower's part, which then calls dismiss. */
    public void selectItem(MenuItem item) {
        // Not checked against showing; the listener hears every call, even when the menu is not on
        // screen.
        if (listener != null) {
            listener.onMenuItemSelected(this, item);
        }
    }

    /** The menu left the screen; the listener hears it once for each show. */
    public void dismiss() {
        if (showing) {
            showing = false;
            if (listener != null) {
                listener.onMenuDismissed(this);
            }
        }
    }
}
