/*
 * Adapts a list of ListItems to the support pager: instantiateItem returns the item's view, built
 * with no recycled view and not busy, so its images may load at once. refresh tells the pager that
 * the list changed.
 */
package com.elmetia.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The pages of a ViewPager made of ListItems: each page is its item's view, built anew whenever
 * the pager asks for it. It keeps the list it is given, so a caller may change that list and
 * refresh.
 */
public class PagerAdapter extends com.elmetia.support.v4.view.PagerAdapter {
    private final ArrayList<ListItem> items;

    public PagerAdapter(Context context, ArrayList<ListItem> items) {
        this.items = items != null ? items : new ArrayList<ListItem>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public int getItemCount() {
        return getCount();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // No convertView is passed, so every call inflates a new view from the item's layout.
        return items.get(position).buildView(null, false);
    }

    /** The items changed: the pager builds its pages again. */
    public void refresh() {
        notifyDataSetChanged();
    }
}
