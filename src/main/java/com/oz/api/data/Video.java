/*
 * Holds a video's id and the time from which it can be played, both read from a JSON response;
 * parse fills them and returns the same object so a call can chain from the constructor.
 */
package com.oz.api.data;

import com.oz.api.util.OZDateUtil;
import com.oz.api.util.OZUtil;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Video extends OZObject2 {

    private final static String TAG = Video.class.getSimpleName();

    private String id;
    private Date playableFrom;

    public Date getPlayableFrom() { return playableFrom; }
    public String getId() { return id; }

    public Video () {}

    /**
     * When assumeWrapped is true, fields come from the inner "data" object. Always returns this.
     */
    public Video parse(JSONObject responseData, boolean assumeWrapped) {

        try {
            if(assumeWrapped){
                // A missing "data" key throws JSONException, and the catch then skips both
                // setters, so the fields keep their earlier values.
                responseData = (JSONObject) responseData.get("data");
            }

            setId( OZUtil.jsonNullableOptString(responseData, "id") );
            // A missing, null or unparsable "playableFrom" yields a null date here instead of an
            // exception, so id is still set.
            setPlayableFrom( OZDateUtil.parseDate(OZUtil.jsonNullableOptString(responseData, "playableFrom")) );

        } catch (JSONException e) {}

        return this;
    }

    public void setPlayableFrom(Date playableFrom) { this.playableFrom = playableFrom; }
    public void setId(String id) { this.id = id; }
}
