/*
 * Holds the memory budget for a BitmapCache in one of two units, which countBased tells apart.
 * Both constructors clamp the budget so that maxSize is never below 1.
 */
package com.lanvotec.util.bitmap;

/**
 * How much a BitmapCache keeps in memory: a budget in KB, or (the two-number form, for old
 * systems) a number of bitmaps.
 */
public class CachePolicy
{
    /** The budget: KB, or a bitmap count when countBased. */
    final int maxSize;
    final boolean countBased;

    public CachePolicy(int maxKB)
    {
        // A zero or negative KB value becomes 1. For example, CachePolicy(0) and CachePolicy(-5)
        // both give maxSize 1.
        this.maxSize = Math.max(1, maxKB);
        this.countBased = false;
    }

    /**
     * @param minCount bitmaps always kept (the cache holds at least this many)
     * @param maxCount bitmaps kept at most
     */
    public CachePolicy(int minCount, int maxCount)
    {
        // Only the larger of the two counts is kept: (2, 5) and (5, 2) both give maxSize 5, and
        // (0, 0) gives 1.
        this.maxSize = Math.max(1, Math.max(minCount, maxCount));
        this.countBased = true;
    }
}
