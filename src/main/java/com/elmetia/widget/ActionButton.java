/*
 * Wraps a view that already sits in the row. The constructor finds its icon and text views once,
 * and all later setters write to those. Title and count are stored and rebuilt into one string
 * whenever either changes, and setLikers feeds the title. setIconRes, update and both updateState
 * overloads only forward to setIcon or setChecked. The Context passed to the constructor is not
 * kept.
 */
package com.elmetia.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetia.model.UserModel;
import com.lanvotec.resource.ResourceIds;

import java.util.ArrayList;

/**
 * A like, reply or share button in a row, built on a view of the row's layout: its first
 * ImageView shows the icon and its first TextView the title and count (a TextView alone takes the
 * icon at its left). Checked shows as the view's selected state; checking with animation plays
 * the icon-scale animation.
 */
public class ActionButton {
    private final View view;
    private final ImageView iconView;
    private final TextView textView;
    private String title;
    private int count;
    private ArrayList<UserModel> likers;
    private long targetId;

    public ActionButton(Context context, View view) {
        this.view = view;
        // find walks depth first: the view itself first, then the children in order, so the first
        // match in that order wins. Either field may stay null when the layout has no such view.
        this.iconView = (ImageView) find(view, ImageView.class);
        this.textView = (TextView) find(view, TextView.class);
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public View getView() {
        return view;
    }

    public void setIcon(int icon) {
        // With neither an ImageView nor a TextView, the icon is dropped.
        if (iconView != null) {
            iconView.setImageResource(icon);
        } else if (textView != null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        }
    }

    public void setIconRes(int icon) {
        // Same as setIcon.
        setIcon(icon);
    }

    public void setTitle(String title) {
        this.title = title;
        showText();
    }

    /** The count shows after the title, and only when it is above 0. */
    public void setCount(int count) {
        this.count = count;
        showText();
    }

    /**
     * The title becomes the likers' nicknames. The same list again changes nothing unless
     * forceReload, as it may have changed in place.
     */
    public void setLikers(Context context, ArrayList<UserModel> likers, boolean forceReload) {
        // The check is by reference (==), so a new list with the same users is still rebuilt.
        if (likers == this.likers && !forceReload) {
            return;
        }
        this.likers = likers;
        StringBuilder names = new StringBuilder();
        if (likers != null) {
            // For example, likers A and B give the title "A, B", and with count 3 the button shows
            // "A, B 3". A null or empty list gives an empty title.
            for (UserModel user : likers) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(user.nickname);
            }
        }
        setTitle(names.toString());
    }

    /** The id of the item (a post) the button acts on. */
    public void setTargetId(long id) {
        targetId = id;
    }

    public void setChecked(boolean checked) {
        // Checked is only the view's selected state, so state_selected drawables are what show it.
        view.setSelected(checked);
    }

    public void setChecked(Context context, boolean checked, boolean animate) {
        setChecked(checked);
        if (animate) {
            (iconView != null ? iconView : view).startAnimation(AnimationUtils.loadAnimation(context, ResourceIds.AnimRes.iconScale));
        }
    }

    public void update(Context context, boolean checked, boolean animate) {
        setChecked(context, checked, animate);
    }

    public void updateState(Context context, boolean checked, boolean animate) {
        setChecked(context, checked, animate);
    }

    public void updateState(Context context, boolean checked) {
        // This overload never animates.
        setChecked(context, checked, false);
    }

    private void showText() {
        // Without a TextView, title and count are still stored but never shown.
        if (textView == null) {
            return;
        }
        // For example, title "Like" with count 12 gives "Like 12", a null title with count 3 gives
        // "3", and count 0 gives "Like".
        StringBuilder text = new StringBuilder(title == null ? "" : title);
        if (count > 0) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(count);
        }
        textView.setText(text);
    }
}
