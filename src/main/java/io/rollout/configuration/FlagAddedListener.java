package io.rollout.configuration;

import io.rollout.events.Pubsub;
import io.rollout.flags.BaseVariant;

/** Recomputes the BUID when a flag is added. */
final class FlagAddedListener implements Pubsub.Listener<BaseVariant> {
    private final BUID buid;

    FlagAddedListener(BUID buid) {
        this.buid = buid;
    }

    @Override
    public void onEvent(BaseVariant value) {
        buid.computeBuid();
    }
}
