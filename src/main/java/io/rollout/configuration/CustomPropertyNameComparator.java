/*
 * Orders custom properties by name with case-sensitive String.compareTo; a null name throws
 * NullPointerException.
 */
package io.rollout.configuration;

import io.rollout.properties.CustomProperty;

import java.util.Comparator;

final class CustomPropertyNameComparator implements Comparator<CustomProperty> {
    @Override
    public final int compare(CustomProperty customProperty1, CustomProperty customProperty2) {
        return customProperty1.getName().compareTo(customProperty2.getName());
    }
}
