/*
 * Each default hook forwards to the next name in its chain, and the last name holds the real
 * default (no holder, no listeners, null data and key), so a cell overrides just one link. getView
 * is where the view chains meet: it reuses convertView only when isHolder accepts its tag,
 * otherwise it inflates getLayoutId and creates and tags a new holder; then it binds data before
 * listeners. Events run both ways: sendEvent goes up to the CellInfo, and update and its aliases
 * go down the onEvent chain to handleEvent. release frees the loaders and drops the adapter.
 */
package com.elmetia.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.elmetia.core.ui.CellInfo;
import com.elmetia.image.ImageLoader;

import java.util.List;

/**
 * One row, tile or page of a list: it builds its view from getLayoutId, keeps a holder of the
 * view's children in the view's tag, binds its data and listeners, sends the user's actions to
 * its CellInfo and takes the host's events.
 *
 * Cells override the hooks under several names. Each group is one chain whose defaults hand on to
 * the next name, so whichever name a cell overrides is reached:
 * buildView, createView, getView; createViewHolder, buildHolder, createHolder, onCreateHolder;
 * initHolder, clearHolder, attachListeners, bindListeners, setListeners; bindHolder, bindData;
 * isHolder, isValidHolder, matchesHolder; onEvent, onAction, handleAction, onUpdate, handleEvent;
 * getModel, getData, getItem; getTitle, getKey, getItemKey, getItemId; getImageLoaders, getLoaders;
 * recycle, onRecycle.
 *
 * The boolean that the view hooks take is true while the list is busy (flinging): a cell then
 * shows what is in memory and starts no download.
 */
public abstract class ListItem {
    /** Image loaders that a cell may keep; release frees each one that is set. */
    protected ImageLoader itemLoader;
    protected ImageLoader mImageLoader;
    protected ImageLoader cellLoader;
    protected ImageLoader loader;
    protected ImageLoader imageLoader;
    protected ImageLoader thumbnailLoader;
    protected ImageLoader secondaryLoader;
    protected ImageLoader videoImageLoader;
    protected ImageLoader avatarLoader;

    /** Set by cells once their view is built or bound. */
    protected boolean bound;
    protected boolean viewBound;
    protected boolean viewCreated;

    /**
     * Receives sendEvent's actions; while it is null, actions are dropped.
     */
    private CellInfo cellInfo;
    private ListAdapter adapter;
    /** The index in the adapter's list, set by the adapter; -1 until then. */
    int position = -1;

    public ListItem() {
    }

    public void setCellInfo(CellInfo info) {
        this.cellInfo = info;
    }

    public void setInfo(CellInfo info) {
        setCellInfo(info);
    }

    // ---- item to host ----

    /** Tells the CellInfo, if any, of a user action on this item. */
    public void sendEvent(int action, Object data) {
        if (cellInfo != null) {
            cellInfo.onItemEvent(this, action, data);
        }
    }

    public void notifyEvent(int action, Object data) {
        sendEvent(action, data);
    }

    public void notifyAction(int action, Object data) {
        sendEvent(action, data);
    }

    public void performAction(int action, Object data) {
        sendEvent(action, data);
    }

    // ---- host to item ----

    public void update(int event, int arg, Object data) {
        onEvent(event, arg, data);
    }

    /**
     * The overload decides the direction: performAction(action, data) goes up to the CellInfo, and
     * this three-argument form goes down to handleEvent.
     */
    public void performAction(int event, int arg, Object data) {
        onEvent(event, arg, data);
    }

    /** Hands the event on with the row view of the item at position (null when off screen). */
    public void updateProgress(int event, int arg, int position) {
        // The row view, not a model, travels as data, so a handler receives that row's view. It is
        // null when the adapter is gone, the position is out of range, or the row is scrolled
        // away.
        onEvent(event, arg, adapter == null ? null : adapter.getRowView(position));
    }

    public void onEvent(int event, int arg, Object data) {
        onAction(event, arg, data);
    }

    public void onAction(int event, int arg, Object data) {
        handleAction(event, arg, data);
    }

    public void handleAction(int event, int arg, Object data) {
        onUpdate(event, arg, data);
    }

    public void onUpdate(int event, int arg, Object data) {
        handleEvent(event, arg, data);
    }

    public void handleEvent(int event, int arg, Object data) {
    }

    // ---- view ----

    /**
     * The row's view: convertView again when its tag is a holder that this item accepts, else a
     * new view from getLayoutId with a new holder in its tag; then data and listeners are bound.
     */
    public View buildView(View convertView, boolean busy) {
        return createView(convertView, busy);
    }

    public View createView(View convertView, boolean busy) {
        return getView(convertView, busy);
    }

    public View getView(View convertView, boolean busy) {
        View view = convertView;
        Object holder = view == null ? null : view.getTag();
        // With the default matchesHolder, any non-null tag passes, so a recycled row of another
        // cell type would be accepted unless a cell narrows one of the holder checks.
        if (view == null || !isHolder(holder)) {
            // Inflated with a null parent, so layout params on the layout's root are not applied.
            // A cell that builds views overrides getLayoutId's default of 0, which names no
            // layout.
            view = LayoutInflater.from(AppContext.getContext()).inflate(getLayoutId(), null, false);
            holder = createViewHolder(view);
            // The holder lives in the view's tag; that is how the next call recognizes a view it
            // can reuse.
            view.setTag(holder);
        }
        // Both steps run on every call, whether the view was reused or is new: data first, then
        // listeners.
        bindHolder(holder, busy);
        initHolder(holder);
        return view;
    }

