/*
 * Holds the host Context in a static field, so item classes can reach resources without being
 * passed a Context; it is null until set is first called.
 */
package com.elmetia.core;

import android.content.Context;

/**
 * The host's Context (the game's Activity), which ElmeTia sets when the SDK starts and on resume.
 */
public class AppContext
{
    private static Context context;

    public static void set(Context c)
    {
        context = c;
    }

    public static Context get()
    {
        // get and getContext return the same field.
        return getContext();
    }

    public static Context getContext()
    {
        return context;
    }
}
