package com.elmetia.core;

import android.util.SparseIntArray;

/**
 * Counts the user's actions in the community by kind (1: a page shown).
 */
public class Tracker {
    private static final SparseIntArray counts = new SparseIntArray();

    public static synchronized void track(int kind) {
        counts.put(kind, counts.get(kind) + 1);
    }

    public static synchronized int getCount(int kind) {
        return counts.get(kind);
    }
}
