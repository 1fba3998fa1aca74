/*
 * Reads a stream URL or an error message from a JSON object. A non-null "message" sets the error
 * message and skips the URL; otherwise the URL is read, from the "data" child when assumeWrapped
 * is true.
 */
package com.oz.api.data;

import com.oz.api.util.OZUtil;

import org.json.JSONObject;

public class StreamUrl extends OZObject2 {

    private final static String TAG = StreamUrl.class.getSimpleName();

    private String url;
    private String errorMessage;

    public String getErrorMessage() { return errorMessage; }
    public String getUrl() { return url; }

    public StreamUrl () {}

    public StreamUrl parse(JSONObject responseData, boolean assumeWrapped) {

        try {

            // The message check runs before unwrapping, so with assumeWrapped true it is looked up
            // on the outer object.
            if(!responseData.isNull("message")) {
                setErrorMessage( responseData.optString("message", "") );
            }
            else {
                if(assumeWrapped){
                    responseData = (JSONObject) responseData.get("data");
                }

                setUrl( OZUtil.jsonNullableOptString(responseData, "url") );
            }

        } catch (Exception e) {}

        return this;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    public void setUrl(String url) { this.url = url; }
}
