/*
 * Stores custom properties in a Hashtable keyed by property name and publishes a propertyAdded
 * event on its own Pubsub after each store. Listeners registered through subscribeToPropertyAdded
 * are therefore told about each addProperty call.
 */
package io.rollout.properties;

import io.rollout.events.Pubsub;

import java.util.Hashtable;
import java.util.Map;

/** Keeps the custom properties by name and tells the subscribed listeners of each one added. */
public class CustomPropertiesRepository {
    private static final String propertyAddedEvent = "propertyAdded";

    private final Map<String, CustomProperty> properties = new Hashtable<String, CustomProperty>();
    private final Pubsub<CustomProperty> propertyPubSub = new Pubsub<CustomProperty>();

    public void addCustomProperty(CustomProperty property) {
        // A second property with an existing name replaces the first, and the event still fires
        // for the replacement.
        properties.put(property.getName(), property);
        propertyPubSub.publish(propertyAddedEvent, property);
    }

    public Map<String, CustomProperty> getAllProperties() {
        // The live map itself is returned, so callers see later additions.
        return properties;
    }

    public void subscribeToPropertyAdded(Pubsub.Listener<CustomProperty> listener) {
        propertyPubSub.addListener(propertyAddedEvent, listener);
    }
}
