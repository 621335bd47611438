/*
 * Measures with a very large AT_MOST height instead of the parent's limit, so the ListView lays
 * out all its rows and reports their total height.
 */
package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView inside a ScrollView: it takes the height of all its rows and leaves the scrolling to
 * the ScrollView.
 */
public class KTListViewInScrollView extends ListView {

    public KTListViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted by 2 so the size fits the bits MeasureSpec keeps for size, below its two mode
        // bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
