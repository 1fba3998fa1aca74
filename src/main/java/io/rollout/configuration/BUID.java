/*
 * Derives one hash that identifies the current client setup from selected device properties plus
 * JSON of every registered feature flag, custom property and remote variable. The constructor
 * stores the repositories, hands itself to listeners for flag, remote-variable and custom-property
 * additions, and then computes the hash once. computeBuid recalculates the hash from the live
 * repositories, and toString returns the last result. getQueryStringParts packages the serialized
 * lists, the generator key names and the hash as request parameters. Each serializer sorts entries
 * by name, so their order does not depend on repository iteration order.
 */
package io.rollout.configuration;

import io.rollout.client.ClientSettings;
import io.rollout.events.Pubsub;
import io.rollout.flags.BaseVariant;
import io.rollout.flags.FeatureFlagSerializer;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.logging.Logging;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.CustomProperty;
import io.rollout.remoteconfiguration.RemoteConfigurationBase;
import io.rollout.remoteconfiguration.RemoteConfigurationRepository;
import io.rollout.remoteconfiguration.RemoteVariableSerializer;
import io.rollout.reporting.DeviceProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BUID {
    private final DeviceProperties deviceProperties;
    private final FeatureFlagsRepository featureFlagsRepository;
    private final CustomPropertiesRepository customPropertiesRepository;
    private final RemoteConfigurationRepository remoteConfigurationRepository;
    private final ClientSettings clientSettings;
    /**
     * Device property keys that feed the hash, in the order they are looked up and listed in
     * buidGeneratorsList; reordering them changes the joined input and so the hash.
     */
    private static DeviceProperties.PropertyType[] propertyTypes = new DeviceProperties.PropertyType[]{
            DeviceProperties.PropertyType.PLATFORM,
            DeviceProperties.PropertyType.APP_KEY,
            DeviceProperties.PropertyType.LIB,
            DeviceProperties.PropertyType.API,
            DeviceProperties.PropertyType.FEATURE_FLAGS,
            DeviceProperties.PropertyType.CUSTOM_PROPERTIES,
            DeviceProperties.PropertyType.REMOTE_VARIABLES};

    private String buid;

    /**
     * Fields are assigned before anything else because the serializers that computeBuid calls read
     * the repositories.
     */
    public BUID(DeviceProperties deviceProperties,
                FeatureFlagsRepository featureFlagsRepository,
                CustomPropertiesRepository customPropertiesRepository,
                RemoteConfigurationRepository remoteConfigurationRepository,
                ClientSettings clientSettings, Pubsub<BaseVariant> flagPubSub, Pubsub<RemoteConfigurationBase> variablePubSub) {
        this.deviceProperties = deviceProperties;
        this.featureFlagsRepository = featureFlagsRepository;
        this.customPropertiesRepository = customPropertiesRepository;
        this.remoteConfigurationRepository = remoteConfigurationRepository;
        this.clientSettings = clientSettings;
        flagPubSub.addListener(FeatureFlagsRepository.flagAddedEvent, new FlagAddedListener(this));
        variablePubSub.addListener(RemoteConfigurationRepository.remoteVariableAddedEvent,
                new RemoteVariableAddedListener(this));
        this.customPropertiesRepository.subscribeToPropertyAdded(new PropertyAddedListener(this));
        // Computes the initial value so toString has a result as soon as construction finishes.
        computeBuid();
    }

    @Override
    public String toString() {
        return buid;
    }

    /**
     * Builds a new map on each call and serializes the three lists again rather than reusing them
     * from computeBuid, so they reflect the repositories at call time, while the BUID entry is
     * whatever computeBuid last stored.
     */
    public Map<String, String> getQueryStringParts() {
        Map<String, String> queryStringParameters = new HashMap<String, String>();
        queryStringParameters.put(DeviceProperties.PropertyType.FEATURE_FLAGS.toString(),
                serializeFeatureFlags());
        queryStringParameters.put(DeviceProperties.PropertyType.REMOTE_VARIABLES.toString(),
                serializeRemoteVariables());
        queryStringParameters.put(DeviceProperties.PropertyType.CUSTOM_PROPERTIES.toString(),
                serializeCustomProperties());
        // Lists the propertyTypes keys in array order, so the receiver can see which inputs the
        // hash was built from.
        List<String> buidGenerators = new ArrayList<String>();
        for (DeviceProperties.PropertyType propertyType : propertyTypes) {
            buidGenerators.add(propertyType.toString());
        }
        queryStringParameters.put(DeviceProperties.PropertyType.buidGeneratorsList.toString(),
                com.shared.util.Utils.join(",", buidGenerators));
        queryStringParameters.put(DeviceProperties.PropertyType.BUID.toString(), toString());
        return queryStringParameters;
    }

    /**
     * Declared final because the constructor calls it. Looks up each propertyTypes key in the
     * device properties map, skips keys whose value is null, appends the flag, custom-property and
     * remote-variable JSON in that order, joins everything with "|" and hashes the result.
     * Example: with only values "p" and "k" present and all repositories empty, the hashed input
     * is "p|k|[]|[]|[]".
     */
    final void computeBuid() {
        Map<String, String> allPropertiesMap = deviceProperties.getAllProperties();
        List<String> buidGeneratorProperties = new ArrayList<String>();
        for (int i = 0; i < propertyTypes.length; i++) {
            String property = allPropertiesMap.get(propertyTypes[i].toString());
            if (property != null) {
                buidGeneratorProperties.add(property);
            }
        }
        buidGeneratorProperties.add(serializeFeatureFlags());
        buidGeneratorProperties.add(serializeCustomProperties());
        buidGeneratorProperties.add(serializeRemoteVariables());
        buid = com.shared.util.Utils.hash(com.shared.util.Utils.join("|", buidGeneratorProperties));
    }

    /**
     * Sorts the flag names and serializes each flag, looked up by name, at its sorted index. On a
     * JSONException the error is logged and the flags serialized so far are returned.
     */
    private String serializeFeatureFlags() {
        // sort keys
        ArrayList<String> keys = Collections.list(featureFlagsRepository.getAllFlags().keys());
        String[] sortedKeys = keys.toArray(new String[0]);
        Arrays.sort(sortedKeys);
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < sortedKeys.length; i++) {
                BaseVariant feature = featureFlagsRepository.getFeatureFlagByName(sortedKeys[i]);
                jsonArray.put(i, FeatureFlagSerializer.serialize(feature));
            }
        } catch (JSONException e) {
            Logging.getLogger().error("Failed to serialize Feature Flags: ", e);
        }

        return jsonArray.toString();
    }

    /**
     * Copies the variables into a new list, so sorting does not touch the repository map; on a
     * JSONException the partial array is returned after logging.
     */
    private String serializeRemoteVariables() {
        List<RemoteConfigurationBase> flags = new ArrayList<RemoteConfigurationBase>(
                remoteConfigurationRepository.getAllRemoteVariables().values());
        Collections.sort(flags, new RemoteVariableNameComparator());
        JSONArray jsonArray = new JSONArray();
        try {
            for (RemoteConfigurationBase flag : flags) {
                jsonArray.put(RemoteVariableSerializer.serialize(flag));
            }
        } catch (JSONException e) {
            Logging.getLogger().error("Failed to serialize remote Variable: ", e);
        }

        return jsonArray.toString();
    }

    /**
     * Each property becomes an object holding only name, type and externalType, so a property's
     * value has no effect on the output or the hash.
     */
    private String serializeCustomProperties() {
        List<CustomProperty> customProperties = new ArrayList<CustomProperty>(
                customPropertiesRepository.getAllProperties().values());
        Collections.sort(customProperties, new CustomPropertyNameComparator());
        JSONArray jsonArray = new JSONArray();
        try {
            for (CustomProperty customProperty : customProperties) {
                JSONObject propertyJSON = new JSONObject();
                propertyJSON.put("name", customProperty.getName());
                propertyJSON.put("type", customProperty.getType().toString());
                propertyJSON.put("externalType", customProperty.getExternalType());
                jsonArray.put(propertyJSON);
            }
        } catch (JSONException e) {
            Logging.getLogger().error("Failed to serialize custom properties: ", e);
        }
        return jsonArray.toString();
    }
}
