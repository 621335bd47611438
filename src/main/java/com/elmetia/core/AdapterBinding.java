/*
 * Lets a page pause or release the adapter of each of its lists without knowing the adapter's
 * type.
 */
package com.elmetia.core;

import android.widget.AdapterView;

/**
 * What a page does with the adapter of each of its lists: pause it when the page pauses, release
 * it when the page goes. ListAdapter is the one implementation.
 */
public interface AdapterBinding {
    /** The binding of the view's adapter, or null if the view shows no ListAdapter. */
    static AdapterBinding from(AdapterView<?> view) {
        // The lookup is delegated to ListAdapter.from.
        return ListAdapter.from(view);
    }

    void pause();

    void release();
}
