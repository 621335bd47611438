package com.lanvotec.plugin.sns;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Stand-in for the social-network sign-in plug-in (outside this project): a network known by its
 * name, with a plain round icon. Signs no one in unless a test's own call gives it a user.
 */
public class KTSNS
{
    /** Hears how a sign-in ended: the network's user, or null when no one signed in. */
    public interface LoginListener
    {
        void onLoginResult(KTSNSUser user);
    }

    private static KTSNSUser user;

    private final String name;

    public KTSNS(String name)
    {
        this.name = name;
    }

    public String getName(Context context)
    {
        return name;
    }

    /** Signs in with the network: the listener hears the user that a test gave, else null. */
    public void login(Context context, LoginListener listener)
    {
        listener.onLoginResult(user);
    }

    /** For tests: every network signs this user in from now on (null: no one). */
    public static void setUser(KTSNSUser snsUser)
    {
        user = snsUser;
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
