/*
 * Builds a schedule from an API response. On success it reads the object under "data", records its
 * "type", and turns that object's own "data" array into slot sections when the type is "schedule"
 * or into slots otherwise. On failure it stores an OZError instead. parse returns this, and when
 * an exception occurs, fields set before it keep their new values while the rest keep their
 * earlier ones.
 */
package com.oz.api.data;

import com.oz.api.OZResponseData;
import com.oz.api.util.OZUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Schedule extends OZPagination implements Serializable {

    private final static String TAG = Schedule.class.getSimpleName();

    /**
     * parse sets this only when type is "schedule"; otherwise it stays null, as slots does in the
     * opposite case.
     */
    private ArrayList<SlotSection> slotSections;
    /**
     * Null unless parse met an unsuccessful response or setError was called.
     */
    private OZError error;
    private ArrayList<Slot> slots;
    private String type;

    public OZError getError() {
        return this.error;
    }

    public ArrayList<SlotSection> getSlotSections() {
        return this.slotSections;
    }

    public ArrayList<Slot> getSlots() {
        return this.slots;
    }

    public String getType() {
        return this.type;
    }

    public Schedule parse (OZResponseData responseData) {

        try {
            if(responseData.isSuccessResponse()) {
                //parse data node
                JSONObject response = (JSONObject) responseData.getJsonData().get("data");

                setType(OZUtil.jsonNullableOptString(response, "type"));

                //parse data array
                if(!response.isNull("data")) {

                    JSONArray arr = response.getJSONArray("data");

                    // A null or missing type fails this test, so such responses are read as plain
                    // slots. Example: type "schedule" with three entries gives three SlotSections
                    // and leaves slots null.
                    if("schedule".equals(type)) {

                        ArrayList<SlotSection> s = new ArrayList<SlotSection>();
                        // A failing entry throws out of parse, so setSlotSections is never reached
                        // and slotSections stays as it was rather than partly filled.
                        for(int i=0; i<arr.length(); i++)
                            s.add(new SlotSection().parse(arr.getJSONObject(i), false));
                        setSlotSections(s);

                    }
                    else {

                        ArrayList<Slot> s = parseIncludedSlots(arr);
                        setSlots(s);
                    }
                }
            }
            else setError(responseData);
        }
        catch (Exception e) {}

        return this;
    }

    /**
     * The status code always comes from the status. The error code is read from "code" in the body
     * string only when that string parses as JSON; otherwise error holds just the status code.
     */
    public void setError(OZResponseData responseData) {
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


    public void setSlotSections(ArrayList<SlotSection> slotSections) {
        this.slotSections = slotSections;
    }

    public void setSlots(ArrayList<Slot> slots) {
        this.slots = slots;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Unlike the section loop, failures are caught here. If entry 2 of 4 fails, the list holds
     * entries 0 and 1 and is still returned.
     */
    private ArrayList<Slot> parseIncludedSlots(JSONArray data) {
        ArrayList<Slot> s = new ArrayList<Slot>();
        try {
            for(int i=0; i<data.length(); i++)
                s.add(new Slot().parse(data.getJSONObject(i), false));
        }
        catch(Exception e) {}

        return s;
    }
}
