/*
 * withJsonObject must be called first; build then reads the stored object, and the returned
 * builder allows chaining.
 */
package io.rollout.flags.models;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds an ExperimentModel from a configuration's experiment element {"id", "name", "condition"}. */
public class ExperimentModelBuilder {
    private JSONObject jsonObject;

    public ExperimentModelBuilder withJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        return this;
    }

    public ExperimentModel build() throws JSONException {
        // getString throws JSONException when any of the three keys is missing, so no partial
        // model is ever built.
        return new ExperimentModel(jsonObject.getString("id"), jsonObject.getString("name"),
                jsonObject.getString("condition"));
    }
}
