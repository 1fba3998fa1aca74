/*
 * Orders remote variables by name with case-sensitive String.compareTo; a null name throws
 * NullPointerException.
 */
package io.rollout.configuration;

import io.rollout.remoteconfiguration.RemoteConfigurationBase;

import java.util.Comparator;

final class RemoteVariableNameComparator implements Comparator<RemoteConfigurationBase> {
    @Override
    public final int compare(RemoteConfigurationBase variable1, RemoteConfigurationBase variable2) {
        return variable1.getName().compareTo(variable2.getName());
    }
}
