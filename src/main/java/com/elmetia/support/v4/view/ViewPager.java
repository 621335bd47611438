/*
 * Lays page i at i times pageWidth in content coordinates and scrolls sideways to currentItem
 * times pageWidth. populate keeps views in pages for a window of currentItem minus one to plus
 * one; it creates them with instantiateItem and drops them through destroyItem.
 * onInterceptTouchEvent starts a drag on a mostly sideways move past the touch slop. onTouchEvent
 * then moves the scroll with the finger and, on release, picks a page and calls setCurrentItem.
 * setCurrentItem either jumps or starts the Scroller, which computeScroll advances frame by frame
 * until the state returns to idle.
 */
package com.elmetia.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Shows an adapter's pages one at a time, side by side, and pages with a sideways swipe: a fling,
 * or a drag past half a page, moves to the next page. Only the current page and its neighbours
 * have views. The listeners hear the scroll position, the selected page and the scroll state
 * (0 idle, 1 dragging, 2 settling).
 */
public class ViewPager extends ViewGroup {

    public interface OnPageChangeListener {
        /** The page at position became the current one. */
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        /** The scroll state changed to 0 (idle), 1 (dragging) or 2 (settling). */
        void onPageScrollStateChanged(int state);
    }

    /**
     * These values are what onPageScrollStateChanged reports.
     */
    private static final int IDLE = 0;
    private static final int DRAGGING = 1;
    private static final int SETTLING = 2;

    private PagerAdapter adapter;
    private int currentItem;
    /**
     * Views keyed by page position; this map and the child views must match, which is why
     * destroyPage removes a view from both.
     */
    private final SparseArray<View> pages = new SparseArray<View>();
    private final ArrayList<OnPageChangeListener> listeners = new ArrayList<OnPageChangeListener>();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFling;
    /**
     * Obtained on the first touch event and recycled on every up or cancel.
     */
    private VelocityTracker velocityTracker;
    private int state = IDLE;
    /**
     * downX and downY mark where the gesture began, for the slop checks; lastX is the x of the
     * previous drag step, and the scroll moves by the difference.
     */
    private float downX;
    private float downY;
    private float lastX;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFling = config.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(PagerAdapter adapter) {
        // The old pages are destroyed while adapter still points at the old adapter, so its
        // destroyItem is the one called.
        removePages();
        if (this.adapter != null) {
            this.adapter.setPager(null);
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.setPager(this);
        }
        // The window is rebuilt around page 0, and the scroll returns to the start.
        populate();
        scrollTo(0, 0);
    }

