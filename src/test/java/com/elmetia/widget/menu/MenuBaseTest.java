/*
 * Checks that MenuBase accepts a listener of either the MenuPopup.MenuItemListener or the
 * MenuEntry.MenuItemListener type, and calls only the methods that type declares. Both tests build
 * the same two-item menu, then call show, selectItem and dismiss in that order. Each test repeats
 * either show or dismiss to prove that callback fires only once, and the recorded strings fix the
 * exact order.
 */
package com.elmetia.widget.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MenuBaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ArrayList<String> heard = new ArrayList<String>();

    /**
     * Builds a fresh menu on each call, with item ids 1 and 2 in group 0, so getItem(1) is the
     * item with id 2 titled female.
     */
    private ActionMenu genderMenu() {
        ActionMenu menu = new ActionMenu(context);
        menu.add(0, 1, 0, "male");
        menu.add(0, 2, 0, "female");
        return menu;
    }

    /** ProfileEditPage's listener, under MenuPopup's names: the chosen item, then one dismissal. */
    @Test
    public void chosenItemAndDismissalReachAMenuPopupListener() {
        ActionMenu menu = genderMenu();
        final MenuBase shown = new MenuBase(menu, new MenuPopup.MenuItemListener() {
            @Override
            public void onMenuItemClick(MenuPopup m, MenuItem item) {
                heard.add("item " + item.getItemId() + " " + item.getTitle());
            }

            @Override
            public void onMenuDismiss(MenuPopup m) {
                heard.add("dismissed");
            }
        });
        shown.show();
        shown.selectItem(menu.getItem(1));
        shown.dismiss();
        // The second dismiss must not report again, so the expected list ends with a single
        // dismissal entry.
        shown.dismiss();

        assertEquals("[item 2 female, dismissed]", heard.toString());
    }

    /** MessageBoxListPage's listener, under MenuEntry's names: shown once, then the item. */
    @Test
    public void showAndItemReachAMenuEntryListener() {
        ActionMenu menu = genderMenu();
        // The anonymous listener can only write to captured locals that are effectively final, so
        // these array slots hold the menu each callback receives. The asserts then check that it
        // is the MenuBase itself.
        final MenuBase[] menus = new MenuBase[2];
        MenuBase shown = new MenuBase(menu, new MenuEntry.MenuItemListener() {
            @Override
            public void onMenuShow(MenuEntry m) {
                menus[0] = (MenuBase) m;
                heard.add("shown");
            }

            @Override
            public void onMenuItemClick(MenuEntry m, MenuItem item) {
                menus[1] = (MenuBase) m;
                heard.add("item " + item.getItemId());
            }
        });
        shown.show();
        shown.show();
        shown.selectItem(menu.getItem(0));
        shown.dismiss();

        assertEquals("[shown, item 1]", heard.toString());
        assertSame(shown, menus[0]);
        assertSame(shown, menus[1]);
    }
}
