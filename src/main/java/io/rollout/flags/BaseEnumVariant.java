package io.rollout.flags;

/** A flag over an enum's constants, kept as the raw variant of their names. */
public class BaseEnumVariant<E extends Enum<E>> {
    private final BaseVariant rawVariant;

    public BaseEnumVariant(E defaultValue) {
        E[] constants = defaultValue.getDeclaringClass().getEnumConstants();
        String[] options = new String[constants.length];
        for (int i = 0; i < constants.length; i++) {
            options[i] = constants[i].name();
        }
        rawVariant = new BaseVariant(defaultValue.name(), options);
    }

    public BaseVariant getRawVariant() {
        return rawVariant;
    }
}
