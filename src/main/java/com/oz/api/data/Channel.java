/*
 * Holds a channel's id read from a JSON response, and parse fills it and returns the same object
 * so a call can chain from the constructor.
 */
package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends OZObject2 {

    private final static String TAG = Channel.class.getSimpleName();

    private String id;

    public String getId() { return id; }

    public Channel () {}

    /**
     * When assumeWrapped is true, fields come from the inner "data" object. Always returns this.
     */
    public Channel parse(JSONObject responseData, boolean assumeWrapped) {

        try {
            if(assumeWrapped){
                // get throws JSONException when "data" is missing, and the empty catch swallows
                // it, so id stays as it was.
                responseData = (JSONObject) responseData.get("data");
            }

            setId( OZUtil.jsonNullableOptString(responseData, "id") );

        } catch (JSONException e) {}

        return this;
    }

    public void setId(String id) { this.id = id; }
}
