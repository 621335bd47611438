/*
 * Gives a model's string form, which fromJSON reads when its object argument is null.
 */
package com.elmetia.model;

/**
 * A model that saves itself as a string, read back by JsonModel.fromJSON(null, string).
 */
public interface JsonConvertible {
    String toJsonString();
}
