/*
 * Polling helpers for Robolectric tests. runUntil alternates between draining the paused main
 * looper and sleeping 10 ms, so other threads get time to post. runFor turns a duration into a
 * time condition for runUntil.
 */
package com.lanvotec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper (where callbacks are delivered) until a condition holds, for at most 10 s.
 */
public class MainLooper {
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last drain runs whatever was posted during the final sleep, including when the 10 s
        // limit ended the loop before the condition held.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for the given time. */
    public static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        runUntil(() -> System.currentTimeMillis() >= end);
    }
}
