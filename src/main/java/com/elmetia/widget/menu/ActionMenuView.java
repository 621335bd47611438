/*
 * Adds no behavior to MenuBase; it only passes both arguments to MenuBase's constructor.
 */
package com.elmetia.widget.menu;

/**
 * MenuBase under the name TopicActions uses; ActionMenuView.MenuItemListener is MenuBase's.
 */
public class ActionMenuView extends MenuBase {

    public ActionMenuView(ActionMenu menu, MenuItemListener listener) {
        super(menu, listener);
    }
}
