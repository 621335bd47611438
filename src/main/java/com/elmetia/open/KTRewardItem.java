/*
 * Holds one reward item read from a server object. Its fields are set only through fromJSON and
 * are read through the getters.
 */
package com.elmetia.open;

import com.elmetia.model.JsonModel;

import org.json.JSONObject;

/**
 * One item of a game reward: its icon, name and amount.
 */
public class KTRewardItem implements JsonModel {
    private String icon;
    private String name;
    private int value;

    /**
     * With a null object the item keeps a null icon and name and a value of 0.
     */
    public static KTRewardItem createFromJSON(JSONObject obj) {
        KTRewardItem item = new KTRewardItem();
        item.fromJSON(obj, null);
        return item;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    @Override
    public void fromJSON(JSONObject obj, String jsonString) {
        if (obj != null) {
            icon = obj.optString("icon");
            name = obj.optString("name");
            value = obj.optInt("value");
        }
    }
}
