/*
 * Maps cache keys to answer text for the whole process, shared across threads through a
 * ConcurrentHashMap, with no size bound or expiry.
 */
package com.lanvotec.util;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The answers that requests keep under their cache key, in memory, until cleared.
 */
public class KTCacheUtil
{
    private static final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<String, String>();

    public static String get(String key)
    {
        return key == null ? null : cache.get(key);
    }

    public static void put(String key, String value)
    {
        // ConcurrentHashMap rejects null keys and values, so null input is ignored here instead of
        // throwing.
        if (key != null && value != null)
        {
            cache.put(key, value);
        }
    }

    public static void clear(String key)
    {
        if (key != null)
        {
            cache.remove(key);
        }
    }
}
