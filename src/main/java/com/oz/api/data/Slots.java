/*
 * Collects slots from an API response. On success it reads the array at "data" inside the
 * top-level "data" object and parses each entry as an unwrapped Slot; on failure it stores an
 * OZError. parse returns this. The slot list starts empty and is replaced only after every entry
 * parses.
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

public class Slots extends OZPagination {

    private final static String TAG = Slots.class.getSimpleName();

    /**
     * Starts empty rather than null; parse replaces it only when the outer "data" is non-null and
     * every entry parses.
     */
    private ArrayList<Slot> slots = new ArrayList<Slot>();
    private OZError error;
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @Override
    public boolean equals(java.lang.Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof Slots) == false) {
            return false;
        }
        Slots rhs = ((Slots) other);
        // error is not compared, so a failed Slots and an untouched one can be equal.
        return new EqualsBuilder().append(slots, rhs.slots).append(additionalProperties, rhs.additionalProperties).isEquals();
    }

    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public OZError getError() {
        return error;
    }

    public ArrayList<Slot> getSlots() {
        return slots;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(slots).append(additionalProperties).toHashCode();
    }

    public Slots parse(OZResponseData responseData) {
        try {
            if(responseData.isSuccessResponse()) {
                JSONObject all = responseData.getJsonData();

                if(!all.isNull("data")) {
                    // The array is nested one level down, at data.data. If the outer "data" is not
                    // an object, the cast throws and the catch leaves slots unchanged.
                    JSONObject response = (JSONObject) all.get("data");
                    JSONArray data = response.getJSONArray("data");

                    ArrayList<Slot> arr = new ArrayList<Slot>();
                    // One bad entry aborts the loop before setSlots, so the list is replaced in
                    // full or not at all.
                    for(int i=0; i < data.length(); i++)
                        arr.add(new Slot().parse(data.getJSONObject(i), false));
                    setSlots(arr);
                }
            }else setError(responseData);
        }catch (Exception e) {}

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
        // Replaces any earlier error on each call.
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

    public void setSlots(ArrayList<Slot> slots) {
        this.slots = slots;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }
}
