/*
 * Supplies a ViewPager's page count and page views. ViewPager links itself through setPager, so
 * notifyDataSetChanged can reach the pager that shows this adapter.
 */
package com.elmetia.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * The pages of a ViewPager. The pager asks for the view of each page it keeps (the current page
 * and one on each side), adds it to itself and removes it again when the page goes out of that
 * range or the data changes.
 */
public abstract class PagerAdapter {
    /**
     * The pager showing this adapter, or null; ViewPager.setAdapter sets it and clears it on the
     * adapter it replaces.
     */
    private ViewPager pager;

    public abstract int getCount();

    /** Makes the view of the page at position; the pager adds it to container. */
    public abstract View instantiateItem(ViewGroup container, int position);

    /** The pager has removed the view of the page at position from container. */
    public void destroyItem(ViewGroup container, int position, View view) {
    }

    /** The pages changed: the pager drops the views it holds and asks again. */
    public void notifyDataSetChanged() {
        // Before any pager holds the adapter, the notification does nothing.
        if (pager != null) {
            pager.dataSetChanged();
        }
    }

    /**
     * Package-private so that only ViewPager links or unlinks itself.
     */
    void setPager(ViewPager pager) {
        this.pager = pager;
    }
}
