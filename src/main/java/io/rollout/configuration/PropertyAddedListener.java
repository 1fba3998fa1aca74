package io.rollout.configuration;

import io.rollout.events.Pubsub;
import io.rollout.properties.CustomProperty;

/** Recomputes the BUID when a custom property is added. */
final class PropertyAddedListener implements Pubsub.Listener<CustomProperty> {
    private final BUID buid;

    PropertyAddedListener(BUID buid) {
        this.buid = buid;
    }

    @Override
    public void onEvent(CustomProperty value) {
        buid.computeBuid();
    }
}
