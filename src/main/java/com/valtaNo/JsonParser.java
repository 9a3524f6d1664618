/*
 * Reads one field of a JSON object as text, so a numeric 200 comes back as "200".
 */
package com.valtaNo;

import org.json.JSONObject;

public class JsonParser {
    /** The value under key as a string; "" when there is no object or no such key. */
    public static String getString(JSONObject json, String key) {
        return json == null ? "" : json.optString(key, "");
    }
}
