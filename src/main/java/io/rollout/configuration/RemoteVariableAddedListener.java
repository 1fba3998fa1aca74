/*
 * Links a Pubsub of remote variables to a shared BUID, so that every published value triggers
 * computeBuid.
 */
package io.rollout.configuration;

import io.rollout.events.Pubsub;
import io.rollout.remoteconfiguration.RemoteConfigurationBase;

/** Recomputes the BUID when a remote variable is added. */
final class RemoteVariableAddedListener implements Pubsub.Listener<RemoteConfigurationBase> {
    private final BUID buid;

    RemoteVariableAddedListener(BUID buid) {
        this.buid = buid;
    }

    @Override
    public void onEvent(RemoteConfigurationBase value) {
        // The added variable itself is ignored; only the fact that one was added matters.
        buid.computeBuid();
    }
}
