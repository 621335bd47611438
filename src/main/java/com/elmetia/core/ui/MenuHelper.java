package com.elmetia.core.ui;

/**
 * PopupMenu under the name ProfileEditPage uses; MenuHelper.PopupMenuBuilder is PopupMenu's.
 */
public class MenuHelper extends PopupMenu {
}
