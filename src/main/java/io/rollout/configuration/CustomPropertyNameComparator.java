package io.rollout.configuration;

import io.rollout.properties.CustomProperty;

import java.util.Comparator;

/**
 * Orders by name with String.compareTo, so "Zeta" sorts before "alpha"; other types or a null name
 * throw.
 */
final class CustomPropertyNameComparator implements Comparator {
    CustomPropertyNameComparator(BUID b) {
    }

    @Override
    public final int compare(Object o1, Object o2) {
        CustomProperty customProperty1 = (CustomProperty) o1;
        CustomProperty customProperty2 = (CustomProperty) o2;
        return customProperty1.getName().compareTo(customProperty2.getName());
    }
}
