/*
 * An implementation must override getId or getIdString; with neither, each default calls the other
 * until a StackOverflowError.
 */
package com.elmetia.core;

/**
 * The data of one list row. A class overrides getId or getIdString; each defaults to the other.
 */
public interface CellData {
    default String getId() {
        return getIdString();
    }

    default String getIdString() {
        return getId();
    }
}
