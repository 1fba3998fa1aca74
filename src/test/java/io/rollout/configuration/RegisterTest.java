/*
 * Checks that Register reads a Container's fields and adds each variant field to the feature-flag
 * repository and each remote configuration field to the remote variable repository. Each entry is
 * named namespace-dot-field, and the objects take those names too. Registering a namespace a
 * second time, or a null namespace, throws IllegalArgumentException and leaves earlier
 * registrations untouched.
 */
package io.rollout.configuration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import io.rollout.events.Pubsub;
import io.rollout.flags.BaseEnumVariant;
import io.rollout.flags.BaseVariant;
import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.remoteconfiguration.RemoteConfigurationBase;
import io.rollout.remoteconfiguration.RemoteConfigurationRepository;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class RegisterTest {
    /**
     * Declaration order matters: the enum variant's options come out as RED then BLUE.
     */
    enum Color { RED, BLUE }

    public static class Flags implements Container {
        public BaseVariant banner = new BaseVariant("off", "off", "on");
        public BaseEnumVariant<Color> color = new BaseEnumVariant<Color>(Color.BLUE);
        public RemoteConfigurationBase title = new RemoteConfigurationBase("Hello");
    }

    @Test
    public void registersFieldsUnderNamespaceAndRefusesRepeatedOrNullNamespace() {
        FeatureFlagsRepository flags = new FeatureFlagsRepository(new Pubsub<BaseVariant>());
        RemoteConfigurationRepository variables =
                new RemoteConfigurationRepository(new Pubsub<RemoteConfigurationBase>());
        Register register = new Register(flags, variables);
        Flags container = new Flags();
        register.handleContainer("ns", container);

        assertEquals(new HashSet<String>(Arrays.asList("ns.banner", "ns.color")), flags.getAllFlags().keySet());
        assertSame(container.banner, flags.getFeatureFlagByName("ns.banner"));
        assertEquals("ns.banner", container.banner.getName());
        BaseVariant color = flags.getFeatureFlagByName("ns.color");
        // An enum field is registered through its raw BaseVariant, whose default and options are
        // the enum constant names as strings.
        assertSame(container.color.getRawVariant(), color);
        assertEquals("BLUE", color.getDefaultValue());
        assertArrayEquals(new String[]{"RED", "BLUE"}, color.getOptions());
        assertEquals(Collections.singleton("ns.title"), variables.getAllRemoteVariables().keySet());
        assertEquals("ns.title", container.title.getName());

        // The repeat uses a new Flags instance, so the refusal depends on the namespace, not on
        // the same object being passed twice.
        assertThrows(IllegalArgumentException.class, () -> register.handleContainer("ns", new Flags()));
        assertThrows(IllegalArgumentException.class, () -> register.handleContainer(null, new Flags()));
        // After both refused calls, the repository still holds two flags and the first banner
        // instance.
        assertEquals(2, flags.getAllFlags().size());
        assertSame(container.banner, flags.getFeatureFlagByName("ns.banner"));
    }
}
