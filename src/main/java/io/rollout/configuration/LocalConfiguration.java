/*
 * Holds one configuration's experiments, target groups and remote variables together with its
 * signed date. All four are set once in the constructor and then only read through getters.
 */
package io.rollout.configuration;

import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.TargetGroupModel;
import io.rollout.remoteconfiguration.RemoteConfigurationModel;

import java.util.Date;
import java.util.List;

/** A configuration's experiments, target groups and remote variables with its signed date. */
public class LocalConfiguration {
    private final List<ExperimentModel> experiments;
    private final List<TargetGroupModel> targetGroups;
    private final List<RemoteConfigurationModel> remoteVariables;
    private final Date signedDate;

    public LocalConfiguration(List<ExperimentModel> experiments, List<TargetGroupModel> targetGroups,
                              List<RemoteConfigurationModel> remoteVariables, Date signedDate) {
        // The lists are stored as given, not copied, and the getters hand back those same lists,
        // so later changes by the caller show through here.
        this.experiments = experiments;
        this.targetGroups = targetGroups;
        this.remoteVariables = remoteVariables;
        this.signedDate = signedDate;
    }

    public List<ExperimentModel> getExperiments() {
        return experiments;
    }

    public List<TargetGroupModel> getTargetGroups() {
        return targetGroups;
    }

    public List<RemoteConfigurationModel> getRemoteVariables() {
        return remoteVariables;
    }

    /**
     * Returns the held Date itself; Date is mutable, so changing the returned object changes this
     * configuration's date.
     */
    public Date getSignedDate() {
        return signedDate;
    }
}
