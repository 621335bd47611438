/*
 * One mutable flag, false by default, that the expandable-text binding consults.
 */
package com.elmetia.core;

/**
 * Whether a cell's long text is shown in full; kept by the cell, so it lasts across rebinds.
 */
public class ExpandState {
    public boolean expanded;
}
