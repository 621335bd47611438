/*
 * Turns the object-or-text pair that model parsers receive into a single JSONObject, and prefers
 * the already parsed object.
 */
package com.lanvotec.util;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * JSON helpers for the models' fromJSON(obj, text), which gets either a parsed object or its text.
 */
public class JsonHelper
{
    /**
     * Returns obj when it is given, else the object parsed from jsonText, else null (empty or
     * malformed text). Never throws.
     */
    public static JSONObject parse(String jsonText, JSONObject obj)
    {
        if (obj != null)
        {
            return obj;
        }
        if (!TextUtils.isEmpty(jsonText))
        {
            try
            {
                return new JSONObject(jsonText);
            }
            catch (Exception e)
            {
                // Any exception from the org.json parser is logged together with the text and then
                // swallowed, so callers only need to check for null.
                KTLog.d("KTJsonHelper", "parse failed: " + jsonText, e);
            }
        }
        return null;
    }
}
