/*
 * getFileName cuts at the last '/': "a/b.txt" gives "b.txt", "a/" gives "", and null stays null.
 */
package com.elmetia.tools;

/**
 * File path helpers.
 */
public class PathUtils {
    /** The last part of the path, after its last '/'; the path itself when it has none. */
    public static String getFileName(String path) {
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
