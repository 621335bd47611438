/*
 * Reads the success_count of a batch operation, which stays 0 when the field or the object is
 * absent.
 */
package com.elmetia.model;

import org.json.JSONObject;

public class BatchResult implements JsonModel {
    public int successCount;

    @Override
    public void fromJSON(JSONObject obj, String jsonStr) {
        if (null != obj) {
            successCount = obj.optInt("success_count");
        }
    }
}
