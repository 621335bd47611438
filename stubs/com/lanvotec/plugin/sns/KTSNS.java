package com.lanvotec.plugin.sns;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for the social-network sign-in plug-in (outside this project): a network known by its
 * name, with a plain round icon. Signs no one in.
 */
public class KTSNS
{
    private final String name;

    public KTSNS(String name)
    {
        this.name = name;
    }

    public String getName(Context context)
    {
        return name;
    }

    /**
     * A plain round icon for the network, 48 dp across whatever the size asked.
     */
    public static Drawable localizedIcon(Context context, String snsName, String size, Object extra)
    {
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        icon.setColor(0xFF3B7DD8);
        int px = Math.round(48 * context.getResources().getDisplayMetrics().density);
        icon.setSize(px, px);
        return icon;
    }
}
