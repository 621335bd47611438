/*
 * Adapts MenuBase's listener to the names declared here: selection goes to onMenuItemClick and
 * dismissal to onMenuDismiss, each receiving the MenuBase as a MenuPopup.
 */
package com.elmetia.widget.menu;

import android.view.MenuItem;

/**
 * MenuBase under the name ProfileEditPage uses: every MenuBase is one. Its listener hears the
 * chosen item and the dismissal through MenuBase's listener.
 */
public interface MenuPopup {

    interface MenuItemListener extends MenuBase.MenuItemListener {
        void onMenuItemClick(MenuPopup menu, MenuItem item);

        void onMenuDismiss(MenuPopup menu);

        /**
         * Showing is ignored, so implementers do not need to handle it.
         */
        @Override
        default void onMenuShown(MenuBase menu) {
        }

        @Override
        default void onMenuItemSelected(MenuBase menu, MenuItem item) {
            onMenuItemClick(menu, item);
        }

        @Override
        default void onMenuDismissed(MenuBase menu) {
            onMenuDismiss(menu);
        }
    }
}
