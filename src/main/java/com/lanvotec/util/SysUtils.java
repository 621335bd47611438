/*
 * Converts between dp and pixels using the display density. For example, at density 1.5, 10 dp
 * gives round(15.0) = 15 px.
 */
package com.lanvotec.util;

import android.content.Context;

/**
 * dp and px by the display's density, rounded to the nearest pixel or dp.
 */
public class SysUtils
{
    public static int dip2px(Context context, float dp)
    {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int px2dip(Context context, float px)
    {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }
}
