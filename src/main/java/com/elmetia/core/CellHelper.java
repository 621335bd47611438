package com.elmetia.core;

/**
 * Kept by some cells; they read nothing from it.
 */
public class CellHelper {
}
