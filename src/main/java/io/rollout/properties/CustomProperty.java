package io.rollout.properties;

/** A custom property: its name, its type and the type name reported outside the library. */
public class CustomProperty {
    private final String name;
    private final String type;
    private final String externalType;

    public CustomProperty(String name, String type, String externalType) {
        this.name = name;
        this.type = type;
        this.externalType = externalType;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getExternalType() {
        return externalType;
    }
}
