/*
 * Builds a new DeviceInfo on every get call and fills its name from the platform's Build.MODEL, so
 * nothing is cached between calls.
 */
package com.elmetia.core;

import android.os.Build;

/**
 * What the SDK knows of the device it runs on.
 */
public class Device {
    public static class DeviceInfo {
        /** The device's model name. */
        public String name;
    }

    /** The device's info. */
    public DeviceInfo get() {
        DeviceInfo info = new DeviceInfo();
        info.name = Build.MODEL;
        return info;
    }
}
