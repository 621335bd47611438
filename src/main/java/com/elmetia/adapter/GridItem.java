/*
 * Wraps a GridView as a single list row. The constructor keeps an adapter and a column count, and
 * bindHolder pushes both into the grid each time the row is bound. The row exposes no data and no
 * title, returning null for both.
 */
package com.elmetia.adapter;

import android.view.View;
import android.widget.GridView;

import com.elmetia.core.CellData;
import com.elmetia.core.ListAdapter;
import com.elmetia.core.ListItem;
import com.elmetia.res.Resources2;

public class GridItem extends ListItem
{

    private ListAdapter adapter;
    private int columns;

    public GridItem(ListAdapter adapter, int columns)
    {
        this.adapter = adapter;
        this.columns = columns;
    }

    @Override
    protected int getLayoutId()
    {
        return Resources2.Layout.grid_cell;
    }

    @Override
    public CellData getData()
    {
        return null;
    }

    protected GridHolder createHolder(View root)
    {
        GridHolder holder = new GridHolder();
        holder.root = root;
        holder.grid = (GridView) root.findViewById(Resources2.Id.grid_view);
        return holder;
    }

    @Override
    protected void clearHolder(Object h)
    {
    }

    @Override
    protected void bindHolder(Object h, boolean busy)
    {
        GridHolder holder = (GridHolder) h;
        // Columns are set before the adapter on every bind, so a recycled row always takes this
        // item's column count and adapter.
        holder.grid.setNumColumns(columns);
        holder.grid.setAdapter(adapter);
    }

    @Override
    protected Object onCreateHolder(View root)
    {
        return createHolder(root);
    }

    @Override
    public String getTitle()
    {
        return null;
    }

    @Override
    public void release()
    {
        super.release();
    }

    static class GridHolder
    {
        View root;
        GridView grid;
    }

}
