/*
 * Values are fixed at construction and only read afterward, since the fields are final Strings;
 * ExperimentModelBuilder creates these from a configuration's JSON.
 */
package io.rollout.flags.models;

/** An experiment of a configuration: its id, name and condition. */
public class ExperimentModel {
    private final String id;
    private final String name;
    private final String condition;

    public ExperimentModel(String id, String name, String condition) {
        this.id = id;
        this.name = name;
        this.condition = condition;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCondition() {
        return condition;
    }
}
