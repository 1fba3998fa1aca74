/*
 * Checks that BUID, a hash over platform, app key, SDK level and the registered flags, custom
 * properties and remote variables, ignores the order those were added in. It also checks that BUID
 * tracks later additions and exposes its value and generator names as query-string parts. Client
 * wires each library piece the way a caller would, and a separate Client per side keeps the two
 * instances' state apart.
 */
package io.rollout.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Build;

import com.shared.util.Utils;

import io.rollout.client.ClientSettings;
import io.rollout.events.Pubsub;
import io.rollout.flags.BaseVariant;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.properties.CustomPropertiesRepository;
import io.rollout.properties.CustomProperty;
import io.rollout.remoteconfiguration.RemoteConfigurationBase;
import io.rollout.remoteconfiguration.RemoteConfigurationRepository;
import io.rollout.reporting.DeviceProperties;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BUIDTest {
    /** The library as a caller wires it: Pubsubs, repositories, device properties and the BUID over them. */
    private static class Client {
        Pubsub<BaseVariant> flagPubSub = new Pubsub<BaseVariant>();
        Pubsub<RemoteConfigurationBase> variablePubSub = new Pubsub<RemoteConfigurationBase>();
        FeatureFlagsRepository flags = new FeatureFlagsRepository(flagPubSub);
        RemoteConfigurationRepository variables = new RemoteConfigurationRepository(variablePubSub);
        CustomPropertiesRepository properties = new CustomPropertiesRepository();
        ClientSettings settings = new ClientSettings("key");
        /**
         * BUID receives the very Pubsub instances the two repositories were built with, plus the
         * properties repository and the settings.
         */
        BUID buid = new BUID(new DeviceProperties(settings), flags, properties, variables, settings,
                flagPubSub, variablePubSub);

        void addFlags() {
            flags.addFeatureFlag(new BaseVariant("off", "off", "on"), "ns.a");
            flags.addFeatureFlag(new BaseVariant("x", "x", "y"), "ns.b");
        }

        void addProperties() {
            properties.addCustomProperty(new CustomProperty("p", "string", "String"));
            properties.addCustomProperty(new CustomProperty("q", "int", "Number"));
        }

        void addVariables() {
            variables.addRemoteVariable(new RemoteConfigurationBase(1), "ns.v");
            variables.addRemoteVariable(new RemoteConfigurationBase("t"), "ns.w");
        }
    }

    @Test
    public void sameForAnyOrderRecomputedOnEachAddAndReported() {
        Client a = new Client();
        Client b = new Client();
        String empty = a.buid.toString();
        // With nothing registered, the value is the hash of the platform, the key given to
        // ClientSettings, the SDK level and three empty lists, joined by vertical bars.
        assertEquals(Utils.hash("Android|key|" + Build.VERSION.SDK_INT + "|[]|[]|[]"), empty);

        a.addFlags();
        a.addProperties();
        a.addVariables();
        // b adds the same items with the repository order reversed, so matching values show the
        // result does not depend on that order.
        b.addVariables();
        b.addProperties();
        b.addFlags();
        String both = a.buid.toString();
        assertNotEquals(empty, both);
        assertEquals(both, b.buid.toString());

        // Each later single addition, a flag here and a property next, must change the value
        // without BUID being rebuilt.
        a.flags.addFeatureFlag(new BaseVariant("z", "z"), "ns.c");
        String withFlag = a.buid.toString();
        assertNotEquals(both, withFlag);
        a.properties.addCustomProperty(new CustomProperty("r", "bool", "Boolean"));
        assertNotEquals(withFlag, a.buid.toString());

        Map<String, String> parts = a.buid.getQueryStringParts();
        // The generator names come as one comma-separated string in fixed order, and the BUID
        // entry matches toString.
        assertEquals("PLATFORM,APP_KEY,LIB,API,FEATURE_FLAGS,CUSTOM_PROPERTIES,REMOTE_VARIABLES",
                parts.get("buidGeneratorsList"));
        assertEquals(a.buid.toString(), parts.get("BUID"));
    }
}
