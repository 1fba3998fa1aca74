/*
 * Registers the public fields of a container object as feature flags and remote variables under a
 * namespace. handleContainer reads the fields by reflection and records the namespace so that each
 * namespace is accepted once per Register. It then adds each flag, each enum flag through its raw
 * variant, and each remote variable to the matching repository. Each is keyed by its field name,
 * prefixed with the namespace when the namespace is not empty.
 */
package io.rollout.configuration;

import io.rollout.flags.BaseEnumVariant;
import io.rollout.flags.BaseVariant;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.logging.Logging;
import io.rollout.remoteconfiguration.RemoteConfigurationBase;
import io.rollout.remoteconfiguration.RemoteConfigurationRepository;

import java.util.HashSet;
import java.util.Set;

public class Register {
    private Set<String> registeredNamespaces;
    private FeatureFlagsRepository featureFlagsRepository;
    private RemoteConfigurationRepository remoteConfigurationRepository;

    public Register(FeatureFlagsRepository featureFlagsRepository,
                    RemoteConfigurationRepository remoteConfigurationRepository) {
        this.featureFlagsRepository = featureFlagsRepository;
        this.remoteConfigurationRepository = remoteConfigurationRepository;
        registeredNamespaces = new HashSet<String>();
    }

    public void handleContainer(String namespace, Container container) {
        // getFields also returns inherited public fields, and it is called before the null check,
        // so a null container throws NullPointerException even when the namespace is valid.
        java.lang.reflect.Field[] fields = container.getClass().getFields();
        if (namespace == null) {
            throw new IllegalArgumentException("A namespace cannot be null.");
        }
        // The check and the add run under one lock, so two concurrent calls with the same
        // namespace cannot both pass; the namespace stays registered even if a later field fails.
        synchronized (registeredNamespaces) {
            if (registeredNamespaces.contains(namespace)) {
                throw new IllegalArgumentException(
                        "A container with the given namesapce ('" + namespace + "') has already been registered.");
            } else {
                registeredNamespaces.add(namespace);
            }
        }
        // The first exception from any field is logged and swallowed, so the fields after it are
        // not registered and the caller sees no error.
        try {
            for (java.lang.reflect.Field field : fields) {
                String fieldName = field.getName();

                if (BaseVariant.class.isAssignableFrom(field.getType())) {
                    BaseVariant flag;
                    // Example: namespace "app" and field "darkMode" give the key "app.darkMode",
                    // while an empty namespace keeps "darkMode".
                    if (!namespace.equalsIgnoreCase("")) {
                        fieldName = String.format("%s.%s", namespace, field.getName());
                    }
                    flag = (BaseVariant) field.get(container);
                    featureFlagsRepository.addFeatureFlag(flag, fieldName);
                }
                if (RemoteConfigurationBase.class.isAssignableFrom(field.getType())) {
                    RemoteConfigurationBase flag;
                    if (!namespace.equalsIgnoreCase("")) {
                        fieldName = String.format("%s.%s", namespace, field.getName());
                    }
                    flag = (RemoteConfigurationBase) field.get(container);
                    remoteConfigurationRepository.addRemoteVariable(flag, fieldName);
                }
                if (BaseEnumVariant.class.isAssignableFrom(field.getType())) {
                    if (!namespace.equalsIgnoreCase("")) {
                        fieldName = String.format("%s.%s", namespace, field.getName());
                    }
                    BaseEnumVariant enumFlag = (BaseEnumVariant) field.get(container);
                    BaseVariant rawFlag = enumFlag.getRawVariant();
                    featureFlagsRepository.addFeatureFlag(rawFlag, fieldName);
                }
            }
        } catch (Exception e) {
            Logging.getLogger().error("Failed to handle Container: ", e);
        }
    }
}
