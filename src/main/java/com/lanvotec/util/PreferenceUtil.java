/*
 * Every SDK setting goes through one private SharedPreferences file named by FILE_NAME. putString
 * opens an editor and commits it at once.
 */
package com.lanvotec.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one preferences file.
 */
public class PreferenceUtil
{
    private static final String FILE_NAME = "elmetia_preferences";

    public static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor edit(Context context)
    {
        return getPreferences(context).edit();
    }

    public static void commit(SharedPreferences.Editor editor)
    {
        // commit writes to disk synchronously on the calling thread and returns whether it worked;
        // that result is dropped here.
        editor.commit();
    }

    public static void putString(Context context, String key, String value)
    {
        commit(edit(context).putString(key, value));
    }
}
