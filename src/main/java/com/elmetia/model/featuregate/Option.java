/*
 * Holds one checkable choice. Its label serves as both name and id, so equal labels share one id.
 */
package com.elmetia.model.featuregate;

import com.elmetia.core.CellData;

/**
 * One choice of a checkable list.
 */
public class Option implements CellData {
    public String label;
    public boolean checked;

    public String getName() {
        return label;
    }

    @Override
    public String getId() {
        return label;
    }
}
