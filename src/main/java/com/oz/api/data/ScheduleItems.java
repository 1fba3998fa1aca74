/*
 * Collects schedule items from an API response. On success, each object in the top-level "data"
 * array becomes a ScheduleItem parsed as unwrapped; on failure an OZError is stored instead. parse
 * returns this. The item list starts empty and is replaced only when the whole array parses.
 */
package com.oz.api.data;

import com.oz.api.OZResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleItems extends OZPagination {

    private final static String TAG = ScheduleItems.class.getSimpleName();

    /**
     * Starts empty rather than null, so a response with a null or missing "data" leaves an empty
     * list.
     */
    private ArrayList<ScheduleItem> scheduleItems = new ArrayList<>();
    /**
     * Set on the failure path of parse or by setError; left out of equals and hashCode.
     */
    private OZError error;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @Override
    public boolean equals(java.lang.Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ScheduleItems) == false) {
            return false;
        }
        ScheduleItems rhs = ((ScheduleItems) other);
        // Only the item list and additionalProperties are compared; error is not.
        return new EqualsBuilder().append(scheduleItems, rhs.scheduleItems).append(additionalProperties, rhs.additionalProperties).isEquals();
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public OZError getError() {
        return error;
    }

    public ArrayList<ScheduleItem> getScheduleItems() {
        return scheduleItems;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(scheduleItems).append(additionalProperties).toHashCode();
    }

    public ScheduleItems parse(OZResponseData responseData) {

        try {
            if(responseData.isSuccessResponse()) {
                //parse data node
                JSONObject response = responseData.getJsonData();

                //parse data array
                if(!response.isNull("data")) {

                    JSONArray arr = response.getJSONArray("data");

                    ArrayList<ScheduleItem> s = new ArrayList<>();
                    // If an entry is not a JSON object, getJSONObject throws, the outer catch ends
                    // parse, and the earlier list stays in place.
                    for(int i=0; i<arr.length(); i++)
                        s.add(new ScheduleItem().parse(arr.getJSONObject(i), false));
                    // Replaces the whole list, so a second parse does not append to the first.
                    setScheduleItems(s);
                }
            }
            else setError(responseData);
        }
        catch (Exception e) {}

        return this;
    }

    public void setAdditionalProperty(String name, Object value) {
        additionalProperties.put(name, value);
    }

    /**
     * The error code is taken from "code" in the body string when that string is JSON. Otherwise
     * only the status code is set.
     */
    public void setError(OZResponseData responseData) {
        // Each call replaces any earlier error object.
        error = new OZError();
        error.setStatusCode(responseData.getStatus().getStatusCode());

        //get error code from the response body
        JSONObject errorObject;
        String errorRaw = responseData.getStatus().getBody();
        try {
            errorObject = new JSONObject(errorRaw);
            error.setErrorCode(errorObject.optString("code"));
        } catch (Exception e) {}
    }



    public void setScheduleItems(ArrayList<ScheduleItem> scheduleItems) {
        this.scheduleItems = scheduleItems;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
