package com.oz.api.util;

import org.json.JSONObject;

public class OZUtil {

    /**
     * The string under key, or null when the key is missing or holds JSON null.
     */
    public static String jsonNullableOptString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
