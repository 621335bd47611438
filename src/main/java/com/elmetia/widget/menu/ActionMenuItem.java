/*
 * Stores an item's state in plain fields and returns it through the MenuItem getters; every setter
 * returns this, so calls can be chained the way a MenuInflater chains them. The id can be changed
 * later, while group and order are fixed when the item is built. The icon is held either as a
 * Drawable or as a resource id that is loaded on the first getIcon. Unsupported features accept
 * their arguments and drop them, and report nothing: no shortcut, sub-menu, action view or
 * provider.
 */
package com.elmetia.widget.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * One row of an ActionMenu: id, title and icon, with the enabled, visible and checked flags. A
 * title given as a resource is kept as its String. Condensed titles, click listeners, action views,
 * shortcuts and sub-menus are not used.
 */
public class ActionMenuItem implements MenuItem {
    private final Context context;
    /**
     * Not final, so items built with the public constructor can be given an id later through
     * setItemId.
     */
    private int itemId;
    private final int groupId;
    private final int order;
    private CharSequence title;
    private Drawable icon;
    private int iconRes;
    private Intent intent;
    private boolean checkable;
    private boolean checked;
    /**
     * New items start visible and enabled, unchecked and not checkable.
     */
    private boolean visible = true;
    private boolean enabled = true;

    public ActionMenuItem(Context context) {
        // Group, id and order are all 0; only code in this package, such as ActionMenu, can pass
        // other values.
        this(context, 0, 0, 0);
    }

    ActionMenuItem(Context context, int groupId, int itemId, int order) {
        this.context = context;
        this.groupId = groupId;
        this.itemId = itemId;
        this.order = order;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        // Resolved at once, so getTitle returns a String for it and the resource id is not kept.
        return setTitle(context.getString(title));
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        // No condensed title is stored, so the full title is returned.
        return title;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        this.icon = icon;
        // Clearing the resource id keeps getIcon from replacing this drawable with a loaded one.
        this.iconRes = 0;
        return this;
    }

    /** 0 means no icon. */
    @Override
    public MenuItem setIcon(int iconRes) {
        // Dropping any stored drawable makes the next getIcon load the new resource.
        this.icon = null;
        this.iconRes = iconRes;
        return this;
    }

    @Override
    public Drawable getIcon() {
        // The drawable is loaded once and kept in icon; later calls return the same Drawable until
        // setIcon is called again.
        if (icon == null && iconRes != 0) {
            icon = context.getResources().getDrawable(iconRes);
        }
        return icon;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        return this;
    }

    @Override
    public char getNumericShortcut() {
        // 0 means no shortcut.
        return 0;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return 0;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        // Stored even when the item is not checkable; nothing here ties the two flags together.
        this.checked = checked;
        return this;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean hasSubMenu() {
        // Sub-menus are not supported, so this is always false and getSubMenu is always null.
        return false;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        // The listener is not stored, so it is never called.
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum) {
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        return this;
    }

    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public boolean expandActionView() {
        // There is never an action view, so expand and collapse do nothing and return false.
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        return this;
    }
}
