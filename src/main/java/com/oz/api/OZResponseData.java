package com.oz.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response of the API: its status and its body. The API client that makes one is not part of
 * this code; callers build it from the status code and the body.
 */
public class OZResponseData {

    private final OZResponseStatus status;

    public OZResponseData(int statusCode, String body) {
        status = new OZResponseStatus(statusCode, body);
    }

    /**
     * The body as a JSON object; throws JSONException when the body is not one.
     */
    public JSONObject getJsonData() throws JSONException {
        return new JSONObject(status.getBody());
    }

    public OZResponseStatus getStatus() {
        return status;
    }

    // Any 2xx status is a success.
    public boolean isSuccessResponse() {
        return status.getStatusCode() >= 200 && status.getStatusCode() < 300;
    }
}
