/*
 * Each method forwards to the matching android.util.Log level only while logOn is true. The flag
 * starts true, and no shown code changes it.
 */
package com.lanvotec.util;

import android.util.Log;

/**
 * The SDK's log: android.util.Log behind one switch.
 */
public class KTLog
{
    private static boolean logOn = true;

    public static boolean isLogOn()
    {
        return logOn;
    }

    public static void v(String tag, String msg)
    {
        if (logOn) Log.v(tag, msg);
    }

    public static void d(String tag, String msg)
    {
        if (logOn) Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t)
    {
        // The Throwable overloads let Log print the stack trace after the message.
        if (logOn) Log.d(tag, msg, t);
    }

    public static void e(String tag, String msg)
    {
        if (logOn) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t)
    {
        if (logOn) Log.e(tag, msg, t);
    }
}
