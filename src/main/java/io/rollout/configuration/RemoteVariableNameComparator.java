package io.rollout.configuration;

import io.rollout.remoteconfiguration.RemoteConfigurationBase;

import java.util.Comparator;

/**
 * Orders by name with String.compareTo, so "Zeta" sorts before "alpha"; other types or a null name
 * throw.
 */
final class RemoteVariableNameComparator implements Comparator {
    RemoteVariableNameComparator(BUID b) {
    }

    @Override
    public final int compare(Object o1, Object o2) {
        RemoteConfigurationBase variable1 = (RemoteConfigurationBase) o1;
        RemoteConfigurationBase variable2 = (RemoteConfigurationBase) o2;
        return variable1.getName().compareTo(variable2.getName());
    }
}
