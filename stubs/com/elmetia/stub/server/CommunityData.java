package com.elmetia.stub.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The community server stand-in's data, in memory: images by name, and records (JSON objects with
 * the keys that the SDK reads) in tables by name. Endpoints read and change it one request at a
 * time (they hold its lock).
 */
public class CommunityData {
    /** The server's address, ending in "/". */
    public String url;
    /** Images by name, as served under images/. */
    public final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();

    /**
     * The table of that name ("reports", ...), made empty on first use.
     */
    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> table = tables.get(name);
        if (table == null) {
            table = new ArrayList<JSONObject>();
            tables.put(name, table);
        }
        return table;
    }
}
