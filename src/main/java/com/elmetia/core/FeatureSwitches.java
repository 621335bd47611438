/*
 * A global bit mask that the host sets; isOn is true when any bit of its argument is also set in
 * switches.
 */
package com.elmetia.core;

/**
 * Switches that the host turns on, one bit each (2048: sharing an image to a new topic).
 */
public class FeatureSwitches {
    public static long switches;

    public static boolean isOn(long bit) {
        return (switches & bit) != 0;
    }
}
