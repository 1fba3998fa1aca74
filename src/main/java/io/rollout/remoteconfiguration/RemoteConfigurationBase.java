package io.rollout.remoteconfiguration;

/** A remote variable: its name, given when it is registered, and its default value. */
public class RemoteConfigurationBase {
    private String name;
    private final Object defaultValue;

    public RemoteConfigurationBase(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
