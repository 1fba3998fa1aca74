/*
 * Checks that ConfigurationComparator returns whichever of two configuration files has the later
 * signed_date, whatever order they are passed in. A file that is missing, or whose date will not
 * parse, loses to a valid one. The stored helper writes a one-field JSON file into a per-test
 * temporary folder and wraps it as a ConfigurationSource.
 */
package io.rollout.configuration;

import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Under Robolectric: a source that fails to parse is logged to the Android log. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationComparatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ConfigurationSource stored(String name, String signedDate) throws IOException {
        File file = new File(folder.getRoot(), name);
        Files.writeString(file.toPath(), "{\"signed_date\": \"" + signedDate + "\"}");
        return new ConfigurationSource(file);
    }

    @Test
    public void laterSignedDateIsNewerAndMissingFileLoses() throws IOException {
        ConfigurationSource older = stored("older.json", "2024-05-01T10:00:00.000Z");
        // The two dates differ by only one second, so the comparison must resolve at least whole
        // seconds.
        ConfigurationSource newer = stored("newer.json", "2024-05-01T10:00:01.000Z");
        assertSame(newer, new ConfigurationComparator(older, newer).getNewer());
        assertSame(newer, new ConfigurationComparator(newer, older).getNewer());

        ConfigurationSource missing = new ConfigurationSource(new File(folder.getRoot(), "missing.json"));
        assertSame(older, new ConfigurationComparator(missing, older).getNewer());
        assertSame(older, new ConfigurationComparator(older, missing).getNewer());

        // A file that exists but holds an unparseable date still loses to a valid one, in either
        // position.
        ConfigurationSource unsigned = stored("unsigned.json", "not a date");
        assertSame(older, new ConfigurationComparator(unsigned, older).getNewer());
        assertSame(older, new ConfigurationComparator(older, unsigned).getNewer());
    }
}
