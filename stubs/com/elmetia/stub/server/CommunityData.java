package com.elmetia.stub.server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The community server stand-in's data, in memory. Endpoints read and change it one request at a
 * time (they hold its lock).
 */
public class CommunityData {
    /** Images by name, as served under images/. */
    public final Map<String, byte[]> images = new HashMap<String, byte[]>();
    /** Fault reports as received. */
    public final List<JSONObject> reports = new ArrayList<JSONObject>();
}
