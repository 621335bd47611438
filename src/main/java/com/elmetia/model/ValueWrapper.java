/*
 * Abstract cell data that holds one arbitrary value, fixed at construction and read back through
 * getValue.
 */
package com.elmetia.model;

import com.elmetia.core.CellData;

public abstract class ValueWrapper implements CellData {

    private Object value;

    public ValueWrapper(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