    protected int getLayoutId() {
        return 0;
    }

    /** The adapter's view type of this item. */
    protected int getType() {
        // ListAdapter.getItemViewType returns this value for the item's row.
        return 0;
    }

    protected Object createViewHolder(View view) {
        return buildHolder(view);
    }

    protected Object buildHolder(View view) {
        return createHolder(view);
    }

    protected Object createHolder(View view) {
        return onCreateHolder(view);
    }

    protected Object onCreateHolder(View view) {
        return null;
    }

    /** Sets the listeners of the holder's views. */
    protected void initHolder(Object holder) {
        clearHolder(holder);
    }

    protected void clearHolder(Object holder) {
        attachListeners(holder);
    }

    protected void attachListeners(Object holder) {
        bindListeners(holder);
    }

    protected void bindListeners(Object holder) {
        setListeners(holder);
    }

    protected void setListeners(Object holder) {
    }

    /** Shows this item's data in the holder's views. */
    protected void bindHolder(Object holder, boolean busy) {
        bindData(holder, busy);
    }

    protected void bindData(Object holder, boolean busy) {
    }

    /**
     * The one-argument form binds as not busy, so it may start downloads.
     */
    protected void bindData(Object holder) {
        bindData(holder, false);
    }

    /** Whether a recycled view's holder fits this item. */
    protected boolean isHolder(Object holder) {
        return isValidHolder(holder);
    }

    protected boolean isValidHolder(Object holder) {
        return matchesHolder(holder);
    }

    protected boolean matchesHolder(Object holder) {
        return holder != null;
    }

    // ---- data ----

    public CellData getModel() {
        return getData();
    }

    public CellData getData() {
        return getItem();
    }

    public CellData getItem() {
        // Null by default, so getModel and getData are null unless a cell overrides one of the
        // three.
        return null;
    }

    /** The key by which a list finds this item (ListAdapter.findItem). */
    public String getTitle() {
        return getKey();
    }

    public String getKey() {
        return getItemKey();
    }

    public String getItemKey() {
        return getItemId();
    }

    public String getItemId() {
        // With the default null key, ListAdapter.findItem never finds this item.
        return null;
    }

    // ---- list ----

    public void bindAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public ListAdapter getRefresher() {
        return adapter;
    }

    public int getPosition() {
        return position;
    }

    /** Binds this item's row in the list again, if the row is on screen. */
    public void refresh(AdapterView<?> list) {
        ListAdapter a = ListAdapter.from(list);
        if (a != null) {
            // The index is looked up anew rather than read from position, so the right row is
            // found even if the list changed since binding.
            int index = a.items.indexOf(this);
            if (index >= 0) {
                a.refresh(index);
            }
        }
    }

    public void bindView(AdapterView<?> list) {
        refresh(list);
    }

    // ---- images and life ----

    /** The loaders that the list pauses and that release frees. */
    protected ImageLoader[] getImageLoaders() {
        return getLoaders();
    }

    protected ImageLoader[] getLoaders() {
        return ownLoaders();
    }

    private ImageLoader[] ownLoaders() {
        // Always a fresh array of the nine fields, with nulls where a field is unset.
        return new ImageLoader[] { itemLoader, mImageLoader, cellLoader, loader, imageLoader, thumbnailLoader,
                secondaryLoader, videoImageLoader, avatarLoader };
    }

    /** Cancels the item's pending image loads; the list does this when it pauses. */
    public void recycle() {
        onRecycle();
    }

    public void onRecycle() {
        // Goes through getImageLoaders, so a cell's overriding list is what gets cancelled.
        for (ImageLoader l : getImageLoaders()) {
            if (l != null) {
                l.cancelPending();
            }
        }
    }

    public void onDetach() {
    }

    /** Takes a cell's pre-draw listeners off the tree observer of the view they were added to. */
    protected static void removePreDrawListeners(View view, List<ViewTreeObserver.OnPreDrawListener> listeners) {
        if (view != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            for (ViewTreeObserver.OnPreDrawListener l : listeners) {
                observer.removeOnPreDrawListener(l);
            }
        }
        // The list is emptied even when view is null, so the listeners are dropped either way.
        listeners.clear();
    }

    /** Frees the item's loaders. Safe to call more than once. */
    public void release() {
        // Both the overridable list and the nine fields are released, so loaders kept in fields
        // are freed even when a cell's getImageLoaders omits them; a loader present in both is
        // released twice.
        for (ImageLoader[] loaders : new ImageLoader[][] { getImageLoaders(), ownLoaders() }) {
            for (ImageLoader l : loaders) {
                if (l != null) {
                    l.release();
                }
            }
        }
        // The fields are nulled afterwards, so a second release finds nothing left in them.
        itemLoader = mImageLoader = cellLoader = loader = imageLoader = thumbnailLoader = secondaryLoader = null;
        videoImageLoader = avatarLoader = null;
        // With the adapter dropped, updateProgress passes a null row from then on.
        adapter = null;
    }
}
