/*
 * Holds ActionMenuItems in an ArrayList in insertion order and answers the Menu interface from
 * that list. The add methods create items, the group methods walk the list matching group ids, and
 * lookups take the earliest item with a given id. The order argument is stored on the item but
 * never used for sorting. Features it does not support do nothing, report nothing found, or, for
 * sub-menus, throw.
 */
package com.elmetia.widget.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

/**
 * The items of a popup menu, in the order they were added. A MenuInflater fills it through the
 * Menu add methods; code adds ActionMenuItems directly. Sub-menus and shortcuts are not shown.
 */
public class ActionMenu implements Menu {
    /**
     * Used to create items and to resolve title resources.
     */
    private final Context context;
    private final ArrayList<ActionMenuItem> items = new ArrayList<ActionMenuItem>();

    public ActionMenu(Context context) {
        this.context = context;
    }

    public void addItem(ActionMenuItem item) {
        items.add(item);
    }

    @Override
    public MenuItem add(CharSequence title) {
        // Menu.NONE is 0, so such an item has group, id and order all 0.
        return add(NONE, NONE, NONE, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return add(NONE, NONE, NONE, titleRes);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        ActionMenuItem item = new ActionMenuItem(context, groupId, itemId, order);
        item.setTitle(title);
        addItem(item);
        return item;
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        // The resource is resolved to its String here, once.
        return add(groupId, itemId, order, context.getString(titleRes));
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        // An inflater that meets a sub-menu stops with this exception.
        throw new UnsupportedOperationException("sub-menus are not shown");
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        throw new UnsupportedOperationException("sub-menus are not shown");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new UnsupportedOperationException("sub-menus are not shown");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        throw new UnsupportedOperationException("sub-menus are not shown");
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
        // Adds no items, reports 0 added and leaves outSpecificItems untouched.
        return 0;
    }

    /** Removes the first item with that id; an unknown id changes nothing. */
    @Override
    public void removeItem(int id) {
        // Ids need not be unique, so a second call removes the next match.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemId() == id) {
                items.remove(i);
                return;
            }
        }
    }

    @Override
    public void removeGroup(int groupId) {
        // Walking backwards keeps the indexes of items not yet visited valid; walking forwards,
        // removing index 2 would move the next item into slot 2 and it would be skipped.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getGroupId() == groupId) {
                items.remove(i);
            }
        }
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        for (ActionMenuItem item : items) {
            if (item.getGroupId() == group) {
                item.setCheckable(checkable);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (ActionMenuItem item : items) {
            if (item.getGroupId() == group) {
                item.setVisible(visible);
            }
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (ActionMenuItem item : items) {
            if (item.getGroupId() == group) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        for (ActionMenuItem item : items) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id) {
        // With duplicate ids the earliest item wins, as in removeItem.
        for (ActionMenuItem item : items) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int index) {
        // An index outside 0 to size-1 throws IndexOutOfBoundsException from the list.
        return items.get(index);
    }

    /**
     * The items hold no screen state, so there is nothing to close here.
     */
    @Override
    public void close() {
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        return false;
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }
}
