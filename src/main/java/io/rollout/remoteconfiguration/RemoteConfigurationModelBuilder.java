/*
 * Turns a configuration element into a RemoteConfigurationModel: withJsonObject stores the
 * element, and build, called after it, reads the element's "name".
 */
package io.rollout.remoteconfiguration;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds a RemoteConfigurationModel from a configuration's remote variable element {"name"}. */
public class RemoteConfigurationModelBuilder {
    private JSONObject jsonObject;

    public RemoteConfigurationModelBuilder withJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        return this;
    }

    public RemoteConfigurationModel build() throws JSONException {
        // org.json's getString throws JSONException when "name" is absent.
        return new RemoteConfigurationModel(jsonObject.getString("name"));
    }
}
