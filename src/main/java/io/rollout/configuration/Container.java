package io.rollout.configuration;

/** A container of flags and remote variables that Register scans; containers implement it. */
public interface Container {
}
