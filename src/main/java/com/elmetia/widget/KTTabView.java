/*
 * Builds one FrameLayout cell per adapter view when setAdapter is called and lays the cells out in
 * a horizontal row, either at their own width or sharing the width equally. The selected index is
 * the one state every cell is kept in line with: setSelectedIndex marks that cell and toggles the
 * tabIndicator views. Taps go through onTabClick, which decides between a selection and a click.
 */
package com.elmetia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elmetia.res.Resources2;

/**
 * A row of tabs, one for each of the adapter's views, each in a cell of its own. The selected
 * tab's cell is selected and shows its tabIndicator view; the others hide theirs. A tap on
 * another tab selects it and calls the OnItemSelectedListener; a tap on the selected tab calls the
 * OnItemClickListener. Neither listener gets a parent view (it is null).
 */
public class KTTabView extends LinearLayout {
    private BaseAdapter adapter;
    /**
     * -1 selects no tab; the value is kept across setAdapter, so the same index is selected again
     * after the cells are rebuilt.
     */
    private int selectedIndex = -1;
    private boolean fullWidth;
    private AdapterView.OnItemSelectedListener selectedListener;
    private AdapterView.OnItemClickListener clickListener;

    public KTTabView(Context context) {
        this(context, null);
    }

    public KTTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        // The adapter is read only here; later changes to its data show only after setAdapter is
        // called again.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            FrameLayout cell = new FrameLayout(getContext());
            // Each view is created fresh, with no convertView, and the cell is passed as its
            // parent.
            cell.addView(adapter.getView(i, null, cell));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(position);
                }
            });
            addView(cell, cellParams());
        }
        setSelectedIndex(selectedIndex);
    }

    /** Selects a tab without calling a listener. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // An index with no cell, such as -1, leaves every cell unselected and every indicator
        // hidden.
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            cell.setSelected(i == index);
            // The search covers the whole cell tree, so the indicator may sit anywhere inside the
            // adapter's view; a view without one is left alone.
            View indicator = cell.findViewById(Resources2.Id.tabIndicator);
            if (indicator != null) {
                indicator.setVisibility(i == index ? VISIBLE : GONE);
            }
        }
    }

    /** True shares the width equally among the tabs; false gives each its own width. */
    public void setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(cellParams());
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.clickListener = listener;
    }

    private LayoutParams cellParams() {
        // Weight 1 with width 0 splits the row evenly: three tabs in a 300 px row get 100 px each.
        return fullWidth ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1) : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private void onTabClick(int position) {
        // The tab passed to the listeners is the adapter's view, which is the cell's only child.
        View tab = ((FrameLayout) getChildAt(position)).getChildAt(0);
        long id = adapter.getItemId(position);
        if (position != selectedIndex) {
            setSelectedIndex(position);
            if (selectedListener != null) {
                selectedListener.onItemSelected(null, tab, position, id);
            }
        } else if (clickListener != null) {
            clickListener.onItemClick(null, tab, position, id);
        }
    }
}
