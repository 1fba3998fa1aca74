package io.rollout.remoteconfiguration;

/** A remote variable as a configuration names it. */
public class RemoteConfigurationModel {
    private final String name;

    public RemoteConfigurationModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