    /** Shows the page at item, scrolling to it. */
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Clamps to the valid range: with 5 pages, 7 becomes 4 and -2 becomes 0.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != currentItem;
        currentItem = item;
        // The window moves first, so the target page's view exists while the scroll runs.
        populate();
        int target = item * pageWidth();
        // The scroll animates only when asked to, after layout and when not already there.
        // Otherwise it jumps, reports the position once and goes idle. Before layout, onLayout
        // later snaps to currentItem times the width.
        if (smoothScroll && getWidth() > 0 && target != getScrollX()) {
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0);
            setState(SETTLING);
            // Schedules a frame; computeScroll then moves the scroll along.
            postInvalidateOnAnimation();
        } else {
            scroller.abortAnimation();
            scrollTo(target, 0);
            pageScrolled();
            setState(IDLE);
        }
        // Selection is reported only for a new page, so a drag released back on the same page
        // reports none.
        if (changed) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPageSelected(item);
            }
        }
    }

    /** Adds a listener. */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /** Removes every listener. */
    public void clearOnPageChangeListeners() {
        listeners.clear();
    }

    /**
     * Reached only through the linked adapter's notifyDataSetChanged, so adapter is not null. If
     * the count shrinks, say from 6 to 3 with currentItem 5, the current page becomes 2; a count
     * of 0 gives 0 and no views.
     */
    void dataSetChanged() {
        removePages();
        if (currentItem >= adapter.getCount()) {
            currentItem = Math.max(0, adapter.getCount() - 1);
        }
        populate();
        scrollTo(currentItem * pageWidth(), 0);
    }

    /**
     * The area inside the padding: 1080 wide with 16 on each side gives 1048 for every page.
     */
    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void removePages() {
        // Runs backwards because destroyPage removes entries, which would shift later indexes.
        for (int i = pages.size() - 1; i >= 0; i--) {
            destroyPage(pages.keyAt(i));
        }
    }

    private void destroyPage(int position) {
        View view = pages.get(position);
        pages.remove(position);
        removeView(view);
        adapter.destroyItem(this, position, view);
    }

    /** Keeps views for the current page and its neighbours only. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        // Example windows: page 0 of 5 keeps 0 to 1, page 4 keeps 3 to 4, and a single page keeps
        // just 0.
        int first = Math.max(0, currentItem - 1);
        int last = Math.min(adapter.getCount() - 1, currentItem + 1);
        // Drops views outside the window first, walking backwards for the same index reason as
        // removePages.
        for (int i = pages.size() - 1; i >= 0; i--) {
            int position = pages.keyAt(i);
            if (position < first || position > last) {
                destroyPage(position);
            }
        }
        // Only missing positions ask the adapter for a view; views already in the window are kept.
        for (int position = first; position <= last; position++) {
            if (pages.get(position) == null) {
                View view = adapter.instantiateItem(this, position);
                pages.put(position, view);
                addView(view);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers, then measures each page exactly to the inner
        // area.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        for (int i = 0; i < pages.size(); i++) {
            // Page 2 at width 1048 with left padding 16 sits at 2112; a scroll of 2 × 1048 = 2096
            // puts it at the padding edge.
            int left = getPaddingLeft() + pages.keyAt(i) * width;
            View view = pages.valueAt(i);
            view.layout(left, getPaddingTop(), left + width, getPaddingTop() + view.getMeasuredHeight());
        }
        // After a layout, such as a size change, the view snaps to the current page unless an
        // animation or a drag owns the scroll.
        if (scroller.isFinished() && state != DRAGGING) {
            scrollTo(currentItem * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        // True while the animation runs; each frame scrolls, reports the position and asks for the
        // next frame.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            pageScrolled();
            postInvalidateOnAnimation();
        } else if (state == SETTLING) {
            setState(IDLE);
        }
    }

    private void pageScrolled() {
        int width = pageWidth();
        // Without a positive width there is no position to report, and the division below would
        // fail.
        if (width <= 0) {
            return;
        }
        // The page whose left edge is at or before the scroll, plus the rest: a scroll of 1572 at
        // width 1048 gives page 1, 524 pixels, offset 0.5.
        int position = getScrollX() / width;
        int offsetPixels = getScrollX() - position * width;
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPageScrolled(position, (float) offsetPixels / width, offsetPixels);
        }
    }

    private void setState(int newState) {
        // Only real changes notify, so repeated calls with the same state stay silent.
        if (state != newState) {
            state = newState;
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPageScrollStateChanged(newState);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                // A touch during settling stops the animation and takes the gesture as a drag at
                // once, catching the page where it is.
                if (state == SETTLING) {
                    scroller.abortAnimation();
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // A drag starts only when the sideways move exceeds the slop and the vertical
                // move. With a slop of 24, dx 30 and dy 10 starts one, while dx 30 and dy 40
                // leaves the gesture to the children.
                if (state != DRAGGING && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    // Restarting from the current x keeps the first drag step from jumping by the
                    // slop distance.
                    lastX = ev.getX();
                    startDrag();
                }
                break;
        }
        // Returning true takes the rest of the gesture away from the children.
        return state == DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages, touches are not consumed.
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Here only the sideways slop is checked, since the gesture already belongs to
                // this view.
                if (state != DRAGGING && Math.abs(ev.getX() - downX) > touchSlop) {
                    lastX = ev.getX();
                    startDrag();
                }
                if (state == DRAGGING) {
                    // The farthest scroll is the last page's left edge: 5 pages of 1048 give 4192.
                    int max = (adapter.getCount() - 1) * pageWidth();
                    // A finger moving left raises the scroll: lastX 500 and x 480 scroll 20
                    // further right.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    // Clamped so a drag cannot pass the first or the last page.
                    scrollTo(Math.max(0, Math.min(x, max)), 0);
                    lastX = ev.getX();
                    pageScrolled();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == DRAGGING) {
                    // Velocity is in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int width = pageWidth();
                    int target;
                    // A fling left goes to the page after the one at the left edge, and a fling
                    // right goes to that page. At scroll 1200 and width 1048 these are pages 2 and
                    // 1. A slow release takes the nearest page: (1200 + 524) / 1048 = 1, while
                    // 1600 gives 2.
                    if (Math.abs(velocity) > minFling) {
                        target = velocity < 0 ? getScrollX() / width + 1 : getScrollX() / width;
                    } else {
                        target = (getScrollX() + width / 2) / width;
                    }
                    setCurrentItem(target, true);
                }
                // Recycled after every up or cancel, dragged or not.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }

    private void startDrag() {
        // The parent is also told not to intercept, so an enclosing scrolling view cannot take the
        // gesture mid-drag.
        setState(DRAGGING);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
