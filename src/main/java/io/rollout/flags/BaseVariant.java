package io.rollout.flags;

/** A feature flag: its name, given when it is registered, its default value and its options. */
public class BaseVariant {
    private String name;
    private final String defaultValue;
    private final String[] options;

    public BaseVariant(String defaultValue, String... options) {
        this.defaultValue = defaultValue;
        this.options = options;
    }

    public String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String[] getOptions() {
        return options;
    }
}
