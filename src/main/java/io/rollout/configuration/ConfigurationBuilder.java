/*
 * Turns a configuration JSON object and its signed date into a LocalConfiguration. setJsonObject
 * stores both and must be called before build. build checks and parses the date, then reads the
 * experiments, targetGroups and remoteVariables arrays. It converts each element with the matching
 * model builder and passes the three lists and the date to the LocalConfiguration constructor.
 */
package io.rollout.configuration;

import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.ExperimentModelBuilder;
import io.rollout.flags.models.TargetGroupModel;
import io.rollout.flags.models.TargetGroupModelBuilder;
import io.rollout.remoteconfiguration.RemoteConfigurationModel;
import io.rollout.remoteconfiguration.RemoteConfigurationModelBuilder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationBuilder {
    private String jsonString;
    private JSONObject jsonObject;

    private List<ExperimentModel> experiments;
    private List<TargetGroupModel> targetGroups;
    private List<RemoteConfigurationModel> remoteVariables;
    private Object signedDate;

    /**
     * Returns this for chaining; the date is kept as an Object, and build rejects any value that
     * is not a String.
     */
    public ConfigurationBuilder setJsonObject(JSONObject jsonObject, Object signedDate) {
        this.jsonObject = jsonObject;
        this.signedDate = signedDate;
        return this;
    }

    /**
     * A missing or non-array field, an unparsable date or a model builder failure throws out of
     * build, so no partly filled configuration is returned; the three list fields are replaced on
     * every call.
     */
    public LocalConfiguration build() throws JSONException, ParseException {
        if (!(signedDate instanceof String)) {
            throw new JSONException("signature date is expected to be a string");
        }

        Date parsedSignedDate = com.shared.util.Utils.parseDate((String) signedDate);

        String experimentsField = "experiments";
        String targetGroupsField = "targetGroups";
        String remoteVariablesField = "remoteVariables";
        JSONObject configJsonObject = jsonObject == null ? new JSONObject(jsonString) : jsonObject;

        JSONArray experimentsJsonArray = configJsonObject.getJSONArray(experimentsField);
        JSONArray targetGroupsJsonArray = configJsonObject.getJSONArray(targetGroupsField);
        JSONArray remoteVariablesJsonArray = configJsonObject.getJSONArray(remoteVariablesField);
        // One builder of each kind is reused for every element of its array.
        ExperimentModelBuilder experimentModelBuilder = new ExperimentModelBuilder();
        TargetGroupModelBuilder targetGroupModelBuilder = new TargetGroupModelBuilder();

        RemoteConfigurationModelBuilder remoteConfigurationModelBuilder = new RemoteConfigurationModelBuilder();

        experiments = new ArrayList<ExperimentModel>();
        targetGroups = new ArrayList<TargetGroupModel>();
        remoteVariables = new ArrayList<RemoteConfigurationModel>();

        // Remote variables are built first, then experiments, then target groups; each element is
        // cast to JSONObject, so an entry that is not an object throws ClassCastException.
        for (int i = 0; i < remoteVariablesJsonArray.length(); i++) {
            JSONObject remoteVariableJsonObject = (JSONObject) remoteVariablesJsonArray.get(i);
            RemoteConfigurationModel remoteVariable = remoteConfigurationModelBuilder
                    .withJsonObject(remoteVariableJsonObject).build();
            remoteVariables.add(remoteVariable);
        }

        for (int i = 0; i < experimentsJsonArray.length(); i++) {
            JSONObject experimentJsonObject = (JSONObject) experimentsJsonArray.get(i);
            ExperimentModel experimentModel = experimentModelBuilder.withJsonObject(experimentJsonObject).build();
            experiments.add(experimentModel);
        }

        for (int i = 0; i < targetGroupsJsonArray.length(); i++) {
            JSONObject targetGroupJSONObject = (JSONObject) targetGroupsJsonArray.get(i);
            TargetGroupModel targetGroup = targetGroupModelBuilder
                    .withJsonObject(targetGroupJSONObject).build();
            targetGroups.add(targetGroup);
        }
        return new LocalConfiguration(experiments, targetGroups, remoteVariables, parsedSignedDate);
    }
}
