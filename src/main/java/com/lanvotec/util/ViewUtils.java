/*
 * Both helpers walk a view and all its descendants depth-first, recursing into each ViewGroup
 * child by index. resetState changes only the pressed state, while release clears drawables.
 */
package com.lanvotec.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Helpers over a view tree.
 */
public class ViewUtils
{
    /**
     * Clears the pressed state of the view and all views under it, so that a page left while a
     * view was held down shows it released.
     */
    public static void resetState(View view)
    {
        if (view != null)
        {
            view.setPressed(false);
            if (view instanceof ViewGroup)
            {
                ViewGroup group = (ViewGroup) view;
                // The walk adds and removes no children, so the count read on each step stays the
                // same throughout the loop.
                for (int i = 0; i < group.getChildCount(); i++)
                {
                    resetState(group.getChildAt(i));
                }
            }
        }
    }

    /**
     * Lets go of the images and backgrounds that the view and the views under it hold.
     */
    public static void release(View view)
    {
        if (view != null)
        {
            if (view instanceof ImageView)
            {
                ((ImageView) view).setImageDrawable(null);
            }
            // The background is cleared on every view, but the image drawable only on an
            // ImageView. A null view at any level is skipped.
            view.setBackground(null);
            if (view instanceof ViewGroup)
            {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++)
                {
                    release(group.getChildAt(i));
                }
            }
        }
    }
}
