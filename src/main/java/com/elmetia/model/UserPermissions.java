/*
 * Keeps the current user's role and permission names in static fields shared by every instance.
 * fromJSON refills these fields, and hasPermission queries them. syncUserInfo asks the server for
 * user info only when someone is logged in, and its callback ignores the outcome.
 */
package com.elmetia.model;

import android.text.TextUtils;

import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.elmetia.account.UserManager;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.core.CellData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPermissions implements CellData, JsonModel, Cloneable {
    /**
     * Static, so parsing any instance overwrites the role seen everywhere.
     */
    public static int role;

    public static ArrayList<String> permissions = new ArrayList<String>();

    public static void syncUserInfo() {
        if (UserManager.isLoggedIn()) {
            PublishApi.requestUserInfo(String.valueOf(SessionInfo.id), new KTNetRequestAdapter() {
                @Override
                public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                }
            });
        }
    }

    /**
     * Uses a linear, exact, case-sensitive match; for example, with ["post", "delete"], "delete"
     * gives true and "Delete" gives false.
     */
    public static boolean hasPermission(String permission) {
        boolean has = false;
        if (!TextUtils.isEmpty(permission)) {
            for (int i = 0; i < permissions.size(); i++) {
                if (permission.equals(permissions.get(i))) {
                    has = true;
                    break;
                }
            }
        } else {
            // If the key is empty, it is allowed when any permission exists
            if (permissions.size() > 0) {
                has = true;
            }
        }
        return has;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public void fromJSON(JSONObject obj, String uuid) {
        if (obj != null) {
            role = obj.optInt("role");
            // Fetch permission
            JSONArray json = obj.optJSONArray("permission");
            // Cleared before filling, so an object without a permission array leaves no
            // permissions.
            permissions.clear();
            if (json != null) {
                for (int i = 0; i < json.length(); i++) {
                    // Non-string elements are stored as their string form.
                    permissions.add(json.optString(i));
                }
            }
        }
    }
}
