/*
 * Holds a moment's id and creation time read from a JSON response; parse fills both and returns
 * the same object so a call can chain from the constructor.
 */
package com.oz.api.data;

import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Moment extends OZObject2 {

    private final static String TAG = Moment.class.getSimpleName();

    private String id;
    private Date createdAt;

    public Date getCreatedAt() { return createdAt; }
    public String getId() { return id; }

    public Moment () {}

    /**
     * When assumeWrapped is true, fields come from the inner "data" object. Always returns this.
     */
    public Moment parse(JSONObject responseData, boolean assumeWrapped) {

        try {
            if(assumeWrapped){
                // A missing "data" key throws JSONException, and the catch then skips both
                // setters, so the fields keep their earlier values.
                responseData = (JSONObject) responseData.get("data");
            }

            setId( OZUtil.jsonNullableOptString(responseData, "id") );
            // A missing, null or unparsable "createdAt" yields a null date here instead of an
            // exception, so id is still set.
            setCreatedAt( OZDateUtil.parseDate(OZUtil.jsonNullableOptString(responseData, "createdAt")) );

        } catch (JSONException e) {}

        return this;
    }

    public void setCreatedAt(Date createdAt) { this.createdAt = createdAt; }
    public void setId(String id) { this.id = id; }
}
