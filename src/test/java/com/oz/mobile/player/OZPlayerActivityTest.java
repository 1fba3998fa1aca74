/*
 * Drives OZPlayerActivity end to end under Robolectric. Each test serves master and media
 * playlists, keys and segments from a LoopbackServer and starts the Activity on the master URL. It
 * then polls the sink file in the Activity's files directory and the OZSystemInfoEvent values
 * posted on the default EventBus. Only events whose value contains this server's URL count. Waits
 * are 20 s polling loops that return rather than throw, leaving failures to the assertions.
 */
package com.oz.mobile.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.oz.hlsparser.LoopbackServer;
import com.oz.mobile.event.OZDuplicateSessionEvent;
import com.oz.mobile.event.OZSystemInfoEvent;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The player Activity on HLS streams that a LoopbackServer serves; the sink is the media player's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OZPlayerActivityTest {

    private LoopbackServer server;
    private ActivityController<OZPlayerActivity> player;
    /**
     * Events arrive on whatever thread posts them while the test thread reads, hence copy-on-write
     * lists.
     */
    private final List<OZSystemInfoEvent> events = new CopyOnWriteArrayList<>();
    private final List<OZDuplicateSessionEvent> duplicateSessions = new CopyOnWriteArrayList<>();

    /**
     * EventBus finds these onEvent methods by name once the test registers itself.
     */
    public void onEvent(OZSystemInfoEvent event) {
        events.add(event);
    }

    public void onEvent(OZDuplicateSessionEvent event) {
        duplicateSessions.add(event);
    }

    @Before
    public void start() throws Exception {
        server = new LoopbackServer();
        EventBus.getDefault().register(this);
    }

    @After
    public void stop() {
        // player is null when a test fails before play; destroy runs while the server still
        // answers and events are still received.
        if (player != null) player.destroy();
        EventBus.getDefault().unregister(this);
        server.close();
    }

    @Test
    public void playsEncryptedChannelThroughPlayerActivityIntoSink() throws Exception {
        byte[] key = bytes(16, 1);
        byte[] iv = bytes(16, 2);
        server.put("/keys/channel.key", key);
        // The key line sits in the header, so it applies from s0, and its explicit IV replaces the
        // sequence-number IV.
        StringBuilder media = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:4\n" + keyLine("/keys/channel.key", iv));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int i = 0; i < 3; i++) {
            // Before s2 a second key line changes only the IV, and that segment is encrypted with
            // the new IV.
            if (i == 2) {
                iv = bytes(16, 3);
                media.append(keyLine("/keys/channel.key", iv));
            }
            // The sizes are 70000, 71001 and 72002. 70000 is a multiple of 16, so PKCS5 padding
            // adds a full block, and the sink must hold the stripped plaintext, not the 70016
            // encrypted bytes.
            byte[] segment = bytes(70000 + 1001 * i, 10 + i);
            plain.write(segment);
            server.put("/hi/s" + i + ".ts", encrypt(key, iv, segment));
            media.append("#EXTINF:4.0,\ns").append(i).append(".ts\n");
        }
        server.put("/hi/index.m3u8", media + "#EXT-X-ENDLIST\n");
        // lo/index.m3u8 is never put and would answer 404; the assertions require the hi variant
        // at 1200000 to be played.
        server.put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=2500000\nlo/index.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1200000\nhi/index.m3u8\n");

        play("/master.m3u8");

        // sink(3, ...) waits for three last-segment events and for all the plaintext bytes.
        assertArrayEquals(plain.toByteArray(), sink(3, plain.size()));
        assertTrue(values("Playlist").contains(server.url("/hi/index.m3u8")));
    }

    @Test
    public void segmentAnswering307IsFetchedFromItsLocation() throws Exception {
        byte[] first = bytes(5000, 3);
        byte[] second = bytes(6000, 4);
        server.put("/s0.ts", first);
        // s1 answers 307 to /moved/s1.ts, and the test expects those bytes plus exactly one
        // Redirect event naming the new address.
        server.redirect("/s1.ts", "/moved/s1.ts");
        server.put("/moved/s1.ts", second);
        server.put("/index.m3u8", "#EXTM3U\n#EXTINF:4,\ns0.ts\n#EXTINF:4,\ns1.ts\n#EXT-X-ENDLIST\n");
        server.put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=900000\nindex.m3u8\n");

        play("/master.m3u8");

        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        plain.write(first);
        plain.write(second);
        assertArrayEquals(plain.toByteArray(), sink(2, plain.size()));
        assertEquals(List.of(server.url("/moved/s1.ts")), values("Redirect"));
    }

    @Test
    public void onlyARefusedKeyWithTokenPostsDuplicateSession() throws Exception {
        server.put("/s0.ts", bytes(3000, 5));
        server.put("/s1.ts", bytes(3000, 6));
        // Neither key is on the server, so both fetches get 404; only the URI with a token query
        // may raise a duplicate-session event.
        server.put("/index.m3u8", "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"/gone.key\"\n#EXTINF:4,\ns0.ts\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"/session.key?token=abc\"\n#EXTINF:4,\ns1.ts\n#EXT-X-ENDLIST\n");
        server.put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=900000\nindex.m3u8\n");

        play("/master.m3u8");
        await("FAILED", 2);

        // sink(0, 0) returns at once because both counts are already met; an empty sink shows that
        // no segment played.
        assertEquals(0, sink(0, 0).length);
        assertEquals(1, duplicateSessions.size());
        assertTrue(duplicateSessions.get(0).message.contains("/session.key?token=abc"));
    }

    @Test
    public void liveStreamGoesOnWithSegmentsOfTheRefreshedPlaylist() throws Exception {
        StringBuilder media = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:2\n");
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // There are six segments of 2000 to 2005 bytes. The first playlist, put when i is 4, lists
        // only s0 to s4 and has no ENDLIST, so the stream is live.
        for (int i = 0; i < 6; i++) {
            byte[] segment = bytes(2000 + i, 20 + i);
            server.put("/live/s" + i + ".ts", segment);
            // s0 and s1 are left out of the expected bytes: play is expected to begin at s2, three
            // segments from the end.
            if (i > 1) plain.write(segment);
            media.append("#EXTINF:2,\ns").append(i).append(".ts\n");
            if (i == 4) server.put("/live/index.m3u8", media.toString());
        }
        server.put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=900000\nlive/index.m3u8\n");

        play("/master.m3u8");
        // plain minus s5's 2005 bytes is 6009, the size of s2 to s4; once those have arrived, the
        // refreshed list adds s5.
        sink(3, plain.size() - 2005);
        server.put("/live/index.m3u8", media.toString());

        assertArrayEquals(plain.toByteArray(), sink(4, plain.size()));
    }

    @Test
    public void liveSegmentsWhoseKeyFailsAreSkippedAndTheKeyIsFetchedAgain() throws Exception {
        byte[] key = bytes(16, 7);
        byte[] iv = bytes(16, 8);
        // /live.key is not served yet, so s0 to s2 fail; they hold random unencrypted bytes that
        // must never reach the sink.
        StringBuilder media = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:2\n" + keyLine("/live.key", iv));
        for (int i = 0; i < 3; i++) {
            server.put("/s" + i + ".ts", bytes(2000, 30 + i));
            media.append("#EXTINF:2,\ns").append(i).append(".ts\n");
        }
        server.put("/index.m3u8", media.toString());
        server.put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=900000\nindex.m3u8\n");

        play("/master.m3u8");
        await("FAILED", 3);
        byte[] later = bytes(3000, 9);
        // Once the key and s3 exist and the list grows by s3, the key must be fetched again, and
        // only s3's plaintext may appear.
        server.put("/live.key", key);
        server.put("/s3.ts", encrypt(key, iv, later));
        server.put("/index.m3u8", media + "#EXTINF:2,\ns3.ts\n");

        assertArrayEquals(later, sink(1, later.length));
    }

    @Test
    public void liveStreamEndedByAFailureStopsRefreshingItsPlaylist() throws Exception {
        server.put("/k.key", bytes(16, 11));
        // 17-byte segments are not a multiple of the 16-byte AES block, so CBC decryption of them
        // fails.
        StringBuilder media = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:2\n" + keyLine("/k.key", bytes(16, 12)));
        for (int i = 0; i < 3; i++) {
            server.put("/s" + i + ".ts", bytes(17, 13));
            media.append("#EXTINF:2,\ns").append(i).append(".ts\n");
        }
        server.put("/index.m3u8", media.toString());
        server.put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=900000\nindex.m3u8\n");

        play("/master.m3u8");
        await("Last Segment", 1);
        boolean refreshing = true;
        // Polls every 20 ms for up to 5 s until no OZStreamer playlist-fetch thread is alive.
        for (long end = System.currentTimeMillis() + 5000; refreshing && System.currentTimeMillis() < end; Thread.sleep(20)) {
            refreshing = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                refreshing |= thread instanceof OZStreamer.OZPlayListFetchThread;
            }
        }
        assertFalse(refreshing);
    }

    private void play(String path) {
        // setup() takes the Activity through its start-up lifecycle with a VIEW intent carrying
        // the URL.
        player = Robolectric.buildActivity(OZPlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(server.url(path)))).setup();
    }

    /** The sink's bytes once this stream's last-segment events and the sink's length reach the given counts (at most 20 s). */
    private byte[] sink(int segments, int length) throws Exception {
        // The file exists only once something has been written; a timeout returns whatever is
        // there without failing.
        File sink = new File(player.get().getFilesDir(), OZMediaPlayerSink.NAME);
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && (values("Last Segment").size() < segments || sink.length() < length); ) {
            Thread.sleep(20);
        }
        return sink.exists() ? Files.readAllBytes(sink.toPath()) : new byte[0];
    }

    /** Waits (at most 20 s) until this stream has posted the given number of events under the key. */
    private void await(String key, int count) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && values(key).size() < count; ) {
            Thread.sleep(20);
        }
    }

    private List<String> values(String key) {
        List<String> values = new CopyOnWriteArrayList<>();
        for (OZSystemInfoEvent event : events) {
            // Matching this server's base URL drops events about streams from other tests or
            // servers.
            if (event.getKey().equals(key) && event.getValue().contains(server.url("/"))) values.add(event.getValue());
        }
        return values;
    }

    private static String keyLine(String uri, byte[] iv) {
        StringBuilder line = new StringBuilder("#EXT-X-KEY:METHOD=AES-128,URI=\"" + uri + "\",IV=0x");
        // %02x on a byte gives two lowercase digits even when the byte is negative, e.g. -1
        // becomes ff.
        for (byte b : iv) line.append(String.format("%02x", b));
        return line.append("\n").toString();
    }

    private static byte[] encrypt(byte[] key, byte[] iv, byte[] plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(plain);
    }

    private static byte[] bytes(int length, int seed) {
        byte[] bytes = new byte[length];
        // A seeded Random repeats its bytes for the same seed, so the three 17-byte segments above
        // are identical.
        new Random(seed).nextBytes(bytes);
        return bytes;
    }
}
