package com.elmetia.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of one table's records as {"items": [...]}: all of them, or, with a parameter, those
 * whose field (a key, or "object.key") holds the parameter's value.
 */
class ListEndpoint extends Endpoint {
    private final String table;
    private final String param;
    private final String field;

    ListEndpoint(String table, String param, String field) {
        this.table = table;
        this.param = param;
        this.field = field;
    }

    @Override
    protected Object answer(Request request) throws Exception {
        String value = param == null ? null : request.param(param);
        JSONArray items = new JSONArray();
        for (JSONObject record : data.table(table)) {
            if (value == null || value.equals(valueOf(record))) {
                items.put(record);
            }
        }
        return new JSONObject().put("items", items);
    }

    private String valueOf(JSONObject record) {
        int dot = field.indexOf('.');
        JSONObject holder = dot < 0 ? record : record.optJSONObject(field.substring(0, dot));
        return holder == null ? null : holder.optString(field.substring(dot + 1), null);
    }
}
