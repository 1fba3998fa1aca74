/*
 * Writes a remote variable as a JSON object holding its name and default value.
 */
package io.rollout.remoteconfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteVariableSerializer {
    public static JSONObject serialize(RemoteConfigurationBase variable) throws JSONException {
        // With org.json, a null name or default value leaves that key out.
        return new JSONObject()
                .put("name", variable.getName())
                .put("defaultValue", variable.getDefaultValue());
    }
}
