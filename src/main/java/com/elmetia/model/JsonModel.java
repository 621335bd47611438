package com.elmetia.model;

import org.json.JSONObject;

/**
 * A model that the server's JSON fills.
 */
public interface JsonModel {
    /**
     * Reads obj, the server's object. Models that also keep a local string form (see
     * JsonConvertible) read it from jsonString when obj is null; the others ignore it or take it
     * as an id.
     */
    void fromJSON(JSONObject obj, String jsonString);
}
