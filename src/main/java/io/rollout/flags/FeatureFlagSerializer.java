/*
 * Turns a flag into a JSON object holding its name, default value and options array.
 */
package io.rollout.flags;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureFlagSerializer {
    public static JSONObject serialize(BaseVariant flag) throws JSONException {
        // A flag not yet registered has a null name, which org.json's put leaves out of the
        // object.
        return new JSONObject()
                .put("name", flag.getName())
                .put("defaultValue", flag.getDefaultValue())
                .put("options", new JSONArray(Arrays.asList(flag.getOptions())));
    }
}
