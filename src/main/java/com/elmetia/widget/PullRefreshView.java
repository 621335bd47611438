/*
 * Watches vertical drags over its content: a drag that starts while the content is scrolled to the
 * top and moves down by more than 60 dp is taken from the child and starts a refresh. The head
 * added above the content stays visible, and isRefreshing stays true, until stop or
 * onRefreshComplete is called; startRefreshing shows the head from code without calling the
 * listener.
 */
package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanvotec.resource.ResourceIds;

/**
 * Wraps a list or a scroll view: pulled down past the threshold while its content is at the top,
 * it shows its head with a spinner and tells the listener to refresh, until stop is called.
 */
public class PullRefreshView extends LinearLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private View head;
    private boolean refreshing;
    /**
     * Y of the ACTION_DOWN that may start a pull, or -1 when no pull can start.
     */
    private float downY = -1;
    private final int threshold;

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 60 dp in pixels: at density 2 the drag must go past 120 px.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        head = LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutRes.pullRefreshviewHead, this, false);
        head.setVisibility(GONE);
        // At index 0 the head sits above the content, which makes the content child 1 for
        // contentAtTop.
        addView(head, 0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the head as refreshing, without calling the listener. */
    public void startRefreshing() {
        refreshing = true;
        head.setVisibility(VISIBLE);
    }

    public void stop() {
        refreshing = false;
        head.setVisibility(GONE);
    }

    public void onRefreshComplete() {
        stop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A press made while the content is scrolled down records -1, so no move in that
            // gesture counts as a pull.
            downY = contentAtTop() ? ev.getY() : -1;
        }
        // Once a move passes the threshold, the gesture is taken from the child and its later
        // events go to onTouchEvent.
        return ev.getAction() == MotionEvent.ACTION_MOVE && pulled(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (pulled(ev)) {
                // Clearing downY makes one gesture start at most one refresh; a refresh that is
                // already running is not restarted.
                downY = -1;
                if (!refreshing) {
                    startRefreshing();
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
            }
            return true;
        }
        // Returning true for ACTION_DOWN keeps the later events of a gesture that no child took
        // coming to this view.
        return ev.getAction() == MotionEvent.ACTION_DOWN;
    }

    private boolean pulled(MotionEvent ev) {
        return downY >= 0 && ev.getY() - downY > threshold;
    }

    private boolean contentAtTop() {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            // An empty list counts as at the top, as does one whose first item sits at or below
            // the top padding.
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        if (content instanceof ScrollView) {
            return content.getScrollY() == 0;
        }
        // Any other content is always treated as at the top.
        return true;
    }
}
