/*
 * Checks that ConfigurationBuilder turns a configuration JSON object and a signed-date value into
 * a LocalConfiguration. The result holds experiment, target group and remote variable models plus
 * the parsed signed date. A missing array or a wrongly typed or formatted date makes build fail.
 * Both tests go through build, which chains setJsonObject and build on a new builder.
 */
package io.rollout.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import io.rollout.flags.models.ExperimentModel;
import io.rollout.flags.models.TargetGroupModel;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class ConfigurationBuilderTest {
    /**
     * Written in org.json's lenient syntax with unquoted keys and single quotes, which JSONObject
     * accepts.
     */
    private static final String JSON = "{experiments: [{id: 'e1', name: 'exp', condition: 'c1'}],"
            + " targetGroups: [{id: 't1', condition: 'c2'}], remoteVariables: [{name: 'ns.title'}]}";
    private static final String DATE = "2024-05-01T10:00:00.000Z";

    private static LocalConfiguration build(JSONObject json, Object signedDate) throws Exception {
        return new ConfigurationBuilder().setJsonObject(json, signedDate).build();
    }

    @Test
    public void buildsModelsAndSignedDate() throws Exception {
        LocalConfiguration configuration = build(new JSONObject(JSON), DATE);
        assertEquals(1, configuration.getExperiments().size());
        ExperimentModel experiment = configuration.getExperiments().get(0);
        assertEquals("e1 exp c1", experiment.getId() + " " + experiment.getName() + " " + experiment.getCondition());
        assertEquals(1, configuration.getTargetGroups().size());
        TargetGroupModel targetGroup = configuration.getTargetGroups().get(0);
        assertEquals("t1 c2", targetGroup.getId() + " " + targetGroup.getCondition());
        assertEquals(1, configuration.getRemoteVariables().size());
        assertEquals("ns.title", configuration.getRemoteVariables().get(0).getName());
        // The expected milliseconds equal the UTC instant of DATE, so the trailing Z is read as
        // UTC rather than the local zone.
        assertEquals(1714557600000L, configuration.getSignedDate().getTime());
    }

    @Test
    public void missingArrayOrBadSignedDateFails() throws Exception {
        JSONObject noTargetGroups = new JSONObject(JSON);
        noTargetGroups.remove("targetGroups");
        assertThrows(JSONException.class, () -> build(noTargetGroups, DATE));
        // A non-String date, here a Long or null, fails as JSONException, while a String in
        // another format fails as ParseException.
        assertThrows(JSONException.class, () -> build(new JSONObject(JSON), 1714557600000L));
        assertThrows(JSONException.class, () -> build(new JSONObject(JSON), null));
        assertThrows(ParseException.class, () -> build(new JSONObject(JSON), "1 May 2024"));
    }
}
