/*
 * Two mode constants and one mutable global holding the current mode, list by default.
 */
package com.elmetia.core;

/**
 * How topic lists show their topics: as a list or as a grid.
 */
public class ReadMode {
    public static final int LIST_MODE = 0;
    public static final int GRID_MODE = 1;
    public static int currentMode = LIST_MODE;
}
