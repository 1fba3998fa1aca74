/*
 * Registers flags under names: each addition names the flag, stores it in a Hashtable and then
 * publishes it, so listeners can look it up right away.
 */
package io.rollout.flags;

import io.rollout.events.Pubsub;

import java.util.Hashtable;

/** Keeps the registered flags by name and publishes flagAddedEvent for each one added. */
public class FeatureFlagsRepository {
    public static final String flagAddedEvent = "flagAdded";

    private final Hashtable<String, BaseVariant> flags = new Hashtable<String, BaseVariant>();
    private final Pubsub<BaseVariant> flagPubSub;

    public FeatureFlagsRepository(Pubsub<BaseVariant> flagPubSub) {
        this.flagPubSub = flagPubSub;
    }

    public void addFeatureFlag(BaseVariant flag, String name) {
        // The name is set before the flag is stored and published, so listeners see it already
        // named.
        flag.setName(name);
        // A repeated name replaces the earlier flag; Hashtable throws NullPointerException for a
        // null name.
        flags.put(name, flag);
        flagPubSub.publish(flagAddedEvent, flag);
    }

    /**
     * Returns the live table, not a copy.
     */
    public Hashtable<String, BaseVariant> getAllFlags() {
        return flags;
    }

    public BaseVariant getFeatureFlagByName(String name) {
        return flags.get(name);
    }
}
