/*
 * Adapts MenuBase's listener to other method names: the defaults forward the shown and selected
 * calls to onMenuShow and onMenuItemClick, which receive the MenuBase as a MenuEntry. Dismissal
 * keeps MenuBase's empty default.
 */
package com.elmetia.widget.menu;

import android.view.MenuItem;

/**
 * MenuBase under the name MessageBoxListPage uses: every MenuBase is one. Its listener's methods
 * are MenuBase's listener's under other names.
 */
public interface MenuEntry {

    interface MenuItemListener extends MenuBase.MenuItemListener {
        void onMenuShow(MenuEntry menu);

        void onMenuItemClick(MenuEntry menu, MenuItem item);

        @Override
        default void onMenuShown(MenuBase menu) {
            onMenuShow(menu);
        }

        @Override
        default void onMenuItemSelected(MenuBase menu, MenuItem item) {
            onMenuItemClick(menu, item);
        }
    }
}
