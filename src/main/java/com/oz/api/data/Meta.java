package com.oz.api.data;

import com.oz.api.util.OZUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The "_meta" of a model: each of its keys with its value as a string.
 */
public class Meta extends OZObject2 {

    private final static String TAG = Meta.class.getSimpleName();

    private HashMap<String, String> values = new HashMap<String, String>();

    public Meta () {}

    public String get(String key) { return values.get(key); }

    public Meta parse(JSONObject responseData) {
        Iterator<String> keys = responseData.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            values.put(key, OZUtil.jsonNullableOptString(responseData, key));
        }
        return this;
    }
}
