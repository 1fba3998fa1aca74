/*
 * Collects three device facts into a string map at construction: the platform, fixed to Android;
 * the API level from Build.VERSION.SDK_INT as decimal text; and the client settings' app key.
 */
package io.rollout.reporting;

import android.os.Build;

import io.rollout.client.ClientSettings;

import java.util.HashMap;
import java.util.Map;

/** The device's properties, keyed by PropertyType.toString(): its platform, Android API level and the app key. */
public class DeviceProperties {
    /**
     * Only three constants are filled here; map keys are the constant names, e.g. "APP_KEY".
     */
    public enum PropertyType {
        PLATFORM, APP_KEY, LIB, API, FEATURE_FLAGS, CUSTOM_PROPERTIES, REMOTE_VARIABLES, buidGeneratorsList, BUID
    }

    private final Map<String, String> properties = new HashMap<String, String>();

    public DeviceProperties(ClientSettings clientSettings) {
        properties.put(PropertyType.PLATFORM.toString(), "Android");
        properties.put(PropertyType.API.toString(), String.valueOf(Build.VERSION.SDK_INT));
        properties.put(PropertyType.APP_KEY.toString(), clientSettings.getAppKey());
    }

    public Map<String, String> getAllProperties() {
        // The live map is returned, so callers can add further entries.
        return properties;
    }
}
