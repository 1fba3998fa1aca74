/*
 * Registers remote variables. addRemoteVariable names the variable, stores it by that name and
 * publishes remoteVariableAddedEvent on the Pubsub given to the constructor, so whoever shares
 * that Pubsub receives each added variable.
 */
package io.rollout.remoteconfiguration;

import io.rollout.events.Pubsub;

import java.util.Hashtable;
import java.util.Map;

/** Keeps the registered remote variables by name and publishes remoteVariableAddedEvent for each one added. */
public class RemoteConfigurationRepository {
    public static final String remoteVariableAddedEvent = "remoteVariableAdded";

    private final Map<String, RemoteConfigurationBase> variables = new Hashtable<String, RemoteConfigurationBase>();
    private final Pubsub<RemoteConfigurationBase> variablePubSub;

    public RemoteConfigurationRepository(Pubsub<RemoteConfigurationBase> variablePubSub) {
        this.variablePubSub = variablePubSub;
    }

    public void addRemoteVariable(RemoteConfigurationBase variable, String name) {
        // The name is set before publishing so listeners see it; re-adding a name replaces the
        // earlier variable.
        variable.setName(name);
        // Hashtable rejects a null name with NullPointerException, after setName has already run.
        variables.put(name, variable);
        variablePubSub.publish(remoteVariableAddedEvent, variable);
    }

    public Map<String, RemoteConfigurationBase> getAllRemoteVariables() {
        // Returns the live map, not a copy.
        return variables;
    }
}
