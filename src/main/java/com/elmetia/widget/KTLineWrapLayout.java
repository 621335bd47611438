/*
 * setItems builds one chip per text. onMeasure measures the chips and then runs placeChildren
 * without placing anything to get the height; onLayout runs it again to place them, so both passes
 * wrap at the same points. Selection is kept as an index apart from the chips, and a tap never
 * changes it by itself.
 */
package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmetia.res.R;
import com.lanvotec.util.SysUtils;

import java.util.ArrayList;

/**
 * Text chips laid out in rows that wrap at the layout's width; at most one chip is selected. A
 * tap on a chip tells the listener, which chooses what to select.
 */
public class KTLineWrapLayout extends ViewGroup {

    public interface OnItemClickListener {
        /** chip is the tapped TextView. */
        void onItemClick(View chip, String text);
    }

    private final int spacing;
    /**
     * Kept across setItems, and it may point past the chips. For example, index 5 with 3 chips
     * selects none until a sixth chip exists.
     */
    private int selectedIndex = -1;
    private OnItemClickListener listener;

    public KTLineWrapLayout(Context context) {
        this(context, null);
    }

    public KTLineWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same 8 dp gap is used between chips in a row and between rows.
        spacing = SysUtils.dip2px(context, 8);
    }

    /** Replaces the chips, one for each text; the selected index is kept. */
    public void setItems(ArrayList<String> items) {
        // The old chips, with their click listeners, are discarded.
        removeAllViews();
        int hPadding = SysUtils.dip2px(getContext(), 12);
        int vPadding = SysUtils.dip2px(getContext(), 6);
        for (final String text : items) {
            TextView chip = new TextView(getContext());
            chip.setText(text);
            chip.setTextColor(0xFF333333);
            chip.setBackgroundResource(R.drawable.kt_line_wrap_chip);
            chip.setPadding(hPadding, vPadding, hPadding, vPadding);
            // The listener is read when the chip is tapped, so a later setOnItemClickListener also
            // applies to existing chips.
            chip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, text);
                    }
                }
            });
            addView(chip);
        }
        setSelectedIndex(selectedIndex);
    }

    /** Selects the chip at index, also for chips set later; -1 selects none. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            // Every chip is updated; an index out of range leaves them all unselected.
            getChildAt(i).setSelected(i == index);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an UNSPECIFIED width there is no limit, so all chips go in one row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Integer.MAX_VALUE;
        }
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Chips get the layout's specs less its padding.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            widest = Math.max(widest, child.getMeasuredWidth());
        }
        // Uses the same arithmetic as onLayout, so the measured height matches the rows that are
        // placed.
        int height = placeChildren(width - getPaddingLeft() - getPaddingRight(), false);
        int measuredWidth = width == Integer.MAX_VALUE ? widest + getPaddingLeft() + getPaddingRight() : width;
        setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeChildren(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /** Puts the chips in rows no wider than width; returns the rows' height. */
    private int placeChildren(int width, boolean layout) {
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE chips take no space and add no gap.
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A row breaks only after at least one chip, so a chip wider than the row sits alone
            // on its own row. For example, with width 300, a 16 px gap and chips 120 wide: x goes
            // 0, 136, 272, and the third chip (272 + 120 > 300) starts a new row.
            if (x > 0 && x + w > width) {
                x = 0;
                // The next row starts below the tallest chip of this row, plus the gap.
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // No gap follows the last row; with no chips the height is 0.
        return y + rowHeight;
    }
}
