/*
 * Sends a cell's action to its owner through three default methods, each calling the next, so an
 * owner may override any one of them.
 */
package com.elmetia.core.ui;

import com.elmetia.core.ListItem;

/**
 * The owner of a list's cells (a page or a panel), which gets the actions that its cells send. The
 * one callback goes under three names: a cell calls onItemEvent, which reaches onCellAction and then
 * onItemAction, so an owner overrides whichever it names.
 */
public interface CellInfo {
    /**
     * An owner that overrides this one or onCellAction cuts off the methods after it.
     */
    default void onItemEvent(ListItem item, int action, Object data) {
        onCellAction(item, action, data);
    }

    default void onCellAction(ListItem item, int action, Object data) {
        onItemAction(item, action, data);
    }

    /**
     * This is the end of the chain, so an owner that overrides none of the three ignores every
     * action.
     */
    default void onItemAction(ListItem item, int action, Object data) {
    }
}
