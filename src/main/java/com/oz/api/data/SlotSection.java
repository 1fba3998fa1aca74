package com.oz.api.data;

import com.oz.api.util.OZUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One section of a schedule: its id and the slots of its "slots" array.
 */
public class SlotSection extends OZObject2 {

    private final static String TAG = SlotSection.class.getSimpleName();

    private String id;
    private ArrayList<Slot> slots = new ArrayList<Slot>();

    public String getId() { return id; }
    public ArrayList<Slot> getSlots() { return slots; }

    public SlotSection () {}

    /**
     * When assumeWrapped is true, fields come from the inner "data" object. A missing "slots"
     * array leaves the slots empty. Always returns this.
     */
    public SlotSection parse(JSONObject responseData, boolean assumeWrapped) {

        try {
            if(assumeWrapped){
                responseData = (JSONObject) responseData.get("data");
            }

            setId( OZUtil.jsonNullableOptString(responseData, "id") );

            JSONArray arr = responseData.getJSONArray("slots");
            ArrayList<Slot> s = new ArrayList<Slot>();
            for(int i=0; i<arr.length(); i++)
                s.add(new Slot().parse(arr.getJSONObject(i), false));
            setSlots(s);

        } catch (JSONException e) {}

        return this;
    }

    public void setId(String id) { this.id = id; }
    public void setSlots(ArrayList<Slot> slots) { this.slots = slots; }
}
