/*
 * fillViews makes one child for every adapter item. onMeasure gives each child its natural width,
 * and onLayout puts them side by side and works out maxScroll. Every scroll passes through
 * scrollTo, which clamps it to 0..maxScroll. Both touch callbacks use startTouch and checkDrag.
 * Once a drag starts, onInterceptTouchEvent takes the gesture and onTouchEvent scrolls it, then
 * hands a fast release to the OverScroller, which computeScroll advances frame by frame.
 */
package com.elmetia.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A list of the adapter's views side by side, scrolled and flung sideways. A horizontal drag
 * takes the touch from the children and the parent. A tap on an item calls the
 * OnItemClickListener, unless a list is scrolling: then the tap only stops it. The scrolling flag
 * is shared by all these lists; setBlocked and setScrolling set it, so a tap elsewhere can clear
 * one left over.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    /**
     * One flag for every instance in the process. It is set when a drag starts, and cleared by a
     * slow release, the end of a fling, a cancel outside a fling, or a tap that it swallows.
     */
    private static boolean scrolling;

    private ListAdapter adapter;
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private boolean flinging;
    /**
     * The largest scroll offset, set in onLayout; until the first layout it is 0, so every scroll
     * is pinned to 0.
     */
    private int maxScroll;
    /**
     * A position waiting for the next layout, or -1; onLayout uses it once and resets it.
     */
    private int selection = -1;

    /**
     * Any data change or invalidation rebuilds every child.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFling = config.getScaledMinimumFlingVelocity();
        maxFling = config.getScaledMaximumFlingVelocity();
    }

    public static void setBlocked(boolean blocked) {
        scrolling = blocked;
    }

    public static void setScrolling(boolean isScrolling) {
        scrolling = isScrolling;
    }

    public void setItemAdapter(ListAdapter adapter) {
        // Same as setAdapter.
        setAdapter(adapter);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistered first so the old adapter no longer triggers rebuilds.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillViews();
    }

    /** Scrolls the item at position to the start of the list. */
    @Override
    public void setSelection(int position) {
        selection = position;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Children match items one to one, so the index is the position. Since onLayout resets
        // selection, a view comes back only between setSelection and the next layout.
        return selection >= 0 && selection < getChildCount() ? getChildAt(selection) : null;
    }

    /** One child per item; the views already there are handed back to the adapter for reuse. */
    private void fillViews() {
        // A null adapter leaves no children.
        int count = adapter == null ? 0 : adapter.getCount();
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        for (int i = 0; i < count; i++) {
            // The old child at the same index is offered as convertView. For example, with 5 old
            // children and 3 items, the first 3 are offered and the other 2 are dropped.
            View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                // Default: width from the content, full height.
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            // Added without a layout request each time; the single requestLayout after the loop
            // covers them all.
            addViewInLayout(child, -1, params, true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec a child gets when its params do not fix a height: the parent's spec less
        // the vertical padding.
        int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), LayoutParams.MATCH_PARENT);
        int tallest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A width that is not fixed is measured as UNSPECIFIED, so items take their natural
            // width and the row can be wider than the view.
            int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int heightSpec = params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : childHeightSpec;
            child.measure(widthSpec, heightSpec);
            tallest = Math.max(tallest, child.getMeasuredHeight());
        }
        // The width is the parent's spec size whatever its mode; the height is the tallest child
        // plus padding, limited by the spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(tallest + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children sit edge to edge with no gap between them.
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // For example, three children 200 px wide with no padding in a 400 px view give x = 600
        // and maxScroll 200. Content narrower than the view gives 0.
        maxScroll = Math.max(0, x + getPaddingRight() - (r - l));
        if (selection >= 0 && selection < getChildCount()) {
            // Puts that child's left edge at the left padding, still clamped, so an item near the
            // end may stop short of the start.
            scrollTo(getChildAt(selection).getLeft() - getPaddingLeft(), 0);
            selection = -1;
        } else {
            // Clamps the current offset again, since maxScroll may have shrunk.
            scrollTo(getScrollX(), 0);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Both scrollBy and the fling arrive here, so no path can scroll outside 0..maxScroll.
        super.scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A down event is usually not taken, so children get taps. When startTouch has just
        // stopped a fling, though, dragging is already true and the down is intercepted.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Created on demand and released in endTouch.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (dragging) {
                    // Scrolls by the finger's movement since the last event: a finger moving 10 px
                    // left scrolls 10 px right.
                    scrollBy((int) (lastX - ev.getX()), 0);
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity is in pixels per second, capped at maxFling.
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFling) {
                        flinging = true;
                        // Negated because a finger moving right (positive velocity) means a
                        // falling scroll offset; the fling is bounded to 0..maxScroll.
                        scroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScroll, 0, 0);
                        postInvalidateOnAnimation();
                    } else {
                        scrolling = false;
                    }
                } else if (scrolling) {
                    scrolling = false;
                } else {
                    // Adding the scroll offset turns the touch x into content coordinates, which
                    // the children's bounds use.
                    clickItemAt(ev.getX() + getScrollX());
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                // During a fling the flag is left for computeScroll to clear when the fling ends.
                if (!flinging) {
                    scrolling = false;
                }
                endTouch();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the scroller's position and asks for the next frame. Once it is
        // done, the fling and the shared flag are cleared.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        } else if (flinging) {
            flinging = false;
            scrolling = false;
        }
    }

    /** A touch on a moving list stops it and counts as the start of a drag. */
    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastX = downX;
        dragging = false;
        // Stopping a running scroller starts a drag at once, so the same finger can carry on
        // scrolling.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            flinging = false;
            dragging = true;
        }
    }

    private void checkDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // A drag needs the horizontal move to pass the slop and beat the vertical one. For
        // example, with a slop of 16 px, dx 20 and dy 5 starts a drag, while dx 20 and dy 25 does
        // not, leaving the gesture to a vertical parent.
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            scrolling = true;
            // Reset here so the slop distance already covered is not applied as a jump.
            lastX = ev.getX();
            if (getParent() != null) {
                // The parent stops intercepting for the rest of this gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void clickItemAt(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Bounds are half open, so a shared edge belongs to the right-hand item; a point
            // outside every child clicks nothing.
            if (x >= child.getLeft() && x < child.getRight()) {
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }
}
