/*
 * A process-wide count that pages raise when they start; both methods are synchronized, so
 * increments from different threads are not lost.
 */
package com.elmetia.core.ui;

/**
 * Counts the pages shown in the community window.
 */
public class PageTracker {
    private static int pagesShown;

    public static synchronized void onPageStart() {
        pagesShown++;
    }

    public static synchronized int getPagesShown() {
        return pagesShown;
    }
}
